/*
 * Shows the list of past items, each row with a thumbnail, a title, a play count and a
 * season/issue label taken from the item. Thumbnails come from this adapter's own 4 MB cache, and
 * SinaFileManager fills them in. Each row's go button hands the item's URL to
 * VideoActivity.update.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.LeagueItem;
import cn.com.miraTra.eplvideo.db.LruCache;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.utils.MD5;

import java.util.List;

/**
 * 往期精彩列表
 */
public class LeagueListAdapter extends BaseAdapter {

	private VideoActivity activity;
	private List<LeagueItem> leagueList;
	private LruCache<String, Bitmap> cache;

	public LeagueListAdapter(VideoActivity activity, Object list) {
		this.activity = activity;
		// The cast is unchecked, so a list holding something other than LeagueItem fails only
		// later, with a ClassCastException at leagueList.get in getView.
		this.leagueList = (List<LeagueItem>) list;
		cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each bitmap counts its row bytes times its height against the 4*1024*1024 byte
				// budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public int getCount() {
		return leagueList.size();
	}

	public Object getItem(int position) {
		return leagueList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.video_item, null);
			holder.iv_Pic = (ImageView) convertView
					.findViewById(R.id.video_item_img);
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.video_item_title);
			holder.tv_Time = (TextView) convertView
					.findViewById(R.id.video_item_time);
			holder.tv_item = (TextView) convertView
					.findViewById(R.id.video_item_playnum);
			holder.iv_GoText = (ImageView) convertView
					.findViewById(R.id.video_item_go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LeagueItem item = leagueList.get(position);
		if (item != null) {
			holder.tv_Title.setText(item.getTitle());
			holder.tv_Time.setText("播放: " + item.getHot());
			// The cache is read first under the MD5 of the image link, so a recycled row gets this
			// item's cached thumbnail at once instead of keeping the previous row's image.
			holder.iv_Pic.setImageBitmap(cache.get(MD5.EncoderByMD5(item
					.getImagelink())));
			SinaFileManager.getInstance().setImageBitmapWithMemoryCache(
					activity, holder.iv_Pic, item.getImagelink(), cache,
					activity.getClass().getName(), false);
			// item1 needs at least one underscore: "2012_15" shows "2012赛季  15期", while a value
			// without one makes s[1] throw ArrayIndexOutOfBoundsException.
			String[] s = item.getItem1().split("_");
			holder.tv_item.setText(s[0] + "赛季" + "  " + s[1] + "期");
			// The listener is set again on each bind, so a recycled button always opens the item
			// the row now shows.
			setGoTextImageListener(holder.iv_GoText, item);
		}
		return convertView;
	}

	/**
	 * 按钮监听
	 * 
	 * @param iv
	 * @param item
	 */
	private void setGoTextImageListener(ImageView iv, final LeagueItem item) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The false argument is passed as it stands. The list itself is not changed here.
				activity.update(item.getUrl(), false);
			}
		});
	}

	private class ViewHolder {
		ImageView iv_Pic;
		TextView tv_Title, tv_item, tv_Time;
		ImageView iv_GoText;
	}

}
