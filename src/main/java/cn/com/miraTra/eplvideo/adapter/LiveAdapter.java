/*
 * Shows the live-match list. Each row carries two team names and logos, plus either "VS" with the
 * start date and time or the current score, chosen by the match status. Logo loading is skipped
 * while the owner marks the list busy. setBusy(false) then records the position and rebinds, so
 * the skipped logos get requested, and a jump of more than ten positions during busy scrolling
 * empties the 4 MB logo cache. The go button writes a client log entry and opens the match
 * details.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.Constants;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.db.LruCache;
import cn.com.miraTra.eplvideo.ui.BaseActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.utils.LogManager;

import java.util.List;

/*
 * 直播列表
 */
public class LiveAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater mInflater;
	private List<LiveItem> list;
	private LruCache<String, Bitmap> cache;
	private boolean isBusy = false;
	private int firstVisibleIndex = 0;
	private int lastFristVisibleIndex = 0;

	public LiveAdapter(Activity activity, Object list) {
		this.activity = activity;
		this.mInflater = LayoutInflater.from(activity);
		// The cast is unchecked; a list whose elements are not LiveItem fails only when getItem
		// runs.
		this.list = (List<LiveItem>) list;
		// SinaFileManager is initialised here, before any getView asks it for a logo.
		SinaFileManager.getInstance().init(activity);
		cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each bitmap counts its row bytes times its height against the 4*1024*1024 byte
				// budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LiveItem getItem(int position) {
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
			// Passing the parent with false gives the row layout params from the list without
			// attaching it.
			convertView = mInflater.inflate(R.layout.live_item, parent, false);
			holder.team1_pic = (ImageView) convertView
					.findViewById(R.id.live_item_team1_pic);
			holder.team2_pic = (ImageView) convertView
					.findViewById(R.id.live_item_team2_pic);
			holder.team1_name = (TextView) convertView
					.findViewById(R.id.live_item_team1_name);
			holder.team2_name = (TextView) convertView
					.findViewById(R.id.live_item_team2_name);
			holder.vs_label = (TextView) convertView
					.findViewById(R.id.live_item_vs_label);
			holder.status_label = (TextView) convertView
					.findViewById(R.id.live_item_status_label);
			holder.go_btn = (ImageView) convertView
					.findViewById(R.id.live_item_go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LiveItem item = getItem(position);			
		if (item != null) {
			holder.team1_name.setText(item.getHome_name_cn());
			holder.team2_name.setText(item.getAway_name_cn());
			
			// While busy, no logo is requested, so the ImageViews keep whatever the recycled row
			// showed until setBusy(false) triggers a rebind.
			if (!isBusy) {
				setTeamLogoPic(holder.team1_pic, item.getFlag1());
				setTeamLogoPic(holder.team2_pic, item.getFlag2());
			}
			// A status that matches none of the three constants leaves both labels with the text
			// of the recycled row.
			int status = item.getStatus();
			if (status == Constants.MatchStatus_NotStart) {
				holder.vs_label.setText("VS");
				holder.status_label.setText(getMatchStatusString(item));
			} else if (status == Constants.MatchStatus_Gaming) {
				holder.vs_label.setText(getMatchScoreString(item));
				holder.status_label.setText(R.string.live_showing_label);
			} else if (status == Constants.MatchStatus_Completed) {
				holder.vs_label.setText(getMatchScoreString(item));
				holder.status_label.setText(R.string.live_stop_label);
			}
			// The go button opens the match's live details and writes the "live_detail" client log.
			setGoTextImageListener(holder.go_btn, item);
		}
		return convertView;
	}

	private CharSequence getMatchStatusString(LiveItem item) {
		// Date D and time T give "D T 视频直播".
		StringBuffer sb = new StringBuffer();
		sb.append(item.getDate());
		sb.append(" ");
		sb.append(item.getTime());
		sb.append(" ");
		sb.append("视频直播");
		return sb.toString();
	}

	private CharSequence getMatchScoreString(LiveItem item) {
		// Scores 2 and 1 give "2 - 1".
		StringBuffer sb = new StringBuffer();
		sb.append(item.getScore1());
		sb.append(" - ");
		sb.append(item.getScore2());
		return sb.toString();
	}

	private void setTeamLogoPic(ImageView logoView, String logoUrl) {
		// Logos go through this adapter's cache, with the activity's class name and false as the
		// remaining arguments.
		SinaFileManager.getInstance().setImageBitmapWithMemoryCache(activity,
				logoView, logoUrl, cache, activity.getClass().getName(), false);
	}

	private void setGoTextImageListener(ImageView iv, final LiveItem item) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance(activity.getApplicationContext())
						.writeClientLog("live_detail");
				BaseActivity.showLiveDetailsUI(activity, item);
			}
		});
	}

	private class ViewHolder {
		ImageView team1_pic, team2_pic;
		TextView team1_name, team2_name, vs_label, status_label;
		ImageView go_btn;
	}

	public boolean isBusy() {
		return isBusy;
	}

	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
		if (!this.isBusy) {
			// The index where scrolling stops becomes the base for the more-than-ten jump test in
			// setFirstVisibleIndex.
			lastFristVisibleIndex = getFirstVisibleIndex();
			this.notifyDataSetChanged();
		}
	}

	public int getFirstVisibleIndex() {
		return firstVisibleIndex;
	}

	public void setFirstVisibleIndex(int firstVisibleIndex) {
		this.firstVisibleIndex = firstVisibleIndex;
		if (isBusy) {
			// Example: with base 20, index 31 gives 11 and empties the cache, while index 30 gives
			// 10 and keeps it.
			if (Math.abs(this.firstVisibleIndex - lastFristVisibleIndex) > 10) {
				cache.evictAll();
			}
		}
	}

	public void updateData(List<LiveItem> list) {
		// The flag is cleared without moving the base index, unlike setBusy(false).
		isBusy = false;
		this.list = list;
		notifyDataSetChanged();
	}
}
