/*
 * Paged list of lines for a place: the intent's type picks CityLineList for "2" and LocalLineList
 * otherwise, requesting 10 items per page. The JSON objects of each page are flattened into string
 * maps and appended to dataList, which MyAdapter shows as images. The page counter lives in the
 * adapter: initData resets it to 1 with a new list, and each successful response moves it forward.
 * Pull to refresh starts again from page 1, loading more requests the current counter, and tapping
 * a row opens LineDetailActivity with that row's id and title.
 */
package com.braroria.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

/**
 * 本地线路列表
 */
public class LocalLineListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    protected String localId;
    protected AutoListView lv;
    protected String type;
    Context mContext;
    protected MyAdapter mAdapter;
    private List<Map<String, String>> dataList;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mBtnFn.setVisibility(View.INVISIBLE);

        localId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_local_line_list);
        lv = (AutoListView) findViewById(R.id.local_list_line_view);
        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        lv.setOnRefreshListener(this);
        lv.setOnLoadListener(this);

        initData();
    }


    private void initData() {
        // Refresh starts over with a new list, so page 1 results are not added after the old rows.
        dataList = new ArrayList<>();
        mAdapter.pageNum = 1;
        loadData(1, 0);
    }

    private void loadData(int pageNum, final int action) {
        Map<String, String> param = new HashMap<>();
        if ("2".equals(type)) {
            param.put("requestCommand", "CityLineList");
        } else {
            param.put("requestCommand", "LocalLineList");
        }
        param.put("id", localId);
        // The "index" parameter carries the page size of 10.
        param.put("index", "10");
        param.put("page", "" + pageNum);

        CallApi.callApi(param, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getJSONArray throws when "data" is missing, and the catch still stops the
                    // refresh or load indicator.
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> data = new HashMap<String, String>();
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        Iterator<String> it = temp.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            // getString turns each value into text, so non-string fields are
                            // stored as strings.
                            String value = temp.getString(key);
                            data.put(key, value);
                        }
                        dataList.add(data);
                    }
                    //更新数据列表前端
                    if (action == 0) {
                        lv.onRefreshComplete();
                    } else if (action == 1) {
                        lv.onLoadComplete();
                    }
                    // totalpage goes to setPageSize and the page just loaded to setResultSize,
                    // then the counter moves on; after page 1 it is 2, so the next onLoad requests
                    // page 2.
                    lv.setPageSize(response.getInt("totalpage"));
                    lv.setResultSize(mAdapter.pageNum);
                    mAdapter.pageNum++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (action == 0) {
                        lv.onRefreshComplete();
                    } else if (action == 1) {
                        lv.onLoadComplete();
                    }
                }


            }
        });
    }

    public void onRefresh(AutoListView view) {
        initData();
    }

    public void onLoad(AutoListView view) {
        loadData(mAdapter.pageNum, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(mContext, LineDetailActivity.class);
        // List positions run one ahead of dataList indices here, so the row at position 1 reads
        // element 0.
        intent.putExtra("id", dataList.get(position - 1).get("id"));
        intent.putExtra("title", dataList.get(position - 1).get("title"));
        startActivity(intent);

    }

    class MyAdapter extends BaseAdapter {
        /**
         * Next page to request; it starts at 1 and is reset to 1 by initData.
         */
        public int pageNum = 1;

        @Override
        public int getCount() {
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_local_list_item, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.listViewImage);
                // 重设ImageView大小
                int w = parent.getWidth();
                int imgH = w / 2;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, imgH);
                holder.imageView.setLayoutParams(lp);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();

            }


            // Uses the application-wide display options, so images are cached in memory and on
            // disk.
            imageLoader.displayImage(dataList.get(position).get("pic"), holder.imageView);

            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
        }
    }
}
