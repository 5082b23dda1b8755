/*
 * Binds a list of user JSON objects to rows showing an avatar, a nickname and a star badge. When
 * headimg is empty, the avatar falls back to a default image chosen by sex. Views are found once
 * per row and kept in a ViewHolder stored as the row view's tag. A private helper sends a follow
 * or unfollow request for a target user and restyles the tapped button once the server reports
 * success.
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

import org.json.JSONObject;

public class FriendsListAdapter extends AutoListBaseAdapter<List<JSONObject>> {

	private static String TAG = FriendsListAdapter.class.getSimpleName(); 

	private List<JSONObject> dataList;
	private Context context;
	private ImageLoader imageLoader;

	public FriendsListAdapter(Context context, List<JSONObject> list,
			ImageLoader imageLoader) {
		
		this.context = context;
		this.imageLoader = imageLoader;
		this.dataList = list;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size() throws on null here. Both the constructor and
		// setDataList need a non-null list.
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
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_friend_list, null);
			holder.headimage = (ImageView) convertView.findViewById(R.id.headimage);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.starimage = (ImageView) convertView.findViewById(R.id.starimage);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The item is cast back from getItem, which returns the list entry at this position.
		final JSONObject data = (JSONObject) getItem(position);
		
		// A sex of "2" picks the female default avatar. Any other value, or none, picks the male
		// default.
		if(!TextUtils.isEmpty(data.optString("headimg"))) {
			imageLoader.displayImage(data.optString("headimg"), holder.headimage);
		}
		else if("2".equals(data.optString("sex"))) {
			holder.headimage.setImageResource(R.drawable.default_female);
		}
		else {
			holder.headimage.setImageResource(R.drawable.default_male);
		}

		holder.nickname.setText(data.optString("nickname"));
		
		// isstart "1" shows the badge. INVISIBLE keeps its space so the nicknames stay aligned.
		if("1".equals(data.optString("isstart"))) {
			holder.starimage.setVisibility(View.VISIBLE);
		}
		else {
			holder.starimage.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void setDataList(List<JSONObject> list) {
		// This replaces the backing list and refreshes the rows.
		this.dataList = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 切换关注状态
	 * @param view 关注按钮
	 * @param targetUserId 目标用户ID
	 * @param isFocused 当前是否已关注
	 */
	private void switchFocus(View view, String targetUserId, boolean isFocused) {

        // The view must be a TextView, because the cast throws otherwise. type "2" asks the server
        // to unfollow and "1" asks it to follow, chosen from the current state.
        HashMap<String, String> map = new HashMap<String, String>();
        final TextView changeFocus = (TextView) view;
        map.put("requestCommand", "OperationAtten");
        map.put("userid", BraroRia.userId);
        map.put("userid2", targetUserId);
        if(isFocused) {
            map.put("type", "2");
        } else {
            map.put("type", "1");
        }

        CallApi.callApi(map, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The button switches to the opposite state's label, text colour and border, and
                // the server's message is shown as a toast.
                if(isFocused) {
                    changeFocus.setText("关注");
                    changeFocus.setTextColor(Color.parseColor("#ffffff"));
                    changeFocus.setBackgroundResource(R.drawable.textview_red_border);
                } else {
                    changeFocus.setText("已关注");
                    changeFocus.setTextColor(Color.parseColor("#000000"));
                    changeFocus.setBackgroundResource(R.drawable.textview_grey_border);
                }
                Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	class ViewHolder {
		ImageView headimage;
		TextView nickname;
		ImageView starimage;
	}
}
