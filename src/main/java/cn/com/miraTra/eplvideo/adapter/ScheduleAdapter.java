/*
 * Binds a list of ScheduleItem rows into a list view, each row showing date, time and title plus
 * an optional action label whose tap opens a replay or a live feed. getView inflates or reuses a
 * row, then setAlpha styles it and sets the last-row divider, setItem fills the text, and
 * setVideoTextView picks the action from the match status and the item's URLs. When a
 * VideoActivity is given, taps update it in place; otherwise they open screens through
 * BaseActivity static methods, and each action tap then writes a client log entry.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.Constants;
import cn.com.miraTra.eplvideo.client.ScheduleItem;
import cn.com.miraTra.eplvideo.ui.BaseActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {

	private List<ScheduleItem> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Null when built with the two-argument constructor; both click handlers check it to choose
	 * between updating this activity and opening a new screen.
	 */
	private VideoActivity activity;
	/**
	 * Passed unchanged to the live-details calls together with the item id.
	 */
	private int rnd = 0;

	public ScheduleAdapter(VideoActivity activity, Context context,
			Object objList, int rnd) {	
		this.activity = activity;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// Unchecked cast: a non-List object throws ClassCastException here, while elements of
		// another type only fail later when getItem casts them to ScheduleItem.
		this.list = (List<ScheduleItem>) objList;
		this.rnd = rnd;
	}

	public ScheduleAdapter(Context context, Object objList) {
		// No activity and rnd 0, so every tap on a row action opens a new screen through
		// BaseActivity.
		this(null, context, objList, 0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ScheduleItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.schedule_item, null);
			holder.tv_Date = (TextView) convertView
					.findViewById(R.id.ScheduleItem_Date);
			holder.tv_Time = (TextView) convertView
					.findViewById(R.id.ScheduleItem_Time);
			holder.tv_VS = (TextView) convertView
					.findViewById(R.id.ScheduleItem_VS);
			holder.tv_Video = (TextView) convertView
					.findViewById(R.id.ScheduleItem_Video);
			holder.v_VideoParent = convertView
					.findViewById(R.id.ScheduleItem_Video_Parent);
			holder.v_TopLine = convertView
					.findViewById(R.id.ScheduleItem_TopLine);
			holder.v_BottomLine = convertView
					.findViewById(R.id.ScheduleItem_BottomLine);
			// The top line is hidden once at inflation and nothing in this adapter shows it again.
			holder.v_TopLine.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Styling runs before filling because setAlpha resets the bottom-line visibility a
		// recycled view may carry from another position.
		setAlpha(holder, position);
		setItem(holder, position);
		return convertView;
	}

	private void setItem(ViewHolder holder, int position) {
		final ScheduleItem item = getItem(position);
		holder.tv_Date.setText(item.getDate());
		holder.tv_Time.setText(item.getTime());
		holder.tv_VS.setText(item.getTitle());
		setVideoTextView(holder, item);
	}

	private void setAlpha(ViewHolder holder, int position) {
		// Reset first since a recycled row may have been the last one; only position size-1 turns
		// it back on, so with 5 items just position 4 shows the bottom line.
		holder.v_BottomLine.setVisibility(View.GONE);
		// Drawable alpha runs from 0 to 255, so 89 leaves each cell background about 35% opaque.
		int alpha = 89;
		holder.tv_Date.getBackground().setAlpha(alpha);
		holder.tv_Time.getBackground().setAlpha(alpha);
		holder.tv_VS.getBackground().setAlpha(alpha);
		holder.v_VideoParent.getBackground().setAlpha(alpha);
		if (position == list.size() - 1)
			holder.v_BottomLine.setVisibility(View.VISIBLE);
	}

	private void setVideoTextView(ViewHolder holder,
			final ScheduleItem item) {
		// Made visible again because the fallback branch may have hidden it on an earlier binding
		// of this view.
		holder.tv_Video.setVisibility(View.VISIBLE);
		int status = item.getStatus();
		if (URLUtil.isHttpUrl(item.getVideoUrl()) && status == Constants.MatchStatus_Completed) {
			holder.tv_Video.setText("视频");
			holder.v_VideoParent
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String videoUrl = item.getVideoUrl();
							SinaUtils.log(getClass(), "videoUrl=====" + videoUrl);
							// Replays from this host go to update; any other URL opens the
							// highlights view. Without a VideoActivity they open as screens.
							if(videoUrl.startsWith("http://video.sina.com.cn/")) {
								if (activity == null)
									BaseActivity.showVideoDetailsUI(context, videoUrl);
								else
									activity.update(videoUrl, false);
							} else if (activity == null) {
								BaseActivity.showVideoHighLightsUI(context, videoUrl);
							} else {
								activity.updateVideoHighlights(videoUrl);
							}

							// Logged after navigation on every replay tap, whichever of the three
							// routes was taken.
							LogManager.getInstance(
									context.getApplicationContext())
									.writeClientLog("schedule_video");
						}
					});
		} else if (URLUtil.isHttpUrl(item.getVideoLiveUrl()) && status != Constants.MatchStatus_Completed) {
			holder.tv_Video.setText("直播");
			holder.v_VideoParent
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (activity == null)
								BaseActivity.showLiveDetailsUI(context, item.getId(), rnd);
							else
								activity.updateLiveDetails(item.getId(), rnd);
							LogManager.getInstance(
									context.getApplicationContext())
									.writeClientLog("schedule_live");
						}
					});
		} else {
			// INVISIBLE rather than GONE keeps the label's space in the layout; the listener is
			// cleared so a reused view does not keep a handler bound to another item.
			holder.tv_Video.setVisibility(View.INVISIBLE);
			holder.v_VideoParent.setOnClickListener(null);
		}
	}

	private class ViewHolder {
		TextView tv_Date, tv_Time, tv_VS, tv_Video;
		View v_VideoParent, v_TopLine, v_BottomLine;
	}
}
