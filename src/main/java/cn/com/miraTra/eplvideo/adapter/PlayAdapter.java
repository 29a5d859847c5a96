/*
 * Builds the cells of the video grid that GridViewPlayAdapter hosts, one cell per VideoItem, with
 * a thumbnail and a title. The bitmap cache comes from the caller, so evictions made by the
 * hosting adapter also drop these cells' thumbnails. Tapping a thumbnail writes the "video_detail"
 * client log and passes the item's URL to VideoActivity.update.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.VideoItem;
import cn.com.miraTra.eplvideo.client.VideoOrder;
import cn.com.miraTra.eplvideo.db.LruCache;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.MD5;

import java.util.List;

/*
 * 视频列表
 */
public class PlayAdapter extends BaseAdapter {

	private VideoActivity activity;
	private LayoutInflater mInflater;
	private List<VideoItem> list;
	private LruCache<String, Bitmap> cache;
	private boolean isBusy = false;
	private int firstVisibleIndex = 0;
	private int lastFristVisibleIndex = 0;
	private VideoOrder order = VideoOrder.date;

	public PlayAdapter(VideoActivity activity, List<VideoItem> list,LruCache<String, Bitmap> cache) {
		this.activity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.list = list;
		// SinaFileManager is initialised before any cell asks it for a thumbnail.
		SinaFileManager.getInstance().init(activity);
		this.cache=cache;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VideoItem getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.video_item_one, parent,
					false);
			holder.iv_Pic = (ImageView) convertView
					.findViewById(R.id.ImageView_Item);
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.TextView_VideoItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Entries must not be null; getTitle and getImagelink are called on the item without a
		// check.
		final VideoItem item = getItem(position);

		// The listener is rebound on each bind, so a recycled cell opens the video it now shows.
		setGoTextImageListener(holder.iv_Pic, item);

		holder.tv_Title.setText(item.getTitle());
		// The shared cache is read first under the MD5 of the image link, so a cached thumbnail
		// replaces a recycled cell's old image at once, before SinaFileManager runs.
		holder.iv_Pic.setImageBitmap(cache
				.get(MD5.EncoderByMD5(item.getImagelink())));
		SinaFileManager.getInstance().setImageBitmapWithMemoryCache(activity,
				holder.iv_Pic, item.getImagelink(), cache,
				activity.getClass().getName(), false);
		return convertView;
	}

	private void setGoTextImageListener(ImageView iv, final VideoItem item) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance(activity.getApplicationContext())
						.writeClientLog("video_detail");
				activity.update(item.getUrl(), false);
			}
		});
	}

	private class ViewHolder {
		ImageView iv_Pic;
		TextView tv_Title;
	}
}
