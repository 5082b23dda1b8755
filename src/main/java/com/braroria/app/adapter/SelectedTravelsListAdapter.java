/*
 * Binds a list of string maps, one per travel entry, into recycled rows showing a cover image,
 * title, start time, day count, address, author nickname and avatar. A row is inflated once. Its
 * views are cached in a ViewHolder tag, and one MyOnClick listener is stored as a second tag under
 * the avatar's id. On every bind, getView refills the views from the map at that position and
 * points the listener at that position. Tapping the avatar opens UserProfileActivity for the
 * entry's userid. The listener reads dataList only when clicked, so after setDataList it sees the
 * new list.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.UserProfileActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class SelectedTravelsListAdapter extends AutoListBaseAdapter<List<Map<String, String>>> {
    private LayoutInflater inflater;
    private List<Map<String, String>> dataList;
    private ImageLoader imageLoader;
    private  Context context;
    public SelectedTravelsListAdapter(Context context, List<Map<String, String>> dataList, ImageLoader imageLoader) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MyOnClick myClick =null;
        if (convertView == null) {
            holder = new ViewHolder();
            // This branch runs once per row view, so recycled rows keep the holder, image size and
            // listener made here.
            convertView = inflater.inflate(R.layout.selected_travels_listview_item, null);
            holder.pic = (ImageView) convertView.findViewById(R.id.selected_travel_image);
            holder.title = (TextView) convertView.findViewById(R.id.travel_title);
            holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.headimg = (ImageView) convertView.findViewById(R.id.head_img);
            convertView.setTag(holder);
            
            // The height is the value at index 1 of ImageUtil.getScreen, divided by 1.65 and
            // truncated. For 1080 that is 1080 / 1.65 = 654.5, so 654 pixels, with the width
            // matching the parent.
            int w = ImageUtil.getScreen(context)[1];
            int imgH = (int) (w / 1.65);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, imgH
            );
            holder.pic.setLayoutParams(layoutParams);
           
            // the click listener is kept on the row view, keyed by the avatar's id
            myClick = new MyOnClick();
            convertView.setTag(holder.headimg.getId(), myClick);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Restores the placeholder images before the asynchronous loads below, so a recycled
            // row does not show the previous entry's pictures while the new ones arrive.
            holder.reset();
           myClick = (MyOnClick)convertView.getTag(holder.headimg.getId());
        }
        
        Map<String, String> data = dataList.get(position);
        imageLoader.displayImage(data.get("pic"), holder.pic);
        holder.title.setText(data.get("title"));
        {
            String starttime = data.get("starttime");
            if (!TextUtils.isEmpty(starttime)) {
                // Keeps the first 10 characters. A shorter value is shown whole.
                holder.starttime.setText(starttime.length() >= 10 ? starttime.substring(0, 10) : starttime);
            } else {
                holder.starttime.setText("");
            }
            String day = data.get("day");
            // The 天 suffix is always added, and the " / " separator only when a start time is
            // present. Day "3" with a start time gives " / 3天", and without one gives "3天".
            if(!TextUtils.isEmpty(day)){
            	if(starttime==null||starttime.isEmpty()){
            		holder.day.setText(day+"天");
            	}else{
            		holder.day.setText(" / "+day + "天");
            	}
            }else{
            	holder.day.setText("");
            }
            
        }
        holder.address.setText(data.get("address"));
        holder.nickname.setText(data.get("nickname"));
        imageLoader.displayImage(data.get("headimg"), holder.headimg);
        // The row's single listener is re-pointed on every bind, so a tap acts on the entry the
        // row shows now.
        myClick.setPosition(position);
        holder.headimg.setOnClickListener(myClick);
        return convertView;
    }

    private static class ViewHolder {
        ImageView pic;
        TextView title;
        TextView starttime;
        TextView day;
        TextView address;
        TextView nickname;
        ImageView headimg;
        
        public void reset() {
            pic.setImageResource(R.drawable.demo_slider);
            headimg.setImageResource(R.drawable.default_male);
        }
    }

    @Override
    public void setDataList(List<Map<String, String>> dataList) {
        // Keeps the passed list itself rather than a copy, then refreshes the rows.
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    
    private class MyOnClick implements View.OnClickListener{
        private int position;
        
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
              // Looks up the map at click time, using the position from this row's latest bind.
              Map<String, String> data = dataList.get(position);
              Intent intent = new Intent(context, UserProfileActivity.class);
              intent.putExtra("targetUserId", data.get("userid"));
              context.startActivity(intent);
        }
        
    }
}
