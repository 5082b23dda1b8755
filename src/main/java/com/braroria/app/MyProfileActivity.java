/*
 * Shows the signed-in user's profile screen: a header filled from a GetUserInfo request and three
 * tabs, each backed by its own list view. Tapping a tab swaps which list is visible. The posts
 * list and the activity list load pages through loadFocusData and loadActivityData. The adapters
 * keep the next page number, and AutoListView's refresh and load-more callbacks drive those loads.
 * The collection tab shows three counts that loadUserProfile puts into collectionList. Child
 * screens started for a result come back through onActivityResult (request codes 0, 1, 3 and 4),
 * which patches rows, counts or the header in place.
 */
package com.braroria.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.FriendsCircleActivityListAdapter;
import com.braroria.app.adapter.FriendsCircleFocusListAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.common.view.DragTopLayout;
import com.braroria.app.util.CallApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for the collection list and as the refresh and load-more
 * listener for both AutoListViews. onLoad and onRefresh tell the two lists apart by comparing the
 * view passed in.
 */
public class MyProfileActivity extends BaseActivity implements AdapterView.OnItemClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	TextView focus;
	TextView active;
	TextView collection;
	
	/**
	 * Set to this in onCreate, then used to build intents and to inflate collection rows from
	 * inside listeners and the inner adapter.
	 */
	private Context context;
	
	private FriendsCircleActivityListAdapter activityAdapter;
	private FriendsCircleFocusListAdapter focusAdaper;
	
	private boolean inProcess = false;
	/**
	 * Load callbacks append rows to these lists, then hand the whole list to the adapter through
	 * setDataList. onActivityResult also indexes into them by the row position a detail screen
	 * sends back.
	 */
	private List<JSONObject> dataListOfActivity;
	private List<JSONObject> dataListOfFocus;
	
	private AutoListView activityListView;
	private AutoListView focusListView;
	private ListView collectionListView;
	
	private MyCollectionAdapter collectionAdapter;
	/**
	 * Always holds exactly three strings after a successful profile load, in the order collcount,
	 * beingcount, beencount. Each index is a row position in MyCollectionAdapter and the "type"
	 * index used by request code 4.
	 */
	private List<String> collectionList;
	
	private DragTopLayout mDragTopLayout;
	private View progressContainer;
	private View userProfileContainer;

	//是否已经加载过三个容器
	private boolean focuseViewIsLoaded = false;
	private boolean activityViewIsLoaded = false;
	/**
	 * Unlike the other two flags, this one guards no request; the counts come from
	 * loadUserProfile, so the first selection only notifies the adapter.
	 */
	private boolean collectionViewIsLoaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().getCustomView().setBackgroundColor(Color.TRANSPARENT);
		getActionBar().getCustomView().setBackgroundResource(R.drawable.header_bg);
        setContentView(R.layout.activity_myprofile);
        mBtnBack.setVisibility(View.GONE);
        mBtnFn.setImageResource(R.drawable.ic_setting);
        userProfileContainer = findViewById(R.id.userProfileContainer);
        context = this;
        fixupIconStyle(this,4);
        // Created before loadUserProfile is called, because its success callback clears and fills
        // this list.
        collectionList = new ArrayList<String>();
		// 加载昵称
		loadUserProfile();
		
		dataListOfFocus = new ArrayList<JSONObject>();
		dataListOfActivity = new ArrayList<JSONObject>();
		
		// 关注、动态、收藏的选择效果
		focus = (TextView) findViewById(R.id.textView_focus);
		active = (TextView) findViewById(R.id.textView_active);
		collection = (TextView) findViewById(R.id.textView_collection);
		
		mDragTopLayout = (DragTopLayout) this.findViewById(R.id.user_profile_dragTop);
		
		// 加载数据成功之前显示progress bar
		progressContainer = findViewById(R.id.progressLogo);
		progressContainer.setVisibility(View.VISIBLE);	
		// 默认选中关注，显示关注动态数据
		focusListView = (AutoListView) findViewById(R.id.focused_user_status);
		focusAdaper = new FriendsCircleFocusListAdapter(this, dataListOfFocus,
				imageLoader, 1);
		focusListView.setAdapter(focusAdaper);
		focusListView.setOnRefreshListener(this);
		focusListView.setOnLoadListener(this);
		// Starts page 1 as a first load (type 0) for the tab shown by default. It sets
		// focuseViewIsLoaded, so onTalkClick will not request it again.
		loadFocusData(1, 0);
		//动态列表
		activityListView = (AutoListView) findViewById(R.id.focused_user_activity);
		activityAdapter = new FriendsCircleActivityListAdapter(this,
				dataListOfActivity, imageLoader);
		activityListView.setAdapter(activityAdapter);
		// Hidden, and not loaded until onActiveClick runs for the first time.
		activityListView.setVisibility(View.GONE);
		activityListView.setOnRefreshListener(this);
		activityListView.setOnLoadListener(this);
		
		//收藏
		collectionListView = (ListView)findViewById(R.id.my_collection_activity);
		collectionAdapter = new MyCollectionAdapter();
		collectionListView.setAdapter(collectionAdapter);
		collectionListView.setVisibility(View.GONE);
		collectionListView.setOnItemClickListener(this);
		
		//设置按钮显示
		mBtnFn.setVisibility(View.VISIBLE);
		mBtnFn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);
				// Request code 3: when settings returns RESULT_OK, onActivityResult restores the
				// title and reloads the whole profile.
				startActivityForResult(intent, 3);
			}
		});
	}

	// Fans click event
	public void onFansClick(View view) {
		Intent intent = new Intent(context, FriendsListActivity.class);
		intent.putExtra("targetUserId", BraroRia.userId);
		// Opens the same list screen as onFocusedClick for the same user; only listType differs
		// ("1" here, "0" there).
		intent.putExtra("listType", "1");
		startActivity(intent);
	}

	// Focused click event
	public void onFocusedClick(View view) {
		Intent intent = new Intent(context, FriendsListActivity.class);
		intent.putExtra("targetUserId", BraroRia.userId);
		intent.putExtra("listType", "0");
		startActivity(intent);
	}

	public void onPrivateMessageClick(View view) {
		Intent intent = new Intent(this, MyMessageActivity.class);
		startActivity(intent);
	}

	public void onAddFriend(View view) {
		startActivity(new Intent(this, AddNewFriendsActivity.class));
	}

	// 关注点击事件
	public void onTalkClick(View view) {
		// Each of the three tab handlers sets all three tab styles (red text on the focus
		// background for the chosen tab, black on the blur background for the others), so the
		// result does not depend on which tab was shown before.
		focus.setTextColor(Color.parseColor("#ff0000"));
		focus.setBackgroundResource(R.drawable.userprofile_tab_focus);
		active.setTextColor(Color.parseColor("#000000"));
		active.setBackgroundResource(R.drawable.userprofile_tab_blur);
		collection.setTextColor(Color.parseColor("#000000"));
		collection.setBackgroundResource(R.drawable.userprofile_tab_blur);
		activityListView.setVisibility(View.GONE);
		collectionListView.setVisibility(View.GONE);
		focusListView.setVisibility(View.VISIBLE);
		// The flag is set when a request is sent and cleared when a first load or a refresh fails,
		// so a failed first load is retried when the tab is selected again.
		if(!focuseViewIsLoaded){
			loadFocusData(1, 0);
		}
	}

	// 动态点击事件
	public void onActiveClick(View view) {
		focus.setTextColor(Color.parseColor("#000000"));
		focus.setBackgroundResource(R.drawable.userprofile_tab_blur);
		collection.setTextColor(Color.parseColor("#000000"));
		collection.setBackgroundResource(R.drawable.userprofile_tab_blur);
		active.setTextColor(Color.parseColor("#ff0000"));
		active.setBackgroundResource(R.drawable.userprofile_tab_focus);
		
		focusListView.setVisibility(View.GONE);
		collectionListView.setVisibility(View.GONE);
		activityListView.setVisibility(View.VISIBLE);
		
		// Follows the same rule as the posts tab: set on request, cleared by a failed first load
		// or refresh, so selecting the tab again retries.
		if(!activityViewIsLoaded){
			
			loadActivityData(1, 0);
		}
	}
	
	
	// 收藏点击事件
	public void onCollectionClick(View view) {
		focus.setTextColor(Color.parseColor("#000000"));
		focus.setBackgroundResource(R.drawable.userprofile_tab_blur);
		active.setTextColor(Color.parseColor("#000000"));
		active.setBackgroundResource(R.drawable.userprofile_tab_blur);
		collection.setTextColor(Color.parseColor("#ff0000"));
		collection.setBackgroundResource(R.drawable.userprofile_tab_focus);
		
		focusListView.setVisibility(View.GONE);
		activityListView.setVisibility(View.GONE);
		collectionListView.setVisibility(View.VISIBLE);
		
		
		// No network call here, because the counts already arrived with the profile; later visits
		// leave the list as it is.
		if(!collectionViewIsLoaded){
			collectionViewIsLoaded = true;
			collectionAdapter.notifyDataSetChanged();
		}
		//此处切换到个人收藏
	}
	
	private  String headimage;
	/**
	 * Sends GetUserInfo with both userid and userid2 set to the current user, and fills the header
	 * views captured as final locals. It is called from onCreate and again after settings returns.
	 * Any list refresh or other reload does not affect the tab lists.
	 */
	private void loadUserProfile(){
		final ImageView userBackgroundImage = (ImageView)findViewById(R.id.userBackgroundImage);
		final ImageView userHeadImage = (ImageView)findViewById(R.id.userHeadImage);
		final TextView fansNum = (TextView)findViewById(R.id.fansNum);
		final TextView focusedNum =(TextView)findViewById(R.id.focusedNum);
		final TextView selfDescription = (TextView)findViewById(R.id.selfDescription);
		final ImageView starImage = (ImageView)findViewById(R.id.starImage);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("requestCommand", "GetUserInfo");
		requestParams.put("userid", BraroRia.userId);
		requestParams.put("userid2", BraroRia.userId);
		CallApi.callApi(requestParams, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject json;
				try {
					json = response.getJSONObject("data");
					
					//更换背景图
					if (!TextUtils.isEmpty(json.optString("background"))) {
						imageLoader.displayImage(json.optString("background"), userBackgroundImage);
					}
					
					//更换头像
					headimage = json.optString("headimg");
					// An empty headimg falls back to a bundled avatar: "2" in sex picks the female
					// drawable, and any other value, missing included, picks the male one.
					if (headimage != null && !headimage.isEmpty()) {
						imageLoader.displayImage(headimage, userHeadImage);
					}else {
						if("2".equals(json.optString("sex"))){//女头像
							userHeadImage.setImageResource(R.drawable.default_female);
						}else{//男头像
							userHeadImage.setImageResource(R.drawable.default_male);
						}
					}
					//fans 
					fansNum.setText(json.optString("fanscount"));
					//focused 
					focusedNum.setText(json.optString("attentioncount"));
					//signature 
					if (!TextUtils.isEmpty(json.optString("signature"))) {
						selfDescription.setText(json.optString("signature"));
					}
					//nickname
					mAppTitle.setText(json.optString("nickname"));
					// Also stored globally; onActivityResult reads it back for request code 3
					// before the reload finishes.
					BraroRia.nickname = json.optString("nickname");
					// The star is only ever made visible here. A reload whose isstart is not "1"
					// leaves it in whatever state it had.
					if ("1".equals(json.optString("isstart"))) {
						starImage.setVisibility(View.VISIBLE);
					}
					
					// 重新加载时替换旧的收藏计数
					collectionList.clear();
					// The order of these three adds fixes the meaning of positions 0, 1 and 2. For
					// example, a returned type "1" for request code 4 overwrites the beingcount
					// slot.
					collectionList.add(json.optString("collcount"));
					collectionList.add(json.optString("beingcount"));
					collectionList.add(json.optString("beencount"));
					collectionAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					// Only the missing or non-object "data" lookup can land here; the other fields
					// use opt getters, which do not throw.
					Toast.makeText(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * 动画转场切换显示效果
	 */

	public void fold_layout(View v) {
		// Passes show = true when the container's Y is non-zero, that is, when it is not at its
		// top position.
		showOrHidePanel(userProfileContainer,(userProfileContainer.getY() != 0));
	}

	/**
	 * Does anything only below HONEYCOMB; on later versions the call returns with no change. A
	 * background thread polls padding every 10 ms and posts each padding change to the view's UI
	 * thread. Showing raises paddingTop by 20 until it reaches 0, for example -50 → -30 → -10 →
	 * clamped to 0. Hiding lowers it by 20 while the measured height is above zero.
	 */
	private void showOrHidePanel(final View view,final boolean show){
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		{
			// animation.
			new Thread(new Runnable() {
				public void run() {
					if (show) {
						while (view.getPaddingTop() < 0) {
							view.post(new Runnable() {
								public void run() {
									int currentTop = view.getPaddingTop();
									currentTop += 20;
									if (currentTop >= 0) {
										view.setPadding(view.getPaddingLeft(),0, view.getPaddingRight(), view.getPaddingBottom());
									}else{
										view.setPadding(view.getPaddingLeft(), currentTop, view.getPaddingRight(), view.getPaddingBottom());
									}
									
									
								}
							});
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						while (view.getMeasuredHeight() > 0) {
							view.post(new Runnable() {
								public void run() {
									// Checked again inside the posted runnable because several
									// posts queued by the loop can run after the height has
									// already reached zero.
									if (view.getMeasuredHeight() > 0) {
										int currentTop = view.getPaddingTop();
										currentTop -= 20;
										view.setPadding(view.getPaddingLeft(), currentTop, view.getPaddingRight(), view.getPaddingBottom());
									}
								}
							});
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();			
		}
	}

	@Override
	public void onLoad(AutoListView view) {
		if(view.equals(focusListView)){
			// Type 1 is load-more; it asks for the page the adapter holds next, which the last
			// successful load advanced.
			loadFocusData(focusAdaper.getPageNum(), 1);
		}
		if(view.equals(activityListView)){
			loadActivityData(activityAdapter.getPageNum(), 1);
		}
	}

	@Override
	public void onRefresh(AutoListView view) {
		if(view.equals(focusListView)){
			// Page 1 and a fresh list are set up at once. The adapter keeps showing the old list
			// until a successful reply passes the new one through setDataList, so a failed refresh
			// leaves the old rows on screen.
			focusAdaper.setPageNum(1);
			dataListOfFocus = new ArrayList<JSONObject>();
			loadFocusData(1, 0);
		}
		if(view.equals(activityListView)){
			activityAdapter.setPageNum(1);
			dataListOfActivity = new ArrayList<JSONObject>();
			loadActivityData(1, 0);
		}
	}
	
	/**
	 * Sends GetTalkList for the current user with index "10" and the given page. The type argument
	 * tells the callbacks whether to finish a refresh (0) or a load-more (1). The loaded flag is
	 * set before the request is sent, so a repeated tab tap while a request is pending does not
	 * send a second one.
	 */
	public void loadFocusData(int page, final int type){
		focuseViewIsLoaded = true;
		// The shared progress view appears for every request, load-more included, and either
		// callback hides it again.
		progressContainer.setVisibility(View.VISIBLE);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("requestCommand", "GetTalkList");
		requestParams.put("userid", BraroRia.userId);
		requestParams.put("userid2", BraroRia.userId);
		requestParams.put("index", String.valueOf(10));
		requestParams.put("page", String.valueOf(page));
		CallApi.callApi(requestParams, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONArray jsonArray;
				JSONObject value;
				try {
					jsonArray = response.getJSONArray("data");
					focuseViewIsLoaded = true;
					progressContainer.setVisibility(View.GONE);
					// Type 0 is the first load or a pull to refresh, and only it reads
					// "totalpage". Type 1 is a load-more. A reply lacking "data" or "totalpage"
					// is handled as a failed one, so a failed first load is retried on the tab.
					if(type==0){
						focusListView.onRefreshComplete();
						focusListView.setPageSize(response.getInt("totalpage"));
					}else if(type==1){
						focusListView.onLoadComplete();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						value=(JSONObject)jsonArray.get(i);
						dataListOfFocus.add(value);
					}

					// 自动加载数据用
					focusListView.setResultSize(focusAdaper.getPageNum());
					
					// Advanced only on success, so a failed load-more asks for the same page again
					// next time.
					focusAdaper.setPageNum(focusAdaper.getPageNum() + 1);
					// 更新底层数据集
					focusAdaper.setDataList(dataListOfFocus);
				} catch (JSONException e) {
					e.printStackTrace();
					// Reuses the failure path, so a malformed reply resets the flag and the list's
					// loading state just as a server failure does.
					onFail(response);
				}
			}
			
			@Override
			public void onFail(JSONObject response) {
				progressContainer.setVisibility(View.GONE);
				if(type==0){
					focuseViewIsLoaded = false;
					focusListView.onRefreshComplete();
				}else if(type==1){
					focusListView.onLoadComplete();
				}
			}
		});
	}
	
	/**
	 * Same flow, flag rules and paging as loadFocusData. It sends GetTrendList with the extra
	 * parameter type "2" and fills dataListOfActivity and the activity list instead.
	 */
	public void loadActivityData(int page, final int type){
		activityViewIsLoaded = true;
		progressContainer.setVisibility(View.VISIBLE);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("requestCommand", "GetTrendList");
		requestParams.put("userid", BraroRia.userId);
		requestParams.put("userid2", BraroRia.userId);
		requestParams.put("type", "2");
		requestParams.put("index", String.valueOf(10));
		requestParams.put("page", String.valueOf(page));
		CallApi.callApi(requestParams, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONArray jsonArray;
				JSONObject value;
				try {
					jsonArray = response.getJSONArray("data");
					activityViewIsLoaded = true;
					progressContainer.setVisibility(View.GONE);
					if(type==0){
						activityListView.onRefreshComplete();
						activityListView.setPageSize(response.getInt("totalpage"));
					}else if(type==1){
						activityListView.onLoadComplete();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						value=(JSONObject)jsonArray.get(i);
						dataListOfActivity.add(value);
					}

					// 自动加载数据用
					activityListView.setResultSize(activityAdapter.getPageNum());
					
					activityAdapter.setPageNum(activityAdapter.getPageNum() + 1);
					// 更新底层数据集
					activityAdapter.setDataList(dataListOfActivity);
				} catch (JSONException e) {
					e.printStackTrace();
					onFail(response);
				}
			}
			@Override
			public void onFail(JSONObject response) {
				progressContainer.setVisibility(View.GONE);
				if(type==0){
					activityViewIsLoaded = false;
					activityListView.onRefreshComplete();
				}else if(type==1){
					activityListView.onLoadComplete();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns are handled; a cancelled child screen changes nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// The detail screen returns the row position as a string extra, so it is parsed
				// before it is used as an index into dataListOfFocus.
				int dataIndex = Integer.valueOf(data.getStringExtra("dataIndex"));
				int commentCount = data.getIntExtra("commentCount", 0);
				int zanCount = data.getIntExtra("zanCount", 0);
				
				JSONObject json = dataListOfFocus.get(dataIndex);
				try {
					
					// Counts are written into the row's JSON as strings. Posts rows use comcount
					// and zancount, while activity rows (request code 1) use bycomcount and
					// byzancount.
					json.put("comcount", String.valueOf(commentCount));
					json.put("zancount", String.valueOf(zanCount));
					json.put("iszan", data.getStringExtra("isZan"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if("1".equals(data.getStringExtra("isZan"))){
					// Besides the JSON, the views the adapter holds in zanImageView, zanCount and
					// commCount are set directly from the updated values.
					focusAdaper.zanImageView.setImageResource(R.drawable.like_yes);
				}else {
					focusAdaper.zanImageView.setImageResource(R.drawable.like_no);
				}
				focusAdaper.zanCount.setText(json.optString("zancount"));
				focusAdaper.commCount.setText(json.optString("comcount"));
			}
			if (requestCode == 1) {
				int dataIndex = Integer.valueOf(data.getStringExtra("dataIndex"));
				int commentCount = data.getIntExtra("commentCount", 0);
				int zanCount = data.getIntExtra("zanCount", 0);
				
				JSONObject json = dataListOfActivity.get(dataIndex);
				try {
					
					json.put("bycomcount", String.valueOf(commentCount));
					json.put("byzancount", String.valueOf(zanCount));
					json.put("iszan", data.getStringExtra("isZan"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if("1".equals(data.getStringExtra("isZan"))){
					activityAdapter.zanImageView.setImageResource(R.drawable.like_yes);
				}else {
					activityAdapter.zanImageView.setImageResource(R.drawable.like_no);
				}
				activityAdapter.zanCount.setText(json.optString("byzancount"));
				activityAdapter.commCount.setText(json.optString("bycomcount"));
			}
			if(requestCode==3){
				// The nickname saved by the last profile load is shown at once; loadUserProfile
				// then replaces it when the new reply arrives.
				mAppTitle.setText(BraroRia.nickname);
				loadUserProfile();
			}
			if(requestCode==4){
				// "type" echoes the row position that onItemClick sent. For example, position 2
				// replaces the beencount entry with the returned count, or 0 if the count is
				// absent.
				int position = Integer.parseInt(data.getStringExtra("type"));
				collectionList.set(position, String.valueOf(data.getIntExtra("count", 0)));
				collectionAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> collectionListView, View view,
			int position, long id) {
		Log.i(TAG, "Item clicked!");
		Intent intent = new Intent(this, CollectionListActivity.class);
		// Sent as a string and read back as the "type" extra under request code 4.
		intent.putExtra("type", String.valueOf(position));
		startActivityForResult(intent,4);
	}
	
	/**
	 * Renders the three entries of collectionList as labelled rows, reusing inflated rows through
	 * a ViewHolder stored in the view tag.
	 */
	class MyCollectionAdapter extends BaseAdapter{
		public int pageNum = 1;
		
		@Override
		public int getCount() {
			// Returns 0 while the list is null and 3 once a profile load has filled it.
			return collectionList==null?0:collectionList.size();
		}
		@Override
		public Object getItem(int position) {
			return collectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_my_collection, parent,false);
				holder.itemName = (TextView)convertView.findViewById(R.id.item_name);
				holder.itemNum = (TextView)convertView.findViewById(R.id.item_num);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Labels are chosen by position only for 0 to 2; the label for any other position
			// would stay as the recycled view left it.
			if(position==0){
				holder.itemName.setText(R.string.txt_collection);
			}else if (position==1) {
				holder.itemName.setText(R.string.txt_isbeing);
			}else if (position==2) {
				holder.itemName.setText(R.string.txt_isbeen);
			}
			holder.itemNum.setText(collectionList.get(position));
			
			return convertView;
		}
		
		private class ViewHolder {
            TextView itemName;
            TextView itemNum;
        }
	}
	
	   /*
     * ClickEvent
     */
    public void clickBottomHomeIcon(View v) {
        Log.i("ClickEvent", "点击了底部Home按钮");
        final MyProfileActivity activity = this;
        // Posting with zero delay runs the start on the main looper after the current click
        // handling returns, rather than inside it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity, FrontPageActivity.class));
                // Passing 0 for both animations switches off the transition, so tabs change
                // without animation.
                overridePendingTransition( 0, 0);
            }
        }, 0);
    }

    public void clickBottomTopicIcon(View v) {
        Log.i("ClickEvent", "点击了底部Topic按钮");
        final MyProfileActivity activity = this;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity, SelectedTopicsListActivity.class));
                overridePendingTransition( 0, 0);
            }
        }, 0);
    }

    public void clickBottomDestinationIcon(View v) {
        Log.i("ClickEvent", "点击了底部Dest按钮");
        final MyProfileActivity activity = this;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity, LocalListActivity.class));
                overridePendingTransition( 0, 0);
            }
        }, 0);
    }
    public void clickBottomTranslationIcon(View v) {
        // Same navigation as the other bottom icons, but started at once instead of posted through
        // a Handler.
        startActivity(new Intent(this, TransLationActivity.class));
        overridePendingTransition( 0, 0);
    }
    public void clickBottomMyPageIcon(View v) {
        // Only logs the tap; it starts no activity.
        Log.i("ClickEvent", "点击了底部‘我的’按钮");
	}
}
