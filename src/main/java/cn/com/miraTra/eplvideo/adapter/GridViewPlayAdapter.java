/*
 * Shows the video list as one list row that holds a GridView, whose cells come from a single
 * PlayAdapter built on the first bind with this adapter's list and a 4 MB bitmap cache it shares
 * with that PlayAdapter. The owning screen reports scrolling through setBusy and
 * setFirstVisibleIndex. A jump of more than ten positions while busy empties the shared cache, and
 * leaving the busy state records the current position and rebinds the row.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.com.miraTra.eplvideo.client.VideoItem;
import cn.com.miraTra.eplvideo.client.VideoOrder;
import cn.com.miraTra.eplvideo.db.LruCache;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 视频列表
 */
public class GridViewPlayAdapter extends BaseAdapter {

	private VideoActivity activity;
	private LayoutInflater mInflater;
	private List<VideoItem> list = new ArrayList<VideoItem>();
	private LruCache<String, Bitmap> cache;
	private PlayAdapter playAdapter;
	private boolean isBusy = false;
	private int firstVisibleIndex = 0;
	private int lastFristVisibleIndex = 0;
	private VideoOrder order = VideoOrder.date;

	public GridViewPlayAdapter(VideoActivity activity, List<VideoItem> list) {
		this.activity = activity;
		this.list = list;
		mInflater = LayoutInflater.from(activity);

		// sizeOf charges each bitmap its row bytes times its height, so a bitmap 100 pixels high
		// with 400 row bytes counts 40000 against the 4*1024*1024 = 4194304 limit.
		cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public int getCount() {
		// Always one row: that row's GridView carries every video, so the real item count lives in
		// PlayAdapter.
		return 1;
	}

	public Object getItem(int position) {
		// Returns the position itself, boxed, because no data item stands behind the single row.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.video_gridview, null);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.hd_premier_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// One PlayAdapter serves every bind: each new one would init SinaFileManager again, with a
		// new download pool that queues every missing thumbnail once more.
		if (playAdapter == null) {
			playAdapter = new PlayAdapter(activity, list, cache);
		}
		holder.gridView.setAdapter(playAdapter);
		return convertView;
	}

	public class ViewHolder {
		private GridView gridView;
	}

	public boolean isBusy() {
		return isBusy;
	}

	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
		if (!this.isBusy) {
			// The index where scrolling settles becomes the base that setFirstVisibleIndex
			// measures later jumps from.
			lastFristVisibleIndex = getFirstVisibleIndex();
			this.notifyDataSetChanged();
		}
	}

	public VideoOrder getOrder() {
		return order;
	}

	public void setOrder(VideoOrder order) {
		this.order = order;
	}

	public int getFirstVisibleIndex() {
		return firstVisibleIndex;
	}

	public void setFirstVisibleIndex(int firstVisibleIndex) {
		this.firstVisibleIndex = firstVisibleIndex;
		if (isBusy) {
			// Example: with base 5, index 16 gives 11 > 10 and empties the cache, while 15 gives
			// exactly 10 and keeps it.
			if (Math.abs(this.firstVisibleIndex - lastFristVisibleIndex) > 10) {
				cache.evictAll();
			}
		}
	}

	public void updateData(List<VideoItem> list) {
		// The flag is cleared directly, so unlike setBusy(false) the base index stays where it
		// was.
		isBusy = false;
		this.list = list;
		notifyDataSetChanged();
	}

}
