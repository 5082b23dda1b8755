/*
 * Shows the comments and replies the current user received, each a JSONObject, as list rows with
 * avatar, star marker, nickname, an action label, a target title, text and time. getView reuses
 * rows through a ViewHolder but attaches fresh click listeners on each bind. Each listener closes
 * over that row's object, so tapping the avatar or nickname opens the profile for the row's
 * "userid". setDataList, required by AutoListBaseAdapter, replaces the list and refreshes it.
 */
package com.braroria.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.UserProfileActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MyCommentListAdapter extends AutoListBaseAdapter<List<JSONObject>> {

    private static final String TAG = MyCommentListAdapter.class.getSimpleName();

    /**
     * May be null, which getCount treats as an empty list; setDataList replaces it.
     */
    private List<JSONObject> dataList;

    private ImageLoader imageLoader;

    private Activity context;

    private LayoutInflater inflater;

    /**
     * The context must be an Activity, because it is cast here and later used to start the profile
     * screen.
     */
    public MyCommentListAdapter(Context context, List<JSONObject> dataList, ImageLoader imageLoader) {
        this.dataList = dataList;
        this.context = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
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
        // Final so the click listeners created below read this row's fields when tapped.
        final JSONObject object = dataList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_comment_list_item, null);
            holder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
            holder.starImageView = (ImageView) convertView.findViewById(R.id.starImageView);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // optString returns an empty string for a missing key, so an absent or empty "headimg"
        // both get the default avatar.
        if (TextUtils.isEmpty(object.optString("headimg"))) {
            holder.head_image.setImageResource(R.drawable.default_male);
        } else {
            imageLoader.displayImage(object.optString("headimg"), holder.head_image);
        }
        // A new listener replaces the previous one on every bind, so a recycled avatar never opens
        // the profile of the row it showed before.
        holder.head_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("targetUserId", object.optString("userid"));
                context.startActivity(intent);

            }
        });

        // Only the exact string "1" shows the star; INVISIBLE keeps the star's space in the
        // layout.
        if ("1".equals(object.optString("isstart"))) {
            holder.starImageView.setVisibility(View.VISIBLE);
        } else {
            holder.starImageView.setVisibility(View.INVISIBLE);
        }
        holder.nickname.setText(object.optString("nickname"));
        holder.nickname.setClickable(true);
        holder.nickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("targetUserId", object.optString("userid"));
                context.startActivity(intent);

            }
        });

        // An empty "bytitle" marks a comment and shows "bytype" alone. Otherwise the row is a
        // reply and the title reads "bytype:bytitle", so "Photo" and "Beach" give "Photo:Beach".
        String title = object.optString("bytitle");
        if (title == null || title.isEmpty()) {
            holder.type.setText(R.string.txt_comment_my_photo);
            holder.title.setText(object.optString("bytype"));
        } else {
            holder.type.setText(R.string.txt_reply_my_photo);
            holder.title.setText(object.optString("bytype") + ":" + title);
        }

        holder.content.setText(object.optString("content"));
        holder.date.setText(DateUtil.getHHmmFormatDate(object.optString("createtime")));
        return convertView;
    }

    static private class ViewHolder {
        ImageView head_image;

        ImageView starImageView;

        TextView nickname;

        TextView type;

        TextView content;

        TextView date;

        TextView title;

    }

    @Override
    public void setDataList(List<JSONObject> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

}
