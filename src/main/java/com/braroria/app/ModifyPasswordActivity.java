/*
 * Lets the signed-in user change their password. The button runs a chain of checks in onClick and
 * sends a ChangePsw request only when every check passes. Each failed check shows its own toast
 * and stops the chain, so at most one message appears per tap.
 */
package com.braroria.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        oldPassword = (EditText) findViewById(R.id.old_password_edittext);
        newPassword = (EditText) findViewById(R.id.new_password_edittext);
        confirmPassword = (EditText) findViewById(R.id.confirm_password_edittext);

        mBtnFn.setVisibility(View.VISIBLE);
        mBtnFn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	// The old password only has to contain something other than whitespace, and it is sent
    	// exactly as typed.
    	String oldPasswordTxt = oldPassword.getText().toString();
        if (TextUtils.isEmpty(oldPasswordTxt) || oldPasswordTxt.trim().isEmpty()) {
        	Toast.makeText(ModifyPasswordActivity.this.getApplicationContext(), R.string.prompt_input_old_password, Toast.LENGTH_SHORT).show();
        } else {
        	String newPasswordTxt = newPassword.getText().toString();
            if (TextUtils.isEmpty(newPasswordTxt) || newPasswordTxt.trim().isEmpty()) {
            	Toast.makeText(ModifyPasswordActivity.this.getApplicationContext(), R.string.prompt_input_new_password, Toast.LENGTH_SHORT).show();
            } else {
            	String confirmPasswordTxt = confirmPassword.getText().toString();
                // The confirmation is compared untrimmed and case-sensitively with the new
                // password.
                if (!newPasswordTxt.equals(confirmPasswordTxt)) {
                	Toast.makeText(ModifyPasswordActivity.this.getApplicationContext(), R.string.prompt_not_equal_password, Toast.LENGTH_SHORT).show();
                } else {
                	// matches() needs the whole text to be one or more ASCII letters or digits
                	// followed by zero or more of the listed symbols. So abc123!! passes, while
                	// !abc, a!b and any text with a space fail.
                	String strPattern = "[A-Za-z0-9]+[-_!@#$%^~&*()+=`/?]*";
                	Pattern p = Pattern.compile(strPattern);
                	Matcher m = p.matcher(newPasswordTxt);
                	if(!m.matches()) {
                		Toast.makeText(ModifyPasswordActivity.this.getApplicationContext(), R.string.prompt_input_correct_password, Toast.LENGTH_SHORT).show();
                    }else{
            			Map<String, String> map = new HashMap<String, String>();
                        map.put("requestCommand", "ChangePsw");
                        map.put("userid", BraroRia.userId);
                        map.put("oldpsw", oldPasswordTxt);
                        map.put("newpsw", newPasswordTxt);
                        CallApi.callApi(map, new CallApi.ApiResponseListener(){
        					// The server's message is shown whatever it says, and the screen
        					// closes on every onSuccess callback.
        					public void onSuccess(JSONObject response){
        						Toast.makeText(ModifyPasswordActivity.this.getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
        						ModifyPasswordActivity.this.finish();
        					}
        				});
                    }
                }
            }
        }
    }
}
