/*
 * onTouchEvent grows or shrinks the header's layout height as the finger moves; on release it
 * either starts a refresh or closes the header. The refreshing and loading flags block repeated
 * requests until stopRefresh or stopLoadMore clears them. init installs the list's own scroll
 * listener to catch a stop at the footer and passes every scroll event to the listener given to
 * setOnScrollListener. updateHeader and updateFooter only set the header and footer views from
 * those flags.
 */
package com.alex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.bc3.R;

/**
 * A ListView with pull to refresh and load more. Its header (xlistview_header) is always item 0:
 * pulling the list down past the header's height and letting go refreshes. Its footer
 * (xlistview_footer, the last item) loads more when it is clicked or when a scroll stops at the
 * end of the list. Both report to the IXListViewListener with the list itself, and the owner ends
 * them with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	/** Receives the refresh and load more requests of an XListView. */
	public interface IXListViewListener {
		void onRefresh(XListView view);

		void onLoadMore(XListView view);
	}

	/** Pulled distance is divided by this, so the header follows the finger with some drag. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private OnScrollListener userScrollListener;

	private View header;
	private View headerContent;
	private View headerArrow;
	private View headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Read from the layout and must be a fixed pixel height; a pull past it makes the header ready
	 * to refresh.
	 */
	private int headerHeight;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;

	private View footer;
	private View footerContent;
	private View footerProgress;
	private TextView footerHint;
	private boolean footerAdded;
	/**
	 * Off by default, so the footer content stays hidden until setPullLoadEnable(true).
	 */
	private boolean pullLoadEnable;
	private boolean loading;

	/**
	 * -1 means no gesture is being tracked; it is reset on up and cancel.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = headerContent.getLayoutParams().height;
		// held in a LinearLayout, which keeps a height of 0 (a list measures a 0-high row as wrap_content)
		LinearLayout holder = new LinearLayout(context);
		// The header starts at height 0, that is, closed.
		holder.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// Not selectable, so tapping the header does nothing.
		addHeaderView(holder, null, false);

		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		OnClickListener loadMore = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		footer.setOnClickListener(loadMore);
		// Set on both views, so a tap anywhere on the footer loads more.
		footerContent.setOnClickListener(loadMore);
		updateFooter();

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll that stops with the footer in view loads more; a list that fits on
				// the screen (header still at the top) loads more only by a click on the footer.
				if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, so it stays the last item.
		if (!footerAdded) {
			footerAdded = true;
			// Added before super.setAdapter, so the list wraps the adapter with the footer already
			// in place; it is not selectable.
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	/** The list keeps its own scroll listener (for load more) and passes every event on. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** Turns pull to refresh on or off; off hides the header. */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE hides the content, and with the flag off touches no longer open the header.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Turns load more on or off; off hides the footer's content. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			// Turning it off drops a pending load, so a later enable starts with the footer's
			// hint.
			loading = false;
		}
		updateFooter();
	}

	/** The time shown in the header after "上次更新时间：". */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/** Shows the header as refreshing without asking the listener (the caller refreshes itself). */
	public void startRefrensh() {
		refreshing = true;
		updateHeader(false);
		// Opens the header to full height at once, with no animation.
		setHeaderHeight(headerHeight);
		// Scrolls to the top so the header can be seen.
		setSelection(0);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		refreshing = false;
		updateHeader(false);
		setHeaderHeight(0);
	}

	/** Ends a load more: the footer shows its hint again. */
	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	private void startLoadMore() {
		// Blocks a second request while one is running or when load more is off.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Screen coordinates, which do not shift as the list's content moves under the finger.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down starts tracking from here.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = getHeaderHeight();
			// Only at the top of the list, and only when the header is already open or the finger
			// moves down; moving up then shrinks an open header first.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				// Starting closed, a 36-pixel move opens it by 20.
				setHeaderHeight(visible + (int) (deltaY / PULL_RATIO));
				if (!refreshing) {
					// The arrow flips and the hint changes once the header passes its full height;
					// during a refresh they stay as they are.
					updateHeader(getHeaderHeight() > headerHeight);
				}
				// Keeps the header row at the top while it changes size.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A header pulled past its height starts a refresh.
			lastY = -1;
			if (pullRefreshEnable && getFirstVisiblePosition() == 0 && !refreshing
					&& getHeaderHeight() > headerHeight) {
				refreshing = true;
				updateHeader(false);
				if (listener != null) {
					listener.onRefresh(this);
				}
			}
			// Takes effect at once: an open refresh stays at full height, and anything else
			// closes.
			setHeaderHeight(refreshing ? headerHeight : 0);
			break;
		}
		// Always passed on, so normal scrolling still works while the header is pulled.
		return super.onTouchEvent(ev);
	}

	private int getHeaderHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// Clamped at 0, so pushing up past closed keeps the header shut.
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	/** Refreshing: spinner and "正在加载..."; otherwise the arrow, pointing up once letting go refreshes. */
	private void updateHeader(boolean ready) {
		if (refreshing) {
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			// Turned 180 degrees to point up once letting go will refresh.
			headerArrow.setRotation(ready ? 180 : 0);
			headerProgress.setVisibility(View.INVISIBLE);
			headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	private void updateFooter() {
		// GONE takes no space, so a disabled footer leaves no empty row; the spinner and the hint
		// swap places with loading.
		footerContent.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}
}
