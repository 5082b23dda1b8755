/*
 * Detail screen for a place: an intent type of "1" selects the local variant and any other value
 * the city variant, and initLayout shows a map entry for the first and a transportation entry for
 * the second. reload fetches the title, the header picture and the "want to go" and "been here"
 * counts and flags in one API call. Each toggle method sends the opposite of the current flag,
 * then calls reload(false) to refresh counts and icons without reloading the header. goWeb, goLine
 * and goQuery open related screens, passing on the id, the type and the place name.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.activity.WebViewActivity;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocalActivity extends BaseActivity {

    protected String localId; // 本地id
    /**
     * The default is overwritten in onCreate by the intent extra, which is null when that extra is
     * absent.
     */
    protected String type = "2";
    protected String localName = "";

    //want to go here
    protected ImageView wishIc;
    protected TextView wishText;
    protected TextView wishNumber;
    //been here
    protected ImageView beenIc;
    protected TextView beenText;
    protected TextView beenNumber;
    //background
    protected ImageView localPic;


    /**
     * Values from the last reload; isOn treats only "1" as set.
     */
    protected String isbeing;
    protected String being;
    protected String isbeen;
    protected String been;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local);

        mBtnFn.setVisibility(View.INVISIBLE);

        localPic = (ImageView) findViewById(R.id.localPic);
        wishIc = (ImageView) findViewById(R.id.wish_ic);
        wishText = (TextView) findViewById(R.id.wish_text);
        wishNumber = (TextView) findViewById(R.id.wish_number);
        beenIc = (ImageView) findViewById(R.id.been_ic);
        beenText = (TextView) findViewById(R.id.been_text);
        beenNumber = (TextView) findViewById(R.id.been_number);
        Intent intent = getIntent();
        localId = intent.getStringExtra("id");
        // A null type makes isLocal false, so the city variant is used.
        type = intent.getStringExtra("type") ;
        Log.d(TAG, "id=" + localId + " type=" + type);
        initLayout();
        reload(true);

        // 调整背景图片大小
        int screen[] = ImageUtil.getScreen(mContext);
        final int w = screen[1];
        int imgH = (int) (w / 1.95);
        localPic.setLayoutParams(new LinearLayout.LayoutParams(w, imgH));
    }

    private void initLayout() {
        if (isLocal()) {
            findViewById(R.id.id_local_transportation).setVisibility(View.GONE);
            findViewById(R.id.id_local_map).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_local_transportation).setVisibility(View.VISIBLE);
            findViewById(R.id.id_local_map).setVisibility(View.GONE);

        }
    }


    private boolean isLocal() {
        return "1".equals(type);
    }

    public void reload(final boolean withHeader) {
        Map<String, String> params = new HashMap<>();
        params.put("requestCommand", "GetCityAndLocalDetail");
        params.put("userid", BraroRia.userId);
        params.put("type", type);
        params.put("id", localId);
        CallApi.callApi(params, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    if (withHeader) {
                        // The header title field differs by variant: local reads "title", city
                        // reads "titleclass".
                        String pic = data.optString("pic");
                        imageLoader.displayImage(pic, localPic);
                        if (isLocal()) {
                            localName = data.optString("title");
                        } else {
                            localName = data.optString("titleclass");
                        }
                        mAppTitle.setText(localName);
                    }

                    been = data.optString("been"); //去过人数
                    isbeen = data.optString("isbeen"); //自己去过?
                    being = data.optString("being"); //想去人数
                    isbeing = data.optString("isbeing"); //自己想去?

                    // Only "1" picks the filled icon; any other value, including an empty string,
                    // shows the off icon.
                    if (isOn(isbeing)) {
                        wishIc.setImageResource(R.drawable.like_yes);
                    } else {
                        wishIc.setImageResource(R.drawable.like_no);
                    }

                    if (isOn(isbeen)) {
                        beenIc.setImageResource(R.drawable.ic_beenhere_on);
                    } else {
                        beenIc.setImageResource(R.drawable.ic_beenhere_off);
                    }

                    wishNumber.setText(being);
                    beenNumber.setText(been);
                }
            }
        });
    }


    public boolean isOn(String opt) {
        return "1".equals(opt);
    }

    public void goWeb(View view) {
        Intent i = new Intent(mContext, LocalOtherInfoActivity.class);
        i.putExtra("localId", localId);
        i.putExtra("type", type);
        // The clicked view's content description becomes the keyword, so each button chooses its
        // topic through its description.
        i.putExtra("keyword", view.getContentDescription().toString());
        startActivity(i);
    }

    public void goLine(View view) {
        Intent intent = new Intent(this, LocalLineListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", localId);
        startActivity(intent);
    }

    public void goQuery(View view) {
        Intent i = new Intent(mContext, MerchantListActivity.class);
        // 分类id

        String classid = "";
        // Maps the clicked button to a category id; any other view leaves the id as an empty
        // string.
        switch (view.getId()) {
            case R.id.id_local_restaurant:
                classid = "1";
                break;
            case R.id.id_local_hotel:
                classid = "2";
                break;
            case R.id.id_local_scenery:
                classid = "3";
                break;
            case R.id.id_local_shopping:
                classid = "6";
                break;
            case R.id.id_local_entertainment:
                classid = "7";
                break;
            case R.id.id_local_life:
                classid = "63";
                break;
            default:
                break;
        }
        i.putExtra("classid", classid);
        if (isLocal())
            i.putExtra("localname", localName);
        else {
            i.putExtra("businessname", localName);

            // For this one overview name the category list is skipped: the life button opens a
            // GeneralNews web page titled 紧急电话, and every other button goes to goWeb with its
            // content description.
            if("日本概览".equals(localName)) {
                if(R.id.id_local_life == view.getId()) {// 打开紧急电话
                    Intent intent = new Intent(this, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("requestCommand", "GeneralNews");
                    bundle.putString("title", "紧急电话");
                    bundle.putString("name", CallApi.encodeUri("紧急电话"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    this.goWeb(view);
                }

                return;
            }
        }
        startActivity(i);
    }


    public void toggleWantToGo(final View view) {
        // The view stays unclickable until a callback arrives; success and failure both enable it
        // again.
        view.setClickable(false);
        Map<String, String> params = new HashMap<>();
        params.put("requestCommand", "OperationBeing");
        // The type sent here is "2" for local and "3" otherwise, not the screen's own type value.
        params.put("type", isLocal() ? "2" : "3");
        params.put("id", localId);
        params.put("userid", BraroRia.userId);
        // Sends "2" when the flag is currently on and "1" when it is off, e.g. isbeing "1" sends
        // "2".
        params.put("sign", isOn(isbeing) ? "2" : "1");
        CallApi.callApi(params, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                // reload(false) refreshes the counts and icons without reloading the header
                // picture or title.
                reload(false);
                view.setClickable(true);
            }

            @Override
            public void onFail(JSONObject response) {
                view.setClickable(true);
            }
        });
    }

    public void toggleBeenThere(final View view) {
        view.setClickable(false);
        Map<String, String> params = new HashMap<>();
        params.put("requestCommand", "OperationBeen");
        params.put("type", isLocal() ? "2" : "3");
        params.put("id", localId);
        params.put("userid", BraroRia.userId);
        params.put("sign", isOn(isbeen) ? "2" : "1");
        CallApi.callApi(params, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                reload(false);
                view.setClickable(true);
            }

            @Override
            public void onFail(JSONObject response) {
                view.setClickable(true);
            }
        });
    }
}
