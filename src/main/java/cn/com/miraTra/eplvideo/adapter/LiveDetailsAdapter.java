/*
 * Shows today's matches, each row with a date and time, team names, two flags, and "VS" or the
 * final score. Flags load through SinaFileManager.setImageBitmap without a memory cache. The play
 * button opens the live URL in a web view only when that URL is http or https. The share button
 * starts PublishWeiboActivity with the title and URL. The divider under the row is hidden on the
 * last row only.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.Constants;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;

import java.util.List;

/**
 * 今日赛况列表
 */
public class LiveDetailsAdapter extends BaseAdapter {

	private VideoActivity activity;
	private LayoutInflater mInflater;
	private List<LiveItem> list = null;

	public LiveDetailsAdapter(VideoActivity activity, Object list) {
		this.activity = activity;
		// The cast is unchecked; a list whose elements are not LiveItem fails only at list.get in
		// getView.
		this.list = (List<LiveItem>) list;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout params are not taken from the
			// list.
			convertView = mInflater.inflate(R.layout.live_details_item, null);
			holder.homeFlag = (ImageView) convertView
					.findViewById(R.id.LiveDetails_Home_Flag);
			holder.awayFlag = (ImageView) convertView
					.findViewById(R.id.LiveDetails_Away_Flag);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.LiveDetails_Time);
			holder.vsText = (TextView) convertView
					.findViewById(R.id.LiveDetails_VS);
			holder.homeName = (TextView) convertView
					.findViewById(R.id.LiveDetails_HomeName);
			holder.awayName = (TextView) convertView
					.findViewById(R.id.LiveDetails_AwayName);
			holder.playView = (ImageView) convertView
					.findViewById(R.id.LiveDetails_Play);
			holder.shareView = (ImageView) convertView
					.findViewById(R.id.LiveDetails_Share);
			holder.dividerView = (ImageView) convertView
					.findViewById(R.id.LiveDetails_Divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LiveItem liveItem = list.get(position);
		if (liveItem != null) {
			holder.timeText.setText(liveItem.getDate() + " "
					+ liveItem.getTime());
			holder.homeName.setText(liveItem.getHome_name_cn());
			holder.awayName.setText(liveItem.getAway_name_cn());
			// "VS" is set first so a recycled row never keeps an old score; only completed matches
			// replace it, for example with "3 VS 1".
			holder.vsText.setText("VS");

			switch (liveItem.getStatus()) {
			case Constants.MatchStatus_Completed:
				holder.vsText.setText(liveItem.getScore1() + " VS "
						+ liveItem.getScore2());
				break;
			default:
				break;
			}

			// Both flags are tagged with VideoActivity's class name whatever activity is passed
			// in.
			SinaFileManager.getInstance().setImageBitmap(activity,
					holder.homeFlag, liveItem.getFlag1(),
					VideoActivity.class.getName(), false);
			SinaFileManager.getInstance().setImageBitmap(activity,
					holder.awayFlag, liveItem.getFlag2(),
					VideoActivity.class.getName(), false);
		}

		// Listeners are set even for a null item; play and share then do nothing because each
		// checks for null.
		setTextImageListener(holder.playView, holder.shareView, liveItem);

		// Visibility is set both ways because a recycled row may still carry GONE from having been
		// last.
		if (position == list.size() - 1) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private void setTextImageListener(ImageView playView, ImageView shareView,
			final LiveItem liveItem) {
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(liveItem);
			}
		});

		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(liveItem);
			}
		});
	}

	private void play(final LiveItem liveItem) {
		if (liveItem != null) {
			String videoLiveUrl=liveItem.getVideoLiveUrl();
			if (URLUtil.isNetworkUrl(videoLiveUrl)) {
				SinaUtils.openWeb(activity, videoLiveUrl);
			}
		}
	}

	private void share(final LiveItem liveItem) {
		if (liveItem != null) {
			// Title and URL are joined with a space; a null URL appears as the text "null".
			String shareContent = liveItem.getTitle() + " "
					+ liveItem.getVideoLiveUrl();
			shareToWeibo(shareContent);
		}
	}

	private void shareToWeibo(String shareContent) {
		if (shareContent != null) {
			Intent intent = new Intent();
			intent.setClass(activity, PublishWeiboActivity.class);
			// The extras carry the repost mode under "type" and the prepared text under "content".
			intent.putExtra("type", PublishWeiboActivity.Repost_To_Weibo);
			intent.putExtra("content", shareContent);
			activity.startActivity(intent);
		}
	}

	private class ViewHolder {
		ImageView homeFlag;
		ImageView awayFlag;
		TextView timeText;
		TextView vsText;
		TextView homeName;
		TextView awayName;
		ImageView playView;
		ImageView shareView;
		ImageView dividerView;
	}
}
