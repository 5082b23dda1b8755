/*
 * Shows translation history entries, each with a source text, a result text and left and right
 * language labels. On each refresh it tells an inherited listener whether there is anything to
 * show. Rows are inflated once, and their text views are fetched through ViewCache on every bind.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.TranslationHistoryActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.common.ViewCache;
import com.braroria.app.entity.HistoryTransItem;

import java.util.List;

public class TranslationHistroyAdapter extends AutoListBaseAdapter<List<HistoryTransItem>> {

    private List<HistoryTransItem> dataList;
    /**
     * Stored as a Context although the constructor takes a TranslationHistoryActivity. It is used
     * only to inflate rows.
     */
    private Context mContext;

    /**
     * The constructor does not call notifyDataSetChanged, so the listener hears nothing until
     * setDataList or an explicit refresh.
     */
    public TranslationHistroyAdapter(TranslationHistoryActivity mContext, List<HistoryTransItem> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public void setDataList(List<HistoryTransItem> translationItems) {
        this.dataList = translationItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Expects dataList to be non-null.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.history_list_item, null);
        }
       
        TextView content_source = ViewCache.get(convertView, R.id.content_source);
        TextView content_result = ViewCache.get(convertView, R.id.content_result);
        TextView trans_txt_left = ViewCache.get(convertView, R.id.trans_txt_left);
        TextView trans_txt_right = ViewCache.get(convertView, R.id.trans_txt_right);

        HistoryTransItem item = dataList.get(position);
        // is2Jp picks the direction. True puts the Chinese text and label on the left and the
        // Japanese on the right. False swaps both the texts and the labels.
        if (item.is2Jp()) {
            content_source.setText(item.getContent_ch());
            content_result.setText(item.getContrnt_jp());
            trans_txt_left.setText("中文");
            trans_txt_right.setText("日语");
        } else {
            content_result.setText(item.getContent_ch());
            content_source.setText(item.getContrnt_jp());
            trans_txt_right.setText("中文");
            trans_txt_left.setText("日语");
        }

        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // The empty-or-not callback runs before the base refresh. A null or empty list calls
        // nothingShow, and anything else calls showNormal. Nothing is reported when no listener is
        // set.
        if (listener != null) {
            if (dataList == null || dataList.size() == 0) {
                listener.nothingShow(this);
            } else {
                listener.showNormal(this);
            }
        }

        super.notifyDataSetChanged();
    }

}
