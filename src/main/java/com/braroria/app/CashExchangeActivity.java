/*
 * Converts between yuan and yen in two linked fields by asking the server for each conversion. A
 * key event or Done/Enter in one field sends a "Calculation" request. Its isrmb flag is "1" for
 * yuan to yen and "2" for yen to yuan. The response "message" is split on commas: the first part
 * is rounded to at most two decimals and written into the other field, and the second part
 * replaces the text after the colon in updateflag. Both converters return true only when a request
 * was sent.
 */
package com.braroria.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.app.util.CallApi;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class CashExchangeActivity extends Activity{
	
	public static String TAG = CashExchangeActivity.class.getSimpleName();
	
	EditText chinaYuan;
	EditText japanYan;
	TextView updateflag;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_cash_exchange);
		
		chinaYuan = (EditText) findViewById(R.id.china_yuan);
		japanYan = (EditText) findViewById(R.id.japan_yan);
		
		// Clears focus and selection on the yen field at start.
		japanYan.clearFocus();
		japanYan.setSelected(false);
		
		updateflag = (TextView) findViewById(R.id.updateflag);
		
		chinaYuan.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Runs on every key event the field reports; returning false still lets the
				// EditText handle the key itself.
				rmbToJpy();
				return false;
			}
		});
		
		chinaYuan.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				// && binds tighter than ||, so Done alone triggers the conversion, while Enter
				// also needs a non-null ACTION_DOWN event; a null event short-circuits before
				// getKeyCode. rmbToJpy's result marks the action consumed only when a request was
				// sent.
				return ((actionId == EditorInfo.IME_ACTION_DONE)
						|| ((event != null)
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) ? rmbToJpy() : false;
			}
		});
		
		japanYan.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				jpyToRmb();
				return false;
			}
		});
		
		japanYan.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				return ((actionId == EditorInfo.IME_ACTION_DONE)
						|| ((event != null)
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) ? jpyToRmb() : false;
	
			}
			
		});
	}
	
	/**
	 * 日元转换成人民币
	 */
	public boolean jpyToRmb(){

		// An empty field sends nothing and returns false, so the editor action is not consumed.
		if (!TextUtils.isEmpty(japanYan.getText())){
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("requestCommand", "Calculation");
			map.put("isrmb", "2");
			// The raw field text is sent as is, without parsing it on the device.
			map.put("value",String.valueOf(japanYan.getText()));
			CallApi.callApi(map, new CallApi.ApiResponseListener() {
				@Override
				public void onSuccess(JSONObject result) {
				    String data=result.optString("message");
				    if(data!=null){
				        // For example, the message "12.3456,xyz" gives "12.3456", which "#.##"
				        // formats as "12.35"; trailing zeros are dropped, so 5.10 shows as "5.1".
				        String value=result.optString("message").split(",")[0];
				        DecimalFormat df=new DecimalFormat("#.##");
				        value=df.format(Double.valueOf(value));
				        chinaYuan.setText(value);
				    
				        String flagText=updateflag.getText().toString();
						// Keeps the label before the first colon and appends the second comma
						// part; for example, "Rate: old" becomes "Rate: " followed by that part.
						updateflag.setText(flagText.split(":")[0]+": "+data.split(",")[1]);   
						
				    }
				}
			});
			// true only means the request was queued; the result arrives later in onSuccess.
			return true;
		}
		
		return false;
	}	

    /**
     * 人民币转换成日元
     */
	public  boolean  rmbToJpy(){
	
		if (!TextUtils.isEmpty(chinaYuan.getText())){
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("requestCommand", "Calculation");
			map.put("isrmb", "1");
			map.put("value",String.valueOf(chinaYuan.getText()));
			CallApi.callApi(map, new CallApi.ApiResponseListener() {

				@Override
				public void onSuccess(JSONObject result) {
					String data=result.optString("message");
					
					if(data!=null) {	
					     String value=result.optString("message").split(",")[0]; 
					     DecimalFormat df=new DecimalFormat("#.##");
				         // Same two-decimal formatting as jpyToRmb, written into the yen field
				         // this time.
				         value=df.format(Double.valueOf(value));
				         japanYan.setText(value);
				         String flagText=updateflag.getText().toString();
					     updateflag.setText(flagText.split(":")[0]+": "+data.split(",")[1]);  
					}

				}
			});
			return true;
		}
		return false;
	}	

	/**
	 * Handler for the layout's back control; it behaves like the system back key.
	 */
	public void back(View view) {
		super.onBackPressed();
	}
}
