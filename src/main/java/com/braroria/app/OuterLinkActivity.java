/*
 * Shows either a web page or an HTML string in a WebView under the given title. A non-empty "url"
 * extra wins; otherwise "content" is rendered, and an absent content gives an empty page.
 */
package com.braroria.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braroria.app.common.activity.BaseActivity;

/**
 * 外部链接页: 加载 "url"; 没有 url 时把 "content" 当作 HTML 显示. 标题为 "title"
 */
public class OuterLinkActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outer_link);
		mAppTitle.setText(getIntent().getStringExtra("title"));
		mBtnFn.setVisibility(View.INVISIBLE);

		mWebView = (WebView) findViewById(R.id.outer_web_view);
		WebSettings settings = mWebView.getSettings();
		// Scripts on loaded pages need this to run.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true marks the URL as handled here, so it is not passed to another
				// app.
				view.loadUrl(url);
				return true;
			}
		});

		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		} else {
			String content = getIntent().getStringExtra("content");
			// With a null base URL, relative links in the content have no site to resolve against.
			mWebView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
		}
	}
}
