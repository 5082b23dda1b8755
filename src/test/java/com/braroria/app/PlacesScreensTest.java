/*
 * Robolectric tests for the front page, place pages and merchant list, run against the inherited
 * stub server. Tests launch a screen and wait for its asynchronous loads. They then act through
 * clicks, list scrolls, menu picks or editor actions, and read the intent the screen started to
 * check where it leads; follow-on screens are launched from those intents. The two location tests
 * point the braroria.api system property at a server that is already stopped, so the first load
 * fails. They set it back to api before the step that must succeed.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.braroria.app.common.activity.WebViewActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.stub.ApiStubServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlacesScreensTest extends AppTestSupport {

	/** Scrolls the list to its end, as a user does to load the next page. */
	private View viewWithText(Activity a, int stringId) {
		// Searches the whole decor view for views whose text equals the given string resource and
		// returns the first. An empty result throws IndexOutOfBoundsException.
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private String page(WebViewActivity a) {
		// Waits until the web view has received inline HTML, then returns that HTML so tests can
		// check its content.
		waitFor(() -> shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view)).getLastLoadData() != null);
		return shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view)).getLastLoadData().data;
	}

	@Test
	public void frontPagePlaysSlidesSwitchesScreensAndAsksTwiceToExit() {
		FrontPageActivity a = launch(FrontPageActivity.class, null);
		ViewPager pager = a.findViewById(R.id.viewPager);
		// Slides are added once the front page data arrives, so the pager is awaited before three
		// slides and three dots are counted.
		waitFor(() -> pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		android.view.ViewGroup dots = a.findViewById(R.id.dotLayout);
		assertEquals(3, dots.getChildCount());
		// the seed's slides carry an id and no url: a tap opens that merchant
		pager.getChildAt(0).performClick();
		Intent i = next(a);
		assertEquals(MerchantInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
		// Five seconds of looper time let the automatic slide move the pager from item 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());

		// Parallel arrays: the bottom-bar block at index k must start the activity class at the
		// same index.
		int[] bar = {R.id.botm_topic_block, R.id.botm_dest_block, R.id.botm_translation_block, R.id.botm_mine_block};
		Class<?>[] to = {SelectedTopicsListActivity.class, LocalListActivity.class, TransLationActivity.class, MyProfileActivity.class};
		for (int k = 0; k < bar.length; k++) {
			a.findViewById(bar[k]).performClick();
			assertEquals(to[k].getName(), next(a).getComponent().getClassName());
		}
		// A single back press only shows the press-again toast and sets BraroRia.exiting.
		a.onBackPressed();
		assertEquals(a.getString(R.string.doubleclick_to_exit), lastToast());
		assertTrue(BraroRia.exiting);
	}

	@Test
	public void localAndCityListsShowRowsAndLoadTheirSecondPage() {
		loginAs("1");
		LocalListActivity a = launch(LocalListActivity.class, with("defaultType", LocalListActivity.D_LOCAL));
		AutoListView local = a.listViews.get(LocalListActivity.V_POS_LOCAL);
		AutoListView city = a.listViews.get(LocalListActivity.V_POS_CITY);
		// Both tabs load a first page of ten rows when the screen opens, not only the visible
		// local tab.
		waitFor(() -> a.adapters.get(0).getCount() == 10 && a.adapters.get(1).getCount() == 10);
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		// Scrolling the local list fetches page two with two more rows: 10 + 2 = 12, the last with
		// id 32.
		scrollToEnd(local);
		waitFor(() -> a.adapters.get(0).getCount() == 12);
		assertEquals("32", a.dataLists.get(0).get(11).get("id"));

		// The fake bar's city button moves the pager to page 1, V_POS_CITY's list.
		a.findViewById(R.id.fake_bar_btn_city).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		scrollToEnd(city);
		waitFor(() -> a.adapters.get(1).getCount() == 12);
		// The city row clicked here must open LocalActivity with type "2" and id "2".
		city.performItemClick(null, 2, 0);
		Intent i = next(a);
		assertEquals(LocalActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("type"));
		assertEquals("2", i.getStringExtra("id"));
	}

	@Test
	public void cityPageOpensItsInfoPageAndLinesAndALineDetail() {
		loginAs("1");
		LocalActivity a = launch(LocalActivity.class, with("type", "2", "id", "2"));
		waitFor(() -> "东京".equals(text(a, R.id.app_title)));
		// City pages hide the map entry.
		assertEquals(View.GONE, a.findViewById(R.id.id_local_map).getVisibility());
		a.findViewById(R.id.id_local_transportation).performClick();
		Intent info = next(a);
		assertEquals("交通", info.getStringExtra("keyword"));
		LocalOtherInfoActivity o = launch(LocalOtherInfoActivity.class, info);
		assertEquals("交通", text(o, R.id.app_title));
		assertTrue(page(o).contains("西瓜卡"));

		// The line-list entry is reached by its label text, then a click on its second line opens
		// that line's detail page.
		viewWithText(a, R.string.title_local_line_list).performClick();
		LocalLineListActivity lines = launch(LocalLineListActivity.class, next(a));
		ListView lv = lines.findViewById(R.id.local_list_line_view);
		waitFor(() -> lines.mAdapter.getCount() == 2);
		lv.performItemClick(null, 1, 0);
		LineDetailActivity d = launch(LineDetailActivity.class, next(lines));
		assertEquals("东京经典三日游", text(d, R.id.app_title));
		assertTrue(page(d).contains("东京晴空塔"));
	}

	@Test
	public void wantToGoAndBeenMarksAreCountedOnThePlacePage() {
		loginAs("2");
		LocalActivity a = launch(LocalActivity.class, with("type", "1", "id", "21"));
		// A starting count of zero is awaited first, so each later value is the effect of one tap.
		waitFor(() -> "0".equals(text(a, R.id.wish_number)));
		((View) a.findViewById(R.id.wish_ic).getParent()).performClick();
		waitFor(() -> "1".equals(text(a, R.id.wish_number)));
		((View) a.findViewById(R.id.been_ic).getParent()).performClick();
		waitFor(() -> "1".equals(text(a, R.id.been_number)));
		assertEquals("操作成功", lastToast());
		// a second tap clears the mark
		((View) a.findViewById(R.id.wish_ic).getParent()).performClick();
		// The second wish tap drops wish back to 0 and leaves been at 1, so the two marks change
		// on their own.
		waitFor(() -> "0".equals(text(a, R.id.wish_number)));
		assertEquals("1", text(a, R.id.been_number));
	}

	/**
	 * Opens a filter menu and, unless level1 is negative, clicks that row of the first column,
	 * then that row of the second. The order menu below is picked with level1 -1.
	 */
	private void pick(MerchantListActivity a, int menu, int level1, int level2) {
		a.findViewById(menu).performClick();
		if (level1 >= 0) a.menuL1.performItemClick(null, level1, 0);
		a.menuL2.performItemClick(null, level2, 0);
	}

	private String firstMerchant(MerchantListActivity a) {
		// Returns the merchantname of the top row, or null while the list is empty.
		return a.mAdapter.getCount() == 0 ? null : ((java.util.Map<?, ?>) a.mAdapter.getItem(0)).get("merchantname").toString();
	}

	@Test
	public void merchantListFiltersByClassAreaSortAndKeywordAndPages() {
		loginAs("1");
		MerchantListActivity all = launch(MerchantListActivity.class, null);
		// Unfiltered, the list shows page one of 10, and scrolling adds the remaining 6 for 16.
		waitFor(() -> all.mAdapter.getCount() == 10);
		scrollToEnd(all.findViewById(R.id.merchant_list_view));
		waitFor(() -> all.mAdapter.getCount() == 16);
		// filtered, the list holds the first page of the class once
		MerchantListActivity food = launch(MerchantListActivity.class, null);
		waitFor(() -> food.mAdapter.getCount() == 10 && food.dataClass.length() > 0);
		pick(food, R.id.click_class, 0, 0); // 美食 / 全部美食
		waitFor(() -> food.mAdapter.getCount() == 4 && "全部美食".equals(text(food, R.id.tv_class)));
		// Half a second is allowed to pass before the count is checked again. That way a late
		// unfiltered answer could not replace the four class rows unnoticed.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(4, food.mAdapter.getCount());

		// opened for a class, as a place page opens it
		MerchantListActivity a = launch(MerchantListActivity.class, with("classid", "1"));
		// Waiting for dataBizClass to hold more than one entry means the area menu has loaded
		// before it is picked from.
		waitFor(() -> a.mAdapter.getCount() == 4 && "全部美食".equals(text(a, R.id.tv_class)) && a.dataBizClass.length() > 1);
		pick(a, R.id.click_class, 2, 0); // 景点 / 全部景点
		waitFor(() -> a.mAdapter.getCount() == 4 && "全部景点".equals(text(a, R.id.tv_class)));
		// Order row 5 sorts by highest price per head, so a different merchant comes first.
		pick(a, R.id.click_order, -1, 5); // 人均最高
		waitFor(() -> "阳光水族馆".equals(firstMerchant(a)));
		pick(a, R.id.click_biz, 2, 0); // 东京 / 全部东京
		// The area filter combines with the class filter, leaving three sights in Tokyo.
		waitFor(() -> a.mAdapter.getCount() == 3 && "全部东京".equals(text(a, R.id.tv_biz)));
		((EditText) a.findViewById(R.id.et_keyword)).setText("寺");
		((EditText) a.findViewById(R.id.et_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> a.mAdapter.getCount() == 1);
		assertEquals("浅草寺", firstMerchant(a));
		assertEquals(View.GONE, a.findViewById(R.id.view_no_result).getVisibility());
		// the order changed while the search's answer is on its way: only the newer answer is listed
		((EditText) a.findViewById(R.id.et_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		pick(a, R.id.click_order, -1, 0); // 默认排序
		// The progress bar going away marks the newer query as done. A further 500 ms lets any
		// older answer arrive, and the count must stay at the one keyword match.
		waitFor(() -> a.findViewById(R.id.pb_querying).getVisibility() == View.GONE);
		runLooperFor(500);
		assertEquals(1, a.mAdapter.getCount());
	}

	@Test
	public void placeButtonsOpenMerchantsByClassAndPlaceNameButTheOverviewOpensInfoPages() {
		loginAs("1");
		LocalActivity local = launch(LocalActivity.class, with("type", "1", "id", "21"));
		waitFor(() -> "新宿".equals(text(local, R.id.app_title)));
		// The restaurant button passes class 1 and the place name. The merchant list shows them as
		// its class and area filters and finds one merchant.
		local.findViewById(R.id.id_local_restaurant).performClick();
		Intent i = next(local);
		assertEquals("1", i.getStringExtra("classid"));
		assertEquals("新宿", i.getStringExtra("localname"));
		MerchantListActivity m = launch(MerchantListActivity.class, i);
		waitFor(() -> m.mAdapter.getCount() == 1 && "新宿".equals(text(m, R.id.tv_biz))
				&& "全部美食".equals(text(m, R.id.tv_class)));

		LocalActivity overview = launch(LocalActivity.class, with("type", "2", "id", "1"));
		// Type "2" with id "1" is the country overview. Its hotel button opens an info page and
		// its life button opens a web page, neither a merchant list.
		waitFor(() -> "日本概览".equals(text(overview, R.id.app_title)));
		overview.findViewById(R.id.id_local_hotel).performClick();
		i = next(overview);
		assertEquals(LocalOtherInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(overview.getString(R.string.local_hotel), i.getStringExtra("keyword"));
		overview.findViewById(R.id.id_local_life).performClick();
		i = next(overview);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("紧急电话", i.getStringExtra("title"));
		// Each click recorded one intent; once both are taken, none remain.
		assertNull(next(overview));
	}

	@Test
	public void merchantListShowsNoResultViewAndUnknownAreaMark() {
		loginAs("1");
		// An unmatched keyword shows the no-result view with no rows, and an unknown area name is
		// marked ":(" in the area label.
		MerchantListActivity a = launch(MerchantListActivity.class, with("keyword", "没有这家店", "businessname", "火星"));
		waitFor(() -> a.findViewById(R.id.view_no_result).getVisibility() == View.VISIBLE);
		assertEquals(0, a.mAdapter.getCount());
		waitFor(() -> ":(".equals(text(a, R.id.tv_biz)));
	}

	@Test
	public void relocateShowsTheNewFixAndLoadsTheListThatFoundNothing() {
		loginAs("1");
		// A server started and then stopped gives a url that refuses connections, so the list's
		// first load finds nothing while no fix is known.
		ApiStubServer gone = ApiStubServer.start(0);
		System.setProperty("braroria.api", gone.url());
		gone.stop();
		MerchantListActivity a = launch(MerchantListActivity.class, null);
		assertEquals("lat:0.0,lgt:0.0", text(a, R.id.tv_location));

		System.setProperty("braroria.api", api.url());
		// The fix is set only after launch. Relocate reads it, shows the new coordinates and, with
		// the real api restored, loads a page of ten.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.69);
		fix.setLongitude(139.7);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		a.findViewById(R.id.relocate).performClick();
		assertEquals("lat:35.69,lgt:139.7", text(a, R.id.tv_location));
		waitFor(() -> a.mAdapter.getCount() == 10);
	}

	@Test
	public void withLocationOffTheListSendsToTheSettingsAndLoadsWithTheFixKnownOnReturn() {
		loginAs("1");
		// With location off, the list asks to open the settings, and the positive button starts
		// them for a result.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLocationEnabled(false);
		ApiStubServer gone = ApiStubServer.start(0);
		System.setProperty("braroria.api", gone.url());
		gone.stop();
		MerchantListActivity a = launch(MerchantListActivity.class, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult toSettings = shadowOf(a).getNextStartedActivityForResult();

		System.setProperty("braroria.api", api.url());
		LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.69);
		fix.setLongitude(139.7);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Returning from settings with location on and a fix known makes the list load its first
		// page of ten.
		shadowOf(a).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
		waitFor(() -> a.mAdapter.getCount() == 10);
	}
}
