/*
 * Shows one merchant's detail screen. onCreate binds the views, reads the merchant id from the
 * launching intent and calls loadData, which asks the server for the merchant, fills each field
 * from the reply, hides rows whose values are empty and folds long texts to three lines. That
 * reply also stores the state the click handlers work from: the been, being and collection flags
 * with their counts, the comment count, coordinates, reservation link, coupon markup and share
 * image. The three toggle handlers send the opposite state to the server and change the screen
 * only when the reply arrives. Other taps open the gallery, comments, a nearby list, a map, the
 * dialer, links or a share panel, and onActivityResult keeps the comment count current.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.ShareManager;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.SimpleRatingBar;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.CallApi.ApiResponseListener;
import com.braroria.app.util.LocationUtil;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInfoActivity extends BaseActivity {
	/**
	 * Id of the shown merchant, read from the "id" extra; every request here and every screen
	 * opened from here is keyed by it.
	 */
	private String merchantid;
	
	private TextView imageCount;
	private TextView starratingVal;
	private TextView className;
	private TextView commentCount;
	
	private TextView isbeingCount;
	private TextView isbeenCount;
	private TextView detailMerchantName;
	private TextView merchantInfo;
	private TextView percapita;
	private TextView address;
	private TextView prompt;
	private TextView traffic;
	private TextView officehours;
	private TextView phone;
	private TextView merchanturl;
	
	private ImageView merchantImage;
	private TextView isbeenTxt;
	private TextView isbeingTxt;
	private ImageView beenImage;
	private ImageView beingImage;
	
	/**
	 * Set only when the matching text ran past three lines after layout; until then the matching
	 * click handler does nothing. isOfficeExpandFlg and isPromptExpandFlg do the same for office
	 * hours and the prompt.
	 */
	private boolean isExpandFlg;
	private boolean isOfficeExpandFlg;
	private boolean isPromptExpandFlg;
	private TextView couponInfo;
	
	/**
	 * "1" means the user has marked the merchant; any other value counts as unmarked. The count is
	 * kept beside it so a confirmed toggle can move it by one without reloading; isbeing and
	 * beingCount work the same way.
	 */
	private String isbeen;
	private int beenCount;
	private String isbeing;
	private int beingCount;
	/**
	 * Whether the info text is currently expanded; it flips on each click once isExpandFlg is set.
	 * officeClickFlg and promptClickFlg play the same part for their texts.
	 */
	private boolean merchantInfoClickFlg;
	private boolean officeClickFlg;
	/**
	 * Raw coupon markup from the server: the screen shows it with the tags stripped, and
	 * couponsShow passes it on unchanged.
	 */
	private String couponsHtml;
	
	private int comcount;
	/**
	 * Stays null until loadData's reply sets it, so shareClick uses it to tell whether share
	 * content is ready yet.
	 */
	private String shareImgUrl;
	
	private String reserveUrl;
	/**
	 * "1" when the merchant is in the user's collection; read and flipped by collectionClick.
	 */
	private String iscollection;
	private TextView collectionTextview;
	/**
	 * Kept as the server's strings and used only when building the nearby-list intent and the map
	 * URL.
	 */
	private String strLongitude;
	private String strLatitude;
	private boolean promptClickFlg;
	private SimpleRatingBar starrating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_info);
		imageCount = (TextView) findViewById(R.id.image_count);
		starratingVal = (TextView) findViewById(R.id.starrating_val);
		
		className = (TextView) findViewById(R.id.class_name);
		commentCount = (TextView) findViewById(R.id.comment_count);
		isbeingCount = (TextView) findViewById(R.id.isbeing_count);
		isbeenCount = (TextView) findViewById(R.id.isbeen_count);
	    detailMerchantName = (TextView) findViewById(R.id.detail_merchant_name);
	    merchantInfo = (TextView) findViewById(R.id.merchant_info);
	    percapita = (TextView) findViewById(R.id.percapita);
		address = (TextView) findViewById(R.id.address);
		traffic = (TextView) findViewById(R.id.traffic);
		officehours = (TextView) findViewById(R.id.officehours);
		phone = (TextView) findViewById(R.id.phone);
		merchanturl = (TextView) findViewById(R.id.merchanturl);
		prompt = (TextView) findViewById(R.id.prompt);
		couponInfo = (TextView) findViewById(R.id.coupons_info);
		merchantImage = (ImageView) findViewById(R.id.merchant_image);
		isbeenTxt = (TextView) findViewById(R.id.isbeen_image);
		isbeingTxt = (TextView) findViewById(R.id.isbeing_image);
		beenImage = (ImageView) findViewById(R.id.been_ic);
		beingImage = (ImageView) findViewById(R.id.being_ic);
		collectionTextview = (TextView) findViewById(R.id.collection_textview);
		starrating = (SimpleRatingBar) findViewById(R.id.starrating);

		// Must be read before loadData, which sends it in the request.
		merchantid = getIntent().getStringExtra("id");
		
		// INVISIBLE rather than GONE, so the inherited button keeps its place in the title bar.
		mBtnFn.setVisibility(View.INVISIBLE);
		loadData();
	}
	
	/**
	 * Builds a MerchantInfoByID request for this merchant and the current user and fills the
	 * screen from the "data" object of the reply. getString throws JSONException on a missing key,
	 * which ends the filling at that key and leaves the later views as laid out.
	 */
	private void loadData(){
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "MerchantInfoByID");
			json.put("merchantid", merchantid);
			json.put("userid", BraroRia.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try 
				{
					JSONObject jsonObject = response.getJSONObject("data");
					
					mAppTitle.setText(jsonObject.getString("merchantname"));
					
					shareImgUrl = jsonObject.getString("pic");
					imageLoader.displayImage(shareImgUrl, merchantImage);
					// The server count gets a unit suffix, so "12" is shown as "12张".
					imageCount.setText(jsonObject.getString("piccount")+"张");
					String rating = jsonObject.getString("starrating");
					starratingVal.setText(rating);
					// The text always shows the raw value, but only a non-empty rating is parsed
					// to drive the star bar.
					if (rating != null && !rating.isEmpty()) 
					{
						starrating.setRating(Float.parseFloat(rating));
					}
					
					className.setText(jsonObject.getString("classname"));
					commentCount.setText(jsonObject.getString("comcount")+"条点评");
					// optInt keeps a numeric copy for later arithmetic; it yields 0 if the value
					// is not a number.
					comcount = jsonObject.optInt("comcount");
					
					final Resources res = getResources();
					
					isbeing = jsonObject.getString("isbeing");
					beingCount = jsonObject.getInt("beingcount");
					// Only "1" changes the look; any other value leaves the layout's default
					// colour and icon.
					if ("1".equals(isbeing)) 
					{
						isbeingTxt.setTextColor(res.getColor(R.color.red));
	            		beingImage.setImageResource(R.drawable.like_yes);
					}
					isbeingCount.setText(String.valueOf(beingCount));
					
					isbeen = jsonObject.getString("isbeen");
					beenCount = jsonObject.getInt("beencount");
					if ("1".equals(isbeen)) 
					{
						isbeenTxt.setTextColor(res.getColor(R.color.red));
	            		beenImage.setImageResource(R.drawable.ic_beenhere_on);
					}
					isbeenCount.setText(String.valueOf(beenCount));
					
					detailMerchantName.setText(jsonObject.getString("merchantnamedetail"));
					String merchantInfoTxt = jsonObject.getString("info");
					merchantInfo.setText(merchantInfoTxt);
					if (merchantInfoTxt != null && !merchantInfoTxt.isEmpty()) 
					{
						// The line count is only known after layout, so the check is posted to run
						// after the text is laid out. Text longer than three lines is cut with an
						// ellipsis and a down arrow, and merchantInfoClick can then expand it.
						merchantInfo.post(new Runnable() {
							
							@Override
							public void run() {
								if (merchantInfo.getLineCount() > 3) 
								{
									merchantInfo.setLines(3);
									merchantInfo.setEllipsize(TruncateAt.END);
									Drawable drawable= res.getDrawable(R.drawable.disclosure_down); 
									drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
									merchantInfo.setCompoundDrawables(null, null, drawable, null);
									
									isExpandFlg = true;
								}
							}
						});
						
					}
					else
					{
						// With no info, both the divider and the row are removed so no blank
						// section is left; the other optional fields below follow the same pattern
						// with their own ids.
						findViewById(R.id.view_line4).setVisibility(View.GONE);
						findViewById(R.id.optional_view4).setVisibility(View.GONE);
					}
					
					couponsHtml = jsonObject.getString("coupons");
					if (!TextUtils.isEmpty(couponsHtml)) 
					{
						// The non-greedy pattern removes each tag on its own: "<b>10%</b> off"
						// becomes "10% off".
						couponInfo.setText(couponsHtml.replaceAll("<.*?>", ""));
					}
					else
					{
						findViewById(R.id.optional_view_coupons).setVisibility(View.GONE);
						findViewById(R.id.coupons_info).setVisibility(View.GONE);
					}
					
					String money = jsonObject.getString("percapita");
					percapita.setText(money);
					
					// A non-empty price is also sent for conversion, and the converted figure is
					// appended once that second reply comes back.
					if (money != null && !money.isEmpty()) 
					{
						// Strips the unit and thousands separators so only the number is sent:
						// "1,200日元" becomes "1200".
						money = money.replace("日元","").replace(",", "");
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("requestCommand", "Calculation");
						map.put("isrmb", "2");
						map.put("value", money);
						CallApi.callApi(map, new ApiResponseListener() {
							
							@Override
							public void onSuccess(JSONObject response) {
								String data = response.optString("message");
								if (data != null)
								{
									// Only the first comma-separated piece of the reply message is
									// used. For a message starting "60.456," it is "60.456", which
									// "#.##" formats as "60.46"; "60.0" becomes "60".
									String[] strings = data.split(",");
									String value = strings[0];
									DecimalFormat df=new DecimalFormat("#.##"); 
									 
									// 最多保留两位小数
									// A reply without a number there leaves the price as it is.
									try {
										value=df.format(Double.valueOf(value));  
									} catch (NumberFormatException e) {
										return;
									}
									// Appends to the text already shown, so the original price
									// stays in front of the converted one.
									percapita.setText(percapita.getText().toString() + " (约合人民币："+value+"元)");
								}
							}
						});
					}
					else
					{
						findViewById(R.id.view_line5).setVisibility(View.GONE);
						findViewById(R.id.money_convert).setVisibility(View.GONE);
					}
					
					address.setText(jsonObject.getString("address"));
					
					// getString is called once for the test and again for the text; both calls
					// read the same key.
					if (!TextUtils.isEmpty(jsonObject.getString("traffic"))) 
					{
						traffic.setText(jsonObject.getString("traffic"));
					}
					else
					{
						findViewById(R.id.view_line7).setVisibility(View.GONE);
						findViewById(R.id.optional_view7).setVisibility(View.GONE);
					}
					
					if (!TextUtils.isEmpty(jsonObject.getString("officehours"))) 
					{
						officehours.setText(jsonObject.getString("officehours"));
						officehours.post(new Runnable() {
							
							@Override
							public void run() {
								if (officehours.getLineCount() > 3) 
								{
									officehours.setLines(3);
									officehours.setEllipsize(TruncateAt.END);
									Drawable drawable= res.getDrawable(R.drawable.disclosure_down); 
									drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
									officehours.setCompoundDrawables(null, null, drawable, null);
									
									isOfficeExpandFlg = true;
								}
							}
						});
						
					}
					else
					{
						findViewById(R.id.view_line8).setVisibility(View.GONE);
						findViewById(R.id.optional_view8).setVisibility(View.GONE);
					}
					
					if (!TextUtils.isEmpty(jsonObject.getString("phonenum"))) 
					{
						phone.setText(jsonObject.getString("phonenum"));
					}
					else
					{
						findViewById(R.id.view_line9).setVisibility(View.GONE);
						findViewById(R.id.call_phone).setVisibility(View.GONE);
					}
					
					String merchantUrl = jsonObject.getString("merchanturl");
					if (merchantUrl != null && !merchantUrl.isEmpty()) 
					{
						merchanturl.setText(merchantUrl);
					}
					else
					{
						findViewById(R.id.view_line1).setVisibility(View.GONE);
						findViewById(R.id.optional_view1).setVisibility(View.GONE);
					}
					
					String promptTxt = jsonObject.getString("prompt");
					if (promptTxt != null && !promptTxt.isEmpty()) 
					{
						prompt.setText(promptTxt);
						prompt.post(new Runnable() {
							
							@Override
							public void run() {
								if (prompt.getLineCount() > 3) 
								{
									prompt.setLines(3);
									prompt.setEllipsize(TruncateAt.END);
									Drawable drawable= res.getDrawable(R.drawable.disclosure_down); 
									drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
									prompt.setCompoundDrawables(null, null, drawable, null);
									
									isPromptExpandFlg = true;
								}
							}
						});
						
					}
					else
					{
						findViewById(R.id.view_line2).setVisibility(View.GONE);
						findViewById(R.id.optional_view2).setVisibility(View.GONE);
					}
					
					reserveUrl = jsonObject.getString("reserveurl");
					// The reserve button appears only when a link exists. Without one, the name's
					// layout params are replaced with full width and a right margin of 10.
					if (reserveUrl!=null && !reserveUrl.isEmpty()) {
						findViewById(R.id.txt_reserve).setVisibility(View.VISIBLE);
					}else{
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.rightMargin=10;
						detailMerchantName.setLayoutParams(params);
					}
					
					iscollection = jsonObject.getString("iscollection");
					// As with been and being, only "1" swaps in the collected icon and label.
					if ("1".equals(iscollection)) {
						((ImageView) findViewById(R.id.collection_src)).setImageResource(R.drawable.ic_beenhere_on);
						collectionTextview.setText(R.string.txt_is_collection);
						
					}
					
					// Read only later, by the nearby-list and map taps.
					strLongitude = jsonObject.getString("longitude");
					strLatitude = jsonObject.getString("latitude");
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sends sign "2" when already marked and "1" otherwise, which is the opposite of the current
	 * state. The local flag, count and icon change only in the reply, and the toast shows the
	 * server's message.
	 */
	public void isbeingClick(View v){
		String sign = "1";
		if ("1".equals(isbeing)) {
			sign = "2";
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "OperationBeing");
			json.put("id", merchantid);
			json.put("userid", BraroRia.userId);
			json.put("type", "1");
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				
				// A second tap sent before the first reply came asks for the state that reply
				// already shows, so its own reply changes nothing; the same holds for been and
				// collection.
				if ("2".equals(json.optString("sign")) != "1".equals(isbeing)) {
					return;
				}
				// Trace: a tap while isbeing is "1" sends sign "2"; when its reply arrives, "2"
				// matches and isbeing is still "1", so both sides are true and the flip runs. If
				// an earlier reply had already set isbeing to "0", the two sides differ and the
				// method returns.
				if ("1".equals(isbeing)) 
				{
					isbeing = "0";
					// Adjusts the count by one locally instead of reloading, so the shown number
					// is correct only if the loaded count was.
					beingCount = beingCount-1;
					isbeingTxt.setTextColor(getResources().getColor(android.R.color.darker_gray));
            		beingImage.setImageResource(R.drawable.like_no);
				}
				else
				{
					isbeing = "1";
					beingCount = beingCount+1;
					isbeingTxt.setTextColor(getResources().getColor(R.color.red));
            		beingImage.setImageResource(R.drawable.like_yes);
				}
				isbeingCount.setText(String.valueOf(beingCount));
            	
			}
		});
	}
	
	/**
	 * Same request and reply handling as isbeingClick, but with OperationBeen, the been flag and
	 * count, and the been icons.
	 */
	public void isbeenClick(View v){
		String sign = "1";
		if ("1".equals(isbeen)) {
			sign = "2";
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "OperationBeen");
			json.put("id", merchantid);
			json.put("userid", BraroRia.userId);
			json.put("type", "1");
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				
				if ("2".equals(json.optString("sign")) != "1".equals(isbeen)) {
					return;
				}
				if ("1".equals(isbeen)) 
				{
					isbeen = "0";
					beenCount = beenCount-1;
					isbeenTxt.setTextColor(getResources().getColor(android.R.color.darker_gray));
            		beenImage.setImageResource(R.drawable.ic_beenhere_off);
				}
				else
				{
					isbeen = "1";
					beenCount = beenCount+1;
					isbeenTxt.setTextColor(getResources().getColor(R.color.red));
					beenImage.setImageResource(R.drawable.ic_beenhere_on);
				}
				isbeenCount.setText(String.valueOf(beenCount));
            	
			}
		});
	}
	
	/**
	 * One handler shared by many views and chosen by view id. The Intent is created up front and
	 * given a target class only by the branch that uses it.
	 */
	public void startActivityClick(View v){
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.merchant_image_view:
				intent.setClass(this, PictureGalleryActivity.class);
				intent.putExtra("id", merchantid);
				intent.putExtra("title", mAppTitle.getText().toString());
				startActivity(intent);
				break;
			case R.id.comment_view:
				intent.setClass(this, MerchantCommentListActivity.class);
				intent.putExtra("id", merchantid);
				intent.putExtra("comcount", comcount);
				// Request code 1 tells onActivityResult to take the count that the comment list
				// returns.
				startActivityForResult(intent, 1);
				break;
			// Java checks every case label before default, so the cases written below still take
			// their own branches. Any other id, including the five category views, opens a nearby
			// list around this merchant.
			default:
				intent.setClass(this, MerchantListActivity.class);
				// "63" is the class id sent when the view is none of the five listed below.
				String classid = "63";
				switch (v.getId()) {
					case R.id.food_view:
						classid = "1";
						break;
					case R.id.hotel_view:
						classid = "2";
						break;
					case R.id.attraction_view:
						classid = "3";
						break;
					case R.id.shopping_view:
						classid = "6";
						break;
					case R.id.entertainment_view:
						classid = "7";
						break;
	
					default:
						break;
				}
				intent.putExtra("classid", classid);
				// The list is centred on this merchant's stored coordinates, which stay null until
				// loadData's reply has set them.
				intent.putExtra("near", "1");
				intent.putExtra("longitude", strLongitude);
				intent.putExtra("latitude", strLatitude);
				startActivity(intent);
				break;
			case R.id.display_address:
				openMap();
				break;
			case R.id.call_phone:
				String phoneNo = phone.getText().toString();
				// The phone row is hidden when no number came back, so this check covers taps made
				// before the data arrived.
				if (TextUtils.isEmpty(phoneNo)) 
				{
					Toast.makeText(getApplicationContext(), "没有电话号码", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + phoneNo));
					startActivity(callIntent);
				}
				break;
			case R.id.optional_view1:
				intent.setClass(this, OuterLinkActivity.class);
				// Uses the URL as shown in its row, so it is empty if the reply had no merchant
				// URL.
				intent.putExtra("url", merchanturl.getText().toString());
				intent.putExtra("title", mAppTitle.getText().toString());
				startActivity(intent);
				break;
			case R.id.comment_btn:
				intent.setClass(this, AddCommentActivity.class);
				intent.putExtra("id", merchantid);
				// Request code 2 makes onActivityResult add one to the comment count after a
				// comment is posted.
				startActivityForResult(intent, 2);
				break;
				
			case R.id.find_error_btn:
				intent.setClass(this, FindErrorActivity.class);
				intent.putExtra("id", merchantid);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
			case 1:
				comcount = data.getIntExtra("comcount", 0);
				commentCount.setText(comcount+"条点评");
				break;

			case 2:
				comcount++;
				commentCount.setText(comcount+"条点评");
				break;
			}
		}
	}
	
	/**
	 * Hands updateLocation a listener that opens location settings, then starts a map view from
	 * the current position to this merchant.
	 */
	private void openMap() {
		updateLocation(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();

				/**
				 * 构建GPS设置的Action
				 */
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// NEW_TASK is set on the settings intent, which is then launched with
				// startActivityForResult.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {

					/**
					 * 直接进入手机中的设置界面
					 */
					startActivityForResult(intent, 15);
				} catch (ActivityNotFoundException e) {

					/**
					 * 若没有找到对应的Activtiy,那么就打开系统设置
					 */
					intent.setAction(Settings.ACTION_SETTINGS);
					// If even the general settings screen cannot be opened, the exception is
					// swallowed; finally still closes the dialog.
					try {
						startActivityForResult(intent, 15);
					} catch (Exception ex) {
						// 若还是没有,则不执行操作
					}
				} finally {
					dialog.dismiss();
				}
			}
		});
		
		// The start point is the location held in LocationUtil and the destination is the
		// merchant, each written as latitude then longitude. A null value is joined in as the text
		// "null".
		String url="http://maps.google.com/maps?saddr="+LocationUtil.latitude+","+LocationUtil.longitude+"&daddr="+strLatitude+","+strLongitude;
		Log.d("test", url);
		Uri uri = Uri.parse(url);  
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * Toggles the info text between three lines with a down arrow and the full text with the other
	 * arrow. Without isExpandFlg the text fit anyway, so there is nothing to toggle.
	 */
	public void merchantInfoClick(View v){
		if (isExpandFlg) 
		{
			Resources res = getResources();
			
			if (merchantInfoClickFlg) 
			{
				merchantInfoClickFlg = false;
				merchantInfo.setLines(3);
				merchantInfo.setEllipsize(TruncateAt.END);
				Drawable drawable= res.getDrawable(R.drawable.disclosure_down); 
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
				merchantInfo.setCompoundDrawables(null, null, drawable, null);
			}
			else
			{
				merchantInfoClickFlg = true;
				// Clearing the ellipsis and calling setSingleLine(false) resets the line cap that
				// setLines(3) set, so the whole text shows.
				merchantInfo.setEllipsize(null);
				merchantInfo.setSingleLine(false);
				Drawable drawable= res.getDrawable(R.drawable.disclosure); 
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
				merchantInfo.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}
	
	/**
	 * Same toggle as merchantInfoClick, applied to the office hours, with isOfficeExpandFlg and
	 * officeClickFlg.
	 */
	public void officeHoursClick(View v){
		if (isOfficeExpandFlg)
		{
			Resources res = getResources();
			
			if (officeClickFlg) 
			{
				officeClickFlg = false;
				officehours.setLines(3);
				officehours.setEllipsize(TruncateAt.END);
				Drawable drawable= res.getDrawable(R.drawable.disclosure_down); 
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
				officehours.setCompoundDrawables(null, null, drawable, null);
			}
			else
			{
				officeClickFlg = true;
				officehours.setEllipsize(null);
				officehours.setSingleLine(false);
				Drawable drawable= res.getDrawable(R.drawable.disclosure); 
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
				officehours.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}
	
	/**
	 * Same toggle as merchantInfoClick, applied to the prompt text, with isPromptExpandFlg and
	 * promptClickFlg.
	 */
	public void promptClick(View v){
		if (isPromptExpandFlg)
		{
			Resources res = getResources();
			
			if (promptClickFlg) 
			{
				promptClickFlg = false;
				prompt.setLines(3);
				prompt.setEllipsize(TruncateAt.END);
				Drawable drawable= res.getDrawable(R.drawable.disclosure_down); 
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
				prompt.setCompoundDrawables(null, null, drawable, null);
			}
			else
			{
				promptClickFlg = true;
				prompt.setEllipsize(null);
				prompt.setSingleLine(false);
				Drawable drawable= res.getDrawable(R.drawable.disclosure); 
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
				prompt.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}
	
	/**
	 * Same sign rule and reply guard as isbeingClick. Here the toast comes from local strings
	 * chosen by the new state instead of the server message, and there is no count to adjust.
	 */
	public void collectionClick(View v){
		String sign = "1";
		if ("1".equals(iscollection)) {
			sign = "2";
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "OperationCollection");
			json.put("id", merchantid);
			json.put("userid", BraroRia.userId);
			json.put("type", "1");
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				if ("2".equals(json.optString("sign")) != "1".equals(iscollection)) {
					return;
				}
				if ("1".equals(iscollection)) 
				{
					iscollection = "0";
					((ImageView)findViewById(R.id.collection_src)).setImageResource(R.drawable.ic_beenhere_off);
					collectionTextview.setText(R.string.txt_collection);
					Toast.makeText(getApplicationContext(), R.string.dialogue_cancel_collection, Toast.LENGTH_SHORT).show();
				}
				else
				{
					iscollection = "1";
					((ImageView)findViewById(R.id.collection_src)).setImageResource(R.drawable.ic_beenhere_on);
					collectionTextview.setText(R.string.txt_is_collection);
					Toast.makeText(getApplicationContext(), R.string.dialogue_collection_success, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * loadData makes txt_reserve visible only when reserveUrl is non-empty; the link opens in
	 * OuterLinkActivity under the reserve title.
	 */
	public void reserveClick(View v){
		Intent intent = new Intent(this, OuterLinkActivity.class);
		intent.putExtra("url", reserveUrl);
		intent.putExtra("title", getString(R.string.title_reserve));
		startActivity(intent);
	}
	
	/**
	 * Passes the raw coupon markup, tags included, for WebInfoActivity to show.
	 */
	public void couponsShow(View v){
		Intent intent = new Intent(this, WebInfoActivity.class);
		intent.putExtra("Intent_Data_Key", couponsHtml);
		intent.putExtra("title", "优惠券");
		startActivity(intent);
	}
	
	public void shareClick(View view)
	{
		// shareImgUrl is set only by loadData's reply, so tapping before the data arrives shows a
		// not-ready toast instead of the share panel.
		if (TextUtils.isEmpty(shareImgUrl)) 
		{
			Toast.makeText(this, R.string.share_not_prepared, Toast.LENGTH_LONG).show();
		}
		else
		{
			// ShareManager calls ShareContents with its controller, and setShareContents fills in
			// the content for each platform.
			ShareManager share = new ShareManager(this) {
				@Override
				public void ShareContents(UMSocialService controller) {
					setShareContents(controller);
				}
			};
			share.openShareDefault(false);
		}
	}
	
	/**
	 * Gives each platform the same image, the same target link and the merchant name as text. QQ,
	 * Sina and QZone take the app name as title, while the two WeChat targets use the merchant
	 * name.
	 */
	private void setShareContents(UMSocialService controller)
	{
		String title = getResources().getString(R.string.app_name);
		final String content = mAppTitle.getText().toString();
		// The shared link is a fixed prefix followed by the merchant id, so each merchant gets its
		// own link.
		final StringBuilder shareUrl = new StringBuilder("http://www.travel-app.example/share/s/");
		shareUrl.append(merchantid);

		// QQ share contents
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(this, shareImgUrl));
		qqShareContent.setTargetUrl(shareUrl.toString());
		controller.setShareMedia(qqShareContent);
		
		// 微信分享的内容 配置
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(content);
		weixinContent.setShareContent(content);
		weixinContent.setShareImage(new UMImage(this, shareImgUrl));
		weixinContent.setTargetUrl(shareUrl.toString());
		controller.setShareMedia(weixinContent);
		
		// 微信朋友圈分享的内容 配置
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(content);
		circleMedia.setShareImage(new UMImage(this, shareImgUrl));
		circleMedia.setTargetUrl(shareUrl.toString());
		controller.setShareMedia(circleMedia);
		
		// sina微博
		SinaShareContent sinaContent = new SinaShareContent();
		
		// Sina also gets the link inside the text itself, after the merchant name and a space.
		sinaContent.setShareContent(content+" "+shareUrl);
		sinaContent.setTitle(title);
		sinaContent.setShareImage(new UMImage(this, shareImgUrl));
		sinaContent.setTargetUrl(shareUrl.toString());
		controller.setShareMedia(sinaContent);
		
		// qq空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTitle(title);
		qzone.setShareImage(new UMImage(this, shareImgUrl));
		qzone.setTargetUrl(shareUrl.toString());
		controller.setShareMedia(qzone);

	}
}
