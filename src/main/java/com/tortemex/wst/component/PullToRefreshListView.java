/*
 * A ListView that turns an overscroll drag at the top into a refresh request and at the bottom
 * into a load-more request, using two small state machines driven by dispatchTouchEvent. Each drag
 * stretches the header or footer padding by half the finger distance and switches to its release
 * state once past pullThreshold. Lifting the finger in that state calls onRefresh or onLoadMore,
 * which show a busy state and call the listener. The busy state lasts until the caller invokes
 * onRefreshComplete, setLastCountPosition or setLoadMoreEnable to reset it.
 */
package com.tortemex.wst.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortemex.wst.activity.R;

/**
 * 下拉刷新、上拉(或点击)加载更多的ListView.
 * The refresh header is list position 0 (callers select position 1 after a refresh); the
 * load-more footer is shown only while load-more is enabled.
 */
public class PullToRefreshListView extends ListView {

	// 下拉刷新状态
	private static final int REFRESH_IDLE = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	// 加载更多状态
	private static final int LOADMORE_IDLE = 1;
	private static final int PULL_TO_LOADMORE = 2;
	private static final int RELEASE_TO_LOADMORE = 3;
	private static final int LOADING = 4;

	// 触发刷新/加载的拉动距离(dp)
	private static final int PULL_THRESHOLD_DP = 60;

	private OnRefreshListener onRefreshListener;

	private OnLoadMoreListener onLoadMoreListener;

	// 头部(刷新)视图
	private LinearLayout headerContainer;
	private View headerView;
	private ImageView refreshImage;
	private ProgressBar refreshProgress;
	private TextView refreshText;

	// 底部(加载更多)视图
	private LinearLayout footerContainer;
	private View footerView;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreLabel;

	/**
	 * Both state fields stay busy (REFRESHING, LOADING) until the caller resets them, and while
	 * busy the matching drag logic is skipped.
	 */
	private int refreshState = REFRESH_IDLE;
	private int loadMoreState = LOADMORE_IDLE;

	private boolean refreshEnable = true;
	private boolean loadMoreEnable = false;

	/**
	 * Pull distance in pixels. At density 2.0 it is 120, and since the pull is half the finger
	 * travel, the finger must move more than 240 px.
	 */
	private int pullThreshold;

	// 拉动起点
	private float topStartY;
	private float bottomStartY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		pullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		// The layouts sit inside plain containers so that hiding them leaves a zero-height row.
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerView = inflater.inflate(R.layout.pull_listview_to_refresh_header, headerContainer, false);
		headerContainer.addView(headerView);
		refreshImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		refreshProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		refreshText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerContainer.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Passing false for isSelectable keeps the header row from being selected or clicked as an
		// item.
		addHeaderView(headerContainer, null, false);

		footerContainer = new LinearLayout(context);
		footerContainer.setOrientation(LinearLayout.VERTICAL);
		footerView = inflater.inflate(R.layout.pull_listview_to_loadmore_footer, footerContainer, false);
		footerContainer.addView(footerView);
		loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_loadmore_progress);
		loadMoreLabel = (TextView) footerView.findViewById(R.id.pull_to_loadmore_label);
		footerContainer.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footerContainer, null, false);
		// 点击"查看更多"加载下一页
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while disabled or already loading, so repeated taps send only one
				// request.
				if (loadMoreEnable && loadMoreState != LOADING) {
					onLoadMore();
				}
			}
		});

		resetHeader();
		resetFooter();
		// Load-more starts off (loadMoreEnable is false), so the footer stays hidden until
		// setLoadMoreEnable(true).
		footerView.setVisibility(View.GONE);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * 是否启用下拉刷新; when off the header row is hidden.
	 */
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
		headerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否启用加载更多; the footer is shown only while enabled.
	 */
	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		// Enabling or disabling also clears any pull or loading state left in the footer.
		resetFooter();
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public boolean getLoadMoreEnable() {
		return loadMoreEnable;
	}

	/**
	 * 刷新完成后头部恢复初始状态.
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	/**
	 * 加载更多完成: 底部恢复初始状态, 并定位到新加载的第一行.
	 */
	public void setLastCountPosition(int position) {
		resetFooter();
		// The position is a list position, so it counts the header row.
		setSelection(position);
	}

	/**
	 * 头部显示"正在刷新"状态.
	 */
	public void prepareForRefresh() {
		refreshState = REFRESHING;
		// Zero top padding shows the header at its natural height and removes any stretch left
		// from the drag.
		headerContainer.setPadding(0, 0, 0, 0);
		refreshImage.setVisibility(View.GONE);
		refreshProgress.setVisibility(View.VISIBLE);
		refreshText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	/**
	 * 开始刷新: shows the refreshing header and calls the OnRefreshListener.
	 */
	public void onRefresh() {
		// Can also be called directly to start a refresh without a drag.
		prepareForRefresh();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * 底部显示"正在加载"状态.
	 */
	public void prepareForLoadMore() {
		loadMoreState = LOADING;
		footerContainer.setPadding(0, 0, 0, 0);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreLabel.setText(R.string.pull_to_loadmore_loading_label);
	}

	/**
	 * 开始加载更多: shows the loading footer and calls the OnLoadMoreListener.
	 */
	public void onLoadMore() {
		prepareForLoadMore();
		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	private void resetHeader() {
		refreshState = REFRESH_IDLE;
		headerContainer.setPadding(0, 0, 0, 0);
		refreshImage.setVisibility(View.VISIBLE);
		refreshImage.setRotation(0);
		refreshProgress.setVisibility(View.GONE);
		refreshText.setText(R.string.pull_to_refresh_pull_label);
	}

	private void resetFooter() {
		loadMoreState = LOADMORE_IDLE;
		footerContainer.setPadding(0, 0, 0, 0);
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreLabel.setText(R.string.pull_to_loadmore_viewmore_label);
	}

	private boolean isAtTop() {
		// At top means the header (position 0) is the first visible row and is not scrolled above
		// the top padding; an empty list also counts.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		// At bottom means the last position, the footer, is visible and its bottom lies within the
		// bottom padding.
		return getLastVisiblePosition() == getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			topStartY = y;
			bottomStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 下拉刷新
			if (refreshEnable && refreshState != REFRESHING) {
				// While idle and not at top, the start point follows the finger, so the pull is
				// measured from where the list reached the top.
				if (refreshState == REFRESH_IDLE && !isAtTop()) {
					topStartY = y;
				}
				// Example: start y 100 and current y 400 give a pull of 150. With pullThreshold
				// 120 this is RELEASE_TO_REFRESH, and the arrow turns 180 degrees.
				int pull = (int) ((y - topStartY) / 2);
				if (pull > 0 && (refreshState != REFRESH_IDLE || isAtTop())) {
					headerContainer.setPadding(0, pull, 0, 0);
					if (pull > pullThreshold) {
						refreshState = RELEASE_TO_REFRESH;
						refreshImage.setRotation(180);
						refreshText.setText(R.string.pull_to_refresh_release_label);
					} else {
						refreshState = PULL_TO_REFRESH;
						refreshImage.setRotation(0);
						refreshText.setText(R.string.pull_to_refresh_pull_label);
					}
				} else if (refreshState != REFRESH_IDLE) {
					resetHeader();
				}
			}
			// 上拉加载更多
			if (loadMoreEnable && loadMoreState != LOADING) {
				if (loadMoreState == LOADMORE_IDLE && !isAtBottom()) {
					bottomStartY = y;
				}
				// Mirror of the top case: the pull grows as the finger moves up from bottomStartY.
				int pull = (int) ((bottomStartY - y) / 2);
				if (pull > 0 && (loadMoreState != LOADMORE_IDLE || isAtBottom())) {
					footerContainer.setPadding(0, 0, 0, pull);
					if (pull > pullThreshold) {
						loadMoreState = RELEASE_TO_LOADMORE;
						loadMoreLabel.setText(R.string.pull_to_loadmore_release_label);
					} else {
						loadMoreState = PULL_TO_LOADMORE;
						loadMoreLabel.setText(R.string.pull_to_loadmore_pull_label);
					}
				} else if (loadMoreState != LOADMORE_IDLE) {
					resetFooter();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real ACTION_UP starts a request. A cancel, or a release below the threshold,
			// restores the idle header or footer, and a busy state is left as it is.
			boolean up = ev.getAction() == MotionEvent.ACTION_UP;
			if (refreshState == RELEASE_TO_REFRESH && up) {
				onRefresh();
			} else if (refreshState == PULL_TO_REFRESH || refreshState == RELEASE_TO_REFRESH) {
				resetHeader();
			}
			if (loadMoreState == RELEASE_TO_LOADMORE && up) {
				onLoadMore();
			} else if (loadMoreState == PULL_TO_LOADMORE || loadMoreState == RELEASE_TO_LOADMORE) {
				resetFooter();
			}
			break;
		}
		// The event always reaches ListView as well, so the list scrolls normally alongside the
		// pull handling.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 下拉刷新的监听器.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 加载更多的监听器.
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
