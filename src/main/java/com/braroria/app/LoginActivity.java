/*
 * Shows a two-page pager where page 0 is sign-up and page 1 is login, and keeps the two tab views
 * highlighted in step with the current page. Phone login validates both fields, then sends a
 * "Login" request with isthird "0". Third-party login runs OAuth, then a platform-info lookup,
 * then a "Login" request with isthird "1" and the platform uid. On success, saveUser stores the
 * returned userid in BraroRia.userId and in preferences. The activity then opens
 * FrontPageActivity, or CheckSmsCodeActivity for a first-time third-party account, and finishes
 * itself.
 */
package com.braroria.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braroria.app.common.Const;
import com.braroria.app.util.CallApi;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册 / 登录：两页的 ViewPager，第 0 页注册（SignUpActivity 的 sendSignUpCode、viewTerms），
 * 第 1 页登录（手机号 + 密码，或第三方账号）。The int extra "viewPosition" picks the page, 0 by default.
 * 登录成功后保存用户 id 并进入首页。
 */
public class LoginActivity extends SignUpActivity {

	/**
	 * Moved by swipes, by switchTab and by toLogin; its page index is also the index into mTabs.
	 */
	private ViewPager mPager;
	/**
	 * Tab i stands for page i, which selectTab relies on.
	 */
	private View[] mTabs;
	private EditText mMobile;
	private EditText mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_pager);
		mBtnFn.setVisibility(View.INVISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Both pages are inflated once and the adapter hands out these same instances, so mMobile
		// and mPassword always refer to the views on screen, and typed text survives page
		// switches.
		final View[] pages = { inflater.inflate(R.layout.activity_sign_up, null),
				inflater.inflate(R.layout.activity_login, null) };
		// Looked up through the inflated page rather than the activity, because the page is not
		// yet attached to the window.
		mMobile = (EditText) pages[1].findViewById(R.id.mobile_num);
		mPassword = (EditText) pages[1].findViewById(R.id.password);
		mTabs = new View[] { findViewById(R.id.tab1), findViewById(R.id.tab2) };

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// destroyItem removes this view again, so it can be re-added later without already
				// having a parent.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The pager reports no selection change when it is already on the requested page, as with
		// the default 0, so selectTab is also called directly to set the initial highlight.
		int position = getIntent().getIntExtra("viewPosition", 0);
		mPager.setCurrentItem(position);
		selectTab(position);
	}

	private void selectTab(int position) {
		// Exactly one tab is selected for position 0 or 1.
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
		}
	}

	/** 标签 tab1（注册）/ tab2（登录） */
	public void switchTab(View view) {
		// Any view other than tab2 goes to page 0.
		mPager.setCurrentItem(view.getId() == R.id.tab2 ? 1 : 0);
	}

	/** 注册页的“已有账号”：这里就是登录页，翻过去即可 */
	@Override
	public void toLogin(View view) {
		mPager.setCurrentItem(1);
	}

	/**
	 * Checks stop at the first empty field, mobile before password, and mark it with an error and
	 * focus; nothing is sent until both are filled.
	 */
	public void login(View view) {
		String mobile = mMobile.getText().toString();
		String password = mPassword.getText().toString();
		if (mobile.length() == 0) {
			mMobile.setError(getString(R.string.error_field_required));
			mMobile.requestFocus();
			return;
		}
		if (password.length() == 0) {
			mPassword.setError(getString(R.string.error_field_required));
			mPassword.requestFocus();
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("requestCommand", "Login");
		params.put("isthird", "0");
		params.put("loginname", mobile);
		params.put("password", password);
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// The user id is stored before leaving, and finish removes the login screen so
				// Back from the front page does not return here.
				saveUser(response);
				startActivity(new Intent(mContext, FrontPageActivity.class));
				finish();
			}

			@Override
			public void onFail(JSONObject response) {
				// Every failure is shown as a wrong password, whatever the server's message.
				mPassword.setError(getString(R.string.error_incorrect_password));
				mPassword.requestFocus();
			}
		});
	}

	public void forgotPassword(View view) {
		startActivity(new Intent(this, RecoverPasswordActivity.class));
	}

	public void loginViaQQ(View view) {
		thirdPartyLogin(SHARE_MEDIA.QQ);
	}

	public void loginViaWechat(View view) {
		thirdPartyLogin(SHARE_MEDIA.WEIXIN);
	}

	public void loginViaWeibo(View view) {
		thirdPartyLogin(SHARE_MEDIA.SINA);
	}

	/**
	 * 第三方授权后取得 uid、昵称和头像，以 isthird 登录；首次登录（isfirst "1"）再到 CheckSmsCodeActivity 确认昵称、头像。
	 */
	private void thirdPartyLogin(SHARE_MEDIA platform) {
		// Two steps: doOauthVerify yields the uid, then getPlatformInfo yields the name and
		// picture URL. If the status is not 200 or info is null, nothing further happens.
		final UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.login");
		service.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				final String uid = value.getString("uid");
				service.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							// String.valueOf turns a missing key into the text "null".
							loginAsThirdParty(uid, String.valueOf(info.get("screen_name")),
									String.valueOf(info.get("profile_image_url")));
						}
					}
				});
			}
		});
	}

	/**
	 * The account is identified by the platform uid alone; the password is sent empty.
	 */
	private void loginAsThirdParty(String uid, final String nickname, final String avatar) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestCommand", "Login");
		params.put("isthird", "1");
		params.put("loginname", uid);
		params.put("password", "");
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				saveUser(response);
				// a returning account has confirmed its nickname and profile already
				if (!"1".equals(response.optJSONObject("data").optString("isfirst"))) {
					startActivity(new Intent(mContext, FrontPageActivity.class));
					finish();
					return;
				}
				Intent intent = new Intent(mContext, CheckSmsCodeActivity.class);
				// The platform's nickname and avatar go along so the next screen can show them for
				// confirmation.
				intent.putExtra(CheckSmsCodeActivity.CALLER, CheckSmsCodeActivity.CALLER_THIRD_PARTY);
				intent.putExtra("nickname", nickname);
				intent.putExtra("avatar", avatar);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * If the response has no "data" object, nothing is stored and BraroRia.userId keeps its old
	 * value. A missing userid is stored as "". apply writes the preference asynchronously.
	 */
	private void saveUser(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		if (null != data) {
			BraroRia.userId = data.optString("userid");
			getSharedPreferences(Const.PREF_SETTINGS, Context.MODE_PRIVATE).edit()
					.putString(Const.PREF_USER_ID, BraroRia.userId).apply();
		}
	}
}
