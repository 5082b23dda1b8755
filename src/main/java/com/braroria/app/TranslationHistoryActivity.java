/*
 * Lists past translations from DBUtils a page at a time in an AutoListView with pull-to-refresh
 * and load-more. Picking an entry returns it to the caller through setResult with
 * TransLationActivity.ResultCode and finishes. The action bar button asks for confirmation, then
 * clears both the shown list and the history table. The activity is its own adapter's data-change
 * listener and swaps between the list and the txt_no2show text.
 */
package com.braroria.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braroria.app.adapter.base.AdapterDataChangeListener;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.entity.HistoryTransItem;
import com.braroria.app.util.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class TranslationHistoryActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AdapterDataChangeListener, AutoListView.OnLoadListener,
		AdapterView.OnItemClickListener {
	private AutoListView listView;
	private AutoListBaseAdapter<List<HistoryTransItem>> adapter;
	/**
	 * Shared with the adapter: loadData appends each page here, then passes the list back through
	 * setDataList.
	 */
	private List<HistoryTransItem> dataList = new ArrayList<HistoryTransItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translation_history);
		mAppTitle.setText(getString(R.string.history));
		ImageView deleteView = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.btn_fn);
		deleteView.setImageResource(R.drawable.trans_delete);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						TranslationHistoryActivity.this)
						.setTitle("确认")
						.setMessage("确认要清除历史记录吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Clears the shown rows first and then the history table
										// named after the entity class.
										dataList.clear();
										adapter.notifyDataSetChanged();
										DBUtils.clearTable(HistoryTransItem.class.getSimpleName());
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
									}
								}).create();
				alertDialog.show();
			}
		});
		listView = (AutoListView) findViewById(R.id.history_list);
		adapter = new com.braroria.app.adapter.TranslationHistroyAdapter(this,dataList);
		initData();
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter.setAdapterDataChangeListener(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载数据
	 * 
	 * @param page
	 *            ：请求的页
	 * @param what
	 *            :标志：0意味着第一次和刷新，1加载
	 */
	private void loadData(final int page, final int what) {
		// Runs 200 ms later on the thread that created the Handler. setResultSize gets the page
		// number just loaded before it is incremented, so after page 1 the result size is 1 and
		// the next load asks for page 2.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				List<HistoryTransItem> items = DBUtils.defaultQuery(page);
				dataList.addAll(items);
				// What 0 (first load or refresh) ends the refresh and resets the page size from
				// the table; what 1 ends a load-more.
				if (what == 0) {
					// 下拉刷新,
					listView.onRefreshComplete();
					// 如果下拉刷新,设置pageSize
					listView.setPageSize(DBUtils.getPageSize(HistoryTransItem.class.getSimpleName()));
					System.out.println("pagesize = "+DBUtils.getPageSize(HistoryTransItem.class.getSimpleName()));
				} else if (what == 1) {
					listView.onLoadComplete();
				}
				listView.setResultSize(adapter.getPageNum());
				adapter.setPageNum(adapter.getPageNum() + 1);
				// 通知adapter如果数据改变
				adapter.setDataList(dataList);
			}
		}, 200);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A refresh starts from a new empty list, so page 1 is not appended to the old rows;
		// setDataList later gives the adapter this new list.
		dataList = new ArrayList<HistoryTransItem>();
		adapter.setPageNum(1);// 从第一页开始
		loadData(1, 0);// 初始化时加载数据
	}

	@Override
	public void onRefresh(AutoListView view) {
		// refresh操作
		initData();
	}

	@Override
	public void nothingShow(BaseAdapter adapter) {
		findViewById(R.id.txt_no2show).setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void showNormal(BaseAdapter adapter) {
		findViewById(R.id.txt_no2show).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
public void onLoad(AutoListView view) {
	loadData(adapter.getPageNum(), 1);
}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// List positions are offset by one against dataList, so position 0 is ignored and position
		// 3 returns dataList.get(2).
		if(pos-1 >=0){
			Intent i = getIntent();
			HistoryTransItem transItem = dataList.get(pos-1);
			i.putExtra(HistoryTransItem.class.getSimpleName(), transItem);
			setResult(TransLationActivity.ResultCode, i);
			finish();
		}
	}
}
