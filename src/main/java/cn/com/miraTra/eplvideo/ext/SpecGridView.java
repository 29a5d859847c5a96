/*
 * Uses the same measuring trick as the list view: the height spec becomes a very large AT_MOST
 * bound, so GridView sizes itself to show all rows.
 */
package cn.com.miraTra.eplvideo.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures the full height of all its rows, so it can sit inside a scrolling list
 * (a list header or an expandable list child) without scrolling on its own.
 */
public class SpecGridView extends GridView {

	public SpecGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，显示全部行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The parent's height spec is discarded, but the width spec passes through, so the column
		// count still follows the given width.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
