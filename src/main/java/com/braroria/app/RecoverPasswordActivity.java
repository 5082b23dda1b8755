/*
 * First step of password recovery: checks the entered mobile number and passes it to
 * CheckSmsCodeActivity, marked with the recover-password caller constant.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroria.app.common.activity.BaseActivity;

public class RecoverPasswordActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        mBtnFn.setVisibility(View.INVISIBLE);
    }

	public void getCode(View view) {
		TextView tvMobile = (TextView) findViewById(R.id.mobile_num);
		String mobile = tvMobile.getText().toString();
		// Only the length is checked: exactly 11 characters passes; anything else sets an error on
		// the field and moves focus to it.
		if (mobile.length() != 11) {
			tvMobile.setError(getString(R.string.bad_mobile_num));
			tvMobile.requestFocus();
		} else {
            Intent intent = new Intent(mContext, CheckSmsCodeActivity.class);
            intent.putExtra("mobile", mobile);
            intent.putExtra("CALLER", CheckSmsCodeActivity.CALLER_RECOVER_PASSWD);
			startActivity(intent);
		}		
	}	
	
}
