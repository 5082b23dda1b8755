/*
 * Extends ListView with a pull-down header and a paging footer, both driven by counters the
 * calling screen sets. Touch events move the header through its states by changing its top
 * padding, and a completed pull calls the refresh listener. Reaching the end calls the load
 * listener once, until onLoadComplete or onRefreshComplete clears the busy flag. The footer is
 * recomputed from the page counters and the data adapter's row count, and the list observes that
 * adapter so any notification refreshes the footer.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * Position 0 is the pull-to-refresh header row, so data row n sits at list position n + 1. The
 * footer row shows whether more pages come, all are loaded, or nothing was found. Paging: the
 * caller gives the total page count (setPageSize) and the page just loaded (setResultSize);
 * reaching the end asks for the next page only while pages remain and no load is pending.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉刷新监听 */
    public interface OnRefreshListener {
        void onRefresh(AutoListView view);
    }

    /** 加载更多监听 */
    public interface OnLoadListener {
        /**
         * Called from a posted runnable when the end of the list is reached; the screen must call
         * onLoadComplete before another load can start.
         */
        void onLoad(AutoListView view);
    }

    // 头部状态
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与头部拉出距离之比 */
    private static final int RATIO = 2;

    private View header;
    private ImageView arrow;
    private ProgressBar refreshing;
    private TextView tip;
    private TextView lastUpdate;
    private int headerHeight;
    private int state = DONE;
    /**
     * True while the current gesture counts as a pull, that is from the moment it began at, or
     * reached, the top of the list; startY is the finger position at that moment.
     */
    private boolean tracking;
    private float startY;

    private TextView loadFull;
    private TextView noData;
    private TextView more;
    private ProgressBar loading;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    /** 总页数 */
    private int pageCount;
    /** 刚加载的页码 */
    private int loadedPage;
    /**
     * Set when loadMore hands a page load to the listener; onLoadComplete and onRefreshComplete
     * clear it, and until then loadMore returns at once.
     */
    private boolean isLoading;

    /**
     * Holds the adapter as passed in, not the header and footer wrapper that ListView builds
     * around it, so its count covers only data rows.
     */
    private ListAdapter dataAdapter;
    private final DataSetObserver footerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onInvalidated() {
            updateFooter();
        }
    };

    public AutoListView(Context context) {
        this(context, null);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        arrow = (ImageView) header.findViewById(R.id.arrow);
        refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
        tip = (TextView) header.findViewById(R.id.tip);
        lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
        setLastUpdate();
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        setHeaderTop(-headerHeight);
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.listview_footer, this, false);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        more = (TextView) footer.findViewById(R.id.more);
        loading = (ProgressBar) footer.findViewById(R.id.loading);
        addFooterView(footer, null, false);
        updateFooter();

        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(footerObserver);
        }
        dataAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(footerObserver);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    /** 刷新结束: 收起头部, 显示新数据 */
    public void onRefreshComplete() {
        // Clearing the load flag here too means a page load still pending when the refresh began
        // no longer blocks later loads.
        isLoading = false;
        setLastUpdate();
        setState(DONE);
        notifyData();
    }

    /** 加载更多结束 */
    public void onLoadComplete() {
        isLoading = false;
        notifyData();
    }

    /** 总页数 */
    public void setPageSize(int pageCount) {
        this.pageCount = pageCount;
        updateFooter();
    }

    /** 刚加载完的页码 */
    public void setResultSize(int loadedPage) {
        this.loadedPage = loadedPage;
        notifyData();
    }

    /** 数据全部删除后: 不再加载, 脚部显示无数据 */
    public void setFooterAfterDataAllDeleted() {
        // Making the total equal the page already loaded stops further loads; once loadedPage is
        // above 0 the footer leaves the waiting state and, with no rows, shows the no-data text.
        pageCount = loadedPage;
        updateFooter();
    }

    /** Several screens add rows without notifying their adapter, so the list does it for them. */
    private void notifyData() {
        if (dataAdapter instanceof BaseAdapter) {
            ((BaseAdapter) dataAdapter).notifyDataSetChanged();
        }
        updateFooter();
    }

    private void updateFooter() {
        // Guards calls that arrive before the constructor has looked up the footer views.
        if (loadFull == null) {
            return;
        }
        int count = dataAdapter == null ? 0 : dataAdapter.getCount();
        // Waiting means more pages may come. Example: pageCount 3 and loadedPage 2 show the
        // spinner and the more text; loadedPage 3 shows the all-loaded text, or the no-data text
        // if the adapter has no rows; loadedPage 0 always waits.
        boolean waiting = loadedPage == 0 || loadedPage < pageCount;
        boolean empty = !waiting && count == 0;
        loading.setVisibility(waiting ? View.VISIBLE : View.GONE);
        more.setVisibility(waiting ? View.VISIBLE : View.GONE);
        loadFull.setVisibility(!waiting && !empty ? View.VISIBLE : View.GONE);
        noData.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * totalItemCount counts the header and footer rows too, and the check is skipped while nothing
     * is laid out; this callback repeats during scrolling and after layouts, so loadMore's guards
     * keep it to one request.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 脚部可见即到底
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    private void loadMore() {
        // the screens load the first page themselves: an emptied list waits for it
        if (onLoadListener == null || isLoading || state == REFRESHING || loadedPage >= pageCount
                || dataAdapter == null || dataAdapter.getCount() == 0) {
            return;
        }
        // The flag is set before posting, so further scroll callbacks that arrive before the
        // runnable runs return early.
        isLoading = true;
        // The listener runs on a later pass of the UI message loop, outside the scroll callback;
        // rows it adds synchronously are shown by the notifyData that follows.
        post(new Runnable() {
            @Override
            public void run() {
                onLoadListener.onLoad(AutoListView.this);
                notifyData();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull counts from the start only if the list is already at the top when the
                // finger goes down; otherwise whenMove can begin one later.
                tracking = isAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (state == PULL) {
                    setState(DONE);
                } else if (state == RELEASE) {
                    setState(REFRESHING);
                    onRefreshListener.onRefresh(this);
                    // Some screens swap their data list in onRefresh; the adapter must know.
                    notifyData();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        if (onRefreshListener == null || state == REFRESHING) {
            return;
        }
        if (!tracking) {
            if (!isAtTop()) {
                return;
            }
            // Resetting startY here measures the pull from where the list reached the top, not
            // from where the finger first went down.
            tracking = true;
            startY = ev.getY();
        }
        // The cast applies before the division. Example: headerHeight 120 and a 300 px move give
        // space 150, so the state becomes RELEASE and the header's top padding becomes 30.
        int space = (int) (ev.getY() - startY) / RATIO;
        if (space <= 0) {
            if (state != DONE) {
                setState(DONE);
            }
            return;
        }
        setState(space >= headerHeight ? RELEASE : PULL);
        setHeaderTop(space - headerHeight);
    }

    private boolean isAtTop() {
        // At the top means position 0, the header, is the first visible row and its top is not
        // scrolled above the list padding; an empty list also counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    /**
     * Only the look of each state is set here; REFRESHING and DONE also place the header, while
     * PULL and RELEASE leave the placing to whenMove.
     */
    private void setState(int newState) {
        state = newState;
        switch (state) {
            case PULL:
                arrow.setVisibility(View.VISIBLE);
                arrow.setRotation(0);
                refreshing.setVisibility(View.GONE);
                tip.setText(R.string.pull_to_refresh);
                break;
            case RELEASE:
                arrow.setVisibility(View.VISIBLE);
                arrow.setRotation(180);
                refreshing.setVisibility(View.GONE);
                tip.setText(R.string.release_to_refresh);
                break;
            case REFRESHING:
                setHeaderTop(0);
                arrow.setVisibility(View.GONE);
                refreshing.setVisibility(View.VISIBLE);
                tip.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            default:
                setHeaderTop(-headerHeight);
                arrow.setVisibility(View.VISIBLE);
                arrow.setRotation(0);
                refreshing.setVisibility(View.GONE);
                tip.setText(R.string.pull_to_refresh);
                break;
        }
    }

    private void setHeaderTop(int top) {
        header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
    }

    private void setLastUpdate() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        lastUpdate.setText(getContext().getString(R.string.lastUpdateTime, time));
    }
}
