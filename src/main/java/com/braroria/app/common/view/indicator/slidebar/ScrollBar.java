/*
 * Contract for a bar an indicator draws: the view, its placement, a size derived from the tab
 * height or item width, and a hook for page scroll progress.
 */
package com.braroria.app.common.view.indicator.slidebar;

import android.view.View;

/**
 * 自定义ScrollBar
 */
public interface ScrollBar {

    enum Gravity {TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT, CENTENT, CENTENT_BACKGROUND, ;}

    /**
     * 获取View
     */
    View getSlideView();

    /**
     * 获取Gravity
     */
    Gravity getGravity();

    /**
     * 获取高度
     */
    int getHeight(int tabHeight);

    /**
     * 获取宽度
     */
    int getWidth(int itemWidth);


    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
