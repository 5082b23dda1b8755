/*
 * Shows and edits the signed-in user's profile. loadUserProfile fetches it through CallApi, fills
 * the views, and keeps the original nickname, signature and sex code. Picker dialogs and child
 * activities change fields, and onActivityResult writes their results back. A chosen photo goes
 * through a crop step that saves the image at a temp path for the current target: head image when
 * kbn is "1", background otherwise. The function button posts all fields plus any cropped files in
 * a background task, and on success returns flags telling the caller what changed.
 */
package com.braroria.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.HttpUtil;
import com.braroria.app.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity{

	/**
	 * Request codes for camera capture, gallery pick and crop results; onActivityResult switches
	 * on them, and the literal codes 4 to 8 used below must not collide with them.
	 */
	private static final int PHOTO_ZOOM = 2;
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_RESOULT = 3;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private ImageView headImage;
	private ImageView background;
	private TextView nickName;
	private TextView sexy;
	private TextView city;
	private TextView signature;
	private TextView email;
	private TextView phone;
	/**
	 * Five fixed slots; the loops below fill them from index 0 and hide the rest.
	 */
	private TextView[] interest;
	/**
	 * Server sex code "1" or "2", set by loadUserProfile and selectSex; submit sends this field
	 * rather than the displayed label.
	 */
	private String sex;
	private String imagePath;
	/**
	 * "1" while editing the head image and "2" for the background; it decides which temp path and
	 * view the crop result uses.
	 */
	private String kbn;
	/**
	 * Set only by getTempFile when a crop starts; a non-empty value makes submit attach that file.
	 */
	private String headImagePath;
	private String backgroundPath;
	private String[] sexyArray;
	private String[] cityArray;
	private List<String> selectedList = new ArrayList<String>();
	/**
	 * Values as loaded from the server, used by submit to detect whether the user changed them.
	 */
	private String nickNameTxt;
	private String signatureTxt;
	/**
	 * Sent back to the caller on success so it can tell what to refresh.
	 */
	private boolean headUpdateFlg;
	private boolean otherUpdateFlg;
	/**
	 * Blocks a second submit until onPostExecute clears it.
	 */
	private boolean isSubmitingNow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		headImage = (ImageView) findViewById(R.id.head_image);
		background = (ImageView)findViewById(R.id.background);
		nickName = (TextView)findViewById(R.id.nick_name);
		sexy = (TextView)findViewById(R.id.sexy);
		city = (TextView)findViewById(R.id.city);
		signature = (TextView)findViewById(R.id.signature);
		email = (TextView)findViewById(R.id.email);
		phone = (TextView)findViewById(R.id.phone);
		interest = new TextView[5];
		interest[0] = (TextView)findViewById(R.id.interest1);
		interest[1] = (TextView)findViewById(R.id.interest2);
		interest[2] = (TextView)findViewById(R.id.interest3);
		interest[3] = (TextView)findViewById(R.id.interest4);
		interest[4] = (TextView)findViewById(R.id.interest5);
		
		mBtnFn.setVisibility(View.VISIBLE);
		mBtnFn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!isSubmitingNow){
					Toast.makeText(getApplicationContext(), R.string.prompt__submitting, Toast.LENGTH_LONG).show();
					isSubmitingNow = true;
					AsyncTask<Void, Void, String> at = new AsyncTask<Void, Void, String>()
					{
						@Override
						protected void onPreExecute()
						{
							super.onPreExecute();
						}

						@Override
						protected String doInBackground(Void... params) 
						{
							// Form fields come from the current view text; interests are
							// comma-joined, so a list of "a" and "b" is sent as "a,b".
							Map<String,String> param = new HashMap<String,String>();
							param.put("userid", BraroRia.userId);
							param.put("nickname", nickName.getText().toString());
							param.put("sex", sex);
							param.put("signature", signature.getText().toString());
							param.put("city", city.getText().toString());
							param.put("interest", TextUtils.join(",", selectedList));
							List<String> files = new ArrayList<String>();
							// A new head image also marks otherUpdateFlg, so the caller sees both
							// flags set.
							if(headImagePath != null && !headImagePath.isEmpty()){
								files.add(headImagePath);
								headUpdateFlg = true;
								otherUpdateFlg = true;
							}
							if(backgroundPath != null && !backgroundPath.isEmpty()){
								files.add(backgroundPath);
								otherUpdateFlg = true;
							}
							// isNotEqual treats a null original and an empty current value as
							// unchanged.
							if(isNotEqual(nickNameTxt, nickName.getText().toString())){
								otherUpdateFlg = true;
							}
							if(isNotEqual(signatureTxt, signature.getText().toString())){
								otherUpdateFlg = true;
							}
							String response = null;
							try {
								// Files go in the order head image, then background; any exception
								// leaves response null, which onPostExecute handles as a failure.
								response = HttpUtil.post(BraroRia.apiUrl() + "/EditUserInfo.aspx", param, files.toArray(new String[files.size()]));
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							return response;
						}

						@Override
						protected void onPostExecute(final String result) 
						{
							super.onPostExecute(result);
							isSubmitingNow = false;
			            	// A null or empty response takes the failure toast branch.
			            	if(result != null && !result.isEmpty())
			            	{
								try {
									JSONObject response = new JSONObject(result);
									Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
									// The server message is shown whatever the result; only a
									// result of 1 closes the screen, and a missing "result" key
									// throws into the catch.
									if(response.getInt("result") == 1){
										// Closes after 1000 ms, returning RESULT_OK with both
										// flags and storing the new nickname in BraroRia.nickname.
										new Handler().postDelayed(new Runnable(){
											@Override
											public void run() {
												Intent intent = new Intent();
												intent.putExtra("headUpdateFlg", headUpdateFlg);
												intent.putExtra("otherUpdateFlg", otherUpdateFlg);
												BraroRia.nickname = nickName.getText().toString();
												UserInfoActivity.this.setResult(RESULT_OK, intent);
												finish();
											}
				            		    }, 1000);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
								}
		            		}else{
		    					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
		    				}
						}
					};
					at.execute((Void) null);
				}
			}
		});
		sexyArray = getResources().getStringArray(R.array.sexy_list);
		cityArray = getResources().getStringArray(R.array.city_list);
		loadUserProfile();
	}
	
	/**
	 * True when the old value is null and the new one non-empty, or the old one is non-null and
	 * differs; for example null and "" gives false, while "a" and null gives true.
	 */
	private boolean isNotEqual(String oldValue, String newValue){
		return oldValue == null && newValue != null && !newValue.isEmpty() || oldValue != null && !oldValue.equals(newValue);
	}
	
	private void loadUserProfile()
	{
		// Asks for the current user's own profile, so both user id fields carry the same id.
		HashMap<String,String> map = new HashMap<String,String>();
    	map.put("requestCommand", "GetUserInfo");
    	map.put("userid", BraroRia.userId);
    	map.put("userid2", BraroRia.userId);
    	CallApi.callApi(map, new CallApi.ApiResponseListener(){

			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject json = response.getJSONObject("data");
					if (!TextUtils.isEmpty(json.optString("background"))) {
						imageLoader.displayImage(json.optString("background"), background);
					}else{
						background.setImageResource(R.drawable.ic_default);
					}
					String headimage = json.optString("headimg");
					sex = json.optString("sex");
					// Without a head image URL a default picture is chosen by sex: "2" gets the
					// female drawable, any other code the male one.
					if (headimage == null || headimage.isEmpty()) 
					{
						if("2".equals(sex)){
							headImage.setImageResource(R.drawable.default_female);
						}else{
							headImage.setImageResource(R.drawable.default_male);
						}
					} else {
						imageLoader.displayImage(json.optString("headimg"), headImage);
					}
					nickNameTxt = json.optString("nickname");
					nickName.setText(nickNameTxt);
					// Only "1" gets the first label; any other code, including empty, gets the
					// second.
					if("1".equals(sex)){
						sexy.setText("男");
					}else{
						sexy.setText("女");
					}
					city.setText(json.optString("city"));
					signatureTxt = json.optString("signature");
					signature.setText(signatureTxt);
					// Email and phone are shown, and turned black, only when non-empty; otherwise
					// the layout's defaults remain.
					if (!TextUtils.isEmpty(json.optString("email"))) {
						email.setText(json.optString("email"));
						email.setTextColor(Color.BLACK);
					}
					if (!TextUtils.isEmpty(json.optString("phone"))) {
						phone.setText(json.optString("phone"));
						phone.setTextColor(Color.BLACK);
					}
					// The comma-split interests fill slots from the first and are copied into
					// selectedList so submit resends them; "a,b" fills two slots and hides three.
					if (!TextUtils.isEmpty(json.optString("interest"))) {
						String[] interestArray = json.optString("interest").split(",");
						for(int i = 0; i < interestArray.length; i++){
							interest[i].setText(interestArray[i]);
							selectedList.add(interestArray[i]);
						}
						for(int i = interestArray.length; i < 5; i++){
							interest[i].setVisibility(View.INVISIBLE);
						}
					}else{
						for(int i = 0; i < 5; i++){
							interest[i].setVisibility(View.INVISIBLE);
						}
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
				}
			}
    
		});
	}
	
	/**
	 * Sets kbn to "1" before the dialog, so the later crop and result steps target the head image.
	 * Item 0 captures a camera photo into the file path stored in imagePath; any other item opens
	 * the gallery.
	 */
	public void setHeadImage(View view){
		kbn = "1";
		new AlertDialog.Builder(this)
		.setTitle("编辑头像")
		.setItems(this.getResources().getStringArray(R.array.set_image_list), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					imagePath = ImageUtil.selectPicFromCamera(getApplicationContext());
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
					startActivityForResult(intent, PHOTO_GRAPH);
				}else{
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTO_ZOOM);
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}
	
	/**
	 * Same flow as setHeadImage, but sets kbn to "2" so the crop and save target the background.
	 */
	public void setBackground(View view){
		kbn = "2";
		new AlertDialog.Builder(this)
		.setTitle("编辑背景")
		.setItems(this.getResources().getStringArray(R.array.set_image_list), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					imagePath = ImageUtil.selectPicFromCamera(getApplicationContext());
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
					startActivityForResult(intent, PHOTO_GRAPH);
				}else{
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTO_ZOOM);
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}
	
	/**
	 * Launches the crop intent for a square 300 by 300 JPEG written into the temp file for the
	 * current target. kbn must already be set by setHeadImage or setBackground, and getTempFile
	 * must run first because it picks the path.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		getTempFile();
		File file = null;
		try {
			// The target file is deleted and recreated empty before the crop writes into it; an
			// IOException is only printed and the intent is still sent.
			file = new File(kbn.equals("1") ? headImagePath : backgroundPath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");
		// Also asks for the bitmap in the result extras; onActivityResult falls back to it when
		// the returned path can't be decoded.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	
	private void getTempFile(){
		if("1".equals(kbn)){
			// Fixed names ending in 0.jpg for the head image and 1.jpg for the background, so each
			// new crop overwrites the previous one of that kind.
			headImagePath = ImageUtil.getFileAddress(0, "braroRia", mContext) + 0 + ".jpg";
		}else{
			backgroundPath = ImageUtil.getFileAddress(0, "braroRia", mContext) + 1 + ".jpg";
		}
	}

	
	/**
	 * The first entry maps to code "1" and any other to "2"; the label is taken from sexyArray.
	 */
	public void selectSex(View view){
		new AlertDialog.Builder(this)
		.setItems(sexyArray, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				sexy.setText(sexyArray[which]);
				if(which == 0){
					sex = "1";
				}else{
					sex = "2";
				}
			}
			})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}
	
	/**
	 * The city is kept only as the label text, which submit sends.
	 */
	public void selectCity(View view){
		new AlertDialog.Builder(this)
		.setItems(cityArray, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				city.setText(cityArray[which]);
			}
			})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}
	
	/**
	 * Passes the current nickname; the edited text comes back under request code 4.
	 */
	public void editNickNameClick(View view){
		Intent intent = new Intent(this, EditUserInfoActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("content", nickName.getText().toString());
		startActivityForResult(intent, 4);
	}
	
	/**
	 * Unlike the nickname, no current text is passed; the result comes back under code 5.
	 */
	public void editSignatureClick(View view){
		Intent intent = new Intent(this, EditUserInfoActivity.class);
		intent.putExtra("type", "2");
		startActivityForResult(intent, 5);
	}
	
	/**
	 * Passes the current selection; code 6 replaces selectedList with the returned list.
	 */
	public void setInterest(View view){
		Intent intent = new Intent(this, SelectInterestActivity.class);
		intent.putExtra("selectedInterestList", (Serializable)selectedList);
		startActivityForResult(intent, 6);
	}
	
	/**
	 * Type "2" opens the binding screen for email with code 7; bindPhone uses type "1" and code 8.
	 */
	public void bindEmail(View view){
		Intent intent = new Intent(this, BindPhoneActivity.class);
		intent.putExtra("type", "2");
		startActivityForResult(intent, 7);
	}
	
	public void bindPhone(View view){
		Intent intent = new Intent(this, BindPhoneActivity.class);
		intent.putExtra("type", "1");
		startActivityForResult(intent, 8);
	}

	public void modifyPassword(View view){
		Intent intent = new Intent(this, ModifyPasswordActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled pick or edit changes nothing.
		if(resultCode == RESULT_OK){//返回成功
			switch (requestCode) {
			case PHOTO_GRAPH:// 打开从相机
				// The photo was written to imagePath through EXTRA_OUTPUT, so that file, not data,
				// is cropped.
				startPhotoZoom(Uri.fromFile(new File(imagePath)));
				break;
			case PHOTO_ZOOM://打开从相册
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case PHOTO_RESOULT:
				if (data != null) {
					   Bitmap photo = null;
					   // First tries decoding the file at the returned URI's path, then falls back
					   // to the "data" bitmap extra.
					   Uri photoUri = data.getData();
					   if (photoUri != null) {
						   photo = BitmapFactory.decodeFile(photoUri.getPath());
					   }
					   if (photo == null) {
						   Bundle extra = data.getExtras();
						   if (extra != null) {
						      photo = (Bitmap)extra.get("data");
					    }
					}
				 //返回处理后的数据
				if(photo != null){
					try {
						// Shows the cropped bitmap and saves it to the current target's path,
						// which submit later uploads.
						if("1".equals(kbn)){
							headImage.setImageBitmap(photo);
						 //图片保存到指定路径
							ImageUtil.saveBitmap(headImagePath, photo);//存储图片
						}else{
							background.setImageBitmap(photo);
							ImageUtil.saveBitmap(backgroundPath, photo);//存储图片
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
			case 4://更改昵称
				// Cases 4 to 8 read data without a null check, so these child activities must
				// return an Intent along with RESULT_OK.
				nickName.setText(data.getStringExtra("content"));
				break;
			case 5://更改签名
				signature.setText(data.getStringExtra("content"));
				break;
			case 6://更改兴趣
				// Refills slots from index 0 and hides the remainder; two selections show slots 0
				// and 1 and hide 2 to 4.
				selectedList = (List<String>)data.getSerializableExtra("selectedList");
				int i = 0;
				for(; i < selectedList.size(); i++){
					interest[i].setText(selectedList.get(i));
					interest[i].setVisibility(View.VISIBLE);
				}
				for(; i < 5; i++){
					interest[i].setVisibility(View.INVISIBLE);
				}
				break;
			case 7://修改邮箱
				// Empty returned content leaves the shown email unchanged; phone in case 8 works
				// the same way.
				if (!TextUtils.isEmpty(data.getStringExtra("content"))) {
					email.setText(data.getStringExtra("content"));
					email.setTextColor(Color.BLACK);
				}
				break;
			case 8://修改电话
				if (!TextUtils.isEmpty(data.getStringExtra("content"))) {
					phone.setText(data.getStringExtra("content"));
					phone.setTextColor(Color.BLACK);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the target and file paths so a camera or crop result that arrives after the
		// activity is recreated still finds its file; onRestoreInstanceState reads the same keys.
		outState.putString("imagePath", imagePath);
		outState.putString("kbn", kbn);
		outState.putString("headImagePath", headImagePath);
		outState.putString("backgroundPath", backgroundPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
			kbn = savedInstanceState.getString("kbn");
			headImagePath = savedInstanceState.getString("headImagePath");
			backgroundPath = savedInstanceState.getString("backgroundPath");
		}
	}
	

}
