/*
 * Serves the sign-up screen. It checks the mobile number before SMS code verification, links to
 * the login and terms pages, and sends a NewRegister call that opens profile completion on
 * success.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.activity.WebViewActivity;
import com.braroria.app.util.CallApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Set so that the API listener and sendSignUpCode can build intents from this activity.
        mContext = this;
    }

    public void sendSignUpCode(View view) {
        TextView tvMobile = (TextView) findViewById(R.id.sign_up_mobile);
        String mobile = tvMobile.getText().toString();
        // Only the length is checked: any 11-character entry passes, while shorter or longer input
        // shows bad_mobile_num on the field and moves focus there.
        if (mobile.length() != 11) {
            tvMobile.setError(getString(R.string.bad_mobile_num));
            tvMobile.requestFocus();
        } else {
            // 跳转到验证码校验页面
            Intent intent = new Intent(mContext, CheckSmsCodeActivity.class);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
        }
    }

    public void toLogin(View view) throws JSONException {
        Intent toLogin = new Intent(this, LoginActivity.class);
        startActivityForResult(toLogin, 1000);
    }

    public void signUp(View view) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("requestCommand", "NewRegister");
        map.put("phone", "1");
        map.put("psw", "1");
        CallApi.callApi(map, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // CompleteProfileActivity opens only on a successful reply, and this screen stays
                // on the back stack beneath it.
                startActivity(
                        new Intent(
                                mContext,
                                CompleteProfileActivity.class
                        )
                );
            }
        });
    }

    public void viewTerms(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title",getString(R.string.terms));
        // WebViewActivity takes the command to request and the title to show; the helper and
        // travel-submit pages in settings use the same two extras.
        intent.putExtra("requestCommand","GetServiceItem");
        startActivity(intent);
    }
}
