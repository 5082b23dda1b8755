/*
 * Shows server-supplied HTML text in a web view and turns bare links and phone numbers into
 * tappable anchors. onCreate reads the command, name, title and the two linking flags from the
 * intent, then sets up the WebView. loadData posts the command through CallApi, and its success
 * callback hands the response's message string to display. display rewrites the HTML with
 * resolveUrl and resolvePhone; their anchors call MyJSInterface under the name "jsinterface" to
 * open a browser or the dialer. A WebViewClient intercepts navigation and routes hyperlink URLs to
 * native screens.
 */
package com.braroria.app.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braroria.app.LocalActivity;
import com.braroria.app.MerchantInfoActivity;
import com.braroria.app.R;
import com.braroria.app.common.view.GoJapWebView;
import com.braroria.app.util.CallApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	GoJapWebView mWebView;
	private String title;
	protected String cmd;
	protected String name;
	protected boolean isOpenUrl = true;
	protected boolean isOpenPhone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_view);

		mWebView = (GoJapWebView) findViewById(R.id.web_view);

		// Intent extras; a missing boolean leaves URL linking on and phone linking off.
		cmd = getIntent().getStringExtra("requestCommand");
		name = getIntent().getStringExtra("name");
		title = getIntent().getStringExtra("title");
		isOpenPhone = getIntent().getBooleanExtra("isOpenPhone", false);
		isOpenUrl = getIntent().getBooleanExtra("isOpenUrl", true);
		mAppTitle.setText(title);

		mBtnFn.setVisibility(View.INVISIBLE);

		mWebView.setOnScrollListener(new GoJapWebView.ScrollListener() {
			@Override
			public void onScrollUp() {
				super.onScrollUp();
			}

			@Override
			public void onScrollDown() {
				super.onScrollDown();
			}
		});

		mWebView.buildDrawingCache();

		WebSettings settings = mWebView.getSettings();
		// JavaScript must stay enabled, since every generated anchor works only through an onClick
		// handler that calls jsinterface.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		String appCaceDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCaceDir);
		settings.setJavaScriptEnabled(true); // enable javascript settings

		settings.setDefaultTextEncodingName("utf-8");

		// The id and type fields belong to this client and are overwritten on each matching URL.
		mWebView.setWebViewClient(new WebViewClient() {
			String id;
			String type;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlText) {
				urlText = CallApi.decodeUri(urlText);
				if (urlText.startsWith("http://hyperlink=")) {
					String identifies = urlText.substring(
							urlText.indexOf("hyperlink=")).replace("hyperlink=",
							"");
					if (identifies.contains(",")) {
						String[] arr = identifies.split(",");
						type = arr[0];
						id = arr[1];
					} else {
						type = "1";
						id = identifies;
					}

					Intent intent = new Intent();
					if ("1".equals(type)) {
						intent.setClass(getApplicationContext(),
								MerchantInfoActivity.class);
					} else if ("2".equals(type) || "3".equals(type)) {
						intent.setClass(getApplicationContext(),
								LocalActivity.class);
					} else {
						// Unknown types return false, so the WebView loads the URL itself.
						return false;
					}
					intent.putExtra("type", type);
					intent.putExtra("id", id.replace("/", ""));
					startActivity(intent);
				} else {
					// Any other URL loads in this same view rather than in an external browser.
					view.loadUrl(urlText);
				}
				return true;
			}

		});

		// The name must match the "jsinterface." prefix that getNewHtml and getNewPhone write into
		// the anchors.
		mWebView.addJavascriptInterface(new MyJSInterface(), "jsinterface");
		// Request Service for app data.
		try {
			// JSONException can only come from building the request parameters; it is printed and
			// the page stays empty.
			loadData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected void display(String data) {
		// This exact title turns phone linking on, whatever the intent flag said.
		if (title != null && title.equals("紧急电话")) {
			isOpenPhone = true; // 紧急电话
		}
		if (isOpenUrl) {
			data = resolveUrl(data);
		}
		if (isOpenPhone) {
			data = resolvePhone(data);
		}
		mWebView.loadData(data, "text/html; charset=UTF-8", null);
	}

	private String resolvePhone(String data) {
		Log.d("debug", ">>>>start regx resolvePhone<<<<");
		// Each listed number is wrapped only where no digit or hyphen touches it on either side,
		// so it is not matched inside a longer number. The entry with the label text goes to
		// getNewPhone whole, which keeps the label outside the anchor.
		String[] replaces = new String[] { "104", "9110", "119", "匪警：110" };

		for (String replace : replaces) {
			data = data.replaceAll("(?<![-\\d])" + replace + "(?![-\\d])", getNewPhone(replace).toString());
		}
		// Any run of at least 11 digits or hyphens then becomes a dial link, e.g. "010-12345678"
		// (12 characters); the short numbers wrapped above are too short to match again.
		String patternStr = "[-\\d]{11,}";

		Pattern pattern = Pattern.compile(patternStr);

		Matcher matcher = pattern.matcher(data);
		StringBuffer sb = new StringBuffer();
		// 执行替换，并将符合条件的字符串写入sb（StringBuffer）
		while (matcher.find()) {
			String phone = matcher.group(0);
			// group() is the same text as group(0), so the whole match becomes its anchor.
			String newHtml = matcher.group().replace(phone, getNewPhone(phone));
			System.out.println(phone);
			matcher.appendReplacement(sb, newHtml);

		}
		// 最后sb+上剩余的字符串
		matcher.appendTail(sb);
		return sb.toString();
	}

	private String resolveUrl(String data) {
		Log.d("debug", ">>>>start regx resolveUrl<<<");
		String patternStr = ">.{0,5}([htpwHTPW]{3,}.+?)<";

		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(data);
		StringBuffer sb = new StringBuffer();
		// 执行替换，并将符合条件的字符串写入sb（StringBuffer）
		while (matcher.find()) {
			String html = matcher.group(1);// 代表某组
			System.out.println(html);
			// Only captures that start with lowercase "http" or "www" are linked. A skipped match
			// is not appended here, but the next appendReplacement or appendTail copies it, so its
			// text is kept unchanged.
			if (html.startsWith("http") | html.startsWith("www")) {
				String newHtml = matcher.group().replace(html, getNewHtml(html));
				matcher.appendReplacement(sb, newHtml);
			}
		}
		// 最后sb+上剩余的字符串
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The URL serves both as the openurl argument and as the visible link text.
	 */
	private CharSequence getNewHtml(String html) {
		return TextUtils.concat("<a href=\"javascript:(0)\"  onClick=\"javascript:jsinterface.openurl(\'",
				html, "\')\" >", html, "</a>");

	}

	private CharSequence getNewPhone(String phone) {
		if (phone.contains("匪警")) {
			return TextUtils
					.concat("匪警： <a href=\"javascript:(0)\"  onClick=\"javascript:jsinterface.openphone(\'",
							"110", "\')\" >", "110", "</a>");
		} else {
			return TextUtils
					.concat("<a href=\"javascript:(0)\"  onClick=\"javascript:jsinterface.openphone(\'",
							phone, "\')\" >", phone, "</a>");
		}
	}

	protected void loadData() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("requestCommand", cmd);
		if (!TextUtils.isEmpty(name)) {
			param.put("name", name);
		}

		CallApi.callApi(param, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				// optString yields an empty string when "message" is absent, so display still runs
				// and shows an empty page.
				String msg = response.optString("message");
				display(msg);

			}

		});
	}

	/**
	 * The flags are read only in display, so they must be set before the response arrives to take
	 * effect.
	 */
	public void setIsOpenUrl(boolean flag) {
		this.isOpenUrl = flag;
	}

	public void setIsOpenPhone(boolean flag) {
		this.isOpenPhone = flag;
	}

	public class MyJSInterface {
		public MyJSInterface() {
		}

		@JavascriptInterface
		public void openurl(String url) {
			System.out.println("url = " + url);
			if (url.startsWith("www")) {
				url = "http://" + url;
			}
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void openphone(String phone) {
			// ACTION_DIAL only fills in the dialer; the user still has to place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);// 设置动作(Intent.ACTION_DIAL)-->弹出拨号面板
			Uri data = Uri.parse("tel:" + phone);// 指定要拨打的电话号码
			callIntent.setData(data);
			startActivity(callIntent);
		}
	}

	@Override
	public void onLowMemory() { // 低内存
		super.onLowMemory();
		// false clears only the in-memory cache and keeps the disk files.
		mWebView.clearCache(false);// 清除浏览缓冲
	}
}
