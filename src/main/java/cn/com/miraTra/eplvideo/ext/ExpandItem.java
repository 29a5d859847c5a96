/*
 * Holds one group of an expandable navigation list. itemType picks which of four lists (live,
 * schedule, score board or league) the group shows. getListByType and getGroupNameByType map that
 * type to its list and its display title. All four lists start empty and can be replaced through
 * the setters.
 */
package cn.com.miraTra.eplvideo.ext;

import cn.com.miraTra.eplvideo.client.LeagueItem;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.client.ScheduleItem;
import cn.com.miraTra.eplvideo.client.ScoreBoardItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandItem {

	public enum ListType {
		navi_live, navi_schedule, navi_score, navi_league
	};

	public enum Type {
		ScheduleItem, ScoreBoardItem, LiveItem, VideoItem
	};

	/**
	 * Null until setItemType is called.
	 */
	private ListType itemType;

	private List<ScheduleItem> scheList = new ArrayList<ScheduleItem>();

	private List<ScoreBoardItem> scoreList = new ArrayList<ScoreBoardItem>();

	private List<LiveItem> liveList = new ArrayList<LiveItem>();

	private List<LeagueItem> leagueList = new ArrayList<LeagueItem>();



	public ExpandItem() {

	}

	/**
	 * The list comes back as Object, so callers must cast it to the element type that matches
	 * type; a null type gives null.
	 */
	public Object getListByType(ListType type) {
		Object list = null;
		if (type == ListType.navi_live) {
			list = this.liveList;
		} else if (type == ListType.navi_schedule) {
			list = this.scheList;
		} else if (type == ListType.navi_score) {
			list = this.scoreList;
		} else if (type == ListType.navi_league) {
			list = this.leagueList;
		}
		return list;
	}
	

	/**
	 * Each ListType maps to a fixed Chinese group title, and a null type returns null.
	 */
	public String getGroupNameByType(ListType type) {
		String groupName = null;
		if (type == ListType.navi_live) {
			groupName = "视频直播";
		} else if (type == ListType.navi_schedule) {
			groupName = "英超赛程";
		} else if (type == ListType.navi_score) {
			groupName = "英超积分";
		} else if (type == ListType.navi_league) {
			groupName = "英超放大镜";
		}

		return groupName;
	}

	public ListType getItemType() {
		return itemType;
	}

	public void setItemType(ListType itemType) {
		this.itemType = itemType;
	}

	public List<ScheduleItem> getScheList() {
		return scheList;
	}

	/**
	 * The setters store the caller's list reference without copying it, so later changes through
	 * that list show up here.
	 */
	public void setScheList(List<ScheduleItem> scheList) {
		this.scheList = scheList;
	}

	public List<ScoreBoardItem> getScoreList() {
		return scoreList;
	}

	public void setScoreList(List<ScoreBoardItem> scoreList) {
		this.scoreList = scoreList;
	}

	public List<LiveItem> getLiveList() {
		return liveList;
	}

	public void setLiveList(List<LiveItem> liveList) {
		this.liveList = liveList;
	}

	public List<LeagueItem> getLeagueList() {
		return leagueList;
	}

	public void setLeagueList(List<LeagueItem> leagueList) {
		this.leagueList = leagueList;
	}

}
