/*
 * Feeds the emotion grid. Each cell is an ImageView built in code or recycled when the grid passes
 * one back, and then shows its item's drawable. The item id is simply the position.
 */
package cn.com.miraTra.weibo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.miraTra.weibo.EmotionItem;

import java.util.List;

/**
 * 表情网格的适配器，每个位置对应list中的一个表情，单元格在代码中生成（一个ImageView）.
 */
public class EmotionsAdapter extends BaseAdapter {

	private Context context;
	private List<EmotionItem> list;

	public EmotionsAdapter(Context context, List<EmotionItem> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView, which index it directly, are called
		// only while the count is above zero.
		return list == null ? 0 : list.size();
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
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Converts 6 dp to pixels; for example, density 1.5 gives 9 px.
			int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			imageView = (ImageView) convertView;
		}
		// Set on every call, new or recycled, so a reused cell never keeps the previous emotion's
		// image.
		imageView.setImageResource(list.get(position).getResId());
		return imageView;
	}
}
