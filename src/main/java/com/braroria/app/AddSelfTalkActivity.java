/*
 * Lets the user write a text post of up to 200 characters, attach photos and upload both in one
 * request. selectedImages drives the photo grid and is kept ending with a placeholder entry whose
 * "img" is "default". Tapping the placeholder opens a popup offering camera or gallery, and each
 * returned result re-appends the placeholder after the new photos. The finish button checks the
 * text and photo count, then posts on a background AsyncTask. isSubmitingNow stops repeated taps
 * from sending twice, and on success the screen closes after two seconds and opens the friends
 * list.
 */
package com.braroria.app;

import android.content.Context;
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
import com.braroria.app.util.HttpUtil;
import com.braroria.app.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 新增吐槽
public class AddSelfTalkActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	private static String TAG = AddSelfTalkActivity.class.getSimpleName();

	/**
	 * Root view inflated in onCreate, also used as the anchor for showing the popup at the bottom
	 * of the screen.
	 */
	private View parentView;
	
	private EditText contentEdit;
	/**
	 * Shows the remaining character count and is updated by EditChangedListener on every text
	 * change.
	 */
	private TextView charNumText;
	
	// 包含选中照片信息的List
	private List<Map<String, Object>> selectedImages;
	private GridView gridView;
	/**
	 * Renders selectedImages directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private SelectedPhotoAdapter myAdapter;

	// 操作方式弹出外窗口
	private LinearLayout ll_popup;
	/**
	 * Request code for the gallery picker; the camera uses the literal 10002, and onActivityResult
	 * handles both.
	 */
	private final int SELECT_IMAGE_CODE = 1001;
	private PopupWindow pop = null;
	/**
	 * Camera output path, set before the camera starts and read back in onActivityResult; it is
	 * also saved in the instance state so it survives recreation while the camera is open.
	 */
	private String imagePath;
	/**
	 * Kept so the delayed Runnable in onPostExecute can build its Intent.
	 */
	private Context context;
	
	// 是否处于提交文件的状态
	private boolean isSubmitingNow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		parentView = getLayoutInflater().inflate(R.layout.activity_add_selftalk, null);
		setContentView(parentView);
		context = this;

		// Turns the base screen's function button into the finish button; its clicks go to
		// onClick, which submits the post.
		mBtnFn.setBackgroundResource(0);
		mBtnFn.setImageResource(R.drawable.ic_finish);
		mBtnFn.setVisibility(View.VISIBLE);
		mBtnFn.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.content_edittext);
		contentEdit
				.addTextChangedListener(new EditChangedListener());
		charNumText = (TextView) findViewById(R.id.content_textview);

		// Must run after setContentView, because init looks up the grid view in this layout.
		init();
	}

	@Override
	public void onClick(View v) {
		// Ignores taps while an upload is in flight. The flag is cleared on each validation
		// failure and on a failed upload, but stays set after success because the screen closes.
		if(isSubmitingNow){
			return;
		}
		
		Toast.makeText(getApplicationContext(), R.string.prompt__submitting, Toast.LENGTH_LONG).show();
		isSubmitingNow = true;
		
		// 在这里提交吐槽信息
		final String content = contentEdit.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(getApplicationContext(), R.string.prompt_add_comment, Toast.LENGTH_SHORT).show();
			isSubmitingNow = false;
			return;
		} else if (content.length() > 200){
			Toast.makeText(getApplicationContext(), R.string.prompt_comment_too_many, Toast.LENGTH_SHORT).show();
			isSubmitingNow = false;
			return;
		} else if(selectedImages.size() -1 > 9){
			Toast.makeText(getApplicationContext(), R.string.prompt_maximum_photo, Toast.LENGTH_SHORT).show();
			isSubmitingNow = false;
			return;
		} else {
			// The upload runs off the UI thread, and the post text arrives as params[0].
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String response = null;
					Map<String, String> param = new HashMap<String, String>();
					param.put("userid", BraroRia.userId);
					param.put("content", params[0]);
					
					// Stays empty when only the placeholder is present, so a text-only post sends
					// zero files.
					String[] files = new String[0];
					
					if (selectedImages.size() - 1 > 0){
						files = new String[selectedImages.size() - 1];
						// Copies every path except the last entry, which is the placeholder; for
						// example, size 4 fills files[0] to files[2].
						for(int i = 0; i<(selectedImages.size() - 1); i++){
							files[i] = (String) selectedImages.get(i).get("img");
						}
					}
					
					// Any exception is logged and leaves response null, which onPostExecute treats
					// as a failure.
					try {
						response = HttpUtil.post(
								BraroRia.apiUrl() + "/AddTalk.aspx", param, files);
					} catch (Exception e) {
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Any non-empty response body counts as success; its content is not parsed.
					if (result != null && !result.isEmpty()) {
						Toast.makeText(getApplicationContext(), R.string.prompt_newtalk_success, Toast.LENGTH_SHORT).show();
						
						// onPostExecute runs on the UI thread, so this Handler and its delayed
						// Runnable also run there; the Runnable fires after 2000 ms.
						Handler handler = new Handler();
						Runnable runnable = new Runnable(){
							public void run()
							{
								finish();
								startActivity(new Intent(context, MyFriendsActivity.class));
							}
						};
						// 延迟2秒后关闭当前页面并跳转到好友页面
						handler.postDelayed(runnable, 2000);
					} else {
						Toast.makeText(getApplicationContext(), R.string.prompt_newtalk_fail, Toast.LENGTH_SHORT).show();
						// Only a failed upload re-enables submission; on success the flag stays
						// set until the screen closes.
						isSubmitingNow = false;
					}
				}
			}.execute(content);
		}
	}

	@Override
	public void goBack(View view) {
		// Closes the screen directly; the typed text and chosen photos are discarded.
		finish();
	}

	private void init() {
		gridView = (GridView) findViewById(R.id.upload_image_gridview);
		selectedImages = new ArrayList<Map<String, Object>>();
		
		// 最后一个图标是添加图片的按钮
		Map<String, Object> data = new HashMap<String, Object>();
		// The "default" value marks the add-photo cell; onItemClick and onItemLongClick test for
		// it at the last position.
		data.put("img", "default");
		selectedImages.add(data);
		
		myAdapter = new SelectedPhotoAdapter(this, selectedImages, imageLoader);
		
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only the trailing placeholder cell opens the popup; taps on photo cells are
				// ignored here.
				if (position == selectedImages.size() - 1 && "default".equals(selectedImages.get(position).get("img"))) {
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0); // 可修改pop弹出的位置
				}
			}
		});
		gridView.setOnItemLongClickListener(this);
		
		initPopWindowView();
	}

	/**
	 * 设置操作方式弹出窗口
	 */
	private void initPopWindowView() {
		pop = new PopupWindow(this);
		View layout = getLayoutInflater().inflate(
				R.layout.dialog_choose_item, null);

		ll_popup = (LinearLayout) layout.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Focusable, outside-touchable and with a background set, so the popup takes input and
		// outside touches reach it.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(layout);

		RelativeLayout parent = (RelativeLayout) layout
				.findViewById(R.id.parent);
		Button bt1 = (Button) layout
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) layout
				.findViewById(R.id.item_popupwindows_cancel);

		// A tap on the popup's root area outside the buttons closes the popup.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 拍照
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applies the same nine-photo limit before the camera starts, with the placeholder
				// excluded by the -1.
				if(selectedImages.size() - 1 >= 9){
					Toast.makeText(getApplicationContext(), "最多上传9张照片", Toast.LENGTH_SHORT).show();
				} else{
					// The path is created before launch so the camera writes the capture there
					// through EXTRA_OUTPUT, and result 10002 can add it later.
					imagePath = ImageUtil.selectPicFromCamera(getApplicationContext());
					startActivityForResult(
							new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(imagePath))),
							10002);
				}
				// The popup closes whether or not the camera was launched.
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 相册选择图片
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectedImages.size() - 1 >= 9){
					Toast.makeText(getApplicationContext(), "最多上传9张照片", Toast.LENGTH_SHORT).show();
				} else{
					Intent intent = new Intent(getApplicationContext(),
							PhotoFolderActivity.class);
					// The gallery screen returns its choice as a "photos" extra under
					// SELECT_IMAGE_CODE.
					startActivityForResult(intent, SELECT_IMAGE_CODE);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 取消
		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}
	
	/**
	 * 选图片后，直接返回到当前Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, which leaves the list unchanged.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case SELECT_IMAGE_CODE:
				List<Map<String, Object>> photos = (List<Map<String, Object>>) data
						.getSerializableExtra("photos");
				if(selectedImages.size() > 0){
					// The placeholder is removed before appending and re-added after, so it stays
					// last; for example, [a, default] plus [b, c] becomes [a, b, c, default].
					selectedImages.remove(selectedImages.size() - 1);
				}
				// The returned list is not capped here; the count check in onClick rejects more
				// than nine photos at submit time.
				selectedImages.addAll(photos);
				Map<String, Object> clickData = new HashMap<String, Object>();
				clickData.put("img", "default");
				selectedImages.add(clickData);
				
				myAdapter.notifyDataSetChanged(); // 更新适配器
				break;
			case 10002:
				Map<String, Object> newData = new HashMap<String, Object>();
				// Uses the path stored just before the camera launched, or restored from the saved
				// state.
				newData.put("img", imagePath);
				if(selectedImages.size() > 0){
					selectedImages.remove(selectedImages.size() - 1);
				}
				selectedImages.add(newData);
				Map<String, Object> lastData = new HashMap<String, Object>();
				lastData.put("img", "default");
				selectedImages.add(lastData);
				
				myAdapter.notifyDataSetChanged(); // 更新适配器
				// Asks the media scanner to index the new capture so other apps can find it.
				MediaScannerConnection.scanFile(getApplicationContext(),new String[] { imagePath }, null,null);
				break;
			}
	}
	
	/**
	 * Starts false and flips on each long press of a photo cell.
	 */
	private boolean isShowDelete;
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击最后一张图片，不做处理
		if (position == selectedImages.size() - 1 && "default".equals(selectedImages.get(position).get("img"))) {
			// Returns false so a long press on the placeholder is left unconsumed and the delete
			// state does not change.
			return false;
		} else { 
			if (isShowDelete) {
				isShowDelete = false;
			} else {
				isShowDelete = true;
			}
			// The adapter shows or hides its delete controls according to the toggled flag.
			myAdapter.setIsShowDelete(isShowDelete);
		}
		return true;
	}
	
	/** 
     * 保存已选图片列表和拍照图片路径
     */  
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        // The whole list is wrapped as the only element of a raw ArrayList; onRestoreInstanceState
        // reads element 0 back.
        ArrayList list = new ArrayList();
        
        list.add(selectedImages);
        outState.putParcelableArrayList("selectedImages", list);
        outState.putString("imagePath", imagePath);
    }  
    
    /** 
     * 恢复onSaveInstanceState时保存的状态
     */  
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  
        if (savedInstanceState != null) {  
            // Restores the camera path so a pending 10002 result can still add the photo after
            // recreation.
            imagePath = savedInstanceState.getString("imagePath");  
            ArrayList list = savedInstanceState.getParcelableArrayList("selectedImages");
            // Clears first because init in onCreate already added a placeholder, and the saved
            // list ends with its own.
            selectedImages.clear();
            selectedImages.addAll((Collection) list.get(0));
            myAdapter.notifyDataSetChanged(); // 更新适配器
        }  
    }
    
	/**
	 * EditText输入框的监听器
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本
		/**
		 * Matches the 200-character limit that onClick enforces at submit time.
		 */
		private final int charMaxNum = 200;
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i(TAG, "输入文字中的状态，count:"+count);
			Log.i(TAG, "输入文字中的状态，s.length():"+s.length());
			Log.i(TAG, "输入文字中的状态，start:"+start);
			Log.i(TAG, "输入文字中的状态，before:"+before);
			
			// 直接输入或者手动删除，导致个数改变
			if(s.length() == 0) {
				// An empty field shows the full allowance of 200.
				charNumText.setTextColor(getResources().getColor(
						R.color.black));
				charNumText.setText("还剩"
						+ (charMaxNum) + "字");
			} else if(s.length() <= charMaxNum){
				// For example, 150 characters gives 200 - 150 = 50 remaining.
				charNumText.setTextColor(getResources().getColor(
						R.color.black));
				charNumText.setText("还能输入"
						+ (charMaxNum - s.length()) + "字符");
			} else {
				// Past the limit the counter turns red and shows no number; onClick will refuse to
				// submit.
				charNumText.setTextColor(getResources().getColor(
						R.color.red));
				charNumText.setText("超过");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "输入文字后的状态");
		}

	}
	
}
