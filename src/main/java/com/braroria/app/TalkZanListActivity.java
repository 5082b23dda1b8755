/*
 * Shows the users who liked a post, chosen by the "id" and "type" extras, in a list that supports
 * pull-to-refresh and loading more. Each TalkZanList reply is flattened into string maps appended
 * to dataList, which the adapter shares, and the adapter's page number counts completed replies
 * and is fed back to the list view. attentOperation takes a row position and toggles following
 * that user through OperationAtten, then updates the row's isattent value in place.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.braroria.app.adapter.TalkZanListAdapter;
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

public class TalkZanListActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    //类型
    private String type;
    //主贴id
    private String id;
    /**
     * Replaced by initData on every refresh; loadData replies and attentOperation both use
     * whichever list is current.
     */
    private List<Map<String, String>> dataList;
    private TalkZanListAdapter myAdapter;
    private AutoListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_list);
        mBtnFn.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        //得到指定数据
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        //初始化listView
        listView = (AutoListView) findViewById(R.id.zan_listview);
        // The adapter is built before initData creates dataList, and initData hands it that list.
        myAdapter = new TalkZanListAdapter(this, dataList, imageLoader, BraroRia.userId);
        listView.setAdapter(myAdapter);
        //调用自定义的方法获取数据
        initData();

        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }

    private void initData() {
        // A new list is made on every refresh so that the old rows are dropped. Each response
        // appends to whichever list is current; the adapter shows it at once, so no row stays on
        // screen whose follow button attentOperation can no longer find.
        dataList = new ArrayList<Map<String, String>>();
        myAdapter.setDataList(dataList);
        // Mode 0 makes the reply end the refresh and reset the list view's page size.
        loadData(1, 0);
    }

    // mode: 0 刷新, 1 加载更多
    private void loadData(int page, final int mode) {
        JSONObject json = new JSONObject();
        try {
            json.put("requestCommand", "TalkZanList");
            json.put("userid", BraroRia.userId);
            json.put("id", id);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallApi.callApi(json, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("test", response.toString());
                try {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("zanlist");
                    // Every key of each entry is copied as a string, so the adapter and
                    // attentOperation read values such as isattent and userid as text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> data = new HashMap<String, String>();
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        for (Iterator<String> iterator = temp.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            data.put(key, temp.getString(key));
                        }
                        dataList.add(data);
                    }
                    if (mode == 0) {
                        listView.onRefreshComplete();
                        listView.setPageSize(1);
                    } else if (mode == 1) {
                        listView.onLoadComplete();
                    }
                    // Reports the page number from before the increment. After a refresh, for
                    // example, 1 is reported and the adapter moves to page 2.
                    listView.setResultSize(myAdapter.getPageNum());
                    myAdapter.setPageNum(myAdapter.getPageNum() + 1);
                    myAdapter.setDataList(dataList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply ends the refresh or load as a reply does.
                    if (mode == 0) {
                        listView.onRefreshComplete();
                    } else if (mode == 1) {
                        listView.onLoadComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onLoad(AutoListView view) {
        // Mode 1 makes the reply stop the load-more footer rather than the refresh header.
        loadData(myAdapter.getPageNum(), 1);
    }

    @Override
    public void onRefresh(AutoListView view) {
        // Reset before initData so that the next reply reports 1 and moves the adapter to page 2.
        myAdapter.setPageNum(1);
        initData();
    }

    public void attentOperation(final int position) {
        // Read once and captured, so the reply handler flips the state seen at tap time.
        final String isattent = dataList.get(position).get("isattent");
        //1关注 2取消关注
        String sign = "1";
        if ("1".equals(isattent)) {
            sign = "2";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("requestCommand", "OperationAtten");
            json.put("userid", BraroRia.userId);
            json.put("userid2", dataList.get(position).get("userid"));
            json.put("type", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallApi.callApi(json, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // On success the row becomes "0" after an unfollow or "1" after a follow, and the
                // adapter redraws from the same list.
                if ("1".equals(isattent)) {
                    dataList.get(position).put("isattent", "0");
                    Toast.makeText(getApplicationContext(), R.string.dialogue_cancel_attent, Toast.LENGTH_SHORT).show();
                } else {
                    dataList.get(position).put("isattent", "1");
                    Toast.makeText(getApplicationContext(), R.string.dialogue_attent_success, Toast.LENGTH_SHORT).show();
                }
                myAdapter.setDataList(dataList);
            }

            @Override
            public void onFail(JSONObject response) {
                // A failed call only shows a toast; the row's isattent is left unchanged.
                Toast.makeText(getApplicationContext(), R.string.prompt_operate_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
