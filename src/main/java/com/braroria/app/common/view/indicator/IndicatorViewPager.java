/*
 * Links a tab strip and a ViewPager in both directions: tab clicks call setCurrentItem on the
 * pager, and the pager's scroll and selection callbacks are passed on to the strip. setAdapter
 * must be called to create the tabs and install the inner PagerAdapter, so the strip and the pager
 * get the same count from it. preItem remembers the last selected page, so the change listener
 * receives both the old and the new position.
 */
package com.braroria.app.common.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 把ScrollIndicatorView的标签和ViewPager的页面连在一起：点标签翻到那一页，翻页时选中对应的标签。
 */
public class IndicatorViewPager {

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;
    private IndicatorViewPagerAdapter adapter;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    /**
     * Last selected page, reported as the previous item in the next selection callback.
     */
    private int preItem;

    public IndicatorViewPager(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorViewPager.this.indicatorView.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicatorView.setCurrentItem(position);
                // The old value is read before preItem is updated, so the listener gets the page
                // being left.
                int pre = preItem;
                preItem = position;
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(pre, position);
                }
            }
        });
    }

    public void setAdapter(IndicatorViewPagerAdapter adapter) {
        this.adapter = adapter;
        View[] tabs = new View[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            // Tabs are always built new, with a null convertView and the strip's own layout as
            // container.
            tabs[i] = adapter.getViewForTab(i, null, indicatorView.getItemsLayout());
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        indicatorView.setItems(tabs);
        viewPager.setAdapter(adapter.pagerAdapter);
        // Brings the strip in line with the pager's current page without firing the change
        // listener.
        preItem = viewPager.getCurrentItem();
        indicatorView.setCurrentItem(preItem);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.onIndicatorPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * 不存在的页（如-1）不理会
     */
    public void setCurrentItem(int item, boolean anim) {
        // Calls made before setAdapter, or with a page outside 0..count-1, are ignored.
        if (adapter != null && item >= 0 && item < adapter.getCount()) {
            viewPager.setCurrentItem(item, anim);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 标签和页面的适配器；移出ViewPager的页面留着，作为convertView给下一个新页面用。
     */
    public static abstract class IndicatorViewPagerAdapter {

        /**
         * Pages removed by the pager wait here and are handed out first in, first out to the next
         * page that is created.
         */
        private final LinkedList<View> recycledPages = new LinkedList<View>();

        private final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // poll returns null when the queue is empty, so getViewForPage gets null until
                // some page has been destroyed.
                View view = getViewForPage(position, recycledPages.poll(), container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // The removed view is kept for reuse instead of being dropped.
                recycledPages.add((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }
}
