/*
 * Shows two swipeable tabs, local and city, each an AutoListView whose rows are image cards
 * fetched page by page from the API. onCreate builds three parallel lists (row data, list views,
 * adapters) indexed by tab position, then requests page 1 for both tabs. Pull-to-refresh and
 * load-more both go through loadData for the tab in viewPosition, and the response callback fills
 * that tab's rows and advances its adapter's pageNum. Tapping a row opens LocalActivity with a
 * type code and the row's id, and the bottom-bar handlers switch to other screens.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.util.CallApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener, ViewPager.OnPageChangeListener {


    /**
     * Segment-style buttons above the pager; toggleFakeButton restyles both so that one looks
     * selected and the other does not.
     */
    TextView fakeBarBtnLocal, fakeBarBtnCity;

    Context mContext;
    private LayoutInflater inflater;
    /**
     * Indexed by tab position (V_POS_LOCAL 0, V_POS_CITY 1) and read by getPageTitle.
     */
    private String[] tabTitles;
    private ViewPager mPager;
    /**
     * Each tab's root view is inflated once in onCreate and kept here; MyPagerAdapter attaches and
     * detaches these same instances rather than inflating new ones.
     */
    private ArrayList<View> mPageViews;
    private LayoutInflater mInflater;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        tabTitles = new String[]{getString(R.string.title_local), getString(R.string.title_city)};
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.layout_pager);
        hideActionBar();

        Intent intent = getIntent();
        // Chooses the starting tab; see the D_LOCAL check at the end of onCreate.
        String disType = intent.getStringExtra("defaultType");

        fixupIconStyle(this, 1);

        fakeBarBtnCity = (TextView) findViewById(R.id.fake_bar_btn_city);
        fakeBarBtnLocal = (TextView) findViewById(R.id.fake_bar_btn_local);
        mPager = (ViewPager) findViewById(R.id.pager);

        mInflater = LayoutInflater.from(this);
        mPageViews = new ArrayList<View>();
        // Each pass appends one entry to dataLists, mPageViews, listViews and adapters, so index i
        // in every list belongs to tab i.
        for (int i = 0; i < LocalListActivity.V_LENGTH; i++) {
            // The empty row list must exist before the adapter is attached, because setAdapter
            // calls getCount, which reads dataLists.get(vPos).
            dataLists.add(new ArrayList<Map<String, String>>());
            View view = mInflater.inflate(R.layout.activity_local_list, null);
            AutoListView listView = (AutoListView) view.findViewById(R.id.local_list_view);
            MyAdapter adapter = new LocalListActivity.MyAdapter(i);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnRefreshListener(this);
            listView.setOnLoadListener(this);

            mPageViews.add(view);
            listViews.add(listView);
            adapters.add(adapter);
        }
        mPager.setAdapter(new MyPagerAdapter());
        mPager.setOnPageChangeListener(this);
        // Runs after the loop because the response callbacks look up listViews and adapters by tab
        // index.
        initData();

        // Only D_LOCAL ("1") opens the local tab; D_CITY, any other value or a missing extra opens
        // the city tab.
        if (D_LOCAL.equals(disType)) {
            mPager.setCurrentItem(V_POS_LOCAL);
            toggleFakeButton(V_POS_LOCAL);
        } else {
            mPager.setCurrentItem(V_POS_CITY);
            toggleFakeButton(V_POS_CITY);
        }
    }

    /**
     * Tab currently shown, set in onPageSelected; refresh, load-more and row clicks use it to pick
     * which tab's lists to touch. It starts at 0, the local tab.
     */
    int viewPosition;
    /**
     * Parallel per-tab lists: row maps, list widgets and adapters, all indexed by V_POS_LOCAL or
     * V_POS_CITY.
     */
    protected List<List<Map<String, String>>> dataLists = new ArrayList<List<Map<String, String>>>();
    protected List<AutoListView> listViews = new ArrayList<AutoListView>();
    protected List<MyAdapter> adapters = new ArrayList<MyAdapter>();

    private void initData() {
        // Both tabs are fetched as page 1 with type 0, so each starts with its rows cleared and
        // pageNum reset to 1.
        loadData(LocalListActivity.V_POS_CITY, 1, 0);
        loadData(LocalListActivity.V_POS_LOCAL, 1, 0);
    }

    /**
     * type 0 replaces the tab's rows and resets paging (first load or refresh); type 1 appends the
     * returned rows as the next page.
     */
    private void loadData(final int vPosition, int page, final int type) {
        Log.d(TAG, "load data for view page " + vPosition);
        Map<String, String> param = new HashMap<String, String>();
        if (vPosition == LocalListActivity.V_POS_CITY) {
            param.put("requestCommand", "CityList");
        } else {
            param.put("requestCommand", "LocalList");
        }
        // The request always carries the fixed index value "10" and the page number as a decimal
        // string.
        param.put("index", "10");
        param.put("page", "" + page);
        CallApi.callApi(param, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Clearing happens inside the callback, after the response arrives, so the old
                    // rows stay in place until new data is ready.
                    if (type == 0) {// 刷新或第一标签页签
                        dataLists.get(vPosition).clear();
                        adapters.get(vPosition).pageNum = 1;
                    }
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        Map<String, String> data = new HashMap<String, String>();
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        // Every field of each row object is copied as a string under its own key,
                        // so getView and onItemClick can read "pic" and "id" from the map.
                        for (Iterator<String> it = temp.keys(); it.hasNext(); ) {
                            String key = it.next();
                            data.put(key, temp.getString(key));
                        }
                        dataLists.get(vPosition).add(data);
                    }
                    if (type == 0) {// 刷新或第一标签页签
                        listViews.get(vPosition).onRefreshComplete();
                    } else if (type == 1) {// 加载更多
                        listViews.get(vPosition).onLoadComplete();
                    }
                    // Paging example: a refresh resets pageNum to 1, reports result size 1, then
                    // bumps pageNum to 2, so the next load-more asks for page 2.
                    listViews.get(vPosition).setPageSize(response.getInt("totalpage"));
                    listViews.get(vPosition).setResultSize(adapters.get(vPosition).pageNum);
                    adapters.get(vPosition).pageNum++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (type == 0) {// 刷新或第一标签页签
                        listViews.get(vPosition).onRefreshComplete();
                    } else if (type == 1) {// 加载更多
                        listViews.get(vPosition).onLoadComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps viewPosition in step with swipes so later refreshes and clicks target the visible
        // tab.
        viewPosition = position;
        toggleFakeButton(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the views prebuilt in mPageViews; destroyItem only removes a view from the container,
     * so a page keeps its list and rows when it comes back.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPageViews.get(position));
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == object;
        }
    }

    /**
     * Dispatches on the id of the tapped bar button; any other id is ignored.
     */
    public void togglePage(View view) {
        switch (view.getId()) {
            case R.id.fake_bar_btn_local: {
                mPager.setCurrentItem(V_POS_LOCAL);
                toggleFakeButton(V_POS_LOCAL);
                break;
            }
            case R.id.fake_bar_btn_city: {
                mPager.setCurrentItem(V_POS_CITY);
                toggleFakeButton(V_POS_CITY);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Also moves the pager, so it can be called with just a position; the chosen button gets the
     * focus text colour and drawable, the other the blur pair.
     */
    private void toggleFakeButton(int pos) {
        switch (pos) {
            case V_POS_LOCAL: {
                mPager.setCurrentItem(V_POS_LOCAL);
                fakeBarBtnLocal.setTextColor(Color.parseColor("#ed1c24"));
                fakeBarBtnLocal.setBackgroundResource(R.drawable.topics_left_focus);
                fakeBarBtnCity.setTextColor(Color.parseColor("#ffffff"));
                fakeBarBtnCity.setBackgroundResource(R.drawable.topics_right_blur);
                break;
            }
            case V_POS_CITY: {
                mPager.setCurrentItem(V_POS_CITY);
                fakeBarBtnCity.setTextColor(Color.parseColor("#ed1c24"));
                fakeBarBtnCity.setBackgroundResource(R.drawable.topics_right_focus);
                fakeBarBtnLocal.setTextColor(Color.parseColor("#ffffff"));
                fakeBarBtnLocal.setBackgroundResource(R.drawable.topics_left_blur);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh(AutoListView view) {
        // A refresh always reloads page 1 of the current tab and replaces its rows.
        loadData(viewPosition, 1, 0);
    }

    @Override
    public void onLoad(AutoListView view) {
        // Requests the page after the last one loaded, taken from the current tab's adapter.
        loadData(viewPosition, adapters.get(viewPosition).pageNum, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, LocalActivity.class);
        String queryType;
        // Type codes sent to LocalActivity: "2" for city and "1" for local, the same "2" city code
        // LocalOtherInfoActivity checks.
        if (viewPosition == LocalListActivity.V_POS_CITY) {
            queryType = "2";
        } else if (viewPosition == LocalListActivity.V_POS_LOCAL) {
            queryType = "1";
        } else {
            Log.d(TAG, "not gonna happen");
            return;
        }
        intent.putExtra("type", queryType);
        // The clicked position is one more than the row's index, so list position 1 reads
        // dataLists entry 0.
        intent.putExtra("id", dataLists.get(viewPosition).get(position - 1).get("id"));
        startActivity(intent);
    }

    public void clickBottomHomeIcon(View view) {
        Log.i("ClickEvent", "点击了底部Home按钮");
        final Activity activity = this;
        Handler handler = new Handler();
        // A zero delay queues the start on the main looper, so it runs after the current click
        // handling has returned.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(activity, FrontPageActivity.class));
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
            }
        }, 0);
    }

    public void clickBottomTopicIcon(View view) {
        Log.i("ClickEvent", "点击了底部Topic按钮");

        final Activity activity = this;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(activity, SelectedTopicsListActivity.class));
                overridePendingTransition(0, 0);
            }
        }, 0);
    }

    public void clickBottomDestinationIcon(View view) {
        Log.i("ClickEvent", "点击了底部Dest按钮");
    }

    public void clickBottomMyPageIcon(View view) {
        Log.i("ClickEvent", "点击了底部‘我的’按钮");

        final Activity activity = this;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(activity, MyProfileActivity.class));
                overridePendingTransition(0, 0);
            }
        }, 0);
    }

    public void clickBottomTranslationIcon(View view) {
        startActivity(new Intent(this, TransLationActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Number of tabs; it sets how many pages, list views and adapters onCreate builds.
     */
    static final int V_LENGTH = 2;
    static final int V_POS_LOCAL = 0;
    static final int V_POS_CITY = 1;

    /**
     * Values expected in the "defaultType" extra; onCreate compares only against D_LOCAL.
     */
    static public String D_CITY = "0";
    static public String D_LOCAL = "1";

    class MyAdapter extends BaseAdapter {

        /**
         * Next page number to request for this tab; loadData resets it to 1 on a type 0 load and
         * increments it after every parsed response.
         */
        public int pageNum = 1;
        private final int vPos;

        MyAdapter(int vPos) {
            this.vPos = vPos;
        }

        @Override
        public int getCount() {
            // Returns 0 when the tab's list is null, so the view shows no rows instead of failing.
            return dataLists.get(vPos) == null ? 0 : dataLists.get(vPos).size();
        }

        @Override
        public Object getItem(int position) {
            return dataLists.get(vPos).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with parent but not attached, so the row takes the parent's layout
                // params while the ListView adds it itself.
                convertView = inflater.inflate(R.layout.activity_local_list_item, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.listViewImage);

                //adjust imageView' height;
                int w = parent.getWidth();
                // Image height is half the list width, so a 720 px wide list gives 720 by 360
                // images.
                int imgH = w / 2;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, imgH);
                holder.imageView.setLayoutParams(lp);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row first shows the placeholder, so the previous row's picture is not
                // shown while the new one loads.
                holder.reset();
            }
            // The row's "pic" value is handed to imageLoader as the image source for this row.
            imageLoader.displayImage(dataLists.get(vPos).get(position).get("pic"), holder.imageView);
            return convertView;
        }

        private class ViewHolder {

            ImageView imageView;

            public void reset() {
                // Placeholder drawable used for recycled rows until their new image is set.
                imageView.setImageResource(R.drawable.demo_slider);
            }
        }
    }
}
