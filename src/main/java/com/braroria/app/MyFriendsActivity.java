/*
 * Shows two paged lists behind a pair of tabs. The focus list is filled by FriendsTrends requests,
 * and the activity list by GetTrendList requests that send the current user id as both userid and
 * userid2. onCreate fetches page 1 of the focus list at once, while the activity list stays hidden
 * until its tab is first chosen. Both AutoListViews route refresh and load-more to this activity,
 * which picks the list by identity and calls the matching load method. Each reply appends
 * JSONObjects to that list's data and advances its adapter's page counter, and results from detail
 * screens patch one row's counts in place.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.braroria.app.adapter.FriendsCircleActivityListAdapter;
import com.braroria.app.adapter.FriendsCircleFocusListAdapter;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.util.CallApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsActivity extends Activity implements AdapterView.OnItemClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    public final static String TAG = MyFriendsActivity.class.getSimpleName();
    /**
     * Universal Image Loader's shared singleton, handed to both adapters.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * One spinner is shared by both lists: every load shows it, and any reply or failure from
     * either list hides it, even while the other list is still loading.
     */
    private View progressContainer;

    private AutoListView focusListView, activityListView;

    /**
     * Rows are kept as the server's JSONObjects; each adapter only sees a replaced list once a
     * reply passes it through setDataList.
     */
    private List<JSONObject> dataListOfFocus, dataListOfActivity;
    private FriendsCircleFocusListAdapter focusAdaper;
    private FriendsCircleActivityListAdapter activityAdapter;

    /**
     * Tab headers, which onForcusClick and onActiveClick restyle as selected or not.
     */
    TextView focus, active;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_myfriends);
        getActionBar().hide();

        dataListOfFocus = new ArrayList<JSONObject>();
        dataListOfActivity = new ArrayList<JSONObject>();
        context = this;

        focus = (TextView) findViewById(R.id.textView_focus);
        active = (TextView) findViewById(R.id.textView_active);

        progressContainer = findViewById(R.id.progressContainer);
        progressContainer.setVisibility(View.VISIBLE);

        focusListView = (AutoListView) findViewById(R.id.focused_user_status);
        focusAdaper = new FriendsCircleFocusListAdapter(this, dataListOfFocus, imageLoader);
        focusListView.setAdapter(focusAdaper);
        focusListView.setOnItemClickListener(this);
        focusListView.setOnRefreshListener(this);
        focusListView.setOnLoadListener(this);

        loadFocusData(1, 0);

        activityListView = (AutoListView) findViewById(R.id.focused_user_activity);
        activityAdapter = new FriendsCircleActivityListAdapter(this, dataListOfActivity, imageLoader);
        activityListView.setAdapter(activityAdapter);
        activityListView.setVisibility(View.INVISIBLE);

        activityListView.setOnItemClickListener(this);
        activityListView.setOnRefreshListener(this);
        activityListView.setOnLoadListener(this);
    }

    /**
     * Set when a load is sent and cleared when a first load or refresh fails, so switching tabs
     * neither refetches data already shown or on its way nor gives up a failed first load.
     */
    private boolean focuseViewIsLoaded = false;
    /**
     * Tracks the activity tab under the same rule as the focus flag above.
     */
    private boolean activityViewIsLoaded = false;

    /**
     * Type 0 loads a first page or a refresh and also reads totalpage into the list; type 1
     * appends the next page for load-more.
     */
    public void loadFocusData(int page, final int type) {
        progressContainer.setVisibility(View.VISIBLE);
        focuseViewIsLoaded = true;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("requestCommand", "FriendsTrends");
        map.put("userid", BraroRia.userId);
        map.put("index", String.valueOf(10));
        map.put("page", String.valueOf(page));
        CallApi.callApi(map, new CallApi.ApiResponseListener() {
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    focuseViewIsLoaded = true;
                    progressContainer.setVisibility(View.INVISIBLE);

                    if (type == 0) {
                        focusListView.onRefreshComplete();
                        focusListView.setPageSize(response.getInt("totalpage"));
                    } else if (type == 1) {
                        focusListView.onLoadComplete();
                    }

                    // Rows are appended even on a refresh, because onRefresh has already replaced
                    // dataListOfFocus with an empty list, so the first page after a refresh starts
                    // from nothing.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        dataListOfFocus.add(object);
                    }
                    // setResultSize receives the counter before the increment; after a refresh
                    // resets it to 1, the reply makes it 2, so the next load-more asks for page 2.
                    focusListView.setResultSize(focusAdaper.getPageNum());
                    focusAdaper.setPageNum(focusAdaper.getPageNum() + 1);
                    focusAdaper.setDataList(dataListOfFocus);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is handled as a failed one.
                    onFail(response);
                }
            }

            // Only a type 0 failure clears the loaded flag, so the tab reloads page 1 on its next
            // selection; a failed load-more leaves the flag set and the rows already shown.
            @Override
            public void onFail(JSONObject response) {
                progressContainer.setVisibility(View.INVISIBLE);
                if (type == 0) {
                    focuseViewIsLoaded = false;
                    focusListView.onRefreshComplete();
                } else if (type == 1) {
                    focusListView.onLoadComplete();
                }
            }
        });
    }

    /**
     * Works like loadFocusData for the activity list, with type "2" added to the request; the type
     * parameter has the same 0 and 1 meaning.
     */
    public void loadActivityData(int page, final int type) {
        progressContainer.setVisibility(View.VISIBLE);
        activityViewIsLoaded = true;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("requestCommand", "GetTrendList");
        map.put("userid", BraroRia.userId);
        map.put("userid2", BraroRia.userId);
        map.put("type", "2");
        map.put("index", String.valueOf(10));
        map.put("page", String.valueOf(page));
        CallApi.callApi(map, new CallApi.ApiResponseListener() {
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    activityViewIsLoaded = true;
                    progressContainer.setVisibility(View.INVISIBLE);

                    if (type == 0) {
                        activityListView.onRefreshComplete();
                        activityListView.setPageSize(response.getInt("totalpage"));
                    } else if (type == 1) {
                        activityListView.onLoadComplete();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        dataListOfActivity.add(object);
                    }
                    activityListView.setResultSize(activityAdapter.getPageNum());
                    activityAdapter.setPageNum(activityAdapter.getPageNum() + 1);
                    activityAdapter.setDataList(dataListOfActivity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is handled as a failed one.
                    onFail(response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                progressContainer.setVisibility(View.INVISIBLE);
                if (type == 0) {
                    activityViewIsLoaded = false;
                    activityListView.onRefreshComplete();
                } else if (type == 1) {
                    activityListView.onLoadComplete();
                }
            }
        });
    }

    /**
     * Delegates to onBackPressed, which only calls the default behaviour and so finishes the
     * activity.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 patches a focus row and 1 an activity row; the Intent must carry
        // dataIndex as a numeric string, or Integer.valueOf throws NumberFormatException.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                focusAdaper.zanImageView.getTag();
                int commentCount = data.getIntExtra("commentCount", 0);
                int zanCount = data.getIntExtra("zanCount", 0);
                int dataIndex = Integer.valueOf(data.getStringExtra("dataIndex"));

                // The row object is changed in place, so the adapter shows the new counts whenever
                // that row is bound again.
                JSONObject json = dataListOfFocus.get(dataIndex);

                try {
                    json.put("comcount", String.valueOf(commentCount));
                    json.put("zancount", String.valueOf(zanCount));
                    json.put("iszan", data.getStringExtra("isZan"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any isZan other than "1", including a missing one, shows the not-liked image.
                if ("1".equals(data.getStringExtra("isZan"))) {
                    focusAdaper.zanImageView.setImageResource(R.drawable.like_yes);
                } else {
                    focusAdaper.zanImageView.setImageResource(R.drawable.like_no);
                }
                // Sets the views the adapter currently holds in its zanImageView, zanCount and
                // commCount fields directly, reading back the strings just stored.
                focusAdaper.zanCount.setText(json.optString("zancount"));
                focusAdaper.commCount.setText(json.optString("comcount"));
            }
            if (requestCode == 1) {
                activityAdapter.zanImageView.getTag();
                int commentCount = data.getIntExtra("commentCount", 0);
                int zanCount = data.getIntExtra("zanCount", 0);
                int dataIndex = Integer.valueOf(data.getStringExtra("dataIndex"));
                JSONObject json = dataListOfActivity.get(dataIndex);

                try {
                    // Activity rows keep their counts under bycomcount and byzancount rather than
                    // comcount and zancount.
                    json.put("bycomcount", String.valueOf(commentCount));
                    json.put("byzancount", String.valueOf(zanCount));
                    json.put("iszan", data.getStringExtra("isZan"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("1".equals(data.getStringExtra("isZan"))) {
                    activityAdapter.zanImageView.setImageResource(R.drawable.like_yes);
                } else {
                    activityAdapter.zanImageView.setImageResource(R.drawable.like_no);
                }
                activityAdapter.zanCount.setText(json.optString("byzancount"));
                activityAdapter.commCount.setText(json.optString("bycomcount"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the popup each time from menu_circle_friends; the listeners are tied to item
     * positions 0 and 1, so reordering the menu resource changes which screen each item opens.
     */
    public void openMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        // Force the popup menu to show item icons via its internal helper
        try {
            // Finds the private mPopup field by name and invokes setForceShowIcon(true) on its
            // object; if no field matches, the loop simply ends, and any reflection error is
            // printed, and in both cases the menu still opens.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_circle_friends, popup.getMenu());

        MenuItem item0 = popup.getMenu().getItem(0);
        item0.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(context, AddSelfTalkActivity.class));
                return true;
            }
        });

        MenuItem item1 = popup.getMenu().getItem(1);
        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(context, AddNewFriendsActivity.class));
                return true;
            }
        });
        popup.show();
    }

    /**
     * Selects the focus tab: restyles both headers, loads page 1 only when the loaded flag is
     * clear, and swaps which list is visible, using GONE for the hidden one.
     */
    public void onForcusClick(View view) {
        focus.setTextColor(Color.parseColor("#ffffff"));
        focus.setBackgroundResource(R.drawable.myfriends_left_focus);
        active.setTextColor(Color.parseColor("#000000"));
        active.setBackgroundResource(R.drawable.myfriends_right_blur);
        if (!focuseViewIsLoaded) {
            loadFocusData(1, 0);
        }

        activityListView.setVisibility(View.GONE);
        focusListView.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the activity tab; the first call finds activityViewIsLoaded false and fetches page
     * 1, and later calls only swap visibility unless a first load failed.
     */
    public void onActiveClick(View view) {
        focus.setTextColor(Color.parseColor("#000000"));
        focus.setBackgroundResource(R.drawable.myfriends_left_blur);
        active.setTextColor(Color.parseColor("#ffffff"));
        active.setBackgroundResource(R.drawable.myfriends_right_focus);
        if (!activityViewIsLoaded) {
            loadActivityData(1, 0);
        }

        activityListView.setVisibility(View.VISIBLE);
        focusListView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on either list only log; neither opens a screen here.
        Log.i(TAG, "Item clicked!");
    }

    @Override
    public void onLoad(AutoListView view) {
        // The calling view is matched by View's identity equals; both checks run, but a view can
        // match at most one of the two lists.
        if (view.equals(focusListView)) {
            loadFocusData(focusAdaper.getPageNum(), 1);
        }

        if (view.equals(activityListView)) {
            loadActivityData(activityAdapter.getPageNum(), 1);
        }
    }

    @Override
    public void onRefresh(AutoListView view) {
        if (view.equals(focusListView)) {
            // Resets the page counter and replaces the data list before fetching page 1, so the
            // old rows disappear only when the new list reaches the adapter.
            focusAdaper.setPageNum(1);
            dataListOfFocus = new ArrayList<JSONObject>();
            loadFocusData(1, 0);
        }

        if (view.equals(activityListView)) {
            activityAdapter.setPageNum(1);
            dataListOfActivity = new ArrayList<JSONObject>();
            loadActivityData(1, 0);
        }
    }
}
