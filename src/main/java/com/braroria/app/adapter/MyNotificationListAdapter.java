/*
 * Binds system-notification JSON rows into the comment list-item layout, with the sender parts
 * hidden. The list can be swapped through setDataList. Rows are recycled through a ViewHolder, and
 * only the title, text and time are set on each bind.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.util.DateUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the current user's system notifications (MySysMessage rows): title, content and time.
 */
public class MyNotificationListAdapter extends AutoListBaseAdapter<List<JSONObject>> {

    /**
     * May be null, which shows an empty list.
     */
    private List<JSONObject> dataList;

    private LayoutInflater inflater;

    public MyNotificationListAdapter(Context context, List<JSONObject> dataList) {
        // The reference is kept, not copied, so the caller's later changes appear after the next
        // notifyDataSetChanged.
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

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
        JSONObject object = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_comment_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.time);
            // 系统消息没有发送人
            convertView.findViewById(R.id.head_image).setVisibility(View.GONE);
            convertView.findViewById(R.id.starImageView).setVisibility(View.GONE);
            convertView.findViewById(R.id.nickname).setVisibility(View.GONE);
            convertView.findViewById(R.id.type).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key shows as empty text.
        holder.title.setText(object.optString("title"));
        // 内容是 HTML, 列表里只显示文字
        holder.content.setText(Html.fromHtml(object.optString("content")).toString().trim());
        holder.date.setText(DateUtil.getHHmmFormatDate(object.optString("createtime")));
        return convertView;
    }

    /**
     * Holds the three views that change per row, so they are not looked up again on reuse.
     */
    static private class ViewHolder {
        TextView title;

        TextView content;

        TextView date;
    }

    /**
     * Keeps the given list reference and redraws the rows.
     */
    @Override
    public void setDataList(List<JSONObject> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

}
