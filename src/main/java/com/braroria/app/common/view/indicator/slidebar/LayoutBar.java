/*
 * Inflates one layout resource into the view used as an indicator bar and reports that view, its
 * placement and its size through ScrollBar. The constructor keeps the inflated view's layout
 * params, and getHeight and getWidth write the caller's size into those params whenever the layout
 * declared no positive size. Scroll callbacks are ignored, so the bar itself never changes with
 * page offset.
 */
package com.braroria.app.common.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 基于Layout的ScrollBar
 */
public class LayoutBar implements ScrollBar {

    protected View view;
    protected Context context;
    protected int layoutId;
    protected Gravity gravity;
    protected int height;
    protected int width;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * 底部布局
     */
    public LayoutBar(Context context, int layoutId) {
        this(context, layoutId, Gravity.BOTTOM);
    }

    /**
     * 指定位置的布局
     */
    public LayoutBar(Context context, int layoutId, Gravity gravity) {

        this.context = context;
        this.layoutId = layoutId;
        // Inflating against a throwaway LinearLayout with attach false makes the inflater build
        // layout params from the layout root's size attributes, so getLayoutParams below is not
        // null.
        view = LayoutInflater.from(context).inflate(layoutId, new LinearLayout(context), false);
        layoutParams = view.getLayoutParams();
        height = view.getLayoutParams().height;
        width = view.getLayoutParams().width;
        this.gravity = gravity;
    }

    @Override
    public int getHeight(int tabHeight) {
        // 小于等于0时使用传入的高度
        return height <= 0 ? layoutParams.height = tabHeight : height;
    }

    @Override
    public int getWidth(int itemWidth) {
        // 小于等于0时使用传入的宽度
        return width <= 0 ? layoutParams.width = itemWidth : width;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

}
