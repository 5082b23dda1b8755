/*
 * Turns the WebView's vertical scroll changes into up or down callbacks on one optional listener,
 * ignoring changes of horizontal position alone.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 能报告滚动方向的 WebView
 */
public class GoJapWebView extends WebView {

	private ScrollListener mScrollListener;

	public GoJapWebView(Context context) {
		super(context);
	}

	public GoJapWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener == null || t == oldt) {
			return;
		}
		// A larger t means the page scrolled further down; for example, moving from 100 to 140
		// reports onScrollDown.
		if (t > oldt) {
			mScrollListener.onScrollDown();
		} else {
			mScrollListener.onScrollUp();
		}
	}

	/**
	 * 滚动方向的回调，子类只覆盖需要的方法
	 */
	public static class ScrollListener {
		/** 内容向上翻（回到顶部方向） */
		public void onScrollUp() {
		}

		/** 内容向下翻 */
		public void onScrollDown() {
		}
	}
}
