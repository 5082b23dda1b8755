/*
 * Shows private messages in a chat layout where each row holds both an incoming and an outgoing
 * block. Messages whose "ismy" is "1" use the outgoing block and the others use the incoming one,
 * and the unused block is hidden. Data comes from a list of JSON objects that setDataList can
 * replace, followed by a refresh.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PrivateMessageListAdapter extends AutoListBaseAdapter<List<JSONObject>> {
	private List<JSONObject> dataListOfPm;
	private Context context;
	private ImageLoader imageLoader;
	
	public PrivateMessageListAdapter(Context context, List<JSONObject> dataListOfPm, ImageLoader imageLoader){
		this.context = context;
		this.imageLoader = imageLoader;
		this.dataListOfPm = dataListOfPm;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		// Unlike the other list adapters, this has no null check, so the list passed in must not
		// be null.
		return this.dataListOfPm.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataListOfPm.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder =  new ViewHolder();
			// The layout is inflated through the stored context on each fresh row; recycled rows
			// reuse the holder from the tag.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_private_message_item, null);
			holder.incomemsg = convertView.findViewById(R.id.incomemsg);
			holder.outcomemsg = convertView.findViewById(R.id.outcomemsg);
			holder.sender_headimage = (ImageView)convertView.findViewById(R.id.headimage);
			holder.nickname = (TextView)convertView.findViewById(R.id.nickname);
			holder.incomment = (TextView)convertView.findViewById(R.id.incomment);
			holder.senddatefield0 = (TextView)convertView.findViewById(R.id.senddatefield0);
			holder.mine_headimage = (ImageView)convertView.findViewById(R.id.mine_headimage);
			holder.nickname2 = (TextView)convertView.findViewById(R.id.nickname2);
			holder.outcomment = (TextView)convertView.findViewById(R.id.outcomment);
			holder.senddatefield1 = (TextView)convertView.findViewById(R.id.senddatefield1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//1.get the data
		JSONObject data = (JSONObject) this.getItem(position);
		
		//2.1 check mine
		if("1".equals(data.optString("ismy"))){
			holder.incomemsg.setVisibility(View.GONE);
			holder.outcomemsg.setVisibility(View.VISIBLE);
			this.imageLoader.displayImage(data.optString("headimg"), holder.mine_headimage);
			holder.nickname2.setText(data.optString("nickname"));
			holder.outcomment.setText(data.optString("content"));
			// "createtime" is shown as the raw string, with no date formatting.
			holder.senddatefield1.setText(data.optString("createtime"));
		}else{
			holder.outcomemsg.setVisibility(View.GONE);
			holder.incomemsg.setVisibility(View.VISIBLE);
			this.imageLoader.displayImage(data.optString("headimg"), holder.sender_headimage);
			holder.nickname.setText(data.optString("nickname"));
			holder.incomment.setText(data.optString("content"));
			holder.senddatefield0.setText(data.optString("createtime"));
		}
		
		return convertView;
	}

	@Override
	public void setDataList(List<JSONObject> jsonObjects) {
		this.dataListOfPm = jsonObjects;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Holds the views of both blocks, because either one may be shown when the row is reused.
	 */
	class ViewHolder {
		View incomemsg;
        View outcomemsg;
        ImageView sender_headimage;
        TextView nickname;
        TextView incomment;
        TextView senddatefield0;
        ImageView mine_headimage;
        TextView nickname2;
        TextView outcomment;
        TextView senddatefield1;
	}
}
