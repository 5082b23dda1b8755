/*
 * Holds the tabs in a horizontal LinearLayout inside the scroll view, and draws the ScrollBar's
 * slide view itself during dispatchDraw. The pager link updates scrollPosition and scrollOffset
 * through setCurrentItem and onPageScrolled, each followed by invalidate. drawSlide then blends
 * the slide's left edge and width between the current tab and the next. setCurrentItem also
 * scrolls the selected tab toward the centre once layout has run.
 */
package com.braroria.app.common.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.braroria.app.common.view.indicator.slidebar.ScrollBar;

/**
 * 可横向滚动的一排标签，选中的标签下（或上、后面）画ScrollBar的滑块，滑块随页面滑动移动。
 * 标签由IndicatorViewPager放进来。
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    private final LinearLayout tabsLayout;
    private ScrollBar scrollBar;
    /** 滑块所在的标签，以及向下一个标签移动了多少（0到1） */
    private int scrollPosition;
    private float scrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the tab row to the full width when the tabs are narrower
        // than the view.
        setFillViewport(true);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    /**
     * @return 第position个标签，没有时为null
     */
    public View getItemView(int position) {
        // Out-of-range positions, including -1, return null instead of throwing.
        if (position < 0 || position >= tabsLayout.getChildCount()) {
            return null;
        }
        return tabsLayout.getChildAt(position);
    }

    ViewGroup getItemsLayout() {
        return tabsLayout;
    }

    void setItems(View[] items) {
        tabsLayout.removeAllViews();
        for (View item : items) {
            // Each tab takes its own width and the full height of the row.
            tabsLayout.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 选中一个标签，并把它滚到中间
     */
    void setCurrentItem(final int position) {
        scrollPosition = position;
        scrollOffset = 0;
        // Posted so that tab positions and widths come from a finished layout. Example: a tab at
        // left 400 with width 100, in a view 300 wide, scrolls to 400 + (100 - 300) / 2 = 300.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = getItemView(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() + (tab.getWidth() - getWidth()) / 2, 0);
                }
            }
        });
        invalidate();
    }

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called on every pager scroll frame; the offset runs from 0 at position toward 1 at the
        // next tab.
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background gravity draws the slide before the tabs so it sits behind them; every
        // other gravity draws it on top.
        boolean behind = scrollBar != null
                && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (behind) {
            drawSlide(canvas);
        }
        super.dispatchDraw(canvas);
        if (scrollBar != null && !behind) {
            drawSlide(canvas);
        }
    }

    /**
     * 滑块不在视图树里：在这里量好大小、放到当前标签处再画出来
     */
    private void drawSlide(Canvas canvas) {
        View tab = getItemView(scrollPosition);
        // Skipped until the tab has been laid out with a width.
        if (tab == null || tab.getWidth() == 0) {
            return;
        }
        float left = tab.getLeft();
        float tabWidth = tab.getWidth();
        View next = getItemView(scrollPosition + 1);
        // Example: a tab at left 0 with width 100, the next at left 100 with width 200, and offset
        // 0.5 give left 50 and width 150.
        if (next != null && scrollOffset > 0) {
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
            tabWidth += (next.getWidth() - tab.getWidth()) * scrollOffset;
        }
        int tabHeight = tabsLayout.getHeight();
        // The scroll bar works out its own size from the tab's width and the row's height.
        int width = scrollBar.getWidth((int) tabWidth);
        int height = scrollBar.getHeight(tabHeight);
        View slide = scrollBar.getSlideView();
        slide.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Laid out at the origin; its real place comes from translating the canvas below.
        slide.layout(0, 0, width, height);
        float top;
        // The top and bottom gravities put the slide against that edge; any other gravity centres
        // it vertically.
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = 0;
                break;
            case BOTTOM:
            case BOTTOM_FLOAT:
                top = tabHeight - height;
                break;
            default:
                top = (tabHeight - height) / 2f;
        }
        canvas.save();
        // Tab positions are relative to the tab layout, so its offset is added, and the slide is
        // centred horizontally on the blended tab.
        canvas.translate(tabsLayout.getLeft() + left + (tabWidth - width) / 2f, tabsLayout.getTop() + top);
        slide.draw(canvas);
        canvas.restore();
    }
}
