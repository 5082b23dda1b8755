/*
 * Shows a list of JSON activity entries as rows with an avatar, a star marker, a nickname, a class
 * label, an optional type title with an arrow image, and a time. Tapping either the avatar or the
 * nickname opens UserProfileActivity for that entry's "userid". setDataList replaces the list
 * reference and refreshes the view, and getCount treats a null list as empty.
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

public class MyTrendsListAdapter  extends AutoListBaseAdapter<List<JSONObject>> {
	private static final String TAG = MyTrendsListAdapter.class.getSimpleName();
	private Activity context;
	private List<JSONObject> dataList;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	
	/**
	 * The context must be an Activity, because it is cast here and later used to start
	 * UserProfileActivity.
	 */
	public MyTrendsListAdapter(Context context, List<JSONObject> dataList, ImageLoader imageLoader) {
		this.dataList = dataList;
		this.context = (Activity)context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are not called for it.
		return this.dataList == null ? 0 : this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The entry is read before the holder so the click listeners below can capture it as
		// final.
		final JSONObject object = this.dataList.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_comment_list_item, null);
			holder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
			holder.starImageView = (ImageView) convertView.findViewById(R.id.starImageView);
			holder.rightImage =  (ImageView) convertView.findViewById(R.id.right_img);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//thumbnail
		if(TextUtils.isEmpty(object.optString("headimg"))){
			holder.head_image.setImageResource(R.drawable.default_male);
		}else{
			this.imageLoader.displayImage(object.optString("headimg"), holder.head_image);
		}
		// New listeners are set on each bind so a recycled row opens the profile of the entry it
		// now shows.
		holder.head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserProfileActivity.class);
				intent.putExtra("targetUserId", object.optString("userid"));
				context.startActivity(intent);
			}
		});
		
		//is start
		if("1".equals(object.optString("isstart"))){
			holder.starImageView.setVisibility(View.VISIBLE);
		}else{
			holder.starImageView.setVisibility(View.INVISIBLE);
		}
		
		//nickname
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

		//type
		holder.type.setText(object.optString("byclass"));
		
		//title
		if(!"null".equals(object.optString("bytype"))){
			holder.title.setText(object.optString("bytype"));
			holder.rightImage.setVisibility(View.VISIBLE);
		}else{
			holder.title.setText("");
			holder.rightImage.setVisibility(View.INVISIBLE);
		}
		
		//content
		holder.content.setVisibility(View.INVISIBLE);
		
		//created time
		holder.date.setText(DateUtil.getHHmmFormatDate(object.optString("createtime")));
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView head_image;
		ImageView starImageView;
		ImageView rightImage;
		TextView nickname;
		TextView type;
		TextView title;
		TextView content;
		TextView date;
	}

	@Override
	public void setDataList(List<JSONObject> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
}
