/*
 * Extends ListView to fire a load-more callback when scrolling stops at the bottom of the list,
 * and to drive refresh and load states through a listener. It registers itself as the ListView's
 * scroll listener and forwards both scroll events to any listener the caller sets. onScroll
 * records whether the last row is visible, and on idle onScrollStateChanged then triggers
 * onLoadMore once. isLoadingMore blocks further calls until onLoadMoreComplete is called.
 * changeToState runs OnRefreshListener hooks only when the state actually changes.
 */
package cn.com.miraTra.eplvideo.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.miraTra.utils.SinaUtils;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener mOnScrollListener;
	private int mCurrentScrollState;
	/**
	 * True while the last row is visible, as computed by the latest onScroll.
	 */
	private boolean isScollToFoot = false;
	private boolean isLoadingMore = false;
	private OnLoadMoreListener mOnLoadMoreListener = null;
	private OnRefreshListener mOnRefreshListener;
	public static final int STATE_NULL = 0;// 不执行动作
	public static final int STATE_NORMAL = 1;// 普通加载
	public static final int STATE_LOAD = 2;// 加载
	public static final int STATE_REFRESH = 3;// 刷新
	public static final int STATE_ADD = 4;//添加
	protected static final int STATE_FISRT_SUB = 3;
	protected int mState = 0;// 当前操作的类型

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/*
	 * 将自身注册为父类的滚动监听器，外部设置的监听器保存在 mOnScrollListener 中并被转发
	 */
	private void init(Context context) {
		super.setOnScrollListener(this);
	}

	/* 设置监听事件 */
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Hides the ListView setter so a caller's listener is stored rather than installed, which
		// keeps this view as the real listener.
		mOnScrollListener = l;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: with the first visible row at 10, 5 rows visible and 15 in total, 10 + 5 == 15,
		// so the foot is reached. An empty list (0 + 0 == 0) also counts as being at the foot.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// 滚动到foot处时条件满足
			isScollToFoot = true;
		} else {
			isScollToFoot = false;
		}

		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState; // 在scroll状态改变时记录当前的scroll状态
		// Checking on the change to idle, not in onScroll, gives at most one load per scroll that
		// comes to rest at the foot.
		if (mCurrentScrollState == SCROLL_STATE_IDLE
				&& isLoadingMore == false && isScollToFoot == true) {
			isLoadingMore = true;
			onLoadMore();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	// 加载更多完成后重置加载状态
	public void onLoadMoreComplete() {
		SinaUtils.log(getClass(), "onLoadMoreComplete");
		isLoadingMore = false;
	}

	public void onLoadMore() {
		SinaUtils.log(getClass(), "onLoadMore");
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public void changeToState(int state) {
		// Setting the current state again does nothing, so hooks never repeat for the same state.
		if (mState != state) {
			switch (state) {
			case STATE_REFRESH:
				if (mOnRefreshListener != null) {
					mOnRefreshListener.clearAddState();
					mOnRefreshListener.onRefresh();
				}
				break;
			case STATE_LOAD:
				if (mOnRefreshListener != null) {
					mOnRefreshListener.displayLoadState();
					mOnRefreshListener.onLoad();
				}
				break;
			case STATE_NORMAL:
				if (mOnRefreshListener != null) {
					mOnRefreshListener.clearRefreshState();
					mOnRefreshListener.clearAddState();
					mOnRefreshListener.clearLoadState();
				}
				// Returning to normal from refresh or from load moves the selection back to the
				// first row when any children exist.
				if (mState == STATE_REFRESH || mState == STATE_FISRT_SUB) {
					if (this.getChildCount() > 0) {
						this.setSelection(0);
					}
				} else if (mState == STATE_LOAD) {
					if (this.getChildCount() > 0) {
						this.setSelection(0);
					}
				}
				break;
			case STATE_ADD:
				if (mOnRefreshListener!=null) {
					mOnRefreshListener.clearRefreshState();
				}
				break;
			default:
				break;
			}
			// The new state is recorded even when no refresh listener is set.
			mState = state;
		}
	}

	/**
	 * @param onLoadMoreListener
	 *            加载更多监听器
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.mOnLoadMoreListener = onLoadMoreListener;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 加载更多的监听器接口
	 */
	public interface OnLoadMoreListener {
		/**
		 * 滚动到底部时的回调函数，需要调用者实现
		 */
		void onLoadMore();
	}

	public interface OnRefreshListener {

		void onLoad();

		void clearLoadState();

		void displayLoadState();

		void onRefresh();

		void clearRefreshState();

		void clearAddState();
	}
}
