/*
 * Binds a list of string maps to rows that each show one picture and one title, reusing recycled
 * row views through a holder kept in the view tag. Pictures load asynchronously through the
 * ImageLoader passed in, while the title is set at once. setDataList swaps the rows and redraws
 * the list; the paging counters inherited from AutoListBaseAdapter are not touched here.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Rows for selected topics, the twin of SelectedTravelsListAdapter. Each row is a string map of a
 * SelectedTopicsList item, read by the keys "pic" and "title".
 */
public class SelectedTopicsListAdapter extends AutoListBaseAdapter<List<Map<String, String>>> {
    private LayoutInflater inflater;
    private List<Map<String, String>> dataList;
    private ImageLoader imageLoader;
    private Context context;

    public SelectedTopicsListAdapter(Context context, List<Map<String, String>> dataList, ImageLoader imageLoader) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until data arrives.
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
            convertView = inflater.inflate(R.layout.selected_topics_listview_item, null);
            holder.pic = (ImageView) convertView.findViewById(R.id.selected_topic_image);
            holder.title = (TextView) convertView.findViewById(R.id.travel_title);
            convertView.setTag(holder);

            // Same banner height as the travel rows: the screen width at a 1.65 ratio.
            int imgH = (int) (ImageUtil.getScreen(context)[1] / 1.65);
            // The height is computed once, when a row is first inflated, and kept when that row is
            // recycled, so a reused picture view is never resized.
            holder.pic.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, imgH));
        } else {
            holder = (ViewHolder) convertView.getTag();
            // the placeholder goes back first, so a recycled row does not show the previous picture
            holder.pic.setImageResource(R.drawable.demo_slider);
        }

        // Each value is read with Map.get, so a row without a "pic" or "title" key passes null on
        // to the image loader or setText unchanged.
        Map<String, String> data = dataList.get(position);
        imageLoader.displayImage(data.get("pic"), holder.pic);
        holder.title.setText(data.get("title"));
        return convertView;
    }

    private static class ViewHolder {
        ImageView pic;
        TextView title;
    }

    @Override
    public void setDataList(List<Map<String, String>> dataList) {
        // Only the reference is stored, not a copy; the notification makes the visible rows rebind
        // from the new list.
        this.dataList = dataList;
        notifyDataSetChanged();
    }
}
