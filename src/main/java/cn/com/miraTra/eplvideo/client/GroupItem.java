/*
 * Maps a group name string to an icon drawable and a team name. getGroupItemByName compares the
 * input with the names of the GroupName constants. On a match it copies that branch's drawable id
 * and TeamName constant name into a new GroupItem. With no match it falls back to the premier
 * drawable and an empty team name. The two nested enums supply the only strings the lookup
 * recognizes.
 */
package cn.com.miraTra.eplvideo.client;

import cn.com.miraTra.eplvideo.ui.R;

public class GroupItem {

	private String name;
	/**
	 * Android drawable resource id from the generated R class, stored as a plain int.
	 */
	private int iconResouceId;

	private String teamName;

	public GroupItem() {
	}

	public GroupItem(String name, int iconResouceId, String teamName) {
		this.name = name;
		this.iconResouceId = iconResouceId;
		this.teamName = teamName;
	}

	/**
	 * Comparison is exact and case-sensitive. For example, "gn_chelsea" yields R.drawable.chelsea
	 * and team 切尔西, while "GN_CHELSEA" or any unknown string keeps the defaults below. The input
	 * name is stored unchanged in every case.
	 */
	public static GroupItem getGroupItemByName(String name) {
		GroupItem groupItem = new GroupItem();
		// Defaults used when no branch matches. gn_premier has no branch of its own, so it also
		// ends here, with the premier drawable and an empty team name.
		int iconResouceId = R.drawable.premier;
		String teamName = "";
		// equals is called on the constant's name, not on the input, so a null name fails every
		// test instead of throwing.
		if (GroupName.gn_arsenal.toString().equals(name)) {
			iconResouceId = R.drawable.arsenal;
			teamName = TeamName.阿森纳.toString();
		} else if (GroupName.gn_aston.toString().equals(name)) {
			iconResouceId = R.drawable.aston;
			teamName = TeamName.维拉.toString();
		} else if (GroupName.gn_chelsea.toString().equals(name)) {
			iconResouceId = R.drawable.chelsea;
			teamName = TeamName.切尔西.toString();
		} else if (GroupName.gn_everton.toString().equals(name)) {
			iconResouceId = R.drawable.everton;
			teamName = TeamName.埃弗顿.toString();
		} else if (GroupName.gn_fulham.toString().equals(name)) {
			iconResouceId = R.drawable.fulham;
			teamName = TeamName.富勒姆.toString();
		} else if (GroupName.gn_hotspur.toString().equals(name)) {
			iconResouceId = R.drawable.hotspur;
			teamName = TeamName.热刺.toString();
		} else if (GroupName.gn_liverpool.toString().equals(name)) {
			iconResouceId = R.drawable.liverpool;
			teamName = TeamName.利物浦.toString();
		} else if (GroupName.gn_mancity.toString().equals(name)) {
			iconResouceId = R.drawable.mancity;
			teamName = TeamName.曼城.toString();
		} else if (GroupName.gn_manunited.toString().equals(name)) {
			iconResouceId = R.drawable.manunited;
			teamName = TeamName.曼联.toString();
		} else if (GroupName.gn_wigan.toString().equals(name)) {
			iconResouceId = R.drawable.wigan;
			teamName = TeamName.维冈.toString();
		} else if (GroupName.gn_newcastle.toString().equals(name)) {
			iconResouceId = R.drawable.newcastle;
			teamName = TeamName.纽卡斯尔.toString();
		} else if (GroupName.gn_norwich.toString().equals(name)) {
			iconResouceId = R.drawable.norwich;
			teamName = TeamName.诺维奇.toString();
		} else if (GroupName.gn_qpr.toString().equals(name)) {
			iconResouceId = R.drawable.qpr;
			teamName = TeamName.女王公园.toString();
		} else if (GroupName.gn_reading.toString().equals(name)) {
			iconResouceId = R.drawable.reading;
			teamName = TeamName.雷丁.toString();
		} else if (GroupName.gn_southampton.toString().equals(name)) {
			iconResouceId = R.drawable.southampton;
			teamName = TeamName.南安普顿.toString();
		} else if (GroupName.gn_stoke.toString().equals(name)) {
			iconResouceId = R.drawable.stoke;
			teamName = TeamName.斯托克城.toString();
		} else if (GroupName.gn_sunderland.toString().equals(name)) {
			iconResouceId = R.drawable.sunderland;
			teamName = TeamName.桑德兰.toString();
		} else if (GroupName.gn_swansea.toString().equals(name)) {
			iconResouceId = R.drawable.swansea;
			teamName = TeamName.斯旺西.toString();
		} else if (GroupName.gn_westbromwich.toString().equals(name)) {
			iconResouceId = R.drawable.westbromwich;
			teamName = TeamName.西布朗.toString();
		} else if (GroupName.gn_westham.toString().equals(name)) {
			iconResouceId = R.drawable.westham;
			teamName = TeamName.西汉姆.toString();
		} 
		
		// Each call fills a fresh instance, so returned items are never shared between callers.
		groupItem.setIconResouceId(iconResouceId);
		groupItem.setName(name);
		groupItem.setTeamName(teamName);
		return groupItem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public int getIconResouceId() {
		return iconResouceId;
	}

	public void setIconResouceId(int iconResouceId) {
		this.iconResouceId = iconResouceId;
	}

	/**
	 * Twenty-one constants, and every one except gn_premier has a branch above. Adding a team
	 * takes a new constant, drawable and branch together.
	 */
	public static enum GroupName {
		gn_arsenal, gn_aston, gn_chelsea, gn_everton, gn_fulham, gn_hotspur, gn_liverpool, gn_mancity, gn_manunited, gn_newcastle, gn_norwich, gn_premier, gn_qpr, gn_reading, gn_southampton, gn_stoke, gn_sunderland, gn_swansea, gn_westbromwich, gn_westham, gn_wigan
	}
	
	/**
	 * Each constant name is the Chinese team name itself, and toString returns exactly that text
	 * as teamName. Renaming a constant changes the displayed string.
	 */
	public static enum TeamName {
		曼联,
		阿森纳,
		切尔西,
		曼城,
		利物浦,
		桑德兰,
		热刺,
		维拉,
		富勒姆,
		纽卡斯尔,
		西汉姆,
		雷丁,
		诺维奇,
		维冈,
		西布朗,
		斯托克城,
		女王公园,
		南安普顿,
		斯旺西,
		埃弗顿
	}

}
