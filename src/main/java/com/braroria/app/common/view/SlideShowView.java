/*
 * Builds one ImageView per URL in play, loads each one with the shared image loader, and shows
 * them through an inner pager adapter that hands the same views to the ViewPager. A task on a
 * Handler moves to the next page every INTERVAL milliseconds, wrapping around to the first, and
 * the pager's selection callback recolours the dots. Clicking an image reads the matching
 * clickData entry and starts the link activity, a browser view or the merchant page. Each play
 * call restarts the timer, and detaching from the window stops it.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braroria.app.MerchantInfoActivity;
import com.braroria.app.OuterLinkActivity;
import com.braroria.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播条: 定时翻页的图片轮播, 下方的圆点标出当前页. 点击图片打开它的链接或商户.
 */
public class SlideShowView extends FrameLayout {

    /** 自动翻页的间隔(毫秒) */
    static final int INTERVAL = 5000;

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<View> dotViews = new ArrayList<View>();
    /** 每页的点击数据 "id,url" */
    private String[] clickData;
    /** true: 链接在应用内打开; false: 交给系统浏览器 */
    private boolean isApp;

    private Handler handler = new Handler();
    /**
     * Posts itself again every time, even with one image, so the loop runs until removeCallbacks.
     * Example with three images: page 2 moves to (2 + 1) % 3 = 0.
     */
    private Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout must contain the pager, the dot container and two dots; those two
        // dots start the dot list.
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        dotViews.add(findViewById(R.id.v_dot1));
        dotViews.add(findViewById(R.id.v_dot2));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * 开始轮播
     *
     * @param imageUrls 图片地址
     * @param clickData 与图片同序的点击数据 "id,url"
     * @param isApp     链接是否在应用内打开
     */
    public void play(String[] imageUrls, String[] clickData, boolean isApp) {
        this.clickData = clickData;
        this.isApp = isApp;
        imageViews.clear();
        for (int i = 0; i < imageUrls.length; i++) {
            // A final copy of i, so each click listener opens its own entry.
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(imageUrls[i], imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(index);
                }
            });
            imageViews.add(imageView);
        }
        // 圆点: 布局里的两个不够时照第一个添加, 多余的隐藏
        View firstDot = dotViews.get(0);
        // New dots copy the first dot's layout params. Dots are only ever added, so a later call
        // with fewer images hides the extra ones.
        while (dotViews.size() < imageUrls.length) {
            View dot = new View(getContext());
            dot.setLayoutParams(new LinearLayout.LayoutParams(
                    (LinearLayout.LayoutParams) firstDot.getLayoutParams()));
            dotLayout.addView(dot);
            dotViews.add(dot);
        }
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i).setVisibility(i < imageUrls.length ? View.VISIBLE : View.GONE);
        }

        // A new adapter is set so the pager picks up the rebuilt image list.
        viewPager.setAdapter(new SlidePagerAdapter());
        viewPager.setCurrentItem(0);
        // Sets the dot colours directly instead of waiting for a page-change callback.
        showDot(0);

        // Removing the task first keeps repeated play calls from running several timers at once.
        handler.removeCallbacks(slideTask);
        handler.postDelayed(slideTask, INTERVAL);
    }

    private void showDot(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            // Only the dot at position is red; all the others are white.
            dotViews.get(i).setBackgroundResource(i == position ? R.drawable.dot_red : R.drawable.dot_white);
        }
    }

    /**
     * 点击数据 "id,url": 有url时, 应用内用OuterLinkActivity打开, 否则交给浏览器;
     * 只有id时, 像应用内的链接(WebViewActivity)一样, 单独的id是商户, 打开其详情.
     */
    private void openLink(int index) {
        // Missing data, an index past the end of the array, or a null entry opens nothing.
        if (clickData == null || index >= clickData.length || clickData[index] == null) {
            return;
        }
        String data = clickData[index];
        int comma = data.indexOf(',');
        // Text before the first comma is the id and the rest is the url, so "a,b" gives id a and
        // url b; without a comma, the whole entry is the id and the url is empty.
        String id = comma < 0 ? data : data.substring(0, comma);
        String url = comma < 0 ? "" : data.substring(comma + 1);
        Intent intent;
        // A non-empty url wins over the id, and an entry with neither starts nothing.
        if (url.length() > 0) {
            if (isApp) {
                intent = new Intent(getContext(), OuterLinkActivity.class);
                intent.putExtra("url", url);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } else if (id.length() > 0) {
            intent = new Intent(getContext(), MerchantInfoActivity.class);
            intent.putExtra("id", id);
        } else {
            return;
        }
        getContext().startActivity(intent);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so the handler no longer posts page changes to a detached view.
        handler.removeCallbacks(slideTask);
        super.onDetachedFromWindow();
    }

    class SlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position's page is the single ImageView built in play, added and removed as the
            // pager needs it.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
