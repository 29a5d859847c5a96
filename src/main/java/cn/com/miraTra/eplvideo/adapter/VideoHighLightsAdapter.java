/*
 * Lists VideoItem entries with a thumbnail, title and play count, loading thumbnails through
 * SinaFileManager into an in-memory bitmap cache keyed by the MD5 of the image link. Callers drive
 * loading through setBusy and setFirstVisibleIndex. While busy, rows show only bitmaps already in
 * the cache, and a move of more than ten rows empties it. Going idle records the position and
 * rebinds the visible rows so their images load. Tapping a row's go icon opens the video's details
 * in place or on a new screen.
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

import cn.com.miraTra.eplvideo.client.VideoItem;
import cn.com.miraTra.eplvideo.db.LruCache;
import cn.com.miraTra.eplvideo.ui.BaseListActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.utils.MD5;
import cn.com.miraTra.utils.SinaUtils;

import java.util.List;

public class VideoHighLightsAdapter extends BaseAdapter {

	private List<VideoItem> list;
	private LayoutInflater mInflater;
	private LruCache<String, Bitmap> cache;
	private Activity activity;
	private boolean isBusy = false;
	private int firstVisibleIndex = 0;
	private int lastFristVisibleIndex = 0;

	public VideoHighLightsAdapter(Activity activity, List<VideoItem> list) {
		this.activity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.list = list;
		// The file manager is initialized with this activity before any row requests an image.
		SinaFileManager.getInstance().init(activity);
		// sizeOf counts bytes (row bytes times rows), matching the 4 MiB budget: a bitmap with 800
		// row bytes and 150 rows costs 120000, so about 34 fit.
		cache = new LruCache<String, Bitmap>(1024 * 1024 * 4) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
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
			convertView = mInflater.inflate(R.layout.video_item, parent, false);
			holder.iv_Pic = (ImageView) convertView
					.findViewById(R.id.video_item_img);
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.video_item_title);
			holder.tv_Time = (TextView) convertView
					.findViewById(R.id.video_item_time);
			holder.iv_GoText = (ImageView) convertView
					.findViewById(R.id.video_item_go);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final VideoItem item = getItem(position);
		setGoTextImageListener(holder.iv_GoText, item);
		holder.tv_Title.setText(item.getTitle());
		holder.tv_Time.setText("播放：" + item.getHot());
		// On a cache miss this sets null, which clears the bitmap a recycled row showed for
		// another item.
		holder.iv_Pic.setImageBitmap(cache.get(MD5.EncoderByMD5(item
				.getImagelink())));
		// While busy, only cached images appear; setBusy(false) calls notifyDataSetChanged, so
		// these rows bind again and request their images.
		if (!isBusy) {
			
			SinaFileManager.getInstance().setImageBitmapWithMemoryCache(
					activity, holder.iv_Pic, item.getImagelink(), cache,
					activity.getClass().getName(), false);
		}
		return convertView;
	}

	private void setGoTextImageListener(ImageView iv, final VideoItem item) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// VideoActivity shows the details in its own pane; any other activity opens
				// the details screen.
				if (activity instanceof VideoActivity)
					((VideoActivity) activity).update(item.getUrl(), true);
				else
					BaseListActivity.showVideoDetailsUI(activity, item.getUrl());
			}
		});
	}
	
	public boolean isBusy() {
		return isBusy;
	}
	
	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
		// Going idle makes the current first index the new reference point for the eviction check,
		// then rebinds the rows.
		if(!isBusy) {	
			lastFristVisibleIndex = getFirstVisibleIndex();
			this.notifyDataSetChanged();
		}
	}
	
	public int getFirstVisibleIndex() {
		return firstVisibleIndex;
	}
	
	public void setFirstVisibleIndex(int firstVisibleIndex) {
		this.firstVisibleIndex = firstVisibleIndex;
		SinaUtils.log(getClass(),"# first:" + firstVisibleIndex + " last: "+lastFristVisibleIndex);
		// Drop cached bitmaps once a busy scroll has moved far from the last idle position
		if(isBusy && Math.abs(this.firstVisibleIndex - lastFristVisibleIndex) > 10) {
			// With the last idle index at 5, reaching 16 gives 11 and empties the cache, while 15
			// gives exactly 10 and keeps it.
			cache.evictAll();
		}
	}
	
	public void updateData(List<VideoItem> dataList) {
		this.isBusy = false;
		// The new list is stored by reference, not copied, and the busy flag is cleared first so
		// the refresh loads images.
		this.list =  dataList;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView iv_Pic, iv_GoText;
		TextView tv_Title, tv_Time;
	}
}
