/*
 * Lists users as rows with avatar, nickname and a follow toggle button. Each bind stores the row's
 * JSONObject on the button's tag and wires a click that calls switchFocus with the state read from
 * the button text. switchFocus sends the follow or unfollow command through CallApi. On success it
 * writes the new "isattent" into that same JSONObject, so later binds show the new state, and it
 * repaints the button only if the button still belongs to that row. changeFoucusView maps the
 * state to text, colours and background.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.BraroRia;
import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.util.CallApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注adapter
 */
public class MyFansListAdapter extends AutoListBaseAdapter<List<JSONObject>> {

    /**
     * Rows are shared with the caller, and switchFocus changes their "isattent" field in place;
     * getCount reads the size directly, so the list must not be null.
     */
    private List<JSONObject> dataList;

    private ImageLoader imageLoader;

    private Context context;

    public MyFansListAdapter(Context context, List<JSONObject> dataList, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.dataList = dataList;
        this.imageLoader = imageLoader;
    }

    @Override
    public void setDataList(List<JSONObject> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_friend_item, null);
            holder.headimage = (ImageView) convertView.findViewById(R.id.headimage);
            holder.focus_btn = (TextView) convertView.findViewById(R.id.focus_btn);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.starimage = (ImageView) convertView.findViewById(R.id.starimage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The star marker is always hidden in this list.
        holder.starimage.setVisibility(View.GONE);
        final JSONObject data = (JSONObject) getItem(position);
        if (!TextUtils.isEmpty(data.optString("headimg"))) {
            imageLoader.displayImage(data.optString("headimg"), holder.headimage);
        } else {
            // With no avatar URL the default picture follows "sex": "2" gives the female image,
            // and any other value gives the male one.
            if ("2".equals(data.optString("sex"))) {
                holder.headimage.setImageResource(R.drawable.default_female);
            } else {
                holder.headimage.setImageResource(R.drawable.default_male);
            }
        }

        // An "isattent" of "0" paints the "关注" button; any other value paints "已关注".
        changeFoucusView("0".equals(data.optString("isattent")), holder.focus_btn);
        holder.nickname.setText(data.optString("nickname"));
        // The tag ties the button to its current row, so the asynchronous success handler can tell
        // whether the view has since been recycled.
        holder.focus_btn.setTag(data);
        final ViewHolder rowHolder = holder;
        holder.focus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is read from the visible button text rather than from
                // "isattent", so it reflects any toggle already applied.
                switchFocus(rowHolder.focus_btn, data, "已关注".equals(rowHolder.focus_btn.getText()));
            }
        });
        return convertView;
    }


    /**
     * Sends type "2" when currently followed and "1" otherwise. On success the row's "isattent" and
     * the button flip: "已关注" → isFocused true → type "2" → "isattent" "0", shows "关注".
     */
    private void switchFocus(View view, final JSONObject data, final boolean isFocused) {
        HashMap<String, String> map = new HashMap<>();
        final TextView changeFocus = (TextView) view;
        map.put("requestCommand", "OperationAtten");
        map.put("userid", BraroRia.userId);
        map.put("userid2", data.optString("userid"));
        if (isFocused)
            map.put("type", "2");
        else
            map.put("type", "1");
        CallApi.callApi(map, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Saving the flipped flag into the row object keeps the state correct when the
                    // row is bound again later.
                    data.put("isattent", isFocused ? "0" : "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A button recycled meanwhile for another row keeps that row's state.
                if (changeFocus.getTag() == data)
                    changeFoucusView(isFocused, changeFocus);
                Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * True shows the follow prompt in white on a red border; false shows the followed label in
     * black on a grey border.
     */
    private void changeFoucusView(boolean isFocused, TextView changeFocus) {
        if (isFocused) {
            changeFocus.setText("关注");
            changeFocus.setTextColor(Color.parseColor("#ffffff"));
            changeFocus.setBackgroundResource(R.drawable.textview_red_border);
        } else {
            changeFocus.setText("已关注");
            changeFocus.setTextColor(Color.parseColor("#000000"));
            changeFocus.setBackgroundResource(R.drawable.textview_grey_border);
        }
    }

    class ViewHolder {
        ImageView headimage, starimage;
        TextView nickname, focus_btn;
    }


}
