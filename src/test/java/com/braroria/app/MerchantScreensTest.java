/*
 * Robolectric tests that drive the merchant screens against the stub server in the inherited api
 * field. Each test logs in, opens a merchant detail screen and follows it into the collection
 * list, picture gallery, comment list, add-comment flow or outer-link page, checking the texts,
 * counts and result intents shown. A screen that another would start is launched here by hand from
 * the intent the caller recorded. Results are handed back through shadowOf(...).receiveResult, so
 * each hand-off between activities is checked on its own. Photos reads the static path, which
 * commentWithAPickedPhotoIsAddedAndShown sets before it registers the provider.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.app.common.image.ImageDetailActivity;
import com.braroria.app.common.view.PinterestLikeAdapterView.MultiColumnListView;
import com.braroria.app.common.view.SimpleRatingBar;
import com.braroria.app.util.HttpUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class MerchantScreensTest extends AppTestSupport {

	/** The device's MediaStore, holding the one picture a test puts on the device storage. */
	public static class Photos extends ContentProvider {
		/**
		 * Absolute file path placed in the DATA column of the single row. It is static because
		 * Robolectric builds the provider instance from the class, so the test sets it before
		 * buildContentProvider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers every query with one row, whatever the uri, selection or order. Columns
			// follow the caller's projection, each filled from the fixed row map, and a column not
			// in the map gets null. For example, a projection of {_data, bucket_display_name}
			// yields the single row {path, "Pictures"}.
			MatrixCursor c = new MatrixCursor(projection);
			Map<String, String> row = new HashMap<>();
			row.put(MediaStore.Images.Media._ID, "1");
			row.put(MediaStore.Images.Media.DATA, path);
			row.put(MediaStore.Images.Media.BUCKET_ID, "7");
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Pictures");
			Object[] values = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) values[k] = row.get(projection[k]);
			c.addRow(values);
			return c;
		}

		/**
		 * onCreate returns true so the provider registers. The write methods change nothing and
		 * return null or 0, since the folder screens only query.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The lists cast here hold a HeaderViewListAdapter. The rows under test come from its wrapped
	 * adapter, whose positions start at 0 for the first data row.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Opens a merchant of the seed as the merchant list does, once its details are in. */
	private MerchantInfoActivity openMerchant(String id) {
		// Passes the merchant id as extra "id" and waits until the name view is non-empty, so
		// callers read the detail fields only after the detail request has answered.
		MerchantInfoActivity a = launch(MerchantInfoActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> text(a, R.id.detail_merchant_name).length() > 0);
		return a;
	}

	@Test
	public void merchantShowsItsDetails() {
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		assertEquals("一兰拉面 新宿店", text(a, R.id.app_title));
		assertEquals("一蘭 新宿中央東口店", text(a, R.id.detail_merchant_name));
		assertEquals("东京都新宿区新宿3-34-11", text(a, R.id.address));
		assertEquals("3条点评", text(a, R.id.comment_count));
		assertEquals("4张", text(a, R.id.image_count));
		assertEquals("出示本页面送溏心蛋一个", text(a, R.id.coupons_info));
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_reserve).getVisibility());
	}

	@Test
	public void priceShownInTheOtherCurrency() {
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		// The converted price arrives after the details, so the test waits for the yuan part
		// first: 1000 / 17.5 = 57.142…, shown to two decimals as 57.14.
		waitFor(() -> text(a, R.id.percapita).contains("人民币"));
		// 1,000 yen at the seeded 17.5 yen a yuan
		assertEquals("1,000日元 (约合人民币：57.14元)", text(a, R.id.percapita));
		// a merchant without a price hides the row and asks nothing
		MerchantInfoActivity free = openMerchant("6");
		// Merchant 6 has no price, so the whole conversion row is GONE, not just empty.
		assertEquals(View.GONE, free.findViewById(R.id.money_convert).getVisibility());
	}

	@Test
	public void wantAndBeenCountsFollowTheTaps() {
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		// Each tap goes to the icon's parent, the clickable block. Counts are awaited because they
		// change only after the server answers: want-to-go goes 1 to 2, then been goes to 2.
		assertEquals("1", text(a, R.id.isbeing_count));
		((View) a.findViewById(R.id.being_ic).getParent()).performClick();
		waitFor(() -> "2".equals(text(a, R.id.isbeing_count)));
		((View) a.findViewById(R.id.been_ic).getParent()).performClick();
		waitFor(() -> "2".equals(text(a, R.id.isbeen_count)));
		assertEquals("已标记去过", lastToast());

		// Opening the merchant again reloads both counts from the server, which proves the marks
		// were stored and not only drawn. A further want-to-go tap then takes its count back from
		// 2 to 1.
		MerchantInfoActivity again = openMerchant("1");
		assertEquals("2", text(again, R.id.isbeing_count));
		assertEquals("2", text(again, R.id.isbeen_count));
		((View) again.findViewById(R.id.being_ic).getParent()).performClick();
		waitFor(() -> "1".equals(text(again, R.id.isbeing_count)));
		assertEquals("已取消想去", lastToast());
	}

	@Test
	public void collectedMerchantIsListedInCollectionsAndDeletedThere() {
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		((View) a.findViewById(R.id.collection_src).getParent()).performClick();
		waitFor(() -> "已收藏".equals(text(a, R.id.collection_textview)));
		assertEquals("收藏成功", lastToast());

		// Launched with type "0", this is the collection list that must now hold the one merchant
		// just collected.
		CollectionListActivity c = launch(CollectionListActivity.class, new Intent().putExtra("type", "0"));
		ListView list = c.findViewById(R.id.collection_list);
		waitFor(() -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("一兰拉面 新宿店", ((TextView) row.findViewById(R.id.destTitle)).getText().toString());

		// A long click raises a confirm dialog. Its positive button deletes the row on the server,
		// and the row count drops from 1 to 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list).getCount() == 0);
		assertEquals("删除成功", lastToast());
		// goBack sets RESULT_OK with the remaining count as extra "count", 0 after the delete, for
		// the screen that opened the list.
		c.goBack(null);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals(0, shadowOf(c).getResultIntent().getIntExtra("count", -1));

		CollectionListActivity after = launch(CollectionListActivity.class, new Intent().putExtra("type", "0"));
		// A fresh list with nothing collected shows the sakura_chann empty view.
		waitFor(() -> after.findViewById(R.id.sakura_chann).getVisibility() == View.VISIBLE);
	}

	@Test
	public void shareHandsTheMerchantToTheSharePanel() {
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		a.findViewById(R.id.share_txt).performClick();
		// Idling the main looper lets the share dialog be posted before its message is read. The
		// message must carry the merchant name with its share link and the first image's url on
		// the stub server.
		shadowOf(Looper.getMainLooper()).idle();
		String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shared, shared.contains("一兰拉面 新宿店 http://www.travel-app.example/share/s/1"));
		assertTrue(shared, shared.contains(api.url() + "/img/m1.png"));
	}

	@Test
	public void picturesOpenOneFullScreen() {
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		a.findViewById(R.id.merchant_image_view).performClick();
		// The click records an intent. next(a) returns it, and launching it builds the gallery
		// with the merchant's title and four picture cells.
		PictureGalleryActivity g = launch(PictureGalleryActivity.class, next(a));
		assertEquals("一兰拉面 新宿店", text(g, R.id.app_title));
		MultiColumnListView cells = g.findViewById(R.id.multi_view);
		waitFor(() -> cells.getChildCount() == 4);
		// one pull to refresh lists the pictures once
		View pull = g.findViewById(R.id.main_pull_refresh_view);
		// While the api monitor is held, the stub's reply to the refresh waits until the block
		// ends. By then the drag and 500 ms of header animation have run. The list must still show
		// exactly four cells afterwards, not a doubled set.
		synchronized (api) { // the answer comes after the refresh header has closed
			// The drag starts at y 10, moves to 100 and then 2000, and is released at 2000, far
			// enough down to trigger the refresh.
			for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
					{MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}})
				pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		runLooperFor(1000);
		assertEquals(4, cells.getChildCount());
		// Clicking the cell at position 1 must open the detail with all four urls and start the
		// pager on that same index 1.
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		Intent open = next(g);
		assertEquals(4, open.getStringArrayExtra(ImageDetailActivity.IMAGE_URL_ARRAY).length);

		ImageDetailActivity d = launch(ImageDetailActivity.class, open);
		ViewPager pager = d.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void commentsLoadPageByPage() throws Exception {
		// eight more comments give merchant 1 eleven: two pages of ten
		for (int k = 0; k < 8; k++) {
			// Each form posts a comment by user 2 straight to the stub's AddComment endpoint
			// before login. With the 3 seeded comments this gives 3 + 8 = 11, which the detail
			// screen passes on as comcount.
			Map<String, String> form = new HashMap<>();
			form.put("merchantid", "1");
			form.put("userid", "2");
			form.put("conent", "第" + k + "条点评，味道很好，值得一去。");
			form.put("start", "4");
			// The empty String[] sends the form with no pictures.
			HttpUtil.post(api.url() + "/AddComment.aspx", form, new String[0]);
		}
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		a.findViewById(R.id.comment_view).performClick();
		Intent open = next(a);
		assertEquals(11, open.getIntExtra("comcount", 0));
		MerchantCommentListActivity c = launch(MerchantCommentListActivity.class, open);
		ListView list = c.findViewById(R.id.merchant_comment_listview);
		// The first page stops at ten rows. Moving the selection to the end fetches the second
		// page with the one remaining comment: 10 + 1 = 11, and its row at index 10 is the oldest.
		waitFor(() -> rows(list).getCount() == 10);
		list.setSelection(list.getCount() - 2); // the last row, as a user scrolls to the end
		waitFor(() -> rows(list).getCount() == 11);
		// the oldest comment, with its one photo
		View last = rows(list).getView(10, null, list);
		assertEquals("汤头很浓，面条可以选软硬，推荐！", ((TextView) last.findViewById(R.id.merchant_comment_content)).getText().toString());
		assertEquals(1, ((GridView) last.findViewById(R.id.images_gridview)).getAdapter().getCount());
	}

	@Test
	public void commentWithAPickedPhotoIsAddedAndShown() throws Exception {
		// Copies a real image from the stub into the public Pictures folder, so the path in the
		// provider's row points at a readable file. It then registers Photos under
		// MediaStore.AUTHORITY, so media queries from the folder screens get that one row.
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ramen.png");
		photo.getParentFile().mkdirs();
		try (InputStream in = new URL(api.url() + "/img/ramen.png").openStream()) {
			Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Photos.path = photo.getAbsolutePath();
		Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);

		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		a.findViewById(R.id.comment_btn).performClick();
		// The comment screen is started for a result. toAdd is kept so that add's result can be
		// fed back to the detail screen at the end.
		IntentForResult toAdd = shadowOf(a).getNextStartedActivityForResult();
		AddCommentActivity add = launch(AddCommentActivity.class, toAdd.intent);

		// the add cell opens the chooser; "from the album" opens the folders
		GridView picked = add.findViewById(R.id.upload_image_gridview);
		picked.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		IntentForResult toFolders = shadowOf(add).getNextStartedActivityForResult();
		PhotoFolderActivity folders = launch(PhotoFolderActivity.class, toFolders.intent);
		ListView folderList = folders.findViewById(R.id.folder_listview);
		View folderRow = folderList.getAdapter().getView(0, null, folderList);
		assertEquals("Pictures", ((TextView) folderRow.findViewById(R.id.folder_name)).getText().toString());
		// The folder row comes from the provider's single row, so it reads Pictures with a count
		// of 1.
		assertEquals("1张", ((TextView) folderRow.findViewById(R.id.folder_pic_num)).getText().toString());
		folderList.performItemClick(folderRow, 0, 0);

		IntentForResult toPhotos = shadowOf(folders).getNextStartedActivityForResult();
		ShowFolderPhotoActivity photos = launch(ShowFolderPhotoActivity.class, toPhotos.intent);
		GridView grid = photos.findViewById(R.id.show_folder_photo_grid);
		// Tapping cell 0 selects the photo, shown by the select mark. btn_fn then confirms the
		// choice and sets the result intent.
		grid.performItemClick(null, 0, 0);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.select_markview).getVisibility());
		photos.findViewById(R.id.btn_fn).performClick();

		// each screen hands the chosen photo back to the one that opened it
		shadowOf(folders).receiveResult(toPhotos.intent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		// The folder screen finishes once it receives the photo screen's result, passing the
		// choice on to add.
		assertTrue(folders.isFinishing());
		shadowOf(add).receiveResult(toFolders.intent, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		// The upload grid now holds two cells, the chosen photo and the add cell.
		assertEquals(2, picked.getAdapter().getCount());

		// a touch on the middle of the third star rates two and a half
		SimpleRatingBar stars = add.findViewById(R.id.starrating);
		// The touch x is the middle of child 2, the third star, which gives a rating of 2.5. That
		// value is checked on the new comment below.
		View third = stars.getChildAt(2);
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				third.getLeft() + third.getWidth() / 2f, stars.getHeight() / 2f, 0));
		((EditText) add.findViewById(R.id.content_edittext)).setText("汤头浓郁，叉烧很嫩，半夜也值得排队。");
		add.findViewById(R.id.btn_fn).performClick();
		// Posting is asynchronous, so the success toast is awaited before the screen is tapped
		// again.
		waitFor(() -> "评论成功".equals(lastToast()));
		add.findViewById(R.id.btn_fn).performClick(); // a tap while the success shows posts nothing more
		// Looper time lets the delayed finish run after the success message, and the activity must
		// be finishing by then.
		runLooperFor(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(add.isFinishing());
		// Handing add's result to the detail screen raises the shown count from 3 to 4 without
		// reopening it.
		shadowOf(a).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("4条点评", text(a, R.id.comment_count));

		a.findViewById(R.id.comment_view).performClick();
		MerchantCommentListActivity c = launch(MerchantCommentListActivity.class, next(a));
		ListView list = c.findViewById(R.id.merchant_comment_listview);
		waitFor(() -> rows(list).getCount() == 4);
		View newest = rows(list).getView(0, null, list);
		assertEquals("汤头浓郁，叉烧很嫩，半夜也值得排队。",
				((TextView) newest.findViewById(R.id.merchant_comment_content)).getText().toString());
		assertEquals(2.5f, ((SimpleRatingBar) newest.findViewById(R.id.starrating)).getRating(), 0f);
		AdapterView<?> pics = newest.findViewById(R.id.images_gridview);
		assertEquals(1, pics.getAdapter().getCount());
		// The uploaded photo is listed at a url under the stub's /upload/ path, which shows the
		// file went up with the comment.
		assertTrue(((String) pics.getAdapter().getItem(0)).startsWith(api.url() + "/upload/"));
	}

	@Test
	public void commentTooShortOrEmptyIsRefused() {
		loginAs("3");
		// Launched directly with merchant id 1. Each of the three attempts below is refused with
		// its own toast, and the screen stays open.
		AddCommentActivity add = launch(AddCommentActivity.class, new Intent().putExtra("id", "1"));
		EditText content = add.findViewById(R.id.content_edittext);
		add.findViewById(R.id.btn_fn).performClick();
		assertEquals(add.getString(R.string.prompt_add_comment), lastToast());
		content.setText("太短了");
		// Typing too little already shows the minimum-length prompt in the hint view, before any
		// tap.
		assertEquals(add.getString(R.string.prompt_least_char_num), text(add, R.id.content_textview));
		add.findViewById(R.id.btn_fn).performClick();
		assertEquals(add.getString(R.string.prompt_least_char_num), lastToast());
		// new char[201] holds 201 NULs. Each is replaced by the same character, giving a
		// 201-character text.
		content.setText(new String(new char[201]).replace('\0', '长'));
		add.findViewById(R.id.btn_fn).performClick();
		assertEquals(add.getString(R.string.prompt_comment_too_many), lastToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void outerLinkShowsTheMerchantSiteOrAMessage() {
		loginAs("3");
		MerchantInfoActivity a = openMerchant("1");
		// The first optional entry opens the outer link screen titled with the merchant name,
		// which loads the merchant's site url in its WebView.
		a.findViewById(R.id.optional_view1).performClick();
		OuterLinkActivity site = launch(OuterLinkActivity.class, next(a));
		assertEquals("一兰拉面 新宿店", text(site, R.id.app_title));
		ShadowWebView web = shadowOf((WebView) site.findViewById(R.id.outer_web_view));
		assertEquals("http://ichiran.example/", web.getLastLoadedUrl());

		// a notification of the message screen has content and no url
		OuterLinkActivity note = launch(OuterLinkActivity.class,
				new Intent().putExtra("title", "系统通知").putExtra("content", "<p>欢迎使用</p>"));
		// Without a url, the screen renders the content extra as HTML through loadDataWithBaseURL
		// and titles itself from the title extra.
		assertEquals("系统通知", text(note, R.id.app_title));
		assertEquals("<p>欢迎使用</p>",
				shadowOf((WebView) note.findViewById(R.id.outer_web_view)).getLastLoadDataWithBaseURL().data);
	}
}
