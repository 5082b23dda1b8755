/*
 * Adapter for translation history rows: each row shows a source and a result text with language
 * labels, ordered by the item's is2Jp flag. setDataList swaps the backing list and notifies at
 * once. notifyDataSetChanged tells the inherited listener whether rows exist before the base
 * notification runs.
 */
package com.braroria.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.common.ViewCache;
import com.braroria.app.entity.HistoryTransItem;

import java.util.List;

public class TranslationHistroyAdapter extends AutoListBaseAdapter<List<HistoryTransItem>> {
	private Context mContext;
	private List<HistoryTransItem> dataList;

	public TranslationHistroyAdapter(TranslationHistoryActivity mContext,List<HistoryTransItem> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}
	
	@Override
	public void setDataList(List<HistoryTransItem> translationItems) {
		dataList = translationItems;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public HistoryTransItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_list_item, null);
		TextView content_source = ViewCache.get(convertView, R.id.content_source);
		TextView content_result = ViewCache.get(convertView, R.id.content_result);
		TextView trans_txt_left = ViewCache.get(convertView, R.id.trans_txt_left);
		TextView trans_txt_right = ViewCache.get(convertView, R.id.trans_txt_right);
		HistoryTransItem historyTransItem = dataList.get(position);
		// When is2Jp is true, the Chinese text is the source on the left and the Japanese text is
		// the result; otherwise the texts and both labels swap sides.
		if(historyTransItem.is2Jp()){
			content_source.setText(historyTransItem.getContent_ch());
			content_result.setText(historyTransItem.getContrnt_jp());
			trans_txt_left.setText("中文");
			trans_txt_right.setText("日语");
		}
		else{
			content_result.setText(historyTransItem.getContent_ch());
			content_source.setText(historyTransItem.getContrnt_jp());
			trans_txt_right.setText("中文");
			trans_txt_left.setText("日语");
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// An empty list calls nothingShow and any rows call showNormal; with no listener only the
		// base notification runs.
		if(listener != null){
			if(dataList == null || dataList.size() == 0){
				listener.nothingShow(this);
			}
			if(dataList.size() > 0){
				listener.showNormal(this);
			}
		}
		super.notifyDataSetChanged();
	}
}
