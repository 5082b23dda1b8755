/*
 * Binds a list of friend-circle activity posts, each held as a JSONObject, to rows inflated from
 * layout_friends_activity, reusing row views through a ViewHolder stored as the view's tag. Each
 * row shows the poster's avatar and nickname, and tapping either one opens that user's profile. It
 * also shows a destination block whose layout and target screen depend on the bytype field, plus
 * like and comment counts. Tapping the like icon sends a like or unlike request through CallApi; a
 * successful reply updates the row's JSON, and updates its views too if the row still shows that
 * item. Tapping the comment icon first records the row's views through setCurrentViews, then opens
 * the comment screen for a result, which is why the context must be an Activity.
 */
package com.braroria.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.FriendsCommentActivity;
import com.braroria.app.BraroRia;
import com.braroria.app.LocalActivity;
import com.braroria.app.MerchantInfoActivity;
import com.braroria.app.R;
import com.braroria.app.UserProfileActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.common.image.ImageDetailActivity;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.DateUtil;
import com.braroria.app.util.GPSUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleActivityListAdapter extends AutoListBaseAdapter<List<JSONObject>> {

    private final static String TAG = FriendsCircleActivityListAdapter.class.getSimpleName();
    
	private LayoutInflater inflater;
	/**
	 * Holds the constructor's Context cast to Activity, so passing a non-Activity context throws
	 * ClassCastException; startActivityForResult in the comment click needs the Activity.
	 */
	private Activity context;
	private List<JSONObject> dataList;
	private ImageLoader imageLoader;
	
	//目前操作的视图
	public ImageView zanImageView;
	public TextView zanCount;
	public TextView commCount;
	                                                                                             
	public FriendsCircleActivityListAdapter(Context cxt, List<JSONObject> dataList, ImageLoader imgLoader) {
		this.dataList = dataList;
		this.context = (Activity) cxt;
		this.inflater = LayoutInflater.from(cxt);
		this.imageLoader = imgLoader;
	}
	
	/**
	 * Called from the comment click just before the comment screen opens, so the tapped row's like
	 * icon, like count and comment count views can be reached from outside through the public
	 * fields above.
	 */
	public void setCurrentViews(ImageView zanImageView, TextView zanCount, TextView commCount) {
        this.zanImageView = zanImageView;
        this.zanCount = zanCount;
        this.commCount = commCount;
    }
	
	public int getCount() {
		// A null list counts as an empty one, so the list shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}
	
	public Object getItem(int position) {
		return dataList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject object = dataList.get(position);
		ViewHolder holder = null;
		
		// A new row is inflated and its child views are looked up only once; later reuses read
		// them back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_friends_activity, null);
			
			holder.comment_head_image = (ImageView) convertView
					.findViewById(R.id.comment_head_image);
			holder.starImageView = (ImageView)convertView.findViewById(R.id.starImageView);
			holder.liked_logo = (ImageView) convertView
					.findViewById(R.id.liked_logo);
				
			holder.commented_logo = (ImageView) convertView
					.findViewById(R.id.commented_logo);
			holder.destImage = (ImageView)convertView.findViewById(R.id.destImage);
			holder.merchantHeadImage = (ImageView)convertView.findViewById(R.id.merchantHeadImage);
			
			holder.imageStar0 = (ImageView) convertView.findViewById(R.id.imageStar0);
            holder.imageStar1 = (ImageView) convertView.findViewById(R.id.imageStar1);
            holder.imageStar2 = (ImageView) convertView.findViewById(R.id.imageStar2);
            holder.imageStar3 = (ImageView) convertView.findViewById(R.id.imageStar3);
            holder.imageStar4 = (ImageView) convertView.findViewById(R.id.imageStar4);
			
			holder.comment_nickname = (TextView) convertView
					.findViewById(R.id.comment_nickname);
			holder.goneOrGoing = (TextView) convertView
					.findViewById(R.id.goneOrGoing);
			
			holder.destination = (TextView) convertView
					.findViewById(R.id.destination);
			holder.destName = (TextView)convertView.findViewById(R.id.destName);
			
			holder.merchantCategory = (TextView)convertView.findViewById(R.id.merchantCategory);
			holder.currentDistence = (TextView)convertView.findViewById(R.id.currentDistence);
			
			holder.liked_nums = (TextView) convertView
					.findViewById(R.id.liked_nums);
			holder.commented_nums = (TextView) convertView
					.findViewById(R.id.commented_nums);
			
			holder.comment_date = (TextView) convertView
					.findViewById(R.id.comment_date);
			
			holder.destRow1 = convertView.findViewById(R.id.destRow1);
			holder.merchantRow2 = convertView.findViewById(R.id.merchantRow2);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			// A recycled view that last showed another position has its images put back to
			// defaults, so the old pictures don't stay visible while the new ones load.
			if (position != holder.getPosition()) {
				holder.reset();
			}
			
		}
		// The holder records which position it now shows; the asynchronous like reply compares
		// against this value before it touches the views.
		holder.setPosition(position);
		
		parent.indexOfChild(convertView);

		// 用户头像点击显示
		if(!TextUtils.isEmpty(object.optString("headimg"))){
			imageLoader.displayImage(object.optString("headimg"), holder.comment_head_image);
		} else {
			// With no headimg URL the default avatar is set explicitly, since a recycled row could
			// still hold another user's picture.
			holder.comment_head_image.setImageResource(R.drawable.default_male);
		}
		holder.comment_head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserProfileActivity.class);
				intent.putExtra("targetUserId", object.optString("userid"));
				context.startActivity(intent);
				
			}
		});
		
		// The flag is "1" to show the star; otherwise the star is made INVISIBLE, which keeps its
		// space in the layout.
		if (object.optString("isstart").equals("1")) {
			holder.starImageView.setVisibility(View.VISIBLE);
			holder.starImageView.setImageResource(R.drawable.newstar);
		} else {
			holder.starImageView.setVisibility(View.INVISIBLE);
		}
		
		if (object.optString("pic").length() > 0) {

			String[] urlArray = object.optString("pic").split(",");
		}	
		
		// A distance is shown only when the last stored GPS location has both coordinates;
		// otherwise the text is cleared so a reused row shows no stale value.
		Double[] lastLocation = GPSUtil.getLastGPSLocation(context);
		
		if (lastLocation[0] != null && lastLocation[1] != null) {
			String distence = String.valueOf(GPSUtil.GetDistance(31.473259999999996, 120.27066333333332, 23.0336165035, 113.7616206363));
			holder.currentDistence.setText(distence + " 公里");
		} else {
			holder.currentDistence.setText("");
		}
		holder.currentDistence.setClickable(true);
		holder.currentDistence.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.comment_nickname.setText(object.optString("nickname"));
		holder.comment_nickname.setClickable(true);
		holder.comment_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserProfileActivity.class);
				intent.putExtra("targetUserId", object.optString("userid"));
				context.startActivity(intent);
				
			}
		});
		
		
		holder.goneOrGoing.setText(object.optString("state"));
		holder.destination.setText(object.optString("bytitle"));
		holder.destination.setClickable(true);
		
		//目的地类型
		if("1".equals(object.optString("bytype"))) { //商家
			 // bytype "1" is a merchant: the destination row is hidden, and the merchant row with
			 // its avatar, category and star rating is shown.
			 holder.destRow1.setVisibility(View.GONE);
		     holder.merchantRow2.setVisibility(View.VISIBLE);
		     
			imageLoader.displayImage(object.optString("byimg"), holder.merchantHeadImage);
			
			// bystart must be a numeric string, because Float.valueOf throws on an empty or
			// non-numeric value, and it is expected to be between 0 and 5, since only five star
			// views exist.
			float startNum = Float.valueOf(object.optString("bystart"));
			
			holder.merchantCategory.setText(object.optString("byclass"));
			
			 int i=0;
			ImageView[] stars = holder.getStarImageViews();
			// Every star is cleared first, so a reused row never keeps stars from a higher rating.
			for(ImageView imageView : stars) {
				imageView.setImageResource(R.drawable.star_nonel);
			}
	        // One full star is set for each whole point. For example, with 3.5 stars 0 to 2 become
	        // full, and the loop ends with i = 4.
	        for(i = 1; i <= startNum; i++) {
	            stars[i-1].setImageResource(R.drawable.star_full);
	        }
	        // startNum - i + 1 is the fractional part left over after the loop. For 3.5 it is 0.5,
	        // so stars[3] gets a half star; for 4.7 it is 0.7, so stars[4] does. For 5.0 it is 0,
	        // so no index past the array is used.
	        if(startNum - i + 1 > 0.0 && (startNum - i + 1) >= 0.5) {
	            stars[i-1].setImageResource(R.drawable.star_half);
	        }
			
			holder.destination.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//跳转到商家介绍
					Intent intent = new Intent(context, MerchantInfoActivity.class);
					intent.putExtra("id", object.optString("byid"));
					context.startActivity(intent);
				}
			});
			
		} 
		
		// bytype "2" and "3" share the destination row and the LocalActivity screen, and differ
		// only in the label and in the "type" extra they pass ("1" or "2").
		if("2".equals(object.optString("bytype"))) { //玩转当地
			holder.destRow1.setVisibility(View.VISIBLE);
			holder.merchantRow2.setVisibility(View.GONE);
			
			holder.destName.setText("玩转当地");
			
			imageLoader.displayImage(object.optString("byimg"), holder.destImage);
			
			holder.destination.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//跳转到本地活动
					Intent intent = new Intent(context, LocalActivity.class);
					intent.putExtra("id", object.optString("byid")); //活动ID
					intent.putExtra("type", "1"); //玩转
					context.startActivity(intent);
				}
			});
			
		} 
		
		if("3".equals(object.optString("bytype"))) { //城市攻略
			holder.destRow1.setVisibility(View.VISIBLE);
			holder.merchantRow2.setVisibility(View.GONE);
			
			holder.destName.setText("城市攻略");
			
			imageLoader.displayImage(object.optString("byimg"), holder.destImage);
			
			holder.destination.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//跳转到本地活动
					Intent intent = new Intent(context, LocalActivity.class);
					intent.putExtra("id", object.optString("byid")); //活动ID
					intent.putExtra("type", "2"); //攻略
					context.startActivity(intent);
				}
			});
			
		}
		
		// The counts are shown as the raw strings from the JSON; the like click keeps byzancount
		// in step, so a later rebind shows the updated number.
		holder.liked_nums.setText(object.optString("byzancount"));
		holder.commented_nums.setText(object.optString("bycomcount"));
		
		//如果该用户已赞过
		if(object.optString("iszan").equals("1"))
			holder.liked_logo.setImageResource(R.drawable.like_yes);
		else
			holder.liked_logo.setImageResource(R.drawable.like_no);
		
		// The holder is captured in a final local so the click listeners and the asynchronous
		// reply can reach this row's views and its current position.
		final ViewHolder rowHolder = holder;
		holder.liked_logo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Log.d(TAG, "Clicked zan!" + object.optString("bycomcount"));
				/***
				 * 点赞
				 */
				ImageView v = (ImageView) view;
		        String type = "1"; //赞
		        JSONObject json =  object;

				// The request type is chosen from iszan at the moment of the click: "1" to like,
				// or "2" to cancel when the item is already liked.
				if (json.optString("iszan").equals("1")) { //如果已赞取消
		            type = "2"; //取消赞
		        }

		        Map<String, String> neededParams = new HashMap<String, String>();
		        neededParams.put("requestCommand", "OperationTalkZan");
		        neededParams.put("id", json.optString("id"));
		        neededParams.put("userid", BraroRia.userId);
		        neededParams.put("type", type);
		        neededParams.put("sign", "4");

		        // The reply comes back asynchronously, by which point the view may already be
		        // showing another position; the checks inside guard for this.
		        CallApi.callApi(neededParams, new CallApi.ApiResponseListener() {
		            @Override
		            public void onSuccess(JSONObject response) {
		            	// A reply that finds the state it asked for already set, as after a second
		            	// quick tap, changes nothing.
		            	if (object.optString("iszan").equals("1".equals(neededParams.get("type")) ? "1" : "0")) {
		            		return;
		            	}
		            	// The row's JSON is updated as well as the views, so a later getView for
		            	// this position, or another click, sees the new iszan and count. The views
		            	// change only while the row still shows this item.
		            	int newZanNum = Integer.valueOf(object.optString("byzancount"));
		                if(object.optString("iszan").equals("1")) { //取消赞
		                	// The count is never lowered below zero. For example, a cancel with
		                	// byzancount "0" keeps it at 0, while "5" becomes "4".
		                	if(newZanNum > 0) 
		                		newZanNum -= 1;
		                	
		                	try {
								object.put("iszan", "0");
								object.put("byzancount", String.valueOf(newZanNum));
							} catch (JSONException e) {
								e.printStackTrace();
							}
		                	
		                    if (rowHolder.getPosition() == position) v.setImageResource(R.drawable.like_no);
		                    Toast.makeText(context, R.string.dialogue_cancel_zan, Toast.LENGTH_SHORT).show();
		                } else {
		                	newZanNum += 1;
		                	try {
								object.put("iszan", "1");
								object.put("byzancount", String.valueOf(newZanNum));
							} catch (JSONException e) {
								e.printStackTrace();
							}
		                	
		                    if (rowHolder.getPosition() == position) v.setImageResource(R.drawable.like_yes);
		                    Toast.makeText(context, R.string.dialogue_zan_success, Toast.LENGTH_SHORT).show();
		                }
		                if (rowHolder.getPosition() == position) rowHolder.liked_nums.setText(object.optString("byzancount"));
		            }
		        });
			}
		});
		
		//handle commented images
		holder.commented_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/***
				 * 转到评论界面
				 */		
				
				Log.d(TAG, "Goto comment!" + object.optString("bycomcount"));
				// The views are stored before the screen starts, so when the comment screen
				// returns, this row's like and comment views are the ones on record.
				setCurrentViews(rowHolder.liked_logo, rowHolder.liked_nums, rowHolder.commented_nums);//设置当前修改的点赞、评论数操作局部视图
				Intent intent = new Intent(context, FriendsCommentActivity.class);
				intent.putExtra("id", object.optString("id"));
				intent.putExtra("type", "2");
				// The row's position travels as a string extra, and the result comes back under
				// request code 1, so the item in the list can be matched to the returned data.
				intent.putExtra("dataIndex", String.valueOf(position));
				context.startActivityForResult(intent, 1);
			}
		});	
		
		// The creation time is shown in the short form returned by
		// DateUtil.convertDatetimeInShort.
		holder.comment_date.setText(DateUtil.convertDatetimeInShort(object
				.optString("createtime")));;
		
		return convertView;
	}

	private void openImageDetailActivity(String imagesUrl, String currentIndex) {
		if( currentIndex == null) currentIndex = "0";
		
		//Url数组，当前选中的图片下标
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("IMAGE_URL_ARRAY", imagesUrl.split(","));
        intent.putExtra("IMAGE_POSITION", Integer.parseInt(currentIndex));
		context.startActivity(intent);
	}

	/**
	 * Caches a row's child views together with the position it currently shows, so getView can
	 * skip repeated findViewById calls and asynchronous callbacks can tell whether the row was
	 * reused.
	 */
	private static class ViewHolder {
		View destRow1; //目的地显示行
		View merchantRow2; //商家显示
		TextView destName; //玩转当地，城市攻略
		ImageView destImage; //目的地图标
		TextView destination; //目的地名称
        TextView goneOrGoing;
		ImageView comment_head_image;
        ImageView starImageView;
		TextView comment_nickname;
		
		//扩展内容的视图
		ImageView merchantHeadImage;
		ImageView imageStar0;
		ImageView imageStar1;
		ImageView imageStar2;
		ImageView imageStar3;
		ImageView imageStar4;
		TextView merchantCategory;
		
		TextView currentDistence;

        ImageView liked_logo;
		ImageView commented_logo;
		TextView liked_nums;
		TextView commented_nums;
		TextView comment_date;
		private int position;
		
		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
			
		}

		//商家图片星级显示
		public ImageView[] getStarImageViews() {
            // A new array is built on each call, in order from imageStar0 to imageStar4, so array
            // index n is star n+1 in the rating loop.
            return new ImageView[] { imageStar0, imageStar1, imageStar2, imageStar3, imageStar4 };
        }
		
		/**
		 * Only the three images loaded from URLs are reset; text and visibility are overwritten on
		 * every bind anyway.
		 */
		public void reset() {
			comment_head_image.setImageResource(R.drawable.default_male);
			destImage.setImageResource(R.drawable.ic_default);
			merchantHeadImage.setImageResource(R.drawable.ic_default);
		}
	}

	/**
	 * Replaces the backing list with no copy made, so later changes to the caller's list show up
	 * after the next notify.
	 */
	@Override
	public void setDataList(List<JSONObject> list) {
		dataList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// When a listener is set, exactly one of its callbacks fires on each change: nothingShow
		// for a null or empty list, showNormal otherwise.
		if(listener != null){
			if(dataList == null || dataList.size()== 0){
				listener.nothingShow(this);
			}
			if(dataList != null && dataList.size()> 0){
				listener.showNormal(this);
			}
		}
	}
	
	private void getMerchantDistence() {
		
	}
}
