/*
 * Walks the topics and travel note lists, their shared detail screen, the comment lists, likes,
 * collections and follows as the logged-in user of each test. The helpers read a row by adapter
 * position, count the data rows under an AutoListView's header and footer, name the resource a
 * picture was made from, and type into the input beside the send button. Each test launches
 * screens with extras built by with, waits for the asynchronous loads, then asserts on views,
 * toasts and started intents. Results from a screen opened for a result are passed back by hand
 * with receiveResult.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braroria.app.common.view.AutoListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class TopicsScreensTest extends AppTestSupport {

	/** The row view at a list position (the header row is position 0). */
	private static View row(ListView lv, int position) {
		// getChildAt counts only the views on screen, so the position is shifted by the first
		// visible one: with position 3 first on screen, position 5 is child 2, and a position off
		// screen gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Data rows of a list with a header and footer row (AutoListView). */
	private static int rows(ListView lv) {
		// Counting the wrapped adapter skips the header and footer: 10 data rows show as an
		// adapter count of 12.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The resource the view's picture was made from. */
	private static int drawable(ImageView v) {
		// Pictures are compared by the resource id they were made from, since drawables have no
		// useful equality.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The input beside the send button: the comment rows carry a comment_content of their own. */
	private static EditText input(Activity a) {
		// The input is taken as the first child of the send button's parent; if that layout order
		// changes, the cast fails.
		return (EditText) ((ViewGroup) a.findViewById(R.id.send_btn).getParent()).getChildAt(0);
	}

	private static void type(Activity a, String s) {
		input(a).setText(s);
		// The text is set before the click, so an empty string reaches the screen's own
		// empty-input check.
		a.findViewById(R.id.send_btn).performClick();
	}


	@Test
	public void topicsTabPagesItsListThenTheTravelNoteTabAndRowsOpenTheirDetail() {
		loginAs("1");
		SelectedTopicsListActivity a = launch(SelectedTopicsListActivity.class, null);
		ListView topics = a.findViewById(R.id.selected_topics_listview);
		// The first page holds ten items; scrolling to the end requests page two, which adds two,
		// so 12 rows means both pages arrived.
		waitFor(() -> rows(topics) == 10);
		assertEquals("东京赏樱十大名所", text(row(topics, 1), R.id.travel_title));
		scrollToEnd(topics);
		waitFor(() -> rows(topics) == 12);
		// With the header at position 0, position 12 is the twelfth item, id 112, the last one of
		// page two.
		topics.performItemClick(null, 12, 0);
		Intent i = next(a);
		assertEquals(SelectedDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("112", i.getStringExtra("id"));
		// selectedType 1 marks a topic; the travel notes below send 2.
		assertEquals("1", i.getStringExtra("selectedType"));

		a.findViewById(R.id.textView_travelnote).performClick();
		// The travel note tab moves the pager to page 1, whose list then loads on its own.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		ListView travels = a.findViewById(R.id.selected_travels_listview);
		waitFor(() -> rows(travels) == 10);
		// Position 2 is the second travel note, id 202.
		travels.performItemClick(null, 2, 0);
		i = next(a);
		assertEquals("202", i.getStringExtra("id"));
		assertEquals("2", i.getStringExtra("selectedType"));
	}

	@Test
	public void tabsSwitchedBeforeTheirFirstPagesCameListEachPageOnce() {
		loginAs("1");
		SelectedTopicsListActivity a;
		// All four tab switches happen before any first page is answered; if a switch requested
		// its first page again, a list would hold more than ten rows.
		synchronized (api) { // the first pages are answered only after the switches
			a = launch(SelectedTopicsListActivity.class, null);
			for (int k = 0; k < 2; k++) {
				a.findViewById(R.id.textView_travelnote).performClick();
				a.findViewById(R.id.textView_topics).performClick();
			}
		}
		// A second of looper time after the lock is released lets the held answers reach the
		// lists.
		runLooperFor(1000);
		assertEquals(10, rows(a.findViewById(R.id.selected_topics_listview)));
		assertEquals(10, rows(a.findViewById(R.id.selected_travels_listview)));
	}

	@Test
	public void travelNotesListShowsWhenWhereAndWhoPagesAndOpensTheDetail() {
		loginAs("2");
		SelectedTravelsListActivity a = launch(SelectedTravelsListActivity.class, null);
		ListView lv = a.findViewById(R.id.selected_travels_listview);
		waitFor(() -> rows(lv) == 10);
		View first = row(lv, 1);
		assertEquals("第一次去东京，五天四夜", text(first, R.id.travel_title));
		assertEquals("2024-03-25", text(first, R.id.starttime));
		// The day text carries its own leading separator, which is why the detail test joins
		// starttime and day with nothing between.
		assertEquals(" / 5天", text(first, R.id.day));
		assertEquals("樱花酱", text(first, R.id.nickname));
		scrollToEnd(lv);
		waitFor(() -> rows(lv) == 12);
		// Position 11, past the header, is the eleventh note, id 211, on page two.
		lv.performItemClick(null, 11, 0);
		Intent i = next(a);
		assertEquals(SelectedDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("211", i.getStringExtra("id"));
		assertEquals("2", i.getStringExtra("selectedType"));
	}

	@Test
	public void detailShowsTheTopicAndOpensItsComments() {
		loginAs("1");
		SelectedDetailActivity d = launch(SelectedDetailActivity.class, with("id", "101", "selectedType", "1"));
		waitFor(() -> "赞 1".equals(text(d, R.id.zan_txt)) && "评论 1".equals(text(d, R.id.comment_txt)));
		assertEquals("东京赏樱十大名所", text(d, R.id.travel_title));
		((View) d.findViewById(R.id.comment_txt).getParent()).performClick();
		// The comments screen is opened for a result, so it is found with
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(TopicsCommentListActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals("101", r.intent.getStringExtra("id"));
		TopicsCommentListActivity c = launch(TopicsCommentListActivity.class, r.intent);
		ListView list = c.findViewById(R.id.comment_list);
		// Here the comment list is a plain ListView, so its child count is the number of comment
		// rows once laid out.
		waitFor(() -> list.getChildCount() == 1 && "评论 1".equals(text(c, R.id.comment_count_txt)));
		assertEquals("很实用的攻略", text(list.getChildAt(0), R.id.comment_content));
		assertEquals("旅行家小王", text(list.getChildAt(0), R.id.comment_nickname));
	}

	@Test
	public void likeOnTheDetailAndInTheCommentsCountsAndComesBack() {
		loginAs("1");
		SelectedDetailActivity d = launch(SelectedDetailActivity.class, with("id", "201", "selectedType", "2"));
		waitFor(() -> "赞 1".equals(text(d, R.id.zan_txt)));
		assertEquals("第一次去东京，五天四夜", text(d, R.id.travel_title));
		((View) d.findViewById(R.id.zan_src).getParent()).performClick();
		waitFor(() -> "赞 2".equals(text(d, R.id.zan_txt)));
		// Liking raises the count from 1 to 2 and swaps the icon to like_yes.
		assertEquals(R.drawable.like_yes, drawable(d.findViewById(R.id.zan_src)));
		assertEquals("点赞成功", lastToast());

		((View) d.findViewById(R.id.comment_txt).getParent()).performClick();
		IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(TravelsCommentListActivity.class.getName(), r.intent.getComponent().getClassName());
		TravelsCommentListActivity c = launch(TravelsCommentListActivity.class, r.intent);
		waitFor(() -> "赞 2".equals(text(c, R.id.zan_count_txt)));
		assertEquals("樱花酱", text(c, R.id.nickname));
		c.findViewById(R.id.zan_image_btn).performClick();
		// Unliking in the comments screen brings the count back from 2 to 1.
		waitFor(() -> "赞 1".equals(text(c, R.id.zan_count_txt)));
		assertEquals("已取消赞", lastToast());
		c.onBackPressed();
		assertTrue(c.isFinishing());
		// Robolectric does not deliver results between separately launched activities, so the
		// comment screen's result code and intent are handed to the detail by hand.
		shadowOf(d).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// The detail must take the count and icon from that result, 1 and like_no, without
		// reloading.
		assertEquals("赞 1", text(d, R.id.zan_txt));
		assertEquals(R.drawable.like_no, drawable(d.findViewById(R.id.zan_src)));
	}

	@Test
	public void travelNoteShowsItsTextAndCollectingListsItInCollectionsUntilUncollected() {
		loginAs("2");
		SelectedDetailActivity d = launch(SelectedDetailActivity.class, with("id", "201", "selectedType", "2"));
		waitFor(() -> "从成田机场出发……".equals(text(d, R.id.content)));
		assertEquals("樱花酱", text(d, R.id.nickname));
		// starttime and day are joined directly, as the day text brings its own separator.
		assertEquals("2024-03-25 / 5天 东京", text(d, R.id.starttime) + text(d, R.id.day) + " " + text(d, R.id.address));
		((View) d.findViewById(R.id.share_txt).getParent()).performClick();
		// Idling lets the share dialog appear before its message is read; the message must quote
		// the note's title.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("第一次去东京，五天四夜"));

		((View) d.findViewById(R.id.collection_txt).getParent()).performClick();
		waitFor(() -> "已收藏".equals(text(d, R.id.collection_txt)));
		assertEquals("收藏成功", lastToast());
		// type 0 lists this user's collections; the single row at position 1 reopens the same
		// detail, still marked collected.
		CollectionListActivity c = launch(CollectionListActivity.class, with("type", "0"));
		ListView list = c.findViewById(R.id.collection_list);
		waitFor(() -> rows(list) == 1);
		list.performItemClick(null, 1, 0);
		Intent again = next(c);
		assertEquals(SelectedDetailActivity.class.getName(), again.getComponent().getClassName());
		SelectedDetailActivity d2 = launch(SelectedDetailActivity.class, again);
		waitFor(() -> "已收藏".equals(text(d2, R.id.collection_txt)));

		((View) d2.findViewById(R.id.collection_txt).getParent()).performClick();
		waitFor(() -> "收藏".equals(text(d2, R.id.collection_txt)));
		CollectionListActivity after = launch(CollectionListActivity.class, with("type", "0"));
		// After uncollecting, a new list is expected to show sakura_chann.
		waitFor(() -> after.findViewById(R.id.sakura_chann).getVisibility() == View.VISIBLE);
	}

	@Test
	public void longPressOnACollectionOnlyAsksToDeleteAndBackReturnsTheCountOfAllPages() {
		loginAs("1");
		for (int id = 101; id <= 110; id++) { // with the seeded merchant, eleven collections: two pages
			// Each detail is collected in turn, and its label is awaited before the next launch,
			// so the requests do not overlap.
			SelectedDetailActivity d = launch(SelectedDetailActivity.class, with("id", String.valueOf(id), "selectedType", "1"));
			((View) d.findViewById(R.id.collection_txt).getParent()).performClick();
			waitFor(() -> "已收藏".equals(text(d, R.id.collection_txt)));
		}
		CollectionListActivity c = launch(CollectionListActivity.class, with("type", "0"));
		ListView list = c.findViewById(R.id.collection_list);
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 11);

		// The first data row on screen is the first visible position plus one for the header; the
		// touch goes to its centre in list coordinates.
		View shown = row(list, list.getFirstVisiblePosition() + 1);
		float x = shown.getLeft() + shown.getWidth() / 2f, y = shown.getTop() + shown.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN, a second of looper time, then UP at the same point makes a long press, since the
		// long-press timeout is shorter than a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// A long press must not open the detail; only the delete dialog appears.
		assertNull(next(c));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming deletes one collection, so the eleven rows fall back to ten.
		waitFor(() -> rows(list) == 10);
		c.goBack(null);
		// The result count is 10: the eleven collections over both pages, minus the one deleted.
		assertEquals(10, shadowOf(c).getResultIntent().getIntExtra("count", -1));
	}

	@Test
	public void topicCommentAndReplyToAnotherCommentShowAtOnce() {
		loginAs("1");
		TopicsCommentListActivity c = launch(TopicsCommentListActivity.class, with("id", "101"));
		ListView list = c.findViewById(R.id.comment_list);
		// The topic starts with one comment.
		waitFor(() -> list.getChildCount() == 1);
		type(c, "好想去");
		waitFor(() -> list.getChildCount() == 2 && "评论 2".equals(text(c, R.id.comment_count_txt)));
		assertEquals("评论成功", lastToast());
		// The new comment is placed first, at child 0, and the count becomes 评论 2.
		assertEquals("好想去", text(list.getChildAt(0), R.id.comment_content));
		// one's own comment offers no reply; the other user's does
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.comment_reply).getVisibility());
		// Child 1 is the other user's comment; its reply button puts the reply target into the
		// input's hint.
		list.getChildAt(1).findViewById(R.id.comment_reply).performClick();
		assertEquals("回复: 旅行家小王", input(c).getHint().toString());
		type(c, "谢谢");
		waitFor(() -> list.getChildCount() == 3);
		// The reply becomes child 0 and names the replied-to user in comment_nickname2.
		View reply = list.getChildAt(0);
		assertEquals("谢谢", text(reply, R.id.comment_content));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.comment_reply_txt).getVisibility());
		assertEquals("旅行家小王", text(reply, R.id.comment_nickname2));
	}

	@Test
	public void travelNoteCommentsLoadTheirNextPageAfterPosting() {
		loginAs("2");
		TravelsCommentListActivity c = launch(TravelsCommentListActivity.class, with("id", "201"));
		ListView list = c.findViewById(R.id.comment_list);
		waitFor(() -> list.getChildCount() == 1);
		// n is the total after each post: the list shows at most 10, so after the tenth post the
		// count reads 评论 11 while the list keeps 10 children.
		for (int k = 1; k <= 10; k++) {
			final int n = k + 1;
			type(c, "第" + k + "条");
			waitFor(() -> ("评论 " + n).equals(text(c, R.id.comment_count_txt)) && list.getChildCount() == Math.min(n, 10));
		}
		// a drag that ends at the bottom loads page 2, the oldest comment
		ScrollView scroll = c.findViewById(R.id.travels_comment_scroll);
		// ScrollView clamps scrollTo, so scrolling by the child's full height puts the view at its
		// bottom before the MOVE and UP events.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> list.getChildCount() == 11);
		// The loaded page appends the oldest comment as the eleventh child, index 10.
		assertEquals("收藏了，下个月去", text(list.getChildAt(10), R.id.comment_content));
	}

	@Test
	public void likersListFollowsAndUnfollowsAndTheFollowsListShowsIt() {
		loginAs("1");
		ZanListActivity z = launch(ZanListActivity.class, with("id", "201", "type", "1"));
		ListView lv = z.findViewById(R.id.zan_listview);
		waitFor(() -> rows(lv) == 1);
		View row = row(lv, 1);
		assertEquals("东京小李", text(row, R.id.nickname));
		// The single liker of note 201 is not followed yet.
		assertEquals("+ 关注", text(row, R.id.attent_btn));
		row.findViewById(R.id.attent_btn).performClick();
		// The row is looked up again, as the list may rebind its views after the follow.
		waitFor(() -> "已关注".equals(text(row(lv, 1), R.id.attent_btn)));
		assertEquals("关注成功", lastToast());

		// the talk 301 of user 1 is liked by 3 (now followed) and 2 (followed before): unfollow 2
		TalkZanListActivity t = launch(TalkZanListActivity.class, with("id", "301", "type", "1"));
		ListView tl = t.findViewById(R.id.zan_listview);
		waitFor(() -> rows(tl) == 2);
		assertEquals("已关注", text(row(tl, 1), R.id.attent_btn));
		assertEquals("旅行家小王", text(row(tl, 2), R.id.nickname));
		row(tl, 2).findViewById(R.id.attent_btn).performClick();
		waitFor(() -> "+ 关注".equals(text(row(tl, 2), R.id.attent_btn)));

		// listType 0 with targetUserId 1 lists user 1's follows: after unfollowing user 2, only
		// the newly followed user remains.
		FriendsListActivity f = launch(FriendsListActivity.class, with("listType", "0", "targetUserId", "1"));
		ListView fl = f.findViewById(R.id.bestfriendslist);
		waitFor(() -> rows(fl) == 1);
		assertEquals("东京小李", text(row(fl, 1), R.id.nickname));
	}

	@Test
	public void aLikerShownOnTheOwnRowsViewOffersFollow() throws Exception {
		loginAs("1");
		// call sends the like as user 1 directly, so the user's own row is already in the list
		// when the screen opens.
		call("requestCommand", "OperationTravelsZan", "userid", "1", "id", "201", "type", "1");
		ZanListActivity z = launch(ZanListActivity.class, with("id", "201", "type", "1"));
		AutoListView lv = z.findViewById(R.id.zan_listview);
		waitFor(() -> rows(lv) == 2);
		// The current user's own row hides its follow button.
		assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.attent_btn).getVisibility());
		// refreshed, the newest liker takes the own row's place and view
		call("requestCommand", "OperationTravelsZan", "userid", "4", "id", "201", "type", "1");
		// onRefresh is called directly, as a pull to refresh would, and row 1 is then bound to the
		// newest liker.
		z.onRefresh(lv);
		waitFor(() -> "阿美".equals(text(row(lv, 1), R.id.nickname)));
		// The reused row view must show the button again, so the hiding is undone when the view is
		// bound to another user.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.attent_btn).getVisibility());
	}

	@Test
	public void replyScreenRepliesToTheCommentItWasOpenedFor() {
		loginAs("3");
		// id 504 is the comment being replied to; on a sent reply the screen finishes itself.
		ReplyCommentActivity r = launch(ReplyCommentActivity.class, with("id", "504"));
		assertEquals("回复评论", text(r, R.id.app_title));
		type(r, "同意");
		waitFor(r::isFinishing);
		assertEquals("评论成功", lastToast());
		TopicsCommentListActivity c = launch(TopicsCommentListActivity.class, with("id", "101"));
		ListView list = c.findViewById(R.id.comment_list);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("同意", text(list.getChildAt(0), R.id.comment_content));
		// The reply shows first in topic 101's comments, naming the author of the comment it
		// answers.
		assertEquals("旅行家小王", text(list.getChildAt(0), R.id.comment_nickname2));
	}

	@Test
	public void anEmptyCommentOrReplyIsNotSent() {
		loginAs("1");
		TopicsCommentListActivity tc = launch(TopicsCommentListActivity.class, with("id", "101"));
		TravelsCommentListActivity vc = launch(TravelsCommentListActivity.class, with("id", "201"));
		ReplyCommentActivity r = launch(ReplyCommentActivity.class, with("id", "504"));
		waitFor(() -> "评论 1".equals(text(tc, R.id.comment_count_txt)) && "评论 1".equals(text(vc, R.id.comment_count_txt)));
		// The same empty send is tried on all three screens; each must toast and send nothing.
		for (Activity a : new Activity[] {tc, vc, r}) {
			type(a, "");
			assertEquals("请输入内容", lastToast());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the reply screen is still open, since it finishes only once a reply has
		// been sent.
		assertFalse(r.isFinishing());
	}
}
