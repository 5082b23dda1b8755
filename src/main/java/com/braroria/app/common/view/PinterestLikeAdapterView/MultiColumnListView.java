/*
 * Puts every adapter cell into two columns, each cell going under whichever column is currently
 * shorter, and scrolls the whole block by touch and fling. The data observer and setAdapter only
 * set mDataChanged and request layout. onMeasure then rebuilds the children through fillChildren,
 * measures them, and records each cell's left and top in mLefts and mTops, which onLayout applies.
 * mContentHeight from measuring bounds scrollTo, feeds the scrollbar and drives checkLoadMore.
 * checkLoadMore calls the listener once until onLoadMoreComplete or a new adapter clears
 * mLoadingMore. Taps that never became drags are matched to a child and reported through
 * performItemClick.
 */
package com.braroria.app.common.view.PinterestLikeAdapterView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.braroria.app.common.view.PinterestLikeAdapterView.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列瀑布流: 每个单元格放进当前最短的一列, 触摸上下滚动, 滚到接近底部时通知加载更多.
 * Every cell of the adapter is kept as a child (the lists hold a few dozen cells); positions are
 * the adapter's own.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

    /** 接近底部时回调一次, 直到 onLoadMoreComplete */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int COLUMN_NUMBER = 2;

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * Per-cell positions and view types, indexed by child index, which equals adapter position;
     * fillChildren rebuilds them to the adapter count.
     */
    private int[] mLefts = new int[0];
    private int[] mTops = new int[0];
    private int[] mTypes = new int[0];
    /**
     * Bottom of the tallest column plus the bottom padding, set in onMeasure.
     */
    private int mContentHeight;

    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set when a load-more callback is posted, and blocks further callbacks until
     * onLoadMoreComplete or setAdapter clears it.
     */
    private boolean mLoadingMore;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * mDownY is where the touch began and decides when movement passes the touch slop; mLastY is
     * the previous Y, used for each drag step.
     */
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    /**
     * Only marks the data as changed and puts off the rebuild to the next measure pass, instead of
     * touching children here.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public MultiColumnListView(Context context) {
        this(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Reset so that a new adapter can trigger loading more even if the previous one was still
        // loading.
        mLoadingMore = false;
        // Goes through the observer's path to schedule the rebuild.
        mObserver.onChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** 一页加载完成, 可再次触发加载更多 */
    public void onLoadMoreComplete() {
        mLoadingMore = false;
    }

    /** 按适配器重建单元格, 同位置同类型的旧视图交给getView复用 */
    private void fillChildren() {
        // Old children are collected before removal so they can be offered back to getView as
        // convertView.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        int[] oldTypes = mTypes;
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mTypes = new int[count];
        mLefts = new int[count];
        mTops = new int[count];
        for (int i = 0; i < count; i++) {
            mTypes[i] = mAdapter.getItemViewType(i);
            // Reuse goes by index: old child i is offered only if position i had the same view
            // type before. i < old.size() also bounds oldTypes, since both come from the previous
            // fill.
            View convert = i < old.size() && oldTypes[i] == mTypes[i] ? old.get(i) : null;
            View child = mAdapter.getView(i, convert, this);
            LayoutParams lp = child.getLayoutParams();
            // Added inside layout without requesting another layout, since this runs during
            // onMeasure.
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        mDataChanged = false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops any leftover pixel; for example, 721px of inner width gives two
        // 360px columns.
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_NUMBER;
        int[] bottoms = new int[COLUMN_NUMBER];
        for (int c = 0; c < COLUMN_NUMBER; c++) {
            bottoms[c] = getPaddingTop();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A fixed height in the layout params is used exactly; the negative MATCH_PARENT and
            // WRAP_CONTENT values let the child take its natural height.
            int h = child.getLayoutParams().height;
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // 放进最短的一列
            int column = 0;
            // Strict less-than sends ties to the lower column index. Example with 360px columns:
            // cells of height 300, 200 and 250 go to columns 0, 1 and 1, with tops 0, 0 and 200.
            for (int c = 1; c < COLUMN_NUMBER; c++) {
                if (bottoms[c] < bottoms[column]) {
                    column = c;
                }
            }
            mLefts[i] = getPaddingLeft() + column * columnWidth;
            mTops[i] = bottoms[column];
            bottoms[column] += child.getMeasuredHeight();
        }
        int content = 0;
        for (int bottom : bottoms) {
            content = Math.max(content, bottom);
        }
        mContentHeight = content + getPaddingBottom();
        // Under an unspecified height the view grows to its full content; otherwise it takes the
        // given size and scrolls.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mContentHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(),
                    mTops[i] + child.getMeasuredHeight());
        }
        // Applies the clamp again, because a new content height can make the current scroll
        // position too large.
        scrollTo(0, getScrollY());
    }

    private int getMaxScrollY() {
        // Zero when the content fits, which keeps scrolling at the top.
        return Math.max(0, mContentHeight - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Horizontal scrolling is ignored, and vertical scroll is kept between 0 and
        // getMaxScrollY.
        super.scrollTo(0, Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only a growing scroll position, moving toward the end of the content, checks the
        // load-more threshold.
        if (t > oldt) {
            checkLoadMore();
        }
    }

    /** 距底部不足半屏时加载更多 */
    private void checkLoadMore() {
        if (mOnLoadMoreListener == null || mLoadingMore || getChildCount() == 0) {
            return;
        }
        // Fires within half a view height of the end. Example: with height 800 and content 3000,
        // it triggers once scrollY reaches 1800, since 1800 + 800 >= 3000 - 400.
        if (getScrollY() + getHeight() >= mContentHeight - getHeight() / 2) {
            mLoadingMore = true;
            // Posted so that the listener runs after the current scroll or touch handling has
            // finished.
            post(new Runnable() {
                @Override
                public void run() {
                    mOnLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mContentHeight;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public void computeScroll() {
        // Moves the fling on each frame until the scroller finishes, with scrollTo keeping each
        // position in range.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture away from a child once vertical movement passes the touch slop; any
        // action other than down or move clears the drag.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                // A new touch stops any running fling.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    // Drag steps start from the point of interception, so the content does not
                    // jump by the slop distance.
                    mLastY = ev.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker lasts from the first event to the end of a gesture: down and move return
        // early and keep it, and other actions recycle it below.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // A finger moving up (y smaller than mLastY) gives a positive step, which
                    // scrolls the content toward its end.
                    scrollBy(0, (int) (mLastY - y));
                    if (y < mLastY) {
                        // 内容不足一屏时也能上拉加载
                        checkLoadMore();
                    }
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The Y velocity is negated because an upward fling has negative velocity
                        // but must raise scrollY; the fling stays between 0 and getMaxScrollY.
                        mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollY());
                        postInvalidateOnAnimation();
                    }
                } else {
                    // A gesture that never passed the slop counts as a tap.
                    clickAt(ev.getX(), ev.getY());
                }
                break;
            default:
                break;
        }
        mDragging = false;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        return true;
    }

    private void clickAt(float x, float y) {
        // Touch coordinates are turned into content coordinates, the same space as the child
        // bounds set in onLayout.
        int contentX = (int) x + getScrollX();
        int contentY = (int) y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()
                    && contentY >= child.getTop() && contentY < child.getBottom()) {
                // The child index is passed as the position, since children map one to one onto
                // adapter positions.
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
