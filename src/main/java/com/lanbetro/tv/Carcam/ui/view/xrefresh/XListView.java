/*
 * Extends ListView with a pull header and a load-more footer, each a row built in code and kept
 * GONE until needed. Touches are watched in dispatchTouchEvent before the list handles them: a
 * downward pull from the top shows the header and, if far enough on release, starts a refresh. The
 * footer starts a load when tapped or when scrolling stops on the last row. refreshing and loading
 * stay set until the owner calls stopRefresh or stopLoadMore. Scroll events are still passed on to
 * a listener set through setOnScrollListener.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.custom.tls.Carcam.R;

/**
 * A ListView with pull-down refresh and load-more. Its pull header is always its first header
 * row (position 0). Pulling down more than 50dp from the top and letting go calls
 * {@link IXListViewListener#onRefresh()}; scrolling to the end calls onLoadMore when enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private OnScrollListener userScrollListener;
    private LinearLayout headerContent, footerContent;
    private TextView headerText, footerText;
    private ProgressBar headerBar;
    /**
     * Both features start enabled. refreshing and loading mark a request handed to the listener
     * that the owner has not yet ended.
     */
    private boolean refreshEnabled = true, loadEnabled = true, refreshing, loading;
    /**
     * -1 means no pull is being tracked; otherwise it holds the raw screen y where the pull began.
     */
    private float startY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerContent = row(context, headerBar, headerText);
        footerText = new TextView(context);
        footerText.setText(R.string.xlistview_footer_hint);
        footerContent = row(context, footerText);
        // Tapping the footer starts a load-more under the same guards as reaching the end.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Both rows are added as non-selectable with no data. The header goes in first so that it
        // sits at position 0, which atTop relies on.
        addHeaderView(wrap(context, headerContent), null, false);
        addFooterView(wrap(context, footerContent), null, false);
        // Registers on super so that the overridden setOnScrollListener cannot displace the list's
        // own end-of-list detection.
        super.setOnScrollListener(this);
    }

    private static LinearLayout row(Context context, View... children) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // 12dp in pixels: at density 2.0 that is 24 px on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        for (View child : children) {
            row.addView(child);
        }
        // Rows begin hidden, and the footer appears only through setPullLoadEnable(true).
        row.setVisibility(GONE);
        return row;
    }

    /** A GONE row inside a list still takes room, so each row sits in a container. */
    private static LinearLayout wrap(Context context, View content) {
        LinearLayout box = new LinearLayout(context);
        box.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return box;
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        // A refresh that is running keeps its header until stopRefresh; disabling only blocks new
        // pulls.
        if (!enable && !refreshing) {
            headerContent.setVisibility(GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Ends a refresh: the header folds away. */
    public void stopRefresh() {
        refreshing = false;
        headerContent.setVisibility(GONE);
    }

    /** Ends a load-more: the footer shows its hint again. */
    public void stopLoadMore() {
        loading = false;
        footerText.setText(R.string.xlistview_footer_hint);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the caller's listener instead of registering it, so the callbacks below can
        // forward to it after the list's own handling.
        userScrollListener = l;
    }

    /** The folded pull header is 0 px high, so the list may lay out from row 1 while at its top. */
    private boolean atTop() {
        // The list counts as at its top only while the first laid-out row has not scrolled up past
        // the top padding.
        return getFirstVisiblePosition() <= 1
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates, so the list's own scrolling during the gesture does not shift
        // the measured pull.
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture that starts away from the top is not tracked yet.
                startY = atTop() ? y : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0) {
                    startY = atTop() ? y : -1; // the pull counts from where the top was reached
                } else if (refreshEnabled && !refreshing && y > startY) {
                    headerBar.setVisibility(GONE);
                    headerText.setText(pulledFar(y) ? R.string.xlistview_header_ready : R.string.xlistview_header_hint);
                    headerContent.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Not atTop() again: the list itself moves a little under the finger.
                if (refreshEnabled && !refreshing && startY >= 0 && pulledFar(y)) {
                    startRefresh();
                } else if (!refreshing) {
                    headerContent.setVisibility(GONE);
                }
                startY = -1;
                break;
        }
        // The event always continues to ListView, so normal scrolling and row clicks still happen.
        return super.dispatchTouchEvent(ev);
    }

    private boolean pulledFar(float y) {
        // Example: at density 3.0 the threshold is 150 px, so a pull that starts at y 400 has to
        // end below y 550.
        return y - startY > 50 * getResources().getDisplayMetrics().density;
    }

    private void startRefresh() {
        // Set before the listener runs, so a listener that calls stopRefresh at once leaves the
        // header folded.
        refreshing = true;
        headerBar.setVisibility(VISIBLE);
        headerText.setText(R.string.xlistview_loading);
        headerContent.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A load is refused while a refresh runs, and repeats are ignored until stopLoadMore.
        if (!loadEnabled || loading || refreshing) {
            return;
        }
        loading = true;
        footerText.setText(R.string.xlistview_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this fires when scrolling stops with
        // the footer row as the last visible one.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, first, visible, total);
        }
    }
}
