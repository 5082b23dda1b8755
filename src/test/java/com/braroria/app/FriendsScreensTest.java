/*
 * Exercises the friends-circle screens against the test API server, using users 1 to 4 with their
 * talks, comments, marks and follows. Helpers count a list's data rows without its header and
 * footer, collect the row views laid out on screen, read texts and drawable resource ids, and open
 * the trends screen as a given user once a set number of talks has arrived. Some tests first add
 * data through call(), then check lists, counts, toasts and the results that screens hand back to
 * each other. The tall screen qualifier lets lists lay out more rows as child views, which rows()
 * reads. The Contacts provider supplies three phone contacts for the contacts search.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braroria.app.common.view.AutoListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

/** Friends circle: trends and activity, talks with photos, comments and likes, follows and fans, finding friends. */
@Config(qualifiers = "w360dp-h1280dp")
public class FriendsScreensTest extends AppTestSupport {

	/** Data rows of a list (an AutoListView adds a header and a footer row). */
	private static int count(ListView lv) {
		// E.g. an AutoListView holding four talks has an adapter count of 6, one header and one
		// footer, so count gives 4.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The rows the list shows, top to bottom: its children that hold the view idInRow. */
	private static List<View> rows(ListView lv, int idInRow) {
		// Idling the looper first lets pending adapter changes lay out before the children are
		// read; only rows that hold idInRow are kept, which skips header and footer views.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(idInRow) != null) l.add(lv.getChildAt(i));
		}
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int image(View v, int id) {
		// getCreatedFromResId gives the drawable resource the image was made from, so icons such
		// as like_yes can be compared by id.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}


	private MyFriendsActivity trendsOf(String user, int talks) {
		loginAs(user);
		MyFriendsActivity a = launch(MyFriendsActivity.class, null);
		// The talks arrive from the server asynchronously, so the helper returns only once the
		// trends list holds exactly that many.
		waitFor(() -> count(a.findViewById(R.id.focused_user_status)) == talks);
		return a;
	}

	/** The comment box (rows of the comment list have a view of the same id). */
	private static EditText box(Activity a) {
		// Looks the box up from the send button's parent, because findViewById on the activity
		// could return a comment row's view of the same id.
		return ((View) a.findViewById(R.id.send_btn).getParent()).findViewById(R.id.comment_content);
	}

	private static void send(Activity a, String comment) {
		box(a).setText(comment);
		a.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void trendsListTheTalksOfFollowedUsersAndTheActivityTabTheUsersMarks() {
		MyFriendsActivity a = trendsOf("2", 4);
		// Once the first page has arrived, the loading indicator is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progressContainer).getVisibility());
		// user 2 follows users 1 and 3: their talks and 2's own, newest first; user 4's is not there
		List<View> talks = rows(a.findViewById(R.id.focused_user_status), R.id.comment_content);
		View first = talks.get(0);
		assertEquals("新宿的夜景太美了！", text(first, R.id.comment_content));
		assertEquals("樱花酱", text(first, R.id.comment_nickname));
		// like_yes marks a talk the logged-in user already likes.
		assertEquals(View.VISIBLE, first.findViewById(R.id.starImageView).getVisibility());
		assertEquals("2", text(first, R.id.liked_nums));
		assertEquals("2", text(first, R.id.commented_nums));
		assertEquals(R.drawable.like_yes, image(first, R.id.liked_logo));
		// two photos fill two cells of the first picture row
		assertEquals(View.INVISIBLE, first.findViewById(R.id.imageView13).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.imageRow2).getVisibility());
		// The third talk has no photos, so even the first picture row is gone.
		assertEquals("秋叶原逛了一整天", text(talks.get(2), R.id.comment_content));
		assertEquals(View.GONE, talks.get(2).findViewById(R.id.imageRow1).getVisibility());
		assertEquals("浅草寺求了个大吉", text(talks.get(3), R.id.comment_content));

		// Switching to the activity tab hides the talks list and loads the user's two marks.
		a.findViewById(R.id.textView_active).performClick();
		AutoListView marks = a.findViewById(R.id.focused_user_activity);
		waitFor(() -> count(marks) == 2);
		assertEquals(View.GONE, a.findViewById(R.id.focused_user_status).getVisibility());
		List<View> m = rows(marks, R.id.goneOrGoing);
		assertEquals("想去", text(m.get(0), R.id.goneOrGoing));
		assertEquals("祇园", text(m.get(0), R.id.destination));
		assertEquals("玩转当地", text(m.get(0), R.id.destName));
		assertEquals("去过", text(m.get(1), R.id.goneOrGoing));
		assertEquals("一兰拉面 新宿店", text(m.get(1), R.id.destination));
		// The merchant mark shows its second merchant row.
		assertEquals(View.VISIBLE, m.get(1).findViewById(R.id.merchantRow2).getVisibility());
	}

	@Test
	public void aTabTappedAgainBeforeItsFirstPageCameListsThatPageOnce() {
		loginAs("2");
		MyFriendsActivity a;
		synchronized (api) { // the first pages are answered only after the taps
			a = launch(MyFriendsActivity.class, null);
			a.findViewById(R.id.textView_focus).performClick();
			a.findViewById(R.id.textView_active).performClick();
			a.findViewById(R.id.textView_active).performClick();
		}
		// Waits for at least the expected rows, then runs the looper another second so that any
		// repeated page would arrive; the exact counts then show that each first page was listed
		// once.
		waitFor(() -> count(a.findViewById(R.id.focused_user_status)) >= 4 && count(a.findViewById(R.id.focused_user_activity)) >= 2);
		runLooperFor(1000);
		assertEquals(4, count(a.findViewById(R.id.focused_user_status)));
		assertEquals(2, count(a.findViewById(R.id.focused_user_activity)));
	}

	@Test
	public void aTalkPostedWithAPhotoFromTheMenuShowsInTheTrends() throws Exception {
		MyFriendsActivity f = trendsOf("2", 4);
		f.openMenu(f.findViewById(R.id.textView_focus));
		// The menu's makeapost item starts the posting screen, which is then launched with that
		// intent.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.makeapost, 0);
		AddSelfTalkActivity a = launch(AddSelfTalkActivity.class, shadowOf(f).getNextStartedActivity());

		// the add cell offers the album; the album hands back the chosen photo
		a.<android.widget.GridView>findViewById(R.id.upload_image_gridview).performItemClick(null, 0, 0);
		// Grid cell 0 is the add cell while no photo is chosen; its popup's Photo item starts the
		// album for a result.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotoFolderActivity.class.getName(), album.intent.getComponent().getClassName());
		// A small file in the cache dir serves as the picked photo and is passed back as the img
		// entry of the photos list.
		File photo = new File(a.getCacheDir(), "fuji.jpg");
		Files.write(photo.toPath(), "photo".getBytes(StandardCharsets.UTF_8));
		HashMap<String, Object> picked = new HashMap<>();
		picked.put("img", photo.getPath());
		ArrayList<HashMap<String, Object>> photos = new ArrayList<>();
		photos.add(picked);
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));

		((EditText) a.findViewById(R.id.content_edittext)).setText("富士山终于看到了");
		// The submit button sits in the action bar's custom view, not in the content layout.
		a.getActionBar().getCustomView().findViewById(R.id.btn_fn).performClick();
		waitFor(() -> a.getString(R.string.prompt_newtalk_success).equals(lastToast()));
		// The screen finishes and reopens the trends a short time after the success toast, so two
		// seconds of looper time are run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyFriendsActivity.class.getName(), next.getComponent().getClassName());

		MyFriendsActivity trends = launch(MyFriendsActivity.class, next);
		AutoListView list = trends.findViewById(R.id.focused_user_status);
		// The new talk makes five and sits first.
		waitFor(() -> count(list) == 5);
		View mine = rows(list, R.id.comment_content).get(0);
		assertEquals("富士山终于看到了", text(mine, R.id.comment_content));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.imageView11).getVisibility());
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.imageView12).getVisibility());
		// Position 1 is the first data row after the header; the uploaded photo's stored name ends
		// in _fuji.jpg.
		assertTrue(((JSONObject) list.getItemAtPosition(1)).getString("pic").endsWith("_fuji.jpg"));
	}

	@Test
	public void aTalkNeedsTextOfAtMost200Characters() {
		loginAs("2");
		AddSelfTalkActivity a = launch(AddSelfTalkActivity.class, null);
		View submit = a.getActionBar().getCustomView().findViewById(R.id.btn_fn);
		submit.performClick();
		assertEquals(a.getString(R.string.prompt_add_comment), lastToast());
		EditText content = a.findViewById(R.id.content_edittext);
		// Builds 201 copies of one character, one more than the 200 allowed; the counter label
		// then switches to its over-limit text.
		content.setText(new String(new char[201]).replace('\0', '字'));
		assertEquals("超过", text(a, R.id.content_textview));
		submit.performClick();
		assertEquals(a.getString(R.string.prompt_comment_too_many), lastToast());
		// Neither the empty text nor the too-long text closes the screen.
		assertTrue(!a.isFinishing());
	}

	@Test
	public void aLikeGivenOnTheCommentScreenStaysOnTheTrendsRow() {
		MyFriendsActivity a = trendsOf("2", 4);
		// Row index 2 is talk 303, which user 2 has not liked yet, as the comment screen's count
		// starting at 0 shows.
		View row = rows(a.findViewById(R.id.focused_user_status), R.id.comment_content).get(2);
		row.findViewById(R.id.commented_logo).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("303", opened.intent.getStringExtra("id"));

		FriendsCommentActivity c = launch(FriendsCommentActivity.class, opened.intent);
		// The comment screen loads the like count itself; waiting for the first value makes sure
		// it has arrived before the tap.
		waitFor(() -> "赞 0".equals(text(c, R.id.zan_count_txt)));
		c.findViewById(R.id.zan_image_btn).performClick();
		waitFor(() -> "赞 1".equals(text(c, R.id.zan_count_txt)));
		assertEquals(R.drawable.like_yes, image(c.getWindow().getDecorView(), R.id.zan_image_btn));
		c.onBackPressed();
		// Hands the comment screen's result back to the trends screen by hand, as the system would
		// when the comment screen closes.
		shadowOf(a).receiveResult(opened.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("1", text(row, R.id.liked_nums));
		assertEquals(R.drawable.like_yes, image(row, R.id.liked_logo));

		// the row keeps the like, so its heart now takes the like back
		row.findViewById(R.id.liked_logo).performClick();
		waitFor(() -> "0".equals(text(row, R.id.liked_nums)));
		assertEquals(a.getString(R.string.dialogue_cancel_zan), lastToast());
	}

	@Test
	public void aCommentAndAReplyShowInTheTalksComments() {
		loginAs("3");
		FriendsCommentActivity c = launch(FriendsCommentActivity.class, with("id", "302", "type", "1", "dataIndex", "1"));
		ListView list = c.findViewById(R.id.comment_list);
		waitFor(() -> count(list) == 1);
		assertEquals("第一次吃到正宗的一兰拉面", text(c, R.id.comment));
		// An empty comment is refused locally with a toast, and nothing is sent.
		send(c, "");
		assertEquals(c.getString(R.string.prompt_comment), lastToast());

		send(c, "看起来好好吃");
		waitFor(() -> count(list) == 2);
		assertEquals("评论成功", lastToast());
		assertEquals("评论 2", text(c, R.id.comment_count_txt));
		// The newest comment sits first, and the reply button is hidden on the user's own comment.
		View mine = rows(list, R.id.comment_content).get(0);
		assertEquals("看起来好好吃", text(mine, R.id.comment_content));
		assertEquals("东京小李", text(mine, R.id.comment_nickname));
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.comment_reply).getVisibility());

		// Tapping reply on the other user's comment turns the box hint into a reply prompt naming
		// that user, and the next comment sent is a reply.
		rows(list, R.id.comment_content).get(1).findViewById(R.id.comment_reply).performClick();
		assertEquals("回复: 樱花酱", box(c).getHint().toString());
		send(c, "谢谢推荐");
		waitFor(() -> count(list) == 3);
		View reply = rows(list, R.id.comment_content).get(0);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.comment_reply_txt).getVisibility());
		assertEquals("樱花酱", text(reply, R.id.comment_nickname2));
		c.onBackPressed();
		// Going back puts the comment count in the result as commentCount.
		assertEquals(3, shadowOf(c).getResultIntent().getIntExtra("commentCount", 0));
	}

	@Test
	public void afterPostingTheCommentsStartAgainFromTheFirstPageAndPageTwoFollows() throws Exception {
		// Ten comments by user 1 on talk 303 go straight to the server, which fills exactly one
		// page of ten.
		for (int i = 1; i <= 10; i++) call("requestCommand", "ComTopics", "userid", "1", "type", "4", "id", "303", "content", "c" + i);
		loginAs("2");
		FriendsCommentActivity c = launch(FriendsCommentActivity.class, with("id", "303", "type", "1", "dataIndex", "2"));
		ListView list = c.findViewById(R.id.comment_list);
		waitFor(() -> count(list) == 10);
		send(c, "第十一条");
		// After posting, the list reloads page 1: the count label reads 11 while the list holds
		// only the newest ten.
		waitFor(() -> "评论 11".equals(text(c, R.id.comment_count_txt)) && count(list) == 10);

		// a drag that ends at the bottom of the page loads the next page of comments
		ScrollView scroll = c.findViewById(R.id.topics_comment_scroll);
		// Scrolls to the bottom, then drags the finger up from y 600 to 400 and lifts it, the
		// gesture that asks for more.
		scroll.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		int[][] drag = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_UP, 400}};
		for (int[] e : drag) scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		waitFor(() -> count(list) == 11);
		// The eleventh row is c1, the oldest comment, which page 2 brings.
		assertEquals("c1", text(rows(list, R.id.comment_content).get(10), R.id.comment_content));
	}

	@Test
	public void aUserFollowedFromAddFriendsShowsInTheFollowsList() {
		MyFriendsActivity f = trendsOf("4", 4);
		f.openMenu(f.findViewById(R.id.textView_focus));
		// The searchfriends menu item starts the add-friends screen.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.searchfriends, 0);
		AddNewFriendsActivity a = launch(AddNewFriendsActivity.class, shadowOf(f).getNextStartedActivity());
		ListView found = a.findViewById(R.id.bestfriendslist);
		waitFor(() -> count(found) == 3);
		// recommended users, the star first
		List<View> users = rows(found, R.id.focus_btn);
		assertEquals("樱花酱", text(users.get(0), R.id.nickname));
		View li = users.get(2);
		assertEquals("东京小李", text(li, R.id.nickname));
		li.findViewById(R.id.focus_btn).performClick();
		// The button changes to its followed label once the server confirms the follow.
		waitFor(() -> "已关注".equals(text(li, R.id.focus_btn)));
		assertEquals("关注成功", lastToast());

		FriendsListActivity follows = launch(FriendsListActivity.class, with("listType", "0", "targetUserId", "4"));
		ListView list = follows.findViewById(R.id.bestfriendslist);
		waitFor(() -> count(list) == 3);
		// The new follow appears first in user 4's follows list, which listType 0 selects.
		assertEquals("东京小李", text(rows(list, R.id.nickname).get(0), R.id.nickname));
	}

	@Test
	public void theFansListLoadsItsSecondPageAtTheEnd() throws Exception {
		for (int i = 10; i < 60; i++) {
			// Registers 50 users with phones 13900000010 to 13900000059 and makes each one follow
			// user 3, so together with the one fan already there the list holds 51: a full page of
			// 50 and one row on page 2.
			String id = call("requestCommand", "NewRegister", "phone", "139000000" + i, "psw", "123456")
					.getJSONObject("data").getString("userid");
			call("requestCommand", "OperationAtten", "userid", id, "userid2", "3", "type", "1");
		}
		loginAs("3");
		FriendsListActivity a = launch(FriendsListActivity.class, with("listType", "1", "targetUserId", "3"));
		AutoListView list = a.findViewById(R.id.bestfriendslist);
		waitFor(() -> count(list) == 50);
		// a pull to refresh starts again from page 1, so the next page is still page 2
		Object firstRow = list.getAdapter().getItem(1);
		// Calls the refresh handler directly, which reloads page 1; the test then waits until the
		// first item is a different object.
		a.onRefresh(list);
		waitFor(() -> count(list) == 50 && list.getAdapter().getItem(1) != firstRow);
		// a follow back given on a row is still shown when the row comes back into view
		View newest = rows(list, R.id.focus_btn).get(0);
		newest.findViewById(R.id.focus_btn).performClick();
		waitFor(() -> "已关注".equals(text(newest, R.id.focus_btn)));
		// scrolled to its last row, the list asks for the next page
		list.setSelection(list.getCount() - 2);
		waitFor(() -> count(list) == 51);
		// Selected again so that the new last row is laid out before it is read.
		list.setSelection(list.getCount() - 2);
		List<View> fans = rows(list, R.id.focus_btn);
		View last = fans.get(fans.size() - 1);
		// the oldest fan, whom user 3 follows back
		assertEquals("旅行家小王", text(last, R.id.nickname));
		assertEquals("已关注", text(last, R.id.focus_btn));
		list.setSelection(1);
		// Back at the top, the first row still shows the follow given before scrolling.
		assertEquals("已关注", text(rows(list, R.id.focus_btn).get(0), R.id.focus_btn));
	}

	@Test
	public void aNameSearchListsTheUsersItFindsAndOnlyTellsWhenItFindsNone() {
		loginAs("2");
		AddNewFriendsActivity a = launch(AddNewFriendsActivity.class, null);
		ListView list = a.findViewById(R.id.bestfriendslist);
		waitFor(() -> count(list) == 3);
		EditText name = a.findViewById(R.id.editText1);
		name.setText("小李");
		// The IME send action starts the name search.
		name.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> count(list) == 1);
		assertEquals("东京小李", text(rows(list, R.id.nickname).get(0), R.id.nickname));
		// the follow shown on a row does not stay when the next search puts another user in it
		View li = rows(list, R.id.nickname).get(0);
		li.findViewById(R.id.focus_btn).performClick();
		waitFor(() -> "已关注".equals(text(li, R.id.focus_btn)));
		name.setText("阿美");
		name.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> "阿美".equals(text(rows(list, R.id.nickname).get(0), R.id.nickname)));
		assertEquals("关注", text(rows(list, R.id.nickname).get(0), R.id.focus_btn));

		name.setText("没有这个人");
		name.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> a.getString(R.string.txt_no_cellphone_friends).equals(lastToast()));
		// A search that finds nobody only shows the toast and leaves the previous result in the
		// list.
		assertEquals(1, count(list));
	}

	@Test
	public void theContactsSearchListsTheUsersWhosePhonesAreInTheContacts() {
		loginAs("2");
		AddNewFriendsActivity a = launch(AddNewFriendsActivity.class, null);
		ListView list = a.findViewById(R.id.bestfriendslist);
		waitFor(() -> count(list) == 3);
		// no contacts: the search only tells so
		a.prepareSearchPhoneFriends(null);
		assertEquals(a.getString(R.string.txt_no_cellphone_friends), lastToast());

		// Registers the Contacts provider below under the contacts authority, so the app's contact
		// queries read its three contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.txt_add_cellphone_friends),
				View.FIND_VIEWS_WITH_TEXT);
		// Taps the add-contacts text, found by its string, which reads the contacts and searches
		// by their numbers.
		found.get(0).performClick();
		waitFor(() -> count(list) == 2);
		List<View> users = rows(list, R.id.nickname);
		assertEquals("樱花酱", text(users.get(0), R.id.nickname));
		assertEquals("东京小李", text(users.get(1), R.id.nickname));
	}

	@Test
	public void anActivityRowShowsTheDistanceOnlyOnceAGpsFixIsKnown() {
		MyFriendsActivity a = trendsOf("2", 4);
		a.findViewById(R.id.textView_active).performClick();
		AutoListView marks = a.findViewById(R.id.focused_user_activity);
		waitFor(() -> count(marks) == 2);
		// Test setup leaves LocationUtil at 0, 0, and without a GPS position the distance text
		// stays empty.
		assertEquals("", text(rows(marks, R.id.currentDistence).get(1), R.id.currentDistence));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.69);
		fix.setLongitude(139.70);
		// Gives the location service a last known GPS position; refreshing the list then reads it
		// and measures the distance.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		a.onRefresh(marks);
		waitFor(() -> text(rows(marks, R.id.currentDistence).get(1), R.id.currentDistence).endsWith(" 公里"));
		// the row measures between two fixed points, 1137.21 km apart on the great circle
		assertEquals("1137.21 公里", text(rows(marks, R.id.currentDistence).get(1), R.id.currentDistence));
	}

	/** The phone's contacts as the contacts provider gives them: ids 1-3 with one number each. */
	public static class Contacts extends ContentProvider {
		/**
		 * The numbers are written with spaces, with a +86 prefix and dashes, and as a landline, as
		 * phone books hold them.
		 */
		private static final String[] NUMBERS = {"138 0000 0001", "+86 138-0000-0003", "010-12345678"};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The contacts query lists ids 1 to 3, each flagged as having a phone number.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				for (int i = 1; i <= NUMBERS.length; i++) c.addRow(new Object[] {i, "联系人" + i, 1});
				return c;
			}
			// Any other query is taken as a phone lookup: a selection ending in "= id" returns
			// that contact's number, so "= 2" gives the +86 number.
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			for (int i = 1; i <= NUMBERS.length; i++) {
				if (selection.endsWith("= " + i)) c.addRow(new Object[] {NUMBERS[i - 1]});
			}
			return c;
		}

		/**
		 * Only queries are answered; the other operations return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
