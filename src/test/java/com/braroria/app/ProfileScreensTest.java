/*
 * Drives the profile, user info, message centre and private chat activities under Robolectric by
 * calling their click handlers and list listeners directly, then checks list counts, texts, toasts
 * and the intents each screen starts. Small helpers do four jobs: unwrap header-wrapped list
 * adapters, pop and check the next started activity, find the clickable row around a view, and
 * carry an edit screen's result back by hand to the screen that opened it. Together they let a
 * multi-screen flow run inside one test without a real activity stack. Some tests hold the api
 * object's monitor while tapping, then run the looper longer, to prove a page that arrives late is
 * listed only once. Tests switch user ids and read back stored changes, such as a follow or a
 * deleted row, by launching a fresh activity.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** My page, other users' pages, editing my info, the message centre and private chat. */
public class ProfileScreensTest extends AppTestSupport {

    /**
     * Returns the adapter that holds the data rows. A ListView with header or footer views wraps
     * its adapter in HeaderViewListAdapter, whose count also includes those extra views, so the
     * inner adapter is used and counts match the data alone.
     */
    private static ListAdapter data(Activity a, int listId) {
        ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call checks a later start
     * than the one before. It fails unless the component class matches, and returns the intent so
     * callers can read its extras or launch it. If nothing was started, getComponent is called on
     * null and throws.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Long-presses a row as the user does, confirms the delete dialog and waits for the row to go. */
    private static void deleteRow(MyMessageActivity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        // The count is taken before the long press because the wait below looks for exactly one
        // row fewer.
        int before = data(a, listId).getCount();
        // Calls the list's long-click listener directly with a null view, at the position the
        // caller gives, instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        // Expects the long press to have opened a dialog and confirms it through the positive
        // button of the latest one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously, so the count is polled. The success toast is only
        // checked after the row is gone.
        waitFor(() -> data(a, listId).getCount() == before - 1);
        assertEquals("删除成功", lastToast());
    }

    /** Taps the row of the user info screen that holds the view. */
    private static void tapRow(Activity a, int id) {
        View v = a.findViewById(id);
        // Climbs from the given view to the nearest view that has a click listener, starting with
        // the view itself, because the listener may sit on a parent row. If no ancestor has one,
        // the walk leaves the view tree and throws.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * btn_fn is each tested screen's main action. It opens settings on my page and saves on the
     * edit, user info and interest screens.
     */
    private static void clickFn(Activity a) {
        a.findViewById(R.id.btn_fn).performClick();
    }

    /** Runs the edit screen the caller started and hands its result back to the caller. */
    private static void edit(Activity caller, String newText) {
        // Reuses the exact intent the caller started, so the edit screen receives the extras the
        // caller chose.
        Intent request = next(caller, EditUserInfoActivity.class);
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, request);
        ((EditText) edit.findViewById(R.id.content_edittext)).setText(newText);
        clickFn(edit);
        // A save that passes the edit screen's checks must finish that screen.
        assertTrue(edit.isFinishing());
        // Robolectric does not pass results between activities, so the edit screen's result code
        // and intent are delivered against the original request. The caller then handles them as
        // it would after a real return.
        shadowOf(caller).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void myPageShowsCountsTalksTrendsCollectionsAndWaysOn() {
        loginAs("1");
        MyProfileActivity my = launch(MyProfileActivity.class, null);
        // Both the fans count and the two status rows must be loaded before the other profile
        // fields are read.
        waitFor(() -> "3".equals(text(my, R.id.fansNum)) && data(my, R.id.focused_user_status).getCount() == 2);
        assertEquals("1", text(my, R.id.focusedNum));
        assertEquals("樱花酱", text(my, R.id.app_title));
        assertEquals("带你玩遍日本", text(my, R.id.selfDescription));
        assertEquals("新宿的夜景太美了！", ((JSONObject) data(my, R.id.focused_user_status).getItem(0)).optString("content"));

        // Tab handlers are called directly with a null view.
        my.onActiveClick(null);
        waitFor(() -> data(my, R.id.focused_user_activity).getCount() == 2);

        // The collections tab has three rows right away, with no wait. Tapping position 2, whose
        // item is "1", must start CollectionListActivity with type "2".
        my.onCollectionClick(null);
        ListView collections = (ListView) my.findViewById(R.id.my_collection_activity);
        assertEquals(3, collections.getAdapter().getCount());
        assertEquals("1", collections.getAdapter().getItem(2));
        collections.performItemClick(null, 2, 2);
        assertEquals("2", next(my, CollectionListActivity.class).getStringExtra("type"));

        // Tapping the fans count opens the friends list for the logged-in user "1" with listType
        // "1".
        my.findViewById(R.id.fansNum).performClick();
        Intent fans = next(my, FriendsListActivity.class);
        assertEquals("1", fans.getStringExtra("targetUserId"));
        assertEquals("1", fans.getStringExtra("listType"));
        my.findViewById(R.id.sendPm).performClick();
        next(my, MyMessageActivity.class);
        clickFn(my);
        next(my, SettingActivity.class);
    }

    @Test
    public void myPageTabsTappedBeforeTheirRepliesListEachPageOnceAndShowTheCounts() {
        loginAs("1");
        MyProfileActivity my;
        synchronized (api) { // the profile and the first pages are answered only after the taps
            my = launch(MyProfileActivity.class, null);
            my.findViewById(R.id.textView_focus).performClick();
            my.findViewById(R.id.textView_active).performClick();
            // The activity tab is tapped twice before any reply, so a repeated tap must not load
            // its page twice.
            my.findViewById(R.id.textView_active).performClick();
            my.findViewById(R.id.textView_collection).performClick();
        }
        // The check is >= rather than ==, so a doubled page would show as a larger count and not
        // stall the wait. The extra second of looper time then lets any late duplicate land before
        // the exact counts are checked.
        waitFor(() -> data(my, R.id.focused_user_status).getCount() >= 2 && data(my, R.id.focused_user_activity).getCount() >= 2);
        runLooperFor(1000);
        assertEquals(2, data(my, R.id.focused_user_status).getCount());
        assertEquals(2, data(my, R.id.focused_user_activity).getCount());
        // The collections count is read from the ListView itself.
        assertEquals(3, ((ListView) my.findViewById(R.id.my_collection_activity)).getCount());
    }

    @Test
    public void otherUsersPageFollowsAndUnfollowsWithItsFansCountAndMyCountFollowing() {
        loginAs("1");
        // User "1" views user "3", who starts out not followed and has one fan.
        Intent intent = new Intent().putExtra("targetUserId", "3");
        UserProfileActivity page = launch(UserProfileActivity.class, intent);
        TextView follow = (TextView) page.findViewById(R.id.changeFocus);
        waitFor(() -> "关注".equals(follow.getText().toString()) && "1".equals(text(page, R.id.fansNum)));
        assertEquals("东京小李", text(page, R.id.app_title));
        waitFor(() -> data(page, R.id.focused_user_status).getCount() == 1);

        // Following raises the viewed user's fans count from 1 to 2 and changes the button label.
        follow.performClick();
        waitFor(() -> "2".equals(text(page, R.id.fansNum)));
        assertEquals("已关注", follow.getText().toString());
        assertEquals("关注成功", lastToast());
        // A fresh page of my own shows a following count of 2, where the first test saw 1, so the
        // follow was stored and not only shown.
        MyProfileActivity my = launch(MyProfileActivity.class, null);
        waitFor(() -> "2".equals(text(my, R.id.focusedNum)));

        // A second tap on the same button unfollows, and the fans count falls back to 1.
        follow.performClick();
        waitFor(() -> "1".equals(text(page, R.id.fansNum)));
        assertEquals("关注", follow.getText().toString());

        page.onPrivateMessageClick(null);
        // The chat opens for the user whose page this is.
        assertEquals("3", next(page, PrivateMessageActivity.class).getStringExtra("targetUserId"));
    }

    @Test
    public void editedNicknameSexSignatureAndCityAreSavedAndShown() {
        loginAs("4");
        UserInfoActivity info = launch(UserInfoActivity.class, null);
        // Waits for the stored nickname of user "4" before any row is tapped.
        waitFor(() -> "阿美".equals(text(info, R.id.nick_name)));

        tapRow(info, R.id.nick_name);
        edit(info, "阿美酱");
        tapRow(info, R.id.signature);
        edit(info, "樱花季再去");
        // Sex and city are picked from chooser dialogs rather than the edit screen. Item 0 gives
        // "男", as read back later, and city item 5 gives "大阪".
        tapRow(info, R.id.sexy);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tapRow(info, R.id.city);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("大阪", text(info, R.id.city));

        // Only the save button sends the collected edits; before it, the screen has only changed
        // its own fields.
        clickFn(info);
        waitFor(() -> "修改成功".equals(lastToast()));
        // The screen finishes a second after its toast, so the main looper is advanced one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The app-wide nickname field is updated too, not just the server copy.
        assertEquals("阿美酱", BraroRia.nickname);

        // Fresh screens reload from the server, proving every field was saved.
        MyProfileActivity my = launch(MyProfileActivity.class, null);
        waitFor(() -> "阿美酱".equals(text(my, R.id.app_title)));
        assertEquals("樱花季再去", text(my, R.id.selfDescription));
        UserInfoActivity again = launch(UserInfoActivity.class, null);
        waitFor(() -> "阿美酱".equals(text(again, R.id.nick_name)));
        assertEquals("男", text(again, R.id.sexy));
        assertEquals("大阪", text(again, R.id.city));
    }

    @Test
    public void interestsArePickedFromTheTagsAtMostFiveAndSaved() {
        loginAs("1");
        UserInfoActivity info = launch(UserInfoActivity.class, null);
        // User "1" holds three interests, so the fourth slot stays invisible.
        waitFor(() -> "温泉".equals(text(info, R.id.interest2)));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.interest4).getVisibility());

        tapRow(info, R.id.interest1);
        Intent request = next(info, SelectInterestActivity.class);
        // The selection screen gets the current picks as a serializable list.
        assertEquals(Arrays.asList("美食", "温泉", "购物"), request.getSerializableExtra("selectedInterestList"));
        SelectInterestActivity select = launch(SelectInterestActivity.class, request);
        GridView grid = (GridView) select.findViewById(R.id.interest_grid_view);
        String[] tags = select.getResources().getStringArray(R.array.interest_list);
        assertEquals(tags.length, grid.getAdapter().getCount());
        // Starting from three picks, tags 3 and 4 make five and tag 5 is refused with a toast.
        // Dropping tag 0 frees a place, so tag 5 is accepted the second time.
        grid.performItemClick(null, 3, 3);
        grid.performItemClick(null, 4, 4);
        grid.performItemClick(null, 5, 5); // a sixth tag is refused
        assertEquals(select.getString(R.string.prompt_interest_tag), lastToast());
        grid.performItemClick(null, 0, 0); // tapping a picked tag drops it
        grid.performItemClick(null, 5, 5);
        clickFn(select);

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result keeps the remaining earlier picks first, then the new ones in tap order. Here
        // that is 温泉 and 购物 followed by tags 3, 4 and 5.
        @SuppressWarnings("unchecked")
        List<String> picked = (List<String>) shadowOf(select).getResultIntent().getSerializableExtra("selectedList");
        assertEquals(Arrays.asList("温泉", "购物", tags[3], tags[4], tags[5]), picked);
        // The picks are handed back by hand, and the info screen fills its fifth slot and makes it
        // visible.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(tags[5], text(info, R.id.interest5));
        assertEquals(View.VISIBLE, info.findViewById(R.id.interest5).getVisibility());

        // The new interests are saved and read back on a fresh screen.
        clickFn(info);
        waitFor(() -> "修改成功".equals(lastToast()));
        UserInfoActivity again = launch(UserInfoActivity.class, null);
        waitFor(() -> tags[5].equals(text(again, R.id.interest5)));
        assertEquals("温泉", text(again, R.id.interest1));
    }

    @Test
    public void eachMessageTabListsOpensItsTargetAndDeletes() {
        loginAs("1");
        MyMessageActivity msg = launch(MyMessageActivity.class, null);
        ListView privates = (ListView) msg.findViewById(R.id.my_private_msg);
        // User "1" has two private conversations, and position 1 opens the chat with user "3".
        waitFor(() -> data(msg, R.id.my_private_msg).getCount() == 2);
        privates.performItemClick(null, 1, 1);
        assertEquals("3", next(msg, PrivateMessageActivity.class).getStringExtra("targetUserId"));
        // Deletes the row that was just opened.
        deleteRow(msg, R.id.my_private_msg, 1);
        assertEquals(1, data(msg, R.id.my_private_msg).getCount());

        msg.onCommentClick(null);
        waitFor(() -> data(msg, R.id.my_comment).getCount() == 2);
        ListView comments = (ListView) msg.findViewById(R.id.my_comment);
        // A tapped comment row shows a choice dialog. Item 0 opens the talk it belongs to, with id
        // "301" and type "1".
        comments.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent talk = next(msg, FriendsCommentActivity.class);
        assertEquals("301", talk.getStringExtra("id"));
        assertEquals("1", talk.getStringExtra("type"));
        // Item 1 of the second row's dialog opens the reply screen for comment "505".
        comments.performItemClick(null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("505", next(msg, ReplyCommentActivity.class).getStringExtra("id"));
        deleteRow(msg, R.id.my_comment, 1);
        assertEquals(1, data(msg, R.id.my_comment).getCount());

        // Three notification rows. Tapping one opens an outer-link page titled from that row.
        msg.onNotificationClick(null);
        waitFor(() -> data(msg, R.id.my_notification).getCount() == 3);
        ((ListView) msg.findViewById(R.id.my_notification)).performItemClick(null, 1, 1);
        assertEquals("恭喜成为达人", next(msg, OuterLinkActivity.class).getStringExtra("title"));
        deleteRow(msg, R.id.my_notification, 1);
        assertEquals(2, data(msg, R.id.my_notification).getCount());

        // Trends hold six rows; the one at position 1 opens talk "301".
        msg.onTrendsClick(null);
        waitFor(() -> data(msg, R.id.my_trend).getCount() == 6);
        ((ListView) msg.findViewById(R.id.my_trend)).performItemClick(null, 1, 1);
        assertEquals("301", next(msg, FriendsCommentActivity.class).getStringExtra("id"));

        // what was deleted stays gone when the screen loads again
        MyMessageActivity again = launch(MyMessageActivity.class, null);
        waitFor(() -> data(again, R.id.my_private_msg).getCount() == 1);
    }

    @Test
    public void aMessageTabTappedAgainBeforeItsFirstPageCameListsThatPageOnceAndRefreshes() {
        loginAs("1");
        MyMessageActivity msg;
        synchronized (api) { // the first pages are answered only after the taps
            msg = launch(MyMessageActivity.class, null);
            msg.findViewById(R.id.textView_my_private_msg).performClick();
            msg.findViewById(R.id.textView_my_comment).performClick();
            msg.findViewById(R.id.textView_my_comment).performClick();
        }
        // Same late-reply check as on my page: a doubled first page would show more than two rows.
        waitFor(() -> data(msg, R.id.my_private_msg).getCount() >= 2 && data(msg, R.id.my_comment).getCount() >= 2);
        runLooperFor(1000);
        assertEquals(2, data(msg, R.id.my_private_msg).getCount());
        assertEquals(2, data(msg, R.id.my_comment).getCount());

        // each row shown while a pull to refresh waits for its answer opens its chat
        ListView privates = (ListView) msg.findViewById(R.id.my_private_msg);
        // A pull to refresh starts while the api is held. The loop bound is read again on each
        // pass, so every row shown during the wait is tapped.
        synchronized (api) {
            msg.onRefresh(msg.findViewById(R.id.my_private_msg));
            for (int p = 1; p <= data(msg, R.id.my_private_msg).getCount(); p++) privates.performItemClick(null, p, p);
        }
        // After the refresh answer the list still has two rows, not the old rows plus the new
        // ones.
        waitFor(() -> data(msg, R.id.my_private_msg).getCount() == 2);
        privates.performItemClick(null, 1, 1);
        assertEquals("3", next(msg, PrivateMessageActivity.class).getStringExtra("targetUserId"));
    }

    @Test
    public void chatMessageIsSentListedAndShownInBothMessageLists() {
        loginAs("1");
        PrivateMessageActivity chat = launch(PrivateMessageActivity.class, new Intent().putExtra("targetUserId", "2"));
        waitFor(() -> data(chat, R.id.comment_list).getCount() == 2);
        // Messages from the other user carry ismy "0".
        assertEquals("0", ((JSONObject) data(chat, R.id.comment_list).getItem(0)).optString("ismy"));

        // Sending with an empty box only shows a prompt toast.
        chat.sendMessageClick(null);
        assertEquals(chat.getString(R.string.prompt_comment), lastToast());

        ((EditText) chat.findViewById(R.id.comment_content)).setText("明天新宿见 & 不见不散");
        // The text includes "&", so it must come back unchanged after the request.
        chat.sendMessageClick(null);
        waitFor(() -> data(chat, R.id.comment_list).getCount() == 3);
        JSONObject sent = (JSONObject) data(chat, R.id.comment_list).getItem(2);
        assertEquals("明天新宿见 & 不见不散", sent.optString("content"));
        assertEquals("1", sent.optString("ismy"));
        // A successful send clears the input box.
        assertEquals("", text(chat, R.id.comment_content));

        // Logs in as sender and then receiver. For both users the newest private message row is
        // the text just sent.
        for (String user : new String[] {"1", "2"}) {
            loginAs(user);
            MyMessageActivity msg = launch(MyMessageActivity.class, null);
            waitFor(() -> data(msg, R.id.my_private_msg).getCount() > 0);
            JSONObject first = (JSONObject) data(msg, R.id.my_private_msg).getItem(0);
            assertEquals("明天新宿见 & 不见不散", first.optString("content"));
        }
    }

    @Test
    public void editUserInfoKeepsNicknameAndSignatureLengthLimits() {
        loginAs("1");
        // Type "1" opens the edit screen for a nickname, seeded with the current one.
        Intent nickname = new Intent().putExtra("type", "1").putExtra("content", "樱花酱");
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, nickname);
        EditText content = (EditText) edit.findViewById(R.id.content_edittext);
        // Each pair is an input and its expected toast: blank text, one character under the
        // minimum, and sixteen characters against a limit of fifteen.
        String[][] refused = {{"   ", edit.getString(R.string.prompt_content_not_correct)},
                {"樱", edit.getString(R.string.prompt_least_char_num_nickname)},
                {"樱花酱樱花酱樱花酱樱花酱樱花酱樱", "不能超过15个字"}};
        for (String[] c : refused) {
            content.setText(c[0]);
            clickFn(edit);
            assertEquals(c[1], lastToast());
            // A refused save must leave the screen open.
            assertFalse(edit.isFinishing());
        }
        // The counter still reflects the last, over-long input.
        assertEquals("超过", text(edit, R.id.content_textview));
        // Exactly fifteen characters are accepted.
        content.setText("樱花酱樱花酱樱花酱樱花酱樱花酱");
        clickFn(edit);
        assertTrue(edit.isFinishing());

        EditUserInfoActivity signature = launch(EditUserInfoActivity.class, new Intent().putExtra("type", "2"));
        EditText sig = (EditText) signature.findViewById(R.id.content_edittext);
        // Builds 71 copies of one character, one past the 70 limit of a signature (type "2").
        sig.setText(new String(new char[71]).replace('\0', '好'));
        clickFn(signature);
        assertEquals("不能超过70个字", lastToast());
        assertFalse(signature.isFinishing());
        // An empty signature is accepted, and the counter shows the full 70 left.
        sig.setText("");
        assertEquals("还剩70个字", text(signature, R.id.content_textview));
        clickFn(signature);
        assertTrue(signature.isFinishing());
        assertEquals("", shadowOf(signature).getResultIntent().getStringExtra("content"));
    }
}
