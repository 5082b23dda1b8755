/*
 * Shows another user's profile: a header filled from a GetUserInfo request, a follow button that
 * toggles through OperationAtten, and two paged lists switched by tabs, one fed by GetTalkList and
 * one by GetTrendList. Each tab has its own AutoListView, adapter and backing list of JSONObject
 * rows. loadFocusData and loadActivityData fetch one page, append its rows and advance the
 * adapter's page number; their type argument is 0 for a first load or pull-to-refresh and 1 for
 * loading more. onRefresh and onLoad route list gestures to those loaders, the tab clicks fetch
 * page 1 only while a tab is not yet loaded, and onActivityResult writes counts returned by a
 * started screen into the matching row. The target user id comes from the starting Intent, goes
 * into every request as userid2 and is forwarded to each screen this one opens.
 */
package com.braroria.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.FriendsCircleActivityListAdapter;
import com.braroria.app.adapter.FriendsCircleFocusListAdapter;
import com.braroria.app.adapter.base.AdapterDataChangeListener;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.util.CallApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as item, refresh and load listener on both lists and as data-change listener on both
 * adapters, so onLoad and onRefresh compare the list argument to tell which tab called.
 */
public class UserProfileActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterDataChangeListener {
    /**
     * Its page number names the next page to request, because loadFocusData advances it after each
     * successful page.
     */
    private FriendsCircleFocusListAdapter focusAdaper;
    private FriendsCircleActivityListAdapter activityAdapter;
    private AutoListView focusListView;
    private AutoListView activityListView;
    
    private TextView fansNum;


    private String targetUserId;

    /**
     * Rows of the first tab: loadFocusData appends to it and hands it to focusAdaper, and
     * onRefresh swaps in an empty list before reloading page 1.
     */
    private List<JSONObject> dataListOfFocus;
    private List<JSONObject> dataListOfActivity;
    /**
     * One progress view shared by both tabs; each loader shows it when it sends a request and
     * hides it on success or failure.
     */
    private View progressContainer;

    private TextView focus;
    private TextView active;

    /**
     * Shared singleton passed to both adapters and used for the header images.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Set when a page of that tab is requested and cleared when a first load or a refresh fails.
     * Switching tabs fetches page 1 only while its flag is still false.
     */
    private boolean focuseViewIsLoaded = false;
    private boolean activityViewIsLoaded = false;

    /**
     * Kept so anonymous listeners and callbacks can build intents and toasts.
     */
    private Context context;

    private static String TAG = UserProfileActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setBackgroundResource on the next line replaces the transparent color set here.
        getActionBar().getCustomView().setBackgroundColor(Color.TRANSPARENT);
        getActionBar().getCustomView().setBackgroundResource(R.drawable.header_bg);
        setContentView(R.layout.activity_userprofile);
        mBtnFn.setVisibility(View.INVISIBLE);
        context = this;
        targetUserId = getIntent().getStringExtra("targetUserId");
        // Looked up before loadUserProfile because that method's reply handler writes the follower
        // count into it.
        fansNum=(TextView)findViewById(R.id.fansNum);
        
        loadUserProfile();

        // The lists must exist before the adapters are built on them and before loadFocusData's
        // callback appends to dataListOfFocus.
        dataListOfFocus = new ArrayList<JSONObject>();
        dataListOfActivity = new ArrayList<JSONObject>();

        focus = (TextView) findViewById(R.id.textView_focus);
        active = (TextView) findViewById(R.id.textView_active);

        // default load the first tab data
        progressContainer = findViewById(R.id.progressLogo);
        // Stays visible until the first page of the first tab returns.
        progressContainer.setVisibility(View.VISIBLE);

        // configuration list
        focusListView = (AutoListView) findViewById(R.id.focused_user_status);
        focusAdaper = new FriendsCircleFocusListAdapter(this, dataListOfFocus, imageLoader, 1);
        focusListView.setAdapter(focusAdaper);
        // Kept hidden until loadFocusData succeeds, which makes it visible.
        focusListView.setVisibility(View.INVISIBLE);
        focusListView.setOnItemClickListener(this);
        focusListView.setOnRefreshListener(this);
        focusListView.setOnLoadListener(this);

        // firstly load data
        loadFocusData(1, 0);


        // configuration list
        activityListView = (AutoListView) findViewById(R.id.focused_user_activity);
        activityAdapter = new FriendsCircleActivityListAdapter(this, dataListOfActivity, imageLoader);
        activityListView.setAdapter(activityAdapter);
        // The second tab stays hidden and empty until onActiveClick.
        activityListView.setVisibility(View.INVISIBLE);
        activityListView.setOnItemClickListener(this);
        activityListView.setOnRefreshListener(this);
        activityListView.setOnLoadListener(this);

        // nothing to show after change data
        focusAdaper.setAdapterDataChangeListener(this);
        activityAdapter.setAdapterDataChangeListener(this);
        // Reveals the drag-top view 100 ms later on the main thread.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                findViewById(R.id.user_profile_dragTop).setVisibility(View.VISIBLE);
            }
            
        }, 100);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void goBack(View v) {
        // finish() closes this screen after the base handling.
        super.goBack(v);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through goBack, so it also ends with finish().
        goBack(null);
    }

    /**
     * Differs from onFocusedClick only in the listType value ("1" here, "0" there); both pass the
     * target user id.
     */
    public void onFansClick(View v) {
        Intent intent = new Intent(context, FriendsListActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("listType", "1");
        startActivity(intent);
    }

    public void onFocusedClick(View v) {
        Intent intent = new Intent(context, FriendsListActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("listType", "0");
        startActivity(intent);
    }
    
    public void onPrivateMessageClick(View v){
        Intent intent = new Intent(this, PrivateMessageActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        startActivity(intent);
    }

    /**
     * Selects the first tab: rebinds its rows, styles it red with the focus drawable and the other
     * tab black with the blur drawable, hides the second list, and fetches page 1 only while
     * focuseViewIsLoaded is false.
     */
    public void onTalkClick(View v) {
        notifyAdapter(focusAdaper);
        focus.setTextColor(Color.parseColor("#ff0000"));
        focus.setBackgroundResource(R.drawable.userprofile_tab_focus);
        active.setTextColor(Color.parseColor("#000000"));
        active.setBackgroundResource(R.drawable.userprofile_tab_blur);
        activityListView.setVisibility(View.INVISIBLE);

        if (!focuseViewIsLoaded) {
            loadFocusData(1, 0);
        }
        // Shown at once, even while a fetch started just above is pending; loadFocusData also sets
        // it visible on success.
        focusListView.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as onTalkClick, mirrored for the second tab and activityViewIsLoaded.
     */
    public void onActiveClick(View v) {
        notifyAdapter(activityAdapter);
        focus.setTextColor(Color.parseColor("#000000"));
        focus.setBackgroundResource(R.drawable.userprofile_tab_blur);
        active.setTextColor(Color.parseColor("#ff0000"));
        active.setBackgroundResource(R.drawable.userprofile_tab_focus);
        focusListView.setVisibility(View.INVISIBLE);

        if (!activityViewIsLoaded) {
            loadActivityData(1, 0);
        }
        activityListView.setVisibility(View.VISIBLE);
    }

    /**
     * 
     * @Title: loadUserProfile
     * @Description: load user description
     */
    private void loadUserProfile() {
        // Header views are captured as finals because the reply callback fills them.
        final ImageView userBackgroundImage = (ImageView) findViewById(R.id.userBackgroundImage);
        final ImageView starImage = (ImageView) findViewById(R.id.starImage);
        final ImageView userHeadImage = (ImageView) findViewById(R.id.userHeadImage);
        final TextView focusedNum = (TextView) findViewById(R.id.focusedNum);
        final TextView selfDescription = (TextView) findViewById(R.id.selfDescription);
        final TextView changeFocus = (TextView)findViewById(R.id.changeFocus);

        // Sends the viewer's id as userid and the profile owner's as userid2.
        HashMap<String, String> getUserInfo = new HashMap<String, String>();
        getUserInfo.put("requestCommand", "GetUserInfo");
        getUserInfo.put("userid", BraroRia.userId);
        getUserInfo.put("userid2", targetUserId);

        CallApi.callApi(getUserInfo, new CallApi.ApiResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject json = response.getJSONObject("data");

                    // An empty or missing image field leaves the layout's image; for the head
                    // image a default is used instead, the female drawable for sex "2" and the
                    // male one for any other value.
                    if (!TextUtils.isEmpty(json.optString("background"))) {
                        imageLoader.displayImage(json.optString("background"), userBackgroundImage);
                    }

                    if (!TextUtils.isEmpty(json.optString("headimg"))) {
                        imageLoader.displayImage(json.optString("headimg"), userHeadImage);
                    } else { // by default is male
                        if ("2".equals(json.optString("sex"))) { // female
                            userHeadImage.setImageResource(R.drawable.default_female);
                        } else {
                            userHeadImage.setImageResource(R.drawable.default_male);
                        }
                    }
                    
                    // fetch fans count
                    fansCount = json.optInt("fanscount");
                    fansNum.setText(String.valueOf(fansCount));

                    focusedNum.setText(json.optString("attentioncount"));
                    if (!TextUtils.isEmpty(json.optString("signature"))) {
                        selfDescription.setText(json.optString("signature"));
                    }

                    // user nickname
                    mAppTitle.setText(json.optString("nickname"));

                    // The star image is hidden only for the exact value "0"; any other or missing
                    // value leaves it as the layout has it.
                    if ("0".equals(json.optString("isstart"))) {
                        starImage.setVisibility(View.INVISIBLE);
                    }

                    // isFocused mirrors isattention, with "0" meaning not followed, and sets the
                    // label; switchFocus reads it to choose the request type.
                    if ("0".equals(json.optString("isattention"))) {
                        isFocused = false;
                        changeFocus.setText("关注");
                    } else {
                        isFocused = true;
                        changeFocus.setText("已关注");
                    }
                    // The click listener is attached only here, after isFocused has been set from
                    // the reply.
                    changeFocus.setClickable(true);
                    changeFocus.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            switchFocus(v);
                        }
                    });

                } catch (JSONException e) {
                    // A missing or non-object data field lands here, and the header keeps its
                    // layout values.
                    Toast.makeText(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Follower count shown in fansNum, seeded by loadUserProfile and adjusted by switchFocus.
     */
    private int fansCount;
    /**
     * True while the viewer follows the target; set from the profile reply and flipped by
     * switchFocus.
     */
    private boolean isFocused = false;
    
    /**
     * Sends type "2" while following and "1" otherwise; nothing changes locally until the reply,
     * so a second tap before it arrives sends the same type again.
     */
    private void switchFocus(final View view){
        HashMap<String, String> post = new HashMap<String, String>();
        final TextView changeFocus = (TextView)view;
        post.put("requestCommand", "OperationAtten");
        post.put("userid", BraroRia.userId);
        post.put("userid2", targetUserId);
        if (isFocused){
            post.put("type", "2");
        } else {
            post.put("type", "1");
        }
        CallApi.callApi(post, new CallApi.ApiResponseListener(){
            @Override
            public void onSuccess(JSONObject response) {
                
                // Flips isFocused when the reply confirms the type sent, moving fansCount by one in
                // step; a second reply of the same type changes nothing. Example: 12 fans, follow
                // succeeds, shows 13.
                if (isFocused && "2".equals(post.get("type"))){
                    fansCount--;
                    fansNum.setText(String.valueOf(fansCount));
                    changeFocus.setText("关注");
                    isFocused = false;
                }else if (!isFocused && "1".equals(post.get("type"))){
                    fansCount++;
                    fansNum.setText(String.valueOf(fansCount));
                    changeFocus.setText("已关注");
                    isFocused = true;
                }
        
                // The server's message is shown for every reply, whether or not the state changed.
                Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps only log here.
        Log.i(TAG, "Item clicked!");

    }

    @Override
    public void onLoad(AutoListView listView) {
        if (listView.equals(focusListView)) {
            loadFocusData(focusAdaper.getPageNum(), 1);
        }

        if (listView.equals(activityListView)) {
            loadActivityData(activityAdapter.getPageNum(), 1);
        }

    }

    @Override
    public void onRefresh(AutoListView listView) {
        // Restarts the tapped tab at page 1 with a new empty list; the adapter keeps its old list
        // until the reply's setDataList hands over the new one.
        if (listView.equals(focusListView)) {
            focusAdaper.setPageNum(1);
            dataListOfFocus = new ArrayList<JSONObject>();
            loadFocusData(1, 0);
        }

        if (listView.equals(activityListView)) {

            activityAdapter.setPageNum(1);
            dataListOfActivity = new ArrayList<JSONObject>();
            loadActivityData(1, 0);

        }
    }

    /**
     * 
     * @Title: loadFocusData
     * @Description: load data from server
     */
    public void loadFocusData(int pageNum, final int type) {
        // Set before the request so a tab switch does not fetch again while it is pending; onFail
        // clears it only for type 0.
        focuseViewIsLoaded = true;
        progressContainer.setVisibility(View.VISIBLE);

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("requestCommand", "GetTalkList");
        requestParams.put("userid", BraroRia.userId);
        requestParams.put("userid2", targetUserId);
        // index is always sent as 10, and page is the requested page.
        requestParams.put("index", String.valueOf(10));
        requestParams.put("page", String.valueOf(pageNum));

        CallApi.callApi(requestParams, new CallApi.ApiResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Reached only after getJSONArray succeeds; a reply without a data array goes
                    // through the catch to onFail.
                    focuseViewIsLoaded = true;
                    progressContainer.setVisibility(View.INVISIBLE);

                    // Type 0 ends the refresh indicator and records totalpage as the page size;
                    // type 1 ends the load-more indicator.
                    if (type == 0) {
                        focusListView.onRefreshComplete();
                        focusListView.setPageSize(response.getInt("totalpage"));
                    } else if (type == 1) {
                        focusListView.onLoadComplete();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = (JSONObject) jsonArray.get(i);

                        // Rows are appended; after the loop setResultSize gets the page just
                        // loaded and the page number goes up by one, so loading page 1 leaves
                        // pageNum 2 and the next onLoad asks for page 2.
                        dataListOfFocus.add(object);

                    }

                    // set the result data size
                    focusListView.setResultSize(focusAdaper.getPageNum());

                    // set the next page number
                    focusAdaper.setPageNum(focusAdaper.getPageNum() + 1);

                    // set the data list
                    focusAdaper.setDataList(dataListOfFocus);

                    // set the list visibility
                    focusListView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures reuse onFail with the same response so the indicators still
                    // close.
                    onFail(response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                // Only a failed type 0 request clears the loaded flag, so the next tab switch
                // retries page 1; a failed load-more keeps the page number, since it is advanced
                // only on success.
                progressContainer.setVisibility(View.INVISIBLE);
                if (type == 0) {
                    focuseViewIsLoaded = false;
                    focusListView.onRefreshComplete();
                } else if (type == 1) {
                    focusListView.onLoadComplete();
                }
            }
        });
    }

    /**
     * 
     * @Title: loadActivityData
     * @Description: load data from server
     */
    public void loadActivityData(int pageNum, final int type) {
        activityViewIsLoaded = true;
        progressContainer.setVisibility(View.VISIBLE);

        HashMap<String, String> requestParams = new HashMap<String, String>();
        // Same flow as loadFocusData, on the second tab's list, adapter and loaded flag, with an
        // extra fixed type of "2" in the request.
        requestParams.put("requestCommand", "GetTrendList");
        requestParams.put("userid", BraroRia.userId);
        requestParams.put("userid2", targetUserId);
        requestParams.put("type", "2");
        requestParams.put("index", String.valueOf(10));
        requestParams.put("page", String.valueOf(pageNum));

        CallApi.callApi(requestParams, new CallApi.ApiResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    activityViewIsLoaded = true;
                    progressContainer.setVisibility(View.INVISIBLE);
                    if (type == 0) {
                        activityListView.onRefreshComplete();
                        activityListView.setPageSize(response.getInt("totalpage"));
                    } else if (type == 1) {
                        activityListView.onLoadComplete();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = (JSONObject) jsonArray.get(i);

                        // Appended to dataListOfActivity, which onRefresh has emptied for a type 0
                        // reload.
                        dataListOfActivity.add(object);

                    }

                    // set the result data size
                    activityListView.setResultSize(activityAdapter.getPageNum());

                    // set the next page number
                    activityAdapter.setPageNum(activityAdapter.getPageNum() + 1);

                    // set the data list
                    activityAdapter.setDataList(dataListOfActivity);

                    // set the list visibility
                    activityListView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                progressContainer.setVisibility(View.INVISIBLE);
                if (type == 0) {
                    // Clearing the flag lets the next onActiveClick retry page 1.
                    activityViewIsLoaded = false;
                    activityListView.onRefreshComplete();
                } else if (type == 1) {
                    activityListView.onLoadComplete();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK replies are applied; requestCode 0 targets the first tab's rows and 1 the
        // second's.
        if (resultCode == RESULT_OK) {

            if (requestCode == 0) {
                focusAdaper.zanImageView.getTag();

                // dataIndex arrives as a string and indexes the backing list; Integer.valueOf
                // throws NumberFormatException if it is missing or not a number.
                int dataIndex = Integer.valueOf(data.getStringExtra("dataIndex"));

                // Both counts default to 0 when the extra is absent.
                int commentCount = data.getIntExtra("commentCount", 0);
                int zanCount = data.getIntExtra("zanCount", 0);

                JSONObject json = dataListOfFocus.get(dataIndex);

                try {
                    // Counts are written back into the row's JSON as strings so it carries the
                    // returned values.
                    json.put("comcount", String.valueOf(commentCount));
                    json.put("zancount", String.valueOf(zanCount));
                    json.put("iszan", data.getStringExtra("isZan"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // update the like icon and counts
                if ("1".equals(data.getStringExtra("isZan"))) {
                    focusAdaper.zanImageView.setImageResource(R.drawable.like_yes);
                } else {
                    focusAdaper.zanImageView.setImageResource(R.drawable.like_no);
                }

                focusAdaper.zanCount.setText(json.optString("zancount"));
                focusAdaper.commCount.setText(json.optString("comcount"));
            }

            if (requestCode == 1) {
                activityAdapter.zanImageView.getTag();

                int dataIndex = Integer.valueOf(data.getStringExtra("dataIndex"));

                int commentCount = data.getIntExtra("commentCount", 0);
                int zanCount = data.getIntExtra("zanCount", 0);

                JSONObject json = dataListOfActivity.get(dataIndex);

                try {
                    // The second tab keeps counts under bycomcount and byzancount, unlike the
                    // first tab's comcount and zancount.
                    json.put("bycomcount", String.valueOf(commentCount));
                    json.put("byzancount", String.valueOf(zanCount));
                    json.put("iszan", data.getStringExtra("isZan"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // update the like icon and counts
                if ("1".equals(data.getStringExtra("isZan"))) {
                    activityAdapter.zanImageView.setImageResource(R.drawable.like_yes);
                } else {
                    activityAdapter.zanImageView.setImageResource(R.drawable.like_no);
                }
                activityAdapter.zanCount.setText(json.optString("byzancount"));
                activityAdapter.commCount.setText(json.optString("bycomcount"));
            }
        }
    }

    /**
     * Animates a view's top padding from a background thread that posts one 20-pixel step to the
     * view every 20 ms. Showing raises a negative top padding to 0, e.g. -50 goes -30, -10, 0;
     * hiding lowers it by 20 while the measured height stays above 0. Several steps can be queued
     * before the loop sees a change, so each step rechecks the view.
     */
    private void showOrHidePanel(final View view, final boolean show) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    while (view.getPaddingTop() < 0) {
                        view.post(new Runnable() {

                            @Override
                            public void run() {
                                int paddingTop = view.getPaddingTop();
                                paddingTop += 20;

                                // The clamp stops queued extra steps from pushing the padding
                                // above 0.
                                if (paddingTop >= 0) {
                                    view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(),
                                            view.getPaddingBottom());
                                } else {
                                    view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(),
                                            view.getPaddingBottom());
                                }
                            }

                        });
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    while (view.getMeasuredHeight() > 0) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked because steps posted before the view collapsed may
                                // still run.
                                if (view.getMeasuredHeight() > 0) {
                                    int paddingTop = view.getPaddingTop();
                                    paddingTop -= 20;
                                    view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(),
                                            view.getPaddingBottom());
                                }
                            }

                        });
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 
     * @Title: notifyAdapter
     */
    private void notifyAdapter(BaseAdapter adpater) {
        // Rebinds the tab's rows when that tab is selected.
        adpater.notifyDataSetChanged();
    }

    @Override
    public void nothingShow(BaseAdapter adapter) {
        // One shared text view serves both adapters, so the adapter argument does not affect which
        // view changes.
        findViewById(R.id.txt_no2show).setVisibility(View.VISIBLE);
    }

    @Override
    public void showNormal(BaseAdapter adapter) {
        findViewById(R.id.txt_no2show).setVisibility(View.GONE);
    }
}
