/*
 * Feeds an expandable list whose groups come from ExpandItem entries. Each group has a single
 * child: one inflated child layout that holds every possible section. getChildView hides all
 * sections, then shows and fills the one matching the group's item type: a live grid, a paged
 * league list with a load-more row, a round schedule with previous and next buttons, or a score
 * table with an intro text. While the list is empty it reports four placeholder groups with fixed
 * titles and leaves their children blank. The owning VideoActivity handles footer, paging, round
 * changes and playback, and updateExPandList, notifyListChange and setScheduleRnd push new data in
 * from outside.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.DBIndex;
import cn.com.miraTra.eplvideo.client.LeagueItem;
import cn.com.miraTra.eplvideo.client.ScheduleItem;
import cn.com.miraTra.eplvideo.client.ScheduleParser;
import cn.com.miraTra.eplvideo.ext.ExpandItem;
import cn.com.miraTra.eplvideo.ext.LoadMoreListView;
import cn.com.miraTra.eplvideo.ext.MyListView;
import cn.com.miraTra.eplvideo.ext.SpecGridView;
import cn.com.miraTra.eplvideo.ui.BaseListActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import cn.com.miraTra.utils.SinaUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private LiveDetailsAdapter liveDetailsAdapter;
	private LeagueListAdapter leagueListAdapter;
	private ScoreBoardAdapter mScoreBoardAdapter;
	/**
	 * Replaced wholesale by the constructor and updateExPandList; an empty list switches
	 * getGroupCount, getGroupView and getChild into placeholder mode.
	 */
	private List<ExpandItem> list = new ArrayList<ExpandItem>();
	private ScheduleAdapter       mScheduleAdapter = null;
	private VideoActivity activity;
	private LayoutInflater mInflater;
	private String scoreboard_Title = "2012-2013赛季英超联赛积分榜";
	/**
	 * Set by setScheduleRnd and shown on the next schedule bind.
	 */
	private String schedule_title = "本轮";
	private String score_Bottom_Intro = null;
	
	// 处理赛程左右按钮
	private int max = 38, rnd = 0, cur = 0;

	private Context context;

	public ExpandableAdapter(Context context, VideoActivity activity,
			List<ExpandItem> list) {
		// 拿到传来的context
		this.activity = activity;
		this.list = list;
		this.context = context;
		// 拿到布局助手，并把activity传递过去
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Holds every section of the shared child layout, so one recycled view can serve any group
	 * type; its fields are looked up once, when the view is inflated.
	 */
	private class childHolder {
		private SpecGridView liveView;
		private LinearLayout matchLayout;
		
		private MyListView matchListView;
		private TextView Score_Title;
		private RelativeLayout Schedule_Top;
		private TextView Schedule_Title, Schedule_LastWeek, Schedule_NextWeek;

		private LinearLayout columnLayout;
		private TextView botomText;
		
		private LoadMoreListView child_click_list;

	}

	private class groupHolder {
		private TextView gView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns Integer 0 rather than a list while no data is loaded, which getChildView detects
		// with equals(0). childPosition is ignored because each group's single child shows the
		// group's whole list.
		return list.size() == 0 ? 0 : list.get(groupPosition)
				.getListByType(list.get(groupPosition).getItemType());
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final childHolder holder;

		if (convertView == null) {
		    holder = new childHolder();

		    convertView = mInflater.inflate(R.layout.child, null);
		    holder.liveView = (SpecGridView) convertView.findViewById(R.id.child_live_video);

		    // 英超赛程战绩栏的布局
		    holder.matchLayout = (LinearLayout) convertView
		            .findViewById(R.id.match_layout);

		    holder.matchListView = (MyListView) convertView
		            .findViewById(R.id.Match_List);
		    holder.Schedule_Top = (RelativeLayout) convertView
		            .findViewById(R.id.Match_Schedule_Top);
		    holder.Schedule_Title = (TextView) convertView
		            .findViewById(R.id.Match_Schedule_Title);
		    holder.Schedule_LastWeek = (TextView) convertView
		            .findViewById(R.id.Match_Schedule_LastWeek);
		    holder.Schedule_NextWeek = (TextView) convertView
		            .findViewById(R.id.Match_Schedule_NextWeek);
		    holder.Score_Title = (TextView) convertView
		            .findViewById(R.id.Match_Score_Title);

		    // 英超赛程战绩子布局栏的小布局
		    holder.columnLayout = (LinearLayout) convertView
		            .findViewById(R.id.LinearLayout_Match_Column);

		    // 英超赛程战绩的底边文字说明
		    holder.botomText = (TextView) convertView
		            .findViewById(R.id.MatchFooter_Intro);

		    // 直播/点播栏目分类布局
		    holder.child_click_list = (LoadMoreListView) convertView
		            .findViewById(R.id.child_click_List);

		    // 给点播子项添加一个footerview作为点击加载更多的布局入口
		    activity.addLeagueFooterView(holder.child_click_list);

		    convertView.setTag(holder); // 内部类通过tag(key)添加holder对象，
		                                // setTag中参数为object，也就是任意对象
		} else {
		    holder = (childHolder) convertView.getTag(); // tag取得holder对象
		}

		// 由item设定的值开始都要设为“空”，否则组件内容会重复出现

		// 视频直播流布局gridview
		holder.liveView.setVisibility(View.GONE);

		// 英超赛程荣耀榜下面的布局
		holder.matchLayout.setVisibility(View.GONE);

		holder.Schedule_Top.setVisibility(View.GONE);
		holder.Schedule_Title.setVisibility(View.GONE);

		holder.Score_Title.setVisibility(View.GONE);

		// 英超赛程战绩子布局栏的小布局
		holder.columnLayout.setVisibility(View.GONE);

		// 直播/点播栏目分类布局
		holder.child_click_list.setVisibility(View.GONE);

		// Fails in placeholder mode, leaving every section hidden. The branches below test the
		// group's type one at a time, so each bind shows at most one section.
		if (!getChild(groupPosition, childPosition).equals(0)) {
			if (list.get(groupPosition).getItemType() == ExpandItem.ListType.navi_live) {
				holder.liveView.setVisibility(View.VISIBLE);
				// 实例化直播分类适配器
				liveDetailsAdapter = new LiveDetailsAdapter(activity,
						getChild(groupPosition, childPosition));

				// A new adapter is built on every bind and kept in the field, so the field refers
				// to the most recently bound live group.
				holder.liveView.setAdapter(liveDetailsAdapter);
			} else if (list.get(groupPosition).getItemType() == ExpandItem.ListType.navi_league) {
				holder.child_click_list.setVisibility(View.VISIBLE);
				// 实例化点播分类适配器
				leagueListAdapter = new LeagueListAdapter(activity,
						getChild(groupPosition, childPosition));

				holder.child_click_list.setAdapter(leagueListAdapter);

				@SuppressWarnings("unchecked")
				List<LeagueItem> leagueList = (List<LeagueItem>) getChild(groupPosition, childPosition);
				// Hands the current league list to the activity's footer handling on every bind of
				// this child.
				activity.changeLeagueFooterView(leagueList);
				
				holder.child_click_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
			                    // 最后一个item为刷新加载更多时的点击加载更多
			                    if (position == (holder.child_click_list.getCount() - 1)) {
			                        activity.loadLeagueMore();
			                    }
			                    
				                @SuppressWarnings("unchecked")
				                List<LeagueItem> leagueList = (List<LeagueItem>) getChild(groupPosition, childPosition);
				                // The list is read again at click time, so a list swapped in by
				                // updateExPandList after the bind is used. Example: with 10
				                // leagues and one trailing load-more row, that row is position 10;
				                // it triggers loadLeagueMore above and fails 10 > 10 here, so
				                // nothing plays.
				                if (leagueList.size() > position) {
				                    BaseListActivity.playVideo(activity, leagueList.get(position));
				                }
							}
						});
			} else if (list.get(groupPosition).getItemType() == ExpandItem.ListType.navi_schedule) {
				holder.matchLayout.setVisibility(View.VISIBLE);

				holder.Schedule_Top.setVisibility(View.VISIBLE);
				holder.Schedule_Title.setVisibility(View.VISIBLE);
				holder.Schedule_Title.setText(schedule_title);

				changeTopColumn(DBIndex.match_schedule, holder.columnLayout);

				// rnd is the round last stored by setScheduleRnd, or 0 until it has been called.
				mScheduleAdapter = new ScheduleAdapter(activity, context,
						getChild(groupPosition, childPosition), rnd);
				holder.matchListView.setAdapter(mScheduleAdapter);

				holder.botomText.setText(R.string.schedule_bottom_intro);
				// Both buttons share onClickListener, which tells them apart by view id.
				holder.Schedule_LastWeek.setOnClickListener(onClickListener);
				holder.Schedule_NextWeek.setOnClickListener(onClickListener);
			} else if (list.get(groupPosition).getItemType() == ExpandItem.ListType.navi_score) {
				holder.matchLayout.setVisibility(View.VISIBLE);

				holder.Schedule_Top.setVisibility(View.GONE);

				holder.Score_Title.setVisibility(View.VISIBLE);
				holder.Score_Title.setText(scoreboard_Title);

				changeTopColumn(DBIndex.match_score, holder.columnLayout);

				mScoreBoardAdapter = new ScoreBoardAdapter(context,
						getChild(groupPosition, childPosition));
				holder.matchListView.setAdapter(mScoreBoardAdapter);

				// 积分榜底部说明只从assets读取一次
				if (score_Bottom_Intro == null) {
					score_Bottom_Intro = SinaUtils.getStringFromAssets(context,
							"score_intro.json", "UTF-8");
				}
				
				// The cached asset text is parsed as HTML markup before display.
				holder.botomText.setText(Html.fromHtml(score_Bottom_Intro));
			}
		}

		return convertView;
	}

	/**
	 * Replaces whatever header a recycled layout held with the one ClientManager builds for
	 * dbIndex, stretched to full width. If no view comes back, the layout is left empty and keeps
	 * the GONE state set at the start of getChildView, so that reset must run before this call.
	 */
	private void changeTopColumn(DBIndex dbIndex, LinearLayout layout) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layout.removeAllViews();
		View view = ClientManager.getInstance().getListTopColumn(mInflater,
				dbIndex);
		if (view != null) {
			layout.addView(view, lp);
			layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		/*
		 * 对于group是动态数据，child的数量不能写死，必须是1，否则每个item会出现多个child，导致标题重复产生
		 */

		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Four placeholder groups while no data has arrived, matching the four fixed titles in
		// getGroupView.
		return list.size() == 0 ? 4 : list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		groupHolder holder;
		if (convertView == null) {
			holder = new groupHolder();

			convertView = mInflater.inflate(R.layout.group, null);
			holder.gView = (TextView) convertView.findViewById(R.id.groupTo);

			convertView.setTag(holder);
		} else {
			holder = (groupHolder) convertView.getTag();
		}

		if (list.size() != 0) {
			holder.gView.setText(list.get(groupPosition).getGroupNameByType(
					list.get(groupPosition).getItemType()));
		} else {
			// Placeholder titles chosen by position; any position from 3 up gets the last title.
			if (groupPosition == 0) {
				holder.gView.setText("视频直播");
			} else if (groupPosition == 1) {
				holder.gView.setText("英超放大镜");
			} else if (groupPosition == 2) {
				holder.gView.setText("英超赛程");
			} else {
				holder.gView.setText("英超积分");
			}

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Takes the caller's list as is and redraws; passing an empty list returns the adapter to
	 * placeholder mode.
	 */
	public void updateExPandList(List<ExpandItem> exPandList) {
		this.list = exPandList;
		notifyDataSetChanged();
	}

	public void notifyListChange(List<ScheduleItem> scheduleList) {
		// Null or empty results are ignored, so the schedule already shown stays on screen.
		if (null == scheduleList || scheduleList.isEmpty()) {
			return;
		}

		// Every schedule-type item receives the same list, and one redraw follows the loop.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getItemType() == ExpandItem.ListType.navi_schedule) {
				list.get(i).setScheList(scheduleList);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only updates state: nothing is redrawn here, so the new title and round appear the next time
	 * a schedule child is bound, for example after notifyListChange.
	 */
	public void setScheduleRnd(ScheduleParser parser) {
		if (null == parser) {
			return;
		}
		
		// 赛程
		max = parser.getMax_rnd();
		cur = parser.getCur_rnd();
		rnd = parser.getRnd_num();
		// Example: with current round 12, viewing round 12 gives 本轮 and viewing round 10 gives
		// 第10轮.
		if (this.cur == this.rnd) {
			schedule_title = "本轮";
		} else {
			schedule_title = "第" + parser.getRnd_num() + "轮";
		}
	}

    /**
     * Shared by both schedule buttons in every bound child. It reads only the clicked view's id,
     * so it works for whichever recycled view was clicked; any other id does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.Match_Schedule_LastWeek:
                    activity.lastWeek();
                break;
            case R.id.Match_Schedule_NextWeek:
                    activity.nextWeek();
                break;
            default:
            }
        }
    };
}
