/*
 * Tracks a three-state pull gesture (normal, release, updating) over a vertical layout. Its first
 * child is a bar generated here and its second child must be an AdapterView. onInterceptTouchEvent
 * decides when to take a downward drag from the list. onTouchEvent then grows the bar with the
 * finger and picks the state, and setState keeps the bar's text and spinner in step with mState.
 * The bar's height, held in its layout params, is the only thing that shows or hides it.
 */
package cn.com.miraTra.eplvideo.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.ui.R;

/**
 * Pull-to-refresh container around a list, which is declared as its child in the layout. Dragging
 * down while the list is at its top reveals an update bar built here above the list; releasing it
 * past the bar's height shows the updating state and calls UpdateHandle.onUpdate. update() shows
 * the updating state from code, endUpdate() hides the bar again, setUpdateDate() sets the "last
 * updated" text.
 */
public class PullDownView extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	/**
	 * mState always holds one of these; setState is the only place that changes it, and it updates
	 * the bar's title and spinner at the same time.
	 */
	private static final int STATE_NORMAL = 0;// 下拉可以刷新
	private static final int STATE_RELEASE = 1;// 松开即可刷新
	private static final int STATE_UPDATING = 2;// 正在刷新

	private static final int UPDATE_BAR_HEIGHT_DP = 50;

	private UpdateHandle mUpdateHandle = null;
	private LinearLayout mUpdateBar;
	private ProgressBar mProgressBar;
	private TextView mTitle;
	private TextView mDate;
	/**
	 * 50dp converted to pixels in init. It is both the bar's open height and the halved drag
	 * distance needed for STATE_RELEASE.
	 */
	private int mUpdateBarHeight;
	private int mTouchSlop;
	private int mState = STATE_NORMAL;
	/**
	 * Y of the gesture start. It is moved when the intercept begins, so the bar grows from zero
	 * instead of jumping by the slop.
	 */
	private float mStartY;
	private boolean isDragging = false;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/*
	 * 更新栏放在第一个位置，布局中的列表随后加入
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		// Rounds dp to pixels: at density 2.0, 50 * 2.0 + 0.5 = 100.5, truncated to 100.
		mUpdateBarHeight = (int) (UPDATE_BAR_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mUpdateBar = new LinearLayout(context);
		mUpdateBar.setOrientation(HORIZONTAL);
		mUpdateBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		mProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		mUpdateBar.addView(mProgressBar, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(VERTICAL);
		textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mTitle = new TextView(context);
		mDate = new TextView(context);
		mDate.setVisibility(View.GONE);
		textLayout.addView(mTitle);
		textLayout.addView(mDate);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Places the text one fifth of the bar height to the right of the spinner, which is 20px
		// at density 2.0.
		textParams.leftMargin = mUpdateBarHeight / 5;
		mUpdateBar.addView(textLayout, textParams);

		// Height 0 keeps the bar hidden until a drag or update() opens it.
		addView(mUpdateBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Sets the initial title text; without it the title would stay empty until the first drag.
		setState(STATE_NORMAL);
	}

	public void setUpdateHandle(UpdateHandle handle) {
		this.mUpdateHandle = handle;
	}

	/**
	 * Shows the updating state without a drag. The handle is not called. Repeated calls keep the
	 * same state.
	 */
	public void update() {
		// State is set before height, so the bar already shows the spinner and updating text when
		// it opens.
		setState(STATE_UPDATING);
		setUpdateBarHeight(mUpdateBarHeight);
	}

	/**
	 * Hides the update bar and returns to the normal state, whatever the current state. A non-null
	 * date also becomes the "last updated" text.
	 */
	public void endUpdate(String date) {
		if (date != null) {
			setUpdateDate(date);
		}
		isDragging = false;
		setState(STATE_NORMAL);
		setUpdateBarHeight(0);
	}

	/**
	 * 设置最后更新时间
	 */
	public void setUpdateDate(String time) {
		if (time != null) {
			mDate.setText("最后更新：" + time);
			mDate.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start on every down event, since intercept sees each new gesture before
			// the list does.
			mStartY = ev.getY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A downward drag on a list already at its top is taken over from the list.
			if (!isDragging && mState != STATE_UPDATING
					&& ev.getY() - mStartY > mTouchSlop && isContentAtTop()) {
				// Resets the start to the current point, so the bar's height counts from where the
				// drag was taken over, not from the down event.
				mStartY = ev.getY();
				isDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		// Returning true makes the framework send a cancel to the list and route the rest of the
		// gesture to onTouchEvent.
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While updating, drags do not move the bar; the event goes to the plain LinearLayout
		// handling.
		if (mState == STATE_UPDATING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The bar opens at half the finger's distance.
			int height = (int) ((ev.getY() - mStartY) / 2);
			// Dragging back above the start would give a negative height, which is not a valid
			// layout size.
			if (height < 0) {
				height = 0;
			}
			setUpdateBarHeight(height);
			setState(height >= mUpdateBarHeight ? STATE_RELEASE : STATE_NORMAL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			// Only a release past the threshold starts an update. update() sets the bar to its
			// full height, not to the dragged one.
			if (mState == STATE_RELEASE) {
				update();
				if (mUpdateHandle != null) {
					mUpdateHandle.onUpdate();
				}
			} else {
				// A short pull snaps the bar shut without calling the handle.
				setUpdateBarHeight(0);
			}
			return true;
		}
		return true;
	}

	/*
	 * 列表是否已滚动到顶部
	 */
	private boolean isContentAtTop() {
		// With no list added yet, any downward drag counts as being at the top.
		if (getChildCount() < 2) {
			return true;
		}
		// Requires the second child to be an AdapterView; any other view in that position makes
		// this cast throw.
		AdapterView<?> list = (AdapterView<?>) getChildAt(1);
		// An empty list has nothing to scroll, so it counts as being at the top.
		if (list.getChildCount() == 0) {
			return true;
		}
		// Both conditions must hold: position 0 scrolled partly up has its top above the padding
		// and is not at the top.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private void setUpdateBarHeight(int height) {
		ViewGroup.LayoutParams params = mUpdateBar.getLayoutParams();
		// Skips setLayoutParams when the height is unchanged, so move events that round to the
		// same height cause no relayout.
		if (params.height != height) {
			params.height = height;
			mUpdateBar.setLayoutParams(params);
		}
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_RELEASE:
			mProgressBar.setVisibility(View.GONE);
			mTitle.setText(R.string.release_update);
			break;
		case STATE_UPDATING:
			mProgressBar.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.doing_update);
			break;
		default:
			mProgressBar.setVisibility(View.GONE);
			mTitle.setText(R.string.drop_dowm);
			break;
		}
	}
}
