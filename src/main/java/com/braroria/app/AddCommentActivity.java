/*
 * Android screen for writing a rated text review of a merchant, with photos, and posting it to the
 * server. The grid's backing list, selectedImages, is kept ending with a "default" placeholder
 * tile; tapping it opens a popup to pick from the camera or a gallery screen, and onActivityResult
 * inserts picked paths before the placeholder. The submit button validates the text and photo
 * count, then an AsyncTask posts the text, rating and photo paths, leaving out the placeholder,
 * while isSubmitingNow blocks repeat taps. A TextWatcher updates a character-count hint, and saved
 * instance state keeps the list and the pending camera file path.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.SelectedPhotoAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.SimpleRatingBar;
import com.braroria.app.util.HttpUtil;
import com.braroria.app.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	private SelectedPhotoAdapter myAdapter;
	private TextView charNumText;
	private EditText contentEdit;
	private SimpleRatingBar starRating;
	private GridView gridView;
	/**
	 * Request code for the gallery screen; the camera capture uses the literal 10002, and
	 * onActivityResult tells the two apart by these values.
	 */
	private final int SELECT_IMAGE_CODE = 1001;
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	/**
	 * Each map holds a file path under "img"; the last entry is the placeholder whose "img" is
	 * "default", so the photo count is size() - 1.
	 */
	private List<Map<String,Object>> selectedImages;
	private boolean isShowDelete ; // 是否显示删除按钮
	/**
	 * Set when a post starts and checked at the top of onClick, so taps during an upload or the
	 * post-success delay do nothing.
	 */
	private boolean isSubmitingNow = false;
	/**
	 * Output file of the camera capture, read back in onActivityResult because the capture result
	 * is matched only by request code.
	 */
	private String imagePath;
	private String merchantid;
	private String type;
	private View parentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field so the photo popup can be anchored to the whole layout.
		parentView = getLayoutInflater().inflate(R.layout.activity_add_comment, null);
		setContentView(parentView);
		// The inherited mBtnFn is the submit button; it is the only view this class registers
		// itself on as the click listener.
		mBtnFn.setVisibility(View.VISIBLE);
		mBtnFn.setOnClickListener(this);
		contentEdit = (EditText)findViewById(R.id.content_edittext);
		contentEdit.addTextChangedListener(new EditChangedListener());
		charNumText = (TextView)findViewById(R.id.content_textview);
		starRating = (SimpleRatingBar)findViewById(R.id.starrating);
		Intent intent = getIntent();
		merchantid = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		// Runs after the views are bound; it creates selectedImages, which onClick and
		// onActivityResult expect to exist.
		init();
	}
	
	@Override
	public void onClick(View v) {
		if(!isSubmitingNow) {
			String content = contentEdit.getText().toString();
			if(TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), R.string.prompt_add_comment, Toast.LENGTH_SHORT).show();
			} else if(content.length() < 10) {
				Toast.makeText(getApplicationContext(), R.string.prompt_least_char_num, Toast.LENGTH_SHORT).show();
			} else if(content.length() > 200) {
				Toast.makeText(getApplicationContext(), R.string.prompt_comment_too_many, Toast.LENGTH_SHORT).show();
			} else if((selectedImages.size() - 1) > 9) {
				Toast.makeText(getApplicationContext(), R.string.prompt_maximum_photo, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.prompt__submitting, Toast.LENGTH_LONG).show();
				isSubmitingNow = true;
				// The validated text reaches doInBackground as params[0] through execute(content).
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						Map<String, String> param = new HashMap<String, String>();
						param.put("merchantid", merchantid);
						param.put("userid", BraroRia.userId);
						param.put("conent", params[0]);
						// The float rating loses a trailing ".0", so 3.0 is sent as "3" while 3.5
						// stays "3.5".
						param.put("start", String.valueOf(starRating.getRating()).replace(".0", ""));
						// With only the placeholder the array stays empty; with three photos the
						// list size is 4 and files gets three paths, indices 0 to 2.
						String[] files = new String[]{};
						if(selectedImages.size() - 1 > 0) {
							files = new String[(selectedImages.size() - 1)];
							for(int i=0; i<(selectedImages.size() - 1); i++) {
								files[i] = (String) selectedImages.get(i).get("img");
							}
						}
						String result = null;
						try {
							// Any exception is logged and leaves result null, which onPostExecute
							// reports with the failure toast.
							result = HttpUtil.post(BraroRia.apiUrl() + "/AddComment.aspx", param, files);
						} catch (Exception e) {
							Log.e(TAG, String.valueOf(e.getMessage()));
						}
						return result;
					}
					
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Cleared on every outcome, including unparsable JSON, so the user can
						// retry; a success sets it again below until the activity finishes.
						isSubmitingNow = false;
						if(result == null || result.isEmpty()) {
							Toast.makeText(getApplicationContext(), R.string.prompt_comment_fail, Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject resultObj = new JSONObject(result);
								// A "result" of 1 means success: the flag is set again so taps are
								// ignored for the 2-second delay before returning RESULT_OK and
								// closing.
								if(resultObj.getInt("result") == 1) {
									isSubmitingNow = true;
									Toast.makeText(getApplicationContext(), R.string.prompt_comment_success, Toast.LENGTH_SHORT).show();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											setResult(RESULT_OK);
											finish();
										}
									}, 2000);
								} else {
									// Any other result value shows the server's "message" text.
									Toast.makeText(BraroRia.instance, resultObj.optString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON, or lacks "result", is only
								// logged; no toast is shown.
								e.printStackTrace();
							}
						}
					};
				}.execute(content);
			}
		}
	}
	
	/** 初始化gridView*/
	private void init() {
		
		gridView = (GridView) findViewById(R.id.upload_image_gridview);
		// The list starts holding only the placeholder, so the grid first shows a single add tile.
		selectedImages = new ArrayList<Map<String,Object>>();
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("img", "default");
		selectedImages.add(data);
		myAdapter = new SelectedPhotoAdapter( AddCommentActivity.this,selectedImages,imageLoader);
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// Only the trailing placeholder tile opens the popup; taps on photo tiles do
				// nothing here.
				if (position == (selectedImages.size()-1) && "default".equals(selectedImages.get(position).get("img"))) {
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		gridView.setOnItemLongClickListener(this);
		initPopWindowView();
	}
	
	/** 初始化popWindow View*/
	private void initPopWindowView() {
		pop=new PopupWindow(AddCommentActivity.this);
		View view=getLayoutInflater().inflate(R.layout.dialog_choose_item, null);
		ll_popup=(LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background plus focusable and outside-touchable lets a touch outside the popup dismiss
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent=(RelativeLayout) view.findViewById(R.id.parent);
		Button bt1=(Button) view .findViewById(R.id.item_popupwindows_camera);
		Button bt2=(Button) view .findViewById(R.id.item_popupwindows_Photo);
		Button bt3=(Button) view .findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's surrounding area closes it like the cancel button.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The nine-photo cap is checked before launching; the popup is dismissed either
				// way.
				if ((selectedImages.size() - 1) >= 9) {
					Toast.makeText(getApplicationContext(), "最多上传9张照片", Toast.LENGTH_SHORT).show();
				} else {
					// The path is stored before the capture starts, since the camera writes to
					// this file through EXTRA_OUTPUT.
					imagePath = ImageUtil.selectPicFromCamera(getApplicationContext());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
					startActivityForResult(intent, 10002);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if((selectedImages.size() - 1) >= 9) {
					Toast.makeText(getApplicationContext(), "最多上传9张照片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent=new Intent(getApplicationContext(),PhotoFolderActivity.class);
					startActivityForResult(intent, SELECT_IMAGE_CODE);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
	}
	
	/** *图片选择后的结果回调 ，Intent获得list<path>*/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves the list unchanged.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_IMAGE_CODE:
				// The gallery screen returns its picks under "photos" as maps in the same "img"
				// format as selectedImages.
				List<Map<String,Object>> listPath =(List<Map<String,Object>>) data.getSerializableExtra("photos");
				if(selectedImages.size()>0){
					// The placeholder is removed, picks are appended, then a new placeholder is
					// added, keeping it last; two existing photos plus three picks give size 6.
					selectedImages.remove(selectedImages.size()-1);
				}
				selectedImages.addAll(listPath);
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("img", "default");
				selectedImages.add(map);
				myAdapter.notifyDataSetChanged();
				break;
			case 10002:
				Map<String,Object> path = new HashMap<String, Object>();
				path.put("img", imagePath);
				if(selectedImages.size()>0){
					selectedImages.remove(selectedImages.size()-1);
				}
				selectedImages.add(path);
				Map<String,Object> map1 = new HashMap<String, Object>();
				map1.put("img", "default");
				selectedImages.add(map1);
				myAdapter.notifyDataSetChanged();
				// Scanning the new file adds the captured photo to the device's media store.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] {imagePath}, null, null);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		// Long-pressing the placeholder returns false, leaving delete mode unchanged; any photo
		// tile flips delete mode for the whole adapter.
		if(position == (selectedImages.size()-1)&&"default".equals(selectedImages.get(position).get("img"))){
			return false;
		} else {
			if(isShowDelete){
				isShowDelete=false;
			}else{
				isShowDelete=true;
			}
			myAdapter.setIsShowDelete(isShowDelete);
			return true;
		}
	}
	
	/**
	 * Live feedback under the text box; it only changes the hint, while length limits are enforced
	 * in onClick.
	 */
	class EditChangedListener implements TextWatcher  {
		 
		private final int charMaxNum = 200;
		private CharSequence temp;
		private int editStart ; 
		private int editEnd ;
		
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
      
        	temp = s;
        }
 
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {  
        	Log.i(TAG, "输入文字中的状态，count:" + count);
        	Log.i(TAG, "输入文字中的状态，s.length():" + s.length());
        	Log.i(TAG, "输入文字中的状态，start:" + start);
        	Log.i(TAG, "输入文字中的状态，before:" + before);
			// Beyond 10 characters the hint shows 200 minus the length, so 150 characters show 50
			// remaining; over 200 it turns red.
			if (s.length() == 0) {
				charNumText.setTextColor(getResources().getColor(android.R.color.darker_gray));
				charNumText.setText("还剩200字");
			} else if(s.length() < 10) {
				charNumText.setTextColor(getResources().getColor(R.color.red));
				charNumText.setText(R.string.prompt_least_char_num);
			} else if(s.length() <= 200) {
				charNumText.setTextColor(getResources().getColor(android.R.color.darker_gray));
				charNumText.setText("还能输入"+(charMaxNum-s.length())+"字符");
			} else {
				charNumText.setTextColor(getResources().getColor(R.color.red));
				charNumText.setText("超过");
			}
        }
 
        @Override
        public void afterTextChanged(Editable s) {
        	Log.i(TAG, "输入文字后的状态");
        }
    }
	
	/** Activity销毁时候，保存图片选择路径（imagePath）和gridView内容selectedImages*/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "error onSaveInstanceState"+selectedImages);
		// The list is wrapped as element 0 of a one-item list so it fits under a single key;
		// onRestoreInstanceState reads element 0 back.
		ArrayList list = new ArrayList();
     list.add(selectedImages);
	outState.putParcelableArrayList("selectedImages", list);
	outState.putString("imagePath", imagePath);
	}
	
	/** 用户第二次进layout中取出保存的数据，赋值*/
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			imagePath = savedInstanceState.getString("imagePath");
			ArrayList parcelableArrayList = savedInstanceState.getParcelableArrayList("selectedImages");
			// Refilled in place because onCreate, which runs before this, has already built the
			// list and given it to the adapter.
			selectedImages.clear();
			selectedImages.addAll((ArrayList<Map<String, Object>>) parcelableArrayList.get(0));
			myAdapter.notifyDataSetChanged();
			Log.e(TAG, "error selectedImages ="+selectedImages);
		}
		}
}
