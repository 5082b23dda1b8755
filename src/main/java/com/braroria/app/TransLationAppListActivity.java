/*
 * Shows a tabbed list of translation phrases in which each tab page is a pinned-section list
 * filled from DBUtils by page number, and page 0 is built from the ids the user has collected.
 * Query results are cached per page in mCache. Data is loaded only for the page the pager
 * currently shows, both when the pager builds a page and when the indicator reports a page change.
 * Tapping a phrase puts the popup view owned by TransAppListUIHelper into the parent layout, and
 * back presses remove that popup before leaving. Toggling a favourite rewrites the stored id
 * string, drops the stale cached pages and reloads the current page.
 */
package com.braroria.app;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.app.adapter.base.AdapterDataChangeListener;
import com.braroria.app.common.Helper.TransAppListUIHelper;
import com.braroria.app.common.ShareManager;
import com.braroria.app.common.ViewCache;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.PinnedSectionListView;
import com.braroria.app.common.view.indicator.IndicatorViewPager;
import com.braroria.app.common.view.indicator.ScrollIndicatorView;
import com.braroria.app.common.view.indicator.slidebar.LayoutBar;
import com.braroria.app.common.view.indicator.slidebar.ScrollBar;
import com.braroria.app.entity.BaseEntity;
import com.braroria.app.entity.TranslationItem;
import com.braroria.app.util.DBUtils;
import com.braroria.app.util.DensityUtil;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TransLationAppListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private IndicatorViewPager indicatorViewPager;
	private ScrollIndicatorView scrollIndicatorView;
	private ProgressBar mProgress;
	private TransAppListUIHelper helper;
	/**
	 * Maps a page position to the rows queried for it; an entry is filled on the first load and
	 * removed when a favourite toggle makes it stale.
	 */
	private HashMap<Integer, LinkedList<BaseEntity>> mCache;
	/**
	 * Comma-separated collected ids as read by the latest queryData call; trans_add_fav edits and
	 * stores it, so queryData must have run at least once before a favourite can be toggled.
	 */
	private StringBuilder collected_ids;
	private static final String COLLECTED = "trans_item_collected";
	/**
	 * Per-user preference key, e.g. "trans_item_collected_42" for user id 42; being static, it is
	 * shared by all instances and rebuilt in each onCreate.
	 */
	private static  String COLLECTED_KEY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before init_tabs, because the pager adapter can reach queryData while the
		// tabs are being built.
		COLLECTED_KEY =COLLECTED + "_" + BraroRia.userId;
		setContentView(R.layout.activity_trans_lation_app_list);
		mCache = new HashMap<Integer, LinkedList<BaseEntity>>();
		initActionBar(mActionBar.getCustomView());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			mActionBar.setElevation(0);
		mProgress = (ProgressBar) findViewById(R.id.loading);
		init_tabs();
		initPop();
		helper = new TransAppListUIHelper(this);
	}

	private void initActionBar(View view) {
		view.findViewById(R.id.btn_fn).setVisibility(View.INVISIBLE);
		ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_back.setImageResource(R.drawable.back_red);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		mAppTitle.setText("日语翻译酱");
		mAppTitle.setTextColor(getResources().getColor(R.color.red_trans_app));
	}

	/**
	 * Creates one tab per entry of R.array.list_trans. The change listener colours the current
	 * title red and the previous one white, then loads the new page if its view exists.
	 */
	private void init_tabs() {
		String[] strings = getResources().getStringArray(R.array.list_trans);
		scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.tabs);
		scrollIndicatorView.setScrollBar(new LayoutBar(this,
				R.layout.layout_slidebar, ScrollBar.Gravity.CENTENT_BACKGROUND));
		final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, pager);
		indicatorViewPager.setAdapter(new MyAdapter(strings));
		indicatorViewPager
				.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
					@Override
					public void onIndicatorPageChange(final int preItem,
							int currentItem) {
						TextView textView = (TextView) scrollIndicatorView
								.getItemView(currentItem);
						textView.setTextColor(getResources().getColor(
								R.color.red_trans_app));
						TextView preTextView = (TextView) scrollIndicatorView
								.getItemView(preItem);
						preTextView.setTextColor(getResources().getColor(
								android.R.color.white));
						// Pages carry their position as view id (set in getViewForPage); null
						// means the pager has not built that page yet, and getViewForPage will
						// then load it itself.
						View view = pager.findViewById(currentItem);
						if (view != null) {
							loadData(
									currentItem,
									(PinnedAdapter) ((PinnedSectionListView) view
											.findViewById(R.id.trans_pinned_list))
											.getAdapter());
							// Only a switch to a different page closes the popup, and passing true
							// keeps the helper from being stopped.
							if (preItem != currentItem) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										removePop(true);
									}
								}, 300);
							}
						}
					}
				});
		// The listener fires only on later changes, so the initially selected title is coloured
		// here.
		TextView textView = (TextView) scrollIndicatorView
				.getItemView(indicatorViewPager.getCurrentItem());
		textView.setTextColor(getResources().getColor(R.color.red_trans_app));
		// Jumps to the page passed as the "pageNum" extra; when the extra is absent, -1 is handed
		// to setCurrentItem.
		indicatorViewPager.setCurrentItem(getIntent().getIntExtra("pageNum", -1), true);
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {
		private LayoutInflater inflate;
		private String[] arrays;

		private MyAdapter(String[] arrays) {
			this.arrays = arrays;
			inflate = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return arrays.length;
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			if (convertView == null)
				convertView = inflate.inflate(R.layout.text_slide, null);
			TextView textView = (TextView) convertView;
			textView.setText(arrays[position]);
			return convertView;
		}

		@Override
		public View getViewForPage(int position, View convertView,
				ViewGroup container) {
			PinnedSectionListView listView;
			// A new page gets a fresh empty PinnedAdapter whose listener is bound to this page
			// view, so the empty-text toggles per page; a recycled view keeps its adapter and is
			// only looked up.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.translation_tab_content, null);
				listView = (PinnedSectionListView) convertView
						.findViewById(R.id.trans_pinned_list);
				PinnedAdapter adapter = new PinnedAdapter(
						new LinkedList<BaseEntity>());
				adapter.setDataChangeListener(new AdapterDataChangeListenerInstance(convertView));
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(TransLationAppListActivity.this);
			} else {
				listView = ViewCache.get(convertView,
						R.id.trans_pinned_list);
			}
			// pages are later found in the pager by their position
			convertView.setId(position);
			// Fills the list only when this position is the current item; pages built ahead stay
			// empty until they become current.
			loadData(position, (PinnedAdapter) listView.getAdapter());
			return convertView;
		}
		
		class AdapterDataChangeListenerInstance implements AdapterDataChangeListener{

			private View contentView;

			public AdapterDataChangeListenerInstance(View contentView) {
				this.contentView = contentView;
			}

			@Override
			public void nothingShow(BaseAdapter adapter) {
				contentView.findViewById(R.id.txt_no2show).setVisibility(View.VISIBLE);
			}
			@Override
			public void showNormal(BaseAdapter adapter) {
				contentView.findViewById(R.id.txt_no2show).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Section header rows are not TranslationItem, so clicks on them do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof TranslationItem) {
			showPopupView((TranslationItem) item,
					(ViewGroup) findViewById(R.id.trans_parent_ll));
		}
	}

	/**
	 * Rows are BaseEntity values whose type value is 0 for a section header, which the list pins
	 * while scrolling, or 1 for a translation item; two view types let the list recycle rows per
	 * type.
	 */
	class PinnedAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private List<BaseEntity> items;
		private AdapterDataChangeListener dataChangeListener;
		
		public PinnedAdapter(List<BaseEntity> items) {
			this.items = items;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == BaseEntity.Type.SectionItem.value();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public BaseEntity getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.trans_list_item, null);
			}
			TextView view = ViewCache.get(convertView,
					R.id.txt_trans_item);
			// One row layout serves both types, so each branch sets its own text size or
			// appearance and minimum height: headers get a gray background and no minimum height,
			// items a 56dp minimum in the small device text style.
			int type = getItemViewType(position);
			switch (type) {
			case 0:// SectionItem
				view.setTextSize(16);
				convertView
						.setBackgroundColor(getResources().getColor(
								R.color.gray_trans_app));

				view.setText(items.get(position).getSection().trim());
				view.setMinHeight(0);
				break;
			case 1:
				view.setMinHeight(DensityUtil.dip2px(
						TransLationAppListActivity.this, 56));
				view.setTextAppearance(TransLationAppListActivity.this,
						android.R.style.TextAppearance_DeviceDefault_Small);
				view.setText(((TranslationItem) items.get(position))
						.getContent_cn().trim());
				break;
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getType().value();
		}

		public void setItems(List<BaseEntity> items) {
			this.items = items;
		}
		
		/**
		 * After the base notification, tells the listener whether rows exist: an empty list calls
		 * nothingShow, any rows call showNormal; with no listener only the base call runs.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if(dataChangeListener != null){
				if(items.size() == 0 || items == null){
					dataChangeListener.nothingShow(this);
				}
				if(items.size() > 0){
					dataChangeListener.showNormal(this);
				}
			}
		}
		
		public void setDataChangeListener(AdapterDataChangeListener dataChangeListener) {
			this.dataChangeListener = dataChangeListener;
		}
	}

	/**
	 * Acts only for the page the pager is showing. The first visit queries and caches the rows,
	 * and later visits hand the adapter the same cached list object. The progress bar is shown and
	 * hidden within this one call.
	 */
	private void loadData(final int position, final PinnedAdapter adapter) {
		if (indicatorViewPager.getCurrentItem() == position) {
			mProgress.setVisibility(View.VISIBLE);
			if (!mCache.containsKey(position)) {
				mCache.put(position, queryData(position));
			}
				adapter.setItems(mCache.get(position));
				mProgress.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the collected ids from preferences, using "-1" when nothing is stored. Page 0 lists
	 * the items with those ids, while other pages are fetched by page number with the id string
	 * passed along.
	 */
	private LinkedList<BaseEntity> queryData(int pageNum) {
		collected_ids = new StringBuilder(getSharedPreferences(COLLECTED, MODE_PRIVATE).getString(COLLECTED_KEY, "-1"));
		Log.d("debug", "collected_ids = "+collected_ids+" ; key ="+COLLECTED_KEY);
		return pageNum == 0 ? DBUtils.getDataByIds(collected_ids.toString())
				: DBUtils.getDataByPageNum(pageNum,collected_ids.toString());
	}

	/**
	 * Builds a popup view with zero height and layout weight 4 and keeps it as a tag on the
	 * window's decor view, keyed by its layout id.
	 */
	private void initPop() {
		View trans_pop = View.inflate(this, R.layout.trans_pop_view, null);
		trans_pop.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 4));
        getWindow().getDecorView().setTag(R.layout.trans_pop_view, trans_pop);
	}

	/**
	 * Fills the helper's view with both texts and sets the favourite icon from the item's state.
	 * The item is tagged on the view so trans_add_fav and trans_share can read it, and its url is
	 * handed to the helper.
	 */
	private void showPopupView(TranslationItem translationItem, ViewGroup vg) {
		View trans_pop = helper.getView();
		TextView pop_text_zh = (TextView) trans_pop
				.findViewById(R.id.pop_text_ch);
		pop_text_zh.setText(translationItem.getContent_cn());
		TextView pop_text_jp = (TextView) trans_pop
				.findViewById(R.id.pop_text_jp);
		pop_text_jp.setText(translationItem.getContent_jp());
		// A view that already has a parent cannot be added again (ViewGroup.addView throws
		// IllegalStateException), so a second tap reuses the attached popup.
		if (trans_pop.getParent() == null)
			vg.addView(trans_pop);
		ImageButton imageButton = (ImageButton) trans_pop
				.findViewById(R.id.trans_add_fav);
		imageButton
				.setImageResource(translationItem.isCollected() ? R.drawable.favbar_on
						: R.drawable.favbar_off);
		trans_pop.setTag(translationItem);
		helper.setDataSource(translationItem.getUrl());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The helper is released on every stop, not only when the activity finishes.
		helper.release();
	}

	public void mc_play(View v) {
		helper.playOrPause();
	}
	@Override
	public void onBackPressed() {
		goBack(null);
	}
	/**
	 * Back first closes an open popup and stops the helper; only when no popup is shown does the
	 * activity go back.
	 */
	@Override
	public void goBack(View view) {
		if (!removePop(false)) {
			super.goBack(view);
		}
	}

	/**
	 * Returns whether a popup was removed. isContinue true, used on a page change, leaves the
	 * helper running; false stops it first.
	 */
	private boolean removePop(boolean isContinue) {
		if (isPopExistInParent()) {
			if(!isContinue)
				helper.stop();
			((ViewGroup) findViewById(R.id.trans_parent_ll))
					.removeView(helper.getView());
			return true;
		}
		return false;
	}

	/**
	 * The popup counts as present only when the helper has a view and isShown is true, which needs
	 * it attached with itself and all ancestors visible.
	 */
	private boolean isPopExistInParent() {
		if (helper == null || helper.getView() == null
				|| !helper.getView().isShown())
			return false;
		return true;
	}
	/**
	 * Flips the collected flag on the tagged item. Adding prepends "id,", so "-1" becomes "7,-1"
	 * for id 7; removing goes through DBUtils.removeIdFromIds. The result is saved with commit,
	 * which writes synchronously.
	 */
	public void trans_add_fav(View b) {
		TranslationItem tItem = (TranslationItem) helper.getView().getTag();
		boolean isFav = !tItem.isCollected();
		tItem.setIsCollected(isFav);
		if (isFav)
			collected_ids.insert(0, tItem.getId() + ",");
		else
			collected_ids = DBUtils.removeIdFromIds(collected_ids,
					tItem.getId());
		getSharedPreferences(COLLECTED, MODE_PRIVATE)
		.edit().putString(COLLECTED_KEY, collected_ids.toString()).commit();
		((ImageButton) b).setImageResource(isFav ? R.drawable.favbar_on
				: R.drawable.favbar_off);
		// Page 0 and the item's own page both depend on the collected ids, so both caches are
		// dropped; reloading the current page re-queries it if it was one of them.
		mCache.remove(0);
		mCache.remove(tItem.getPageNum());
		PinnedSectionListView ps = (PinnedSectionListView) indicatorViewPager.getViewPager().findViewById(indicatorViewPager.getCurrentItem()).findViewById(R.id.trans_pinned_list);
		PinnedAdapter ad = (PinnedAdapter) ps.getAdapter();
		loadData(indicatorViewPager.getCurrentItem(),ad);
	}

	/**
	 * Reads the item from the popup's tag; the anonymous ShareManager supplies the per-target
	 * contents through its ShareContents callback.
	 */
	public void trans_share(View b) {
		final TranslationItem item = (TranslationItem) helper.getView().getTag();
		new ShareManager(this) {
			@Override
			public void ShareContents(UMSocialService mController) {
				setShareContents(mController,item);
			}
		}.openShareDefault(false);
	}
	/**
	 * Every target gets the same text, title and image and a link made of the share base plus the
	 * item url; the Sina content also appends that link to its text.
	 */
	private void setShareContents(final UMSocialService mController,TranslationItem item) {
		String text = "我在用@" + getResources().getString(R.string.app_name) + "，花泽香菜有话对你说「"
				+ item.getContent_cn() + "」，点击来听";
		StringBuilder surl = new StringBuilder("http://share.example/voice/?v=");
		surl.append(item.getUrl());
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(text);
		qqShareContent.setTitle(text);
		qqShareContent.setShareImage(new UMImage(this, R.drawable.ic_sorry));
		qqShareContent.setTargetUrl(surl.toString());
		mController.setShareMedia(qqShareContent);
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(text);
		weixinContent.setShareContent(text);
		weixinContent.setShareImage(new UMImage(this, R.drawable.ic_sorry));
		weixinContent.setTargetUrl(surl.toString());
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(text);
		circleMedia.setTitle(text);
		circleMedia.setShareImage(new UMImage(this, R.drawable.ic_sorry));
		circleMedia.setTargetUrl(surl.toString());
		mController.setShareMedia(circleMedia);
		// 设置新浪微博分享内容
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(text + " " + surl);
		sinaShareContent.setTitle(text);
		sinaShareContent.setShareImage(new UMImage(this, R.drawable.ic_sorry));
		sinaShareContent.setTargetUrl(surl.toString());
		mController.setShareMedia(sinaShareContent);
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(text);
		qzone.setTitle(text);
		qzone.setShareImage(new UMImage(this, R.drawable.ic_sorry));
		qzone.setTargetUrl(surl.toString());
		mController.setShareMedia(qzone);
		
	}
}
