/*
 * Shows a paged list of merchants fetched with the remote "MerchantList" command, filtered by
 * intent extras, a typed keyword, the device coordinates and three drop-down menus for area, class
 * and order. onCreate copies the extras into string fields and wires the search bar and list
 * listeners. It then has initMenuData fetch the menu data and initData request page one. Each menu
 * opens one shared PopupWindow holding two ListViews: a tap in the first list marks a pending
 * group in selectPendings, and a tap in the second commits the pair into selectedItems, sets the
 * matching filter field and reloads. Pull-to-refresh, load-more, search and location changes all
 * end in initData or loadData, which send every filter field on each request.
 */
package com.braroria.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.app.common.ViewCache;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.common.view.SimpleRatingBar;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own row-click, pull-to-refresh and load-more listener for the AutoListView.
 */
public class MerchantListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    /**
     * These filter fields are sent with every MerchantList request. getParam gives each a non-null
     * default, which loadData relies on when it calls length() on businessid and businessname.
     */
    private String sideid;
    /**
     * When a second-level item in the fixed first area group is chosen, near takes that item's id;
     * choosing any other area sets it to "0". initMenuData preselects differently for "1" and for
     * other non-empty values.
     */
    private String near;
    private String longitude;
    private String latitude;
    private String classid;
    private String businessid;
    private String businessname;
    private String ordertype;
    private String keyword;
    private String localname;

    /**
     * These hold the label returned by the match helpers at startup, or ":(" when nothing matched.
     */
    protected String mnClzName = "";
    protected String mnBizName = "";

    protected MyAdapter mAdapter;
    Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds the rows of the current query, one map per merchant with every JSON field as a string.
     * initData replaces the list object instead of clearing it, and loadData uses that identity to
     * tell stale replies apart.
     */
    private List<Map<String, String>> dataList;

    protected EditText etKeyword;
    protected TextView tvLoc;
    protected ProgressBar progressBar;
    protected AutoListView lv;

    protected TextView mnBiz;
    protected TextView mnClz;
    protected TextView mnOrder;
    protected View sorryPage;

    protected ImageView iconBiz;
    protected ImageView iconClz;
    protected ImageView iconOrder;

    /**
     * Holds the committed choice for each menu, keyed by the clickable header id, as {first-level
     * index, second-level index}. initMenuData fills all three keys with {0, 0} and the menu code
     * reads them without null checks.
     */
    SparseArray<int[]> selectedItems = new SparseArray<int[]>();
    /**
     * Holds a first-level row tapped but not yet committed, per menu id. It is cleared whenever
     * the popup closes, so a group picked without a second-level choice is dropped.
     */
    SparseArray<Integer> selectPendings = new SparseArray<Integer>();
    PopupWindow popWin;
    ListView menuL1;
    /**
     * It starts empty, so opening the area menu before the BusinessClass reply shows no groups:
     * getJSONObject(0) throws and the toggle swallows it.
     */
    JSONArray dataBizClass = new JSONArray();
    JSONArray dataClass = new JSONArray();
    /**
     * The order menu has only one level; this array is parsed from a fixed string in initMenuData.
     */
    JSONArray dataOrder;

    /**
     * Holds the id of the menu header tapped last. The popup adapters and click handlers read it
     * when they run, so it decides which selection entry and filter field they touch.
     */
    private int clicking;
    /**
     * The popup is dropped down below this view.
     */
    private View divider;

    /**
     * initMenuData puts this prefix in front of an incoming businessname before matching labels,
     * and the second-level click removes it before storing businessname.
     */
    private static final String TITLE_PADDING = "全部";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        inflater = LayoutInflater.from(this);

        setContentView(R.layout.activity_merchant_list);

        mBtnFn.setVisibility(View.INVISIBLE);

        divider = findViewById(R.id.divider);

        tvLoc = (TextView) findViewById(R.id.tv_location);
        progressBar = (ProgressBar) findViewById(R.id.pb_querying);

        lv = (AutoListView) findViewById(R.id.merchant_list_view);
        sorryPage = findViewById(R.id.view_no_result);

        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);

        lv.setOnItemClickListener(this);
        lv.setOnRefreshListener(this);
        lv.setOnLoadListener(this);

        // 处理传递的值
        Intent intent = getIntent();

        // sideid and ordertype default to "0", near and the id and name filters to empty strings.
        sideid = getParam(intent, "sideid", "0");
        near = getParam(intent, "near", "");
        // The listener opens the system location-source settings under request code 15 and falls
        // back to the general settings screen when nothing handles that action; onActivityResult
        // reacts to code 15.
        updateLocation(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                try {
                    startActivityForResult(intent, 15);
                } catch (ActivityNotFoundException e) {
                    // A failure on the fallback screen is ignored, and the finally block dismisses
                    // the dialog in every case.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        startActivityForResult(intent, 15);
                    } catch (Exception ee) {
                    }
                } finally {
                    dialog.dismiss();
                }
            }
        });

        // Without extras, the coordinates come from LocationUtil's static values as String.valueOf
        // text, so a zero latitude becomes "0.0", which updateLoc checks for.
        longitude = getParam(intent, "longitude", String.valueOf(LocationUtil.longitude));
        latitude = getParam(intent,"latitude", String.valueOf(LocationUtil.latitude));

        classid = getParam(intent,"classid", "");
        businessid = getParam(intent,"businessid", "");
        businessname = getParam(intent,"businessname", "");
        localname = getParam(intent,"localname", "");

        ordertype = getParam(intent,"ordertype", "0");

        keyword = getParam(intent,"keyword", "");

        etKeyword = (EditText) findViewById(R.id.et_keyword);
        etKeyword.setCompoundDrawablePadding(18);
        etKeyword.setText(keyword);

        // 隐藏标题,显示搜索栏
        mAppTitle.setVisibility(View.GONE);
        // The app title is hidden and the search bar container shown in its place.
        findViewById(R.id.app_title_container).setVisibility(View.VISIBLE);

        // 搜索
        mBtnFn.setImageResource(R.drawable.ic_search);
        mBtnFn.setVisibility(View.VISIBLE);
        mBtnFn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This fires on the keyboard's search action or on a hardware Enter key; event is
                // null for plain editor actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The order matters: displayLocation needs tvLoc and the coordinates, initMenuData must
        // fill selectedItems before any menu opens, and initData needs the adapter and list
        // already wired.
        displayLocation();
        initMenuData();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("debug", "onActivityResult >>>>");
        // Code 15 comes back from the settings screen opened by the location listener. If the
        // latitude is still zero, LocationUtil is asked for a fix and the list refreshes once one
        // arrives; otherwise it refreshes at once.
        if (requestCode == 15) { // setting弹出
            if (LocationUtil.latitude == 0d) {
                LocationUtil locationUtil = LocationUtil.getInstance();
                locationUtil.setCallBack(new LocationUtil.CallBack() {
                    @Override
                    public void onSuccessLocate() {
                        // 刷新
                        MerchantListActivity.this.onRefresh(lv);
                    }
                });
                locationUtil.updateLocation(this);
            } else {
                // 刷新
                onRefresh(lv);
            }
        }
        // The superclass call runs after the local handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initMenuData() {
        mnBiz = (TextView) findViewById(R.id.tv_biz);
        mnClz = (TextView) findViewById(R.id.tv_class);
        mnOrder = (TextView) findViewById(R.id.tv_order);

        iconBiz = (ImageView) findViewById(R.id.icon_biz);
        iconClz = (ImageView) findViewById(R.id.icon_class);
        iconOrder = (ImageView) findViewById(R.id.icon_order);

        // The popup fills the screen and is focusable; a background drawable together with
        // setOutsideTouchable lets a tap outside close it.
        View vPop = getLayoutInflater().inflate(R.layout.layout_popwin, null);
        popWin = new PopupWindow(vPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWin.setBackgroundDrawable(new PaintDrawable());
        popWin.setOutsideTouchable(true);
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every dismissal throws away pending groups and resets all three arrows, since
                // only one of them was turned up when the menu opened.
                selectPendings.clear();
                iconBiz.setImageResource(R.drawable.top_menu_arrow);
                iconClz.setImageResource(R.drawable.top_menu_arrow);
                iconOrder.setImageResource(R.drawable.top_menu_arrow);
            }
        });

        menuL1 = (ListView) vPop.findViewById(R.id.dd_menu_l1);
        menuL2 = (ListView) vPop.findViewById(R.id.dd_menu_l2);

        // The defaults point every menu at its first group and first item until a match or a click
        // changes them.
        selectedItems.put(R.id.click_biz, new int[]{0, 0}); // default
        selectedItems.put(R.id.click_class, new int[]{0, 0});
        selectedItems.put(R.id.click_order, new int[]{0, 0});

        Map<String, String> par = new HashMap<String, String>();
        par.put("requestCommand", "BusinessClass");
        CallApi.callApi(par, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A fixed group with an empty classid and second-level ids 0.5, 1, 2 and 5 is
                // placed at index 0, and the server groups are appended after it. Area index 0
                // therefore always means this group, which the second-level click relies on.
                String strNear = "[{\"classid\":\"\",\"classname\":\"附近\",\"secondclass\":[{\"secondid\":\"0.5\",\"secondname\":\"500M\"},{\"secondid\":\"1\",\"secondname\":\"1000M\"},{\"secondid\":\"2\",\"secondname\":\"2000M\"},{\"secondid\":\"5\",\"secondname\":\"5000M\"}]}]";

                try {
                    dataBizClass = new JSONArray(strNear);
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        dataBizClass.put(data.get(i));
                    }
                    // near "1" preselects {0, 1}, the item with id "1"; any other non-empty value,
                    // "0" included, preselects {0, 2}, the item with id "2".
                    if (near.length() > 0) {
                        if ("1".equals(near)) {
                            // 附近
                            selectedItems.put(R.id.click_biz, new int[]{0, 1});
                        } else {
                            selectedItems.put(R.id.click_biz, new int[]{0, 2});
                        }
                    } else if (businessname != null && !businessname.isEmpty()) {// 搜索过来的商圈名称
                        mnBizName = matchBizByName(dataBizClass, TITLE_PADDING + businessname);
                        mnBiz.setText(mnBizName);
                    } else if (localname.length() > 0) {// 搜索过来的区域名称
                        mnBizName = matchBizByName(dataBizClass, localname);
                        mnBiz.setText(mnBizName);
                    }
                } catch (JSONException e) {
                    // This is also reached when the reply has no data array. The log shows the
                    // fixed string either way, and dataBizClass then holds only the fixed group.
                    Log.e("bad json string:", strNear);
                }
            }
        });

        par.put("requestCommand", "ClassList");
        CallApi.callApi(par, new CallApi.ApiResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    dataClass = response.getJSONArray("data");
                    // Only a non-empty classid preselects the class menu, through matchClassById.
                    if (classid != null && !classid.isEmpty()) {
                        mnClzName = matchClassById(dataClass, classid);
                        mnClz.setText(mnClzName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The ids are listed in the order 0, 1, 3, 2, 4, 5, so a row's position is not its
        // ordertype; the second-level click reads secondid instead.
        String strOrder = "[{\"secondid\":\"0\",\"secondname\":\"默认排序\"},{\"secondid\":\"1\",\"secondname\":\"距离最近\"},{\"secondid\":\"3\",\"secondname\":\"评价最好\"},{\"secondid\":\"2\",\"secondname\":\"人气最高\"},{\"secondid\":\"4\",\"secondname\":\"人均最低\"},{\"secondid\":\"5\",\"secondname\":\"人均最高\"}]";
        try {
            dataOrder = new JSONArray(strOrder);
        } catch (JSONException e) {
            Log.e("bad json string:", strOrder);
        }
    }

    /**
     * The new label goes to the header of the menu being used; an unknown id changes nothing.
     */
    private void updateMenuDisplay(String clickName) {
        switch (clicking) {
            case R.id.click_biz:
                mnBiz.setText(clickName);
                break;
            case R.id.click_class:
                mnClz.setText(clickName);
                break;
            case R.id.click_order:
                mnOrder.setText(clickName);
                break;
        }
    }

    /**
     * Fills the first list with the area groups and the second with the items of the committed
     * group. If that lookup throws, the second list keeps whatever adapter it had. A tap while the
     * popup is open repopulates, then closes it through showMenu, and onDismiss resets the arrow.
     */
    public void toggleCityAndLocal(View view) {
        clicking = view.getId();
        populateMenuL1(dataBizClass);
        try {
            Log.d("data", dataBizClass.getJSONObject(selectedItems.get(clicking)[0]).toString());
            populateMenuL2(dataBizClass.getJSONObject(selectedItems.get(clicking)[0]).getJSONArray("secondclass"));
        } catch (JSONException e) {
        }
        menuL1.setVisibility(View.VISIBLE);
        iconBiz.setImageResource(R.drawable.top_menu_arrow_up);
        showMenu(view);
    }

    /**
     * Works like the area toggle but with the class data; before the ClassList reply the empty
     * array throws and the second list is left as it was.
     */
    public void toggleClass(View view) {
        clicking = view.getId();
        populateMenuL1(dataClass);
        try {
            populateMenuL2(dataClass.getJSONObject(selectedItems.get(clicking)[0]).getJSONArray("secondclass"));
        } catch (JSONException e) {
        }
        menuL1.setVisibility(View.VISIBLE);
        iconClz.setImageResource(R.drawable.top_menu_arrow_up);
        showMenu(view);
    }

    /**
     * The order menu hides the first list and fills the second list directly, so no pending group
     * is ever recorded for it.
     */
    public void toggleOrder(View view) {
        clicking = view.getId();
        populateMenuL2(dataOrder);
        menuL1.setVisibility(View.GONE);
        iconOrder.setImageResource(R.drawable.top_menu_arrow_up);
        showMenu(view);
    }

    /**
     * The same header click opens or closes the popup, depending on whether it is showing.
     */
    private void showMenu(View view) {
        if (popWin.isShowing()) {
            // 销毁数据
            popWin.dismiss();
        } else {
            popWin.showAsDropDown(divider);
            popWin.setAnimationStyle(-1);
        }
    }

    /**
     * Each adapter closes over the array it was built from, and a later call replaces it.
     */
    private void populateMenuL1(final JSONArray data) {
        menuL1.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return data.length();
            }

            @Override
            public Object getItem(int position) {
                return data.opt(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.popwin_list_item, null, false);
                view.findViewById(R.id.v_list_item_divider_menu2).setVisibility(View.GONE);

                TextView tvItem = (TextView) view.findViewById(R.id.tv_list_item);
                // && binds tighter than ||, so a row is highlighted when it is the pending group,
                // or when nothing is pending and it is the committed group. With committed {2, 1}
                // and pending 4, row 4 is highlighted and row 2 is not.
                if (selectPendings.get(clicking) != null && selectPendings.get(clicking).intValue() == position || selectPendings.get(clicking) == null
                        && position == selectedItems.get(clicking)[0]) {
                    view.setBackgroundResource(R.color.popup_bg_selected);
                } else {
                    view.setBackgroundResource(R.color.popup_bg_normal);
                }

                // This later call wins, so the first-level divider ends up invisible but keeps its
                // space.
                view.findViewById(R.id.v_list_item_divider_menu2).setVisibility(View.INVISIBLE);

                tvItem.setText(((JSONObject) getItem(position)).optString("classname"));
                return view;
            }
        });

        menuL1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The redraw moves the highlight to the tapped group. The tap only records a
                // pending group and shows its items; selectedItems changes only when a
                // second-level item is picked.
                BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                adapter.notifyDataSetChanged();

                JSONArray jsonArray = data.optJSONObject(position).optJSONArray("secondclass");
                populateMenuL2(jsonArray);
                selectPendings.put(clicking, position);
            }
        });
    }


    ListView menuL2;

    /**
     * Items come from the group currently shown, which is the committed one or the pending one.
     */
    private void populateMenuL2(final JSONArray data) {
        menuL2.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return data.length();
            }

            @Override
            public Object getItem(int position) {
                return data.opt(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.popwin_list_item, null, false);
                TextView tvItem = (TextView) view.findViewById(R.id.tv_list_item);
                // An item is red only when it is the committed second index and no other group is
                // pending; the Integer is unboxed, so the indices compare by value. With committed
                // {1, 3}, row 3 is red; after tapping group 2 everything is black; tapping group 1
                // again turns row 3 red.
                if (selectPendings.get(clicking) != null && selectPendings.get(clicking) != selectedItems.get(clicking)[0] || position != selectedItems.get(clicking)[1]) {
                    tvItem.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tvItem.setTextColor(getResources().getColor(R.color.red));
                    view.findViewById(R.id.v_list_item_divider_menu2).setBackgroundColor(getResources().getColor(R.color.red));
                }

                tvItem.setText(((JSONObject) getItem(position)).optString("secondname"));
                return view;
            }
        });

        menuL2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pending group is committed before the dismiss below, because onDismiss
                // clears selectPendings. The first index must also be set before the area branch
                // checks it.
                if (selectPendings.get(clicking) != null)
                    selectedItems.get(clicking)[0] = selectPendings.get(clicking);
                selectedItems.get(clicking)[1] = position;

                String clickId = data.optJSONObject(position).optString("secondid");
                String clickName = data.optJSONObject(position).optString("secondname");
                // The id and label are read before the popup closes, and clicking is not changed
                // by closing, so the switch still sees the menu in use.
                popWin.dismiss();

                switch (clicking) {
                    case R.id.click_biz:
                        // Group 0 is the fixed group: its id becomes near and any chosen business
                        // is cleared. Any other group sets near to "0" and stores the business id,
                        // with the label stripped of every TITLE_PADDING.
                        if (selectedItems.get(clicking)[0] == 0) { // 附近
                            near = clickId;
                            businessname = "";
                            businessid = "";
                        } else {
                            near = "0";
                            businessid = clickId;
                            businessname = clickName.replace(TITLE_PADDING, "");
                        }
                        break;
                    case R.id.click_class:
                        // Class and order store secondid as given; in the order menu the third
                        // row, position 2, gives ordertype "3".
                        classid = clickId;
                        break;
                    case R.id.click_order:
                        ordertype = clickId;
                        break;
                }

                // The header shows the chosen label and the list reloads from page one with the
                // new filters.
                updateMenuDisplay(clickName);
                initData();
            }
        });
    }

    /**
     * Scans every group's items and, on the first item whose secondid equals id, records {group,
     * item} for the class menu and returns its label. It returns ":(" when nothing matches.
     * getJSONArray throws on a group without secondclass, which ends the scan through the catch
     * with ":(".
     */
    String matchClassById(JSONArray dataL1, String id) {
        try {
            for (int i = 0, lengthL1 = dataL1.length(); i < lengthL1; i++) {
                JSONArray dataL2 = dataL1.getJSONObject(i).getJSONArray("secondclass");
                if (dataL2 != null) {
                    for (int j = 0, lengthL2 = dataL2.length(); j < lengthL2; j++) {
                        JSONObject objL2 = dataL2.getJSONObject(j);
                        String classId2 = objL2.getString("secondid");
                        if (id.equals(classId2)) {
                            selectedItems.put(R.id.click_class, new int[]{i, j});
                            // 命中记录index
                            return objL2.getString("secondname");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ":(";
    }

    /**
     * Compares labels rather than ids and includes the fixed group at index 0. The index pair is
     * stored before each comparison, so on a hit it is the matched pair.
     */
    String matchBizByName(JSONArray dataL1, String name) {
        try {
            for (int i = 0, lengthL1 = dataL1.length(); i < lengthL1; i++) {
                JSONArray dataL2 = dataL1.getJSONObject(i).getJSONArray("secondclass");
                if (dataL2 != null) {
                    for (int j = 0, lengthL2 = dataL2.length(); j < lengthL2; j++) {
                        JSONObject objL2 = dataL2.getJSONObject(j);
                        selectedItems.put(R.id.click_biz, new int[]{i, j});
                        String title = objL2.getString("secondname");
                        if (name.equals(title)) {
                            // 命中记录index
                            return title;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ":(";
    }

    /**
     * 触发搜索
     */
    private void search() {
        // Only the keyword is replaced; every menu filter stays as it was before the reload.
        keyword = etKeyword.getText().toString();
        initData();
    }

    /**
     * 获取传递参数,没有取到使用默认值
     */
    private String getParam(Intent intent, String key, String defaultVal) {
        // getStringExtra returns null when the extra is absent, and then the default is used.
        String val = intent.getStringExtra(key);
        return val != null ? val : defaultVal;
    }

    /**
     * 初始化店铺列表数据
     */
    private void initData() {
        // Starts over at page 1 with a new list object, which makes replies to earlier queries
        // stale. The notify call shows the emptied list at once, before the reply arrives.
        mAdapter.pageNum = 1;
        lv.setResultSize(1);
        dataList = new ArrayList<Map<String, String>>();
        loadData(1, 0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载店铺列表数据
     *
     * @param page 要加载的页数
     * @param type 0,下拉刷新; 1,上拉加载更多
     */
    private void loadData(final int page, final int type) {
        // type decides only which list callback ends the spinner; the page number and filters all
        // come from the fields.
        Map<String, String> par = new HashMap<String, String>();

        par.put("requestCommand", "MerchantList");
        par.put("longitude", longitude);
        par.put("latitude", latitude);
        par.put("sideid", sideid);
        par.put("near", near);
        par.put("classid", classid);
        par.put("businessid", businessid);
        par.put("ordertype", ordertype);
        // A chosen business id sends empty place names. Otherwise localname is sent URI-encoded,
        // and businessname is sent only when non-empty, so this fresh map then has no businessname
        // key at all.
        if (businessid.length() > 0) { // 有选中的商圈
            par.put("businessid", businessid);
            par.put("localname", "");
            par.put("businessname", "");
        } else {// 搜索特色传递的参数
            par.put("localname", CallApi.encodeUri(localname));
            if (businessname.length() > 0) { // 有选中的商圈名称
                par.put("businessname", CallApi.encodeUri(businessname));
            }
        }
        par.put("keyword", CallApi.encodeUri(keyword));
        par.put("index", "10");
        par.put("ver", "1");
        par.put("page", page + "");

        showProgress(true);
        // A reply to a query that a later initData has replaced is dropped.
        final List<Map<String, String>> queryList = dataList;
        CallApi.callApi(par, new CallApi.ApiResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                if (queryList != dataList) {
                    return;
                }
                // The progress bar is hidden only for the current query; a stale reply returns
                // before this, leaving the bar to the newer request.
                showProgress(false);
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray.length() == 0){
                        sorryPage.setVisibility(View.VISIBLE);
                    }else{
                        sorryPage.setVisibility(View.GONE);
                    }
                    // Each merchant object is flattened into a map; org.json getString turns
                    // non-string values such as numbers into text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> data = new HashMap<String, String>();
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        Iterator<String> it = temp.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            data.put(key, temp.getString(key));
                        }
                        dataList.add(data);
                    }

                    if (type == 0) {
                        lv.onRefreshComplete();
                    } else if (type == 1) {
                        lv.onLoadComplete();
                    }
                    // totalpage goes to the list as its page count, and the page just loaded as
                    // its result size. pageNum then advances, so after page 1 it is 2 and the next
                    // load-more asks for page 2.
                    lv.setPageSize(response.getInt("totalpage"));
                    lv.setResultSize(mAdapter.pageNum);
                    mAdapter.pageNum += 1;
                } catch (JSONException e) {
                    // On a malformed reply the spinner is stopped but pageNum is unchanged, so the
                    // next load-more asks for the same page again.
                    showProgress(false);
                    if (type == 0) {
                        lv.onRefreshComplete();
                    } else if (type == 1) {
                        lv.onLoadComplete();
                    }
                }
            }

            @Override
            public void onFail(JSONObject response) {
                showProgress(false);
            }
        });
    }

    /**
     * 加载中菊花显示
     */
    private void showProgress(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 更新位置信息
     */
    public void updateLoc(View view) {
        // The coordinates are taken from LocationUtil right after updateLocation returns. The list
        // reloads only when the latitude is not "0.0" and no rows are loaded, so rows already
        // shown are kept.
        updateLocation(null);
        longitude = String.valueOf(LocationUtil.longitude);
        latitude = String.valueOf(LocationUtil.latitude);
        displayLocation();
        if (!"0.0".equals(latitude) && dataList.size() == 0) {
            initData();
        }
    }

    /**
     * The raw coordinate strings are shown, for example lat:0.0,lgt:0.0 before any fix.
     */
    private void displayLocation() {
        tvLoc.setText("lat:" + latitude + ",lgt:" + longitude);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(AutoListView view) {
        // The current LocationUtil values replace any coordinates passed in the intent, both here
        // and after a return from settings.
        longitude = String.valueOf(LocationUtil.longitude);
        latitude = String.valueOf(LocationUtil.latitude);
        initData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoad(AutoListView view) {
        // The page asked for is pageNum, which loadData advances only after a reply is parsed.
        loadData(mAdapter.pageNum, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, MerchantInfoActivity.class);
        // List positions are one ahead of dataList indices, so position 1 opens the merchant at
        // index 0.
        intent.putExtra("id", dataList.get(position - 1).get("merchantid"));
        startActivity(intent);
    }

    /**
     * It reads the activity's dataList directly, so swapping that list in initData is enough to
     * change what it shows. pageNum is the next page to request.
     */
    class MyAdapter extends BaseAdapter {
        public int pageNum = 1;

        @Override
        public int getCount() {
            // dataList is null until the first initData, and this null check keeps the count at 0
            // until then.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row view is reused, which is why every field below is set or hidden
                // on each call.
                convertView = inflater.inflate(R.layout.activity_merchant_list_item, parent, false);
            }
            // 店铺名称
            TextView tvMerchantName = ViewCache.get(convertView, R.id.tv_merchant_name);
            tvMerchantName.setText(dataList.get(position).get("merchantname"));

            // 特价图标显示
            ImageView ivCoupon = ViewCache.get(convertView, R.id.iv_coupon);
            if ("1".equals(dataList.get(position).get("iscoupons"))) {
                ivCoupon.setVisibility(View.VISIBLE);
            } else {
                ivCoupon.setVisibility(View.GONE);
            }

            // 店铺图片显示
            ImageView ivMerchantIntro = ViewCache.get(convertView, R.id.iv_merchant_intro);
            // 清除之前的图片信息
            ivMerchantIntro.setImageDrawable(null);
            imageLoader.displayImage(dataList.get(position).get("icon"), ivMerchantIntro);

            // 是否店主推荐
            ImageView ivRecommend = ViewCache.get(convertView, R.id.iv_recommend);
            if ("1".equals(dataList.get(position).get("isicon"))) {
                ivRecommend.setVisibility(View.VISIBLE);
            } else {
                ivRecommend.setVisibility(View.GONE);
            }

            // “心”评价
            SimpleRatingBar rb = ViewCache.get(convertView, R.id.rb_rating);
            TextView tvRating = ViewCache.get(convertView, R.id.tv_rating);
            String sRating = dataList.get(position).get("starrating");
            // The rating falls back to 5 when the text does not parse as a float, while tvRating
            // still shows the raw text.
            float fRating = 5f;
            try {
                fRating = Float.parseFloat(sRating);
            } catch (NumberFormatException e) {
            }
            rb.setRating(fRating);            
            tvRating.setText(sRating);

            // 人均
            TextView tvPrice = ViewCache.get(convertView, R.id.tv_price);
            tvPrice.setText(dataList.get(position).get("percapita"));

            // 到过人数
            TextView tvBeen = ViewCache.get(convertView, R.id.tv_been);
            tvBeen.setText(dataList.get(position).get("beencount"));
            // 想去人数
            TextView tvWish = ViewCache.get(convertView, R.id.tv_wish);
            tvWish.setText(dataList.get(position).get("beingcount"));
            // 评论人数
            TextView tvComment = ViewCache.get(convertView, R.id.tv_comment);
            tvComment.setText(dataList.get(position).get("comcount"));

            // 类型
            TextView tvClass = ViewCache.get(convertView, R.id.tv_class_name);
            tvClass.setText(dataList.get(position).get("classname"));

            // 距离
            TextView tvDistance = ViewCache.get(convertView, R.id.tv_distance);
            tvDistance.setText(dataList.get(position).get("distance"));

            return convertView;
        }
    }
}
