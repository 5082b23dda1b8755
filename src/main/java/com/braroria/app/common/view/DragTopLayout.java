/*
 * Stacks two children, a top panel and a content view, and slides them together by offset, the
 * visible height of the panel, giving the content only the height left below it. Vertical drags
 * past the touch slop are taken from the content when they can move the panel; each move then
 * changes offset by its own delta, and release animates to fully open or fully closed. The open
 * flag records the last chosen end and re-places the panel whenever a measure pass runs with no
 * drag or animation in progress.
 */
package com.braroria.app.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可拖动的顶部面板: 第一个子 View 是顶部面板, 第二个是内容.
 * 向上拖动内容收起面板, 内容已滚到顶部时向下拖动展开面板; 松手后停在较近的一端.
 */
public class DragTopLayout extends ViewGroup {

    private View topView;
    private View contentView;
    /** 顶部面板的高度 */
    private int topHeight;
    /** 顶部面板露出的高度, 0 到 topHeight */
    private int offset;
    private boolean open = true;
    private boolean measured = false;

    private float lastY;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        topView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        topHeight = topView.getMeasuredHeight();
        // 面板高度变化(如图片加载后)时保持原来的展开/收起状态
        if (!measured || !dragging && (animator == null || !animator.isRunning())) {
            offset = open ? topHeight : 0;
            measured = true;
        }
        offset = Math.max(0, Math.min(offset, topHeight));
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - offset), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // The panel's bottom edge is at offset, so offset 0 places it entirely above this view's
        // top.
        topView.layout(0, offset - topHeight, width, offset);
        contentView.layout(0, offset, width, offset + contentView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > touchSlop) {
                // 上拉: 面板未收起时拖动; 下拉: 面板未展开且内容已在顶部时拖动
                if (dy < 0 && offset > 0
                        || dy > 0 && offset < topHeight && !canScrollUp(contentView)) {
                    dragging = true;
                    // lastY restarts here so the first move in onTouchEvent adds only the travel
                    // made after interception.
                    lastY = ev.getY();
                }
            }
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Set here as well for gestures that no child took, so onMeasure keeps the offset
            // while the finger moves.
            dragging = true;
            // Each move adds only its own delta, so the panel follows the finger one to one;
            // setOffset clamps the result.
            setOffset(offset + (int) (ev.getY() - lastY));
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            // Example: with topHeight 300, offset 151 settles open and 150 settles closed, since
            // 150 > 150 is false.
            settle(offset > topHeight / 2);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setOffset(int newOffset) {
        newOffset = Math.max(0, Math.min(newOffset, topHeight));
        if (newOffset != offset) {
            offset = newOffset;
            requestLayout();
        }
    }

    /** 动画移动到展开或收起的位置 */
    private void settle(boolean toOpen) {
        // open is set before animating so a measure pass after the animation keeps the chosen end.
        open = toOpen;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, toOpen ? topHeight : 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** 内容中可见的可滚动 View 是否还能向上滚动 */
    private static boolean canScrollUp(View view) {
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // Nested groups are searched depth first; any visible descendant that can still scroll up
        // blocks opening the panel.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
