/*
 * Lays out one content child with an optional header directly above it, and shifts both down by
 * mOffset so the header appears as the user pulls. A downward drag past the touch slop, made while
 * the content cannot scroll up, is taken from the children. Each move sets the offset to half the
 * finger travel and reports it, and releasing past the header height keeps the header open and
 * calls onRefresh. New pulls are refused until setRefreshing(false) moves the header back out of
 * view.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 包着一个内容视图的下拉刷新布局: 内容在顶部时向下拉, 头部跟着露出并报告拉动距离;
 * 拉过头部高度后松手即刷新, 刷新中头部保持显示直到 setRefreshing(false).
 */
public class CustomSwipeRefreshLayout extends ViewGroup {

    /** 下拉刷新监听 */
    public interface OnPullRefreshListener {
        void onRefresh();

        /** 当前下拉距离(像素) */
        void onPullDistance(int distance);

        /** true: 松开即刷新; false: 继续下拉 */
        void onPullEnable(boolean enable);
    }

    /** 手指移动距离与下拉距离之比 */
    private static final int RATIO = 2;

    private View mHeaderView;
    private OnPullRefreshListener mListener;
    private boolean mRefreshing;
    /** 头部露出的高度 */
    private int mOffset;
    private boolean mPullEnable;

    private final int mTouchSlop;
    private float mDownY;
    /**
     * True from the moment a pull starts until the finger lifts or the gesture is cancelled;
     * onInterceptTouchEvent returns it so this view takes the rest of the gesture.
     */
    private boolean mPulling;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Uses the last measured header height; before the first measure pass that height is 0, so
        // the header stays out of view.
        setOffset(refreshing ? getHeaderHeight() : 0);
    }

    /**
     * The content is the first child that is not the header; with only the header, or no children,
     * this returns null and no content is measured or laid out.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int getHeaderHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = getContentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            // A fixed height in the header's layout parameters is used exactly; WRAP_CONTENT and
            // MATCH_PARENT are both negative and let the header take its own height.
            int h = mHeaderView.getLayoutParams().height;
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        if (mHeaderView != null) {
            // The header's bottom edge sits at the content's top, so with mOffset 0 the header
            // lies entirely above the top padding.
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), top);
        }
        View content = getContentView();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }

    /** 内容已在顶部(不能再向上滚) */
    private boolean canPull() {
        View content = getContentView();
        return mListener != null && mHeaderView != null && !mRefreshing
                && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward moves beyond the slop count, so taps and upward scrolls stay with
                // the content.
                if (!mPulling && ev.getY() - mDownY > mTouchSlop && canPull()) {
                    startPull(ev.getY());
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    private void startPull(float y) {
        mPulling = true;
        // The start point moves to where the pull begins, so the slop distance is not added to the
        // first offset.
        mDownY = y;
        mPullEnable = false;
        mListener.onPullEnable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    if (ev.getY() - mDownY > mTouchSlop && canPull()) {
                        startPull(ev.getY());
                    }
                    return true;
                }
                // Example: a 250 px downward move from the start gives distance 125, and with a
                // 100 px header that turns enable on; moving back above the start clamps to 0.
                int distance = Math.max(0, (int) (ev.getY() - mDownY) / RATIO);
                setOffset(distance);
                mListener.onPullDistance(distance);
                boolean enable = distance >= getHeaderHeight();
                // The listener hears only changes of the release state, not every move.
                if (enable != mPullEnable) {
                    mPullEnable = enable;
                    mListener.onPullEnable(enable);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // A cancelled gesture never refreshes, even when pulled past the header
                    // height.
                    if (mPullEnable && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true);
                        mListener.onRefresh();
                    } else {
                        setOffset(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
