/*
 * Exercises the travel tool screens, the nearby search and a slide show demo through Robolectric
 * ActivityControllers. open builds and sets up each activity and records its controller, so
 * stopScreens can pause, stop and destroy every one after the test. click performs a view's click
 * and returns the intent the screen started, asserting its target class. byText finds a view by
 * its shown label. The world time test changes the JVM's default time zone and restores it in
 * finally.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroria.app.common.activity.WebViewActivity;
import com.braroria.app.demo.TestPicCarouselActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Travel tools (world time, cash exchange, their web pages), the nearby search and the slide show demo. */
public class ToolsScreensTest extends AppTestSupport {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void stopScreens() {
        // onStop ends the world clock's timer
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Clicks a view of the screen and returns the intent it started. */
    private static Intent click(Activity screen, View view, Class<?> expected) {
        view.performClick();
        // getNextStartedActivity returns null when the click started nothing, so the next line
        // then fails with a NullPointerException rather than an assertion message.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View byText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // In FIND_VIEWS_WITH_TEXT mode a view matches when its text contains the search text,
        // ignoring case, so a longer label holding the same words could be found first.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is used; with no match, get(0) throws IndexOutOfBoundsException.
        return found.get(0);
    }

    @Test
    public void worldTimeShowsBeijingAndTokyoWhateverTheLocalZone() {
        TimeZone local = TimeZone.getDefault();
        // New York is chosen so that the default zone differs from both Asian zones; a screen that
        // formatted in the default zone would then show different times and fail the match.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TravelToolsActivity tools = open(TravelToolsActivity.class, null);
            Intent next = click(tools, byText(tools, "当地时间"), WorldTimeActivity.class);
            WorldTimeActivity clocks = open(WorldTimeActivity.class, next);
            // kk prints the hour as 1 to 24, so midnight reads 24:mm rather than 00:mm; the
            // expected strings use that form.
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd kk:mm");
            // Only the first five characters of the time view are compared, the hours and minutes,
            // dropping whatever follows them.
            String beijing = ((TextView) clocks.findViewById(R.id.beijing_date)).getText() + " "
                    + ((TextView) clocks.findViewById(R.id.beijing_time)).getText().subSequence(0, 5);
            String tokyo = ((TextView) clocks.findViewById(R.id.tokyo_date)).getText() + " "
                    + ((TextView) clocks.findViewById(R.id.tokyo_time)).getText().subSequence(0, 5);
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
            // The screen read its clock a moment before now, so a minute rollover in between is
            // allowed: if now is 10:00:00, the screen may still show 09:59.
            assertTrue(beijing, beijing.equals(now.format(format)) || beijing.equals(now.minusMinutes(1).format(format)));
            // Tokyo's time is taken from the same instant rather than a second now(), so both
            // checks refer to one moment, one hour ahead of Shanghai.
            ZonedDateTime tokyoNow = now.withZoneSameInstant(ZoneId.of("Asia/Tokyo"));
            assertTrue(tokyo, tokyo.equals(tokyoNow.format(format)) || tokyo.equals(tokyoNow.minusMinutes(1).format(format)));
        } finally {
            // Restoring in finally keeps the altered default zone from leaking into later tests in
            // the same JVM.
            TimeZone.setDefault(local);
        }
    }

    @Test
    public void travelToolsOpenTheirGuidePages() throws Exception {
        TravelToolsActivity tools = open(TravelToolsActivity.class, null);
        Intent page = click(tools, byText(tools, "紧急电话"), WebViewActivity.class);
        // The tile passes the command, the visible title and a percent-encoded name as extras for
        // the web screen.
        assertEquals("GeneralNews", page.getStringExtra("requestCommand"));
        assertEquals("紧急电话", page.getStringExtra("title"));
        assertEquals("%E7%B4%A7%E6%80%A5%E7%94%B5%E8%AF%9D", page.getStringExtra("name"));

        // the emergency page links a longer number whole, even when it holds a short one
        WebViewActivity emergency = open(WebViewActivity.class, page);
        WebView web = (WebView) emergency.findViewById(R.id.web_view);
        // The screen loads its page asynchronously; waiting for that first load means the display
        // call below makes the last load, which is the one read back.
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        // display is private, so it is reached through reflection and given a fixed HTML body in
        // place of a server page.
        Method display = WebViewActivity.class.getDeclaredMethod("display", String.class);
        display.setAccessible(true);
        display.invoke(emergency, "<p>客服：0120-119-104</p>");
        String shown = shadowOf(web).getLastLoadData().data;
        assertTrue(shown, shown.contains("openphone('0120-119-104')\" >0120-119-104</a>"));
    }

    @Test
    public void cashConvertsYuanToYenAndBack() {
        TravelToolsActivity tools = open(TravelToolsActivity.class, null);
        CashExchangeActivity cash = open(CashExchangeActivity.class,
                click(tools, byText(tools, "货币兑换"), CashExchangeActivity.class));
        EditText yuan = (EditText) cash.findViewById(R.id.china_yuan);
        EditText yen = (EditText) cash.findViewById(R.id.japan_yan);
        TextView rate = (TextView) cash.findViewById(R.id.updateflag);

        // The conversion starts on the editor action, as from the keyboard's done key, after the
        // text is set.
        yuan.setText("100");
        yuan.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // At the shown rate of 17.5, 100 yuan gives 1750 yen, printed without decimals.
        waitFor(() -> "1750".equals(yen.getText().toString()));
        assertEquals("汇率: 1人民币=17.5日元（2024-05-01 更新）", rate.getText().toString());

        yen.setText("3500");
        yen.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The reverse direction divides: 3500 / 17.5 gives 200 yuan.
        waitFor(() -> "200".equals(yuan.getText().toString()));
    }

    @Test
    public void nearbyCategoryOpensMerchantListAndItsKeywordIsRemembered() {
        loginAs("1");
        MySideSearchActivity nearby = open(MySideSearchActivity.class, null);
        GridView grid = (GridView) nearby.findViewById(R.id.gridView1);
        // The adapter is set only after the categories load, and children exist only after layout,
        // so both are waited for before counting cells.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(6, grid.getAdapter().getCount());

        // The picture of cell 0 opens the merchant list for the whole category: classid 1 with
        // near set to 2.
        Intent food = click(nearby, grid.getChildAt(0).findViewById(R.id.imageView_title), MerchantListActivity.class);
        assertEquals("1", food.getStringExtra("classid"));
        assertEquals("2", food.getStringExtra("near"));

        TextView ramen = (TextView) grid.getChildAt(0).findViewById(R.id.textView_kw_12);
        assertEquals("拉面", ramen.getText().toString());
        // The keyword slot textView_kw_12 sends its own classid, 101, rather than its category's
        // 1.
        assertEquals("101", click(nearby, ramen, MerchantListActivity.class).getStringExtra("classid"));

        // one swipe brings in the last categories, with two keywords each, on the cells of the first
        grid.scrollListBy(grid.getHeight() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int p = 4; p <= 5; p++) {
            // Subtracting the first visible position turns an adapter position into a child index,
            // since the grid reuses its views; with position 4 first on screen, position 5 is
            // child 1.
            TextView blank = (TextView) grid.getChildAt(p - grid.getFirstVisiblePosition()).findViewById(R.id.textView_kw_21);
            assertEquals("", blank.getText().toString());
            // These categories leave the textView_kw_21 slot empty, and a click on it must start
            // nothing.
            blank.performClick();
            assertNull(shadowOf(nearby).getNextStartedActivity());
        }

        MySideSearchActivity again = open(MySideSearchActivity.class, null);
        TextView recent = (TextView) again.findViewById(R.id.textView02);
        // A freshly opened screen shows the keyword tapped before, so the tap on 拉面 was stored.
        assertEquals("拉面", recent.getText().toString());
        assertEquals("拉面", click(again, recent, MerchantListActivity.class).getStringExtra("keyword"));
    }

    @Test
    public void searchedKeywordIsKeptSearchedAgainAndCleared() {
        loginAs("2");
        MySideSearchActivity nearby = open(MySideSearchActivity.class, null);
        MySideSearchHistoryActivity search = open(MySideSearchHistoryActivity.class,
                click(nearby, byText(nearby, "搜索商户、美食、景点"), MySideSearchHistoryActivity.class));
        EditText box = (EditText) search.findViewById(R.id.editText1);
        box.setText("寿司");
        // IME_ACTION_SEND submits the search; the keyword travels as a CharSequence extra, hence
        // getCharSequenceExtra rather than getStringExtra.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("寿司", shadowOf(search).getNextStartedActivity().getCharSequenceExtra("keyword").toString());

        MySideSearchHistoryActivity later = open(MySideSearchHistoryActivity.class, null);
        LinearLayout rows = (LinearLayout) later.findViewById(R.id.keywordslist);
        // With one saved keyword the list holds two children, and one after clearing, so one child
        // is kept besides the keyword rows.
        assertEquals(2, rows.getChildCount());
        Intent again = click(later, rows.getChildAt(0), MerchantListActivity.class);
        assertEquals("寿司", again.getCharSequenceExtra("keyword").toString());

        later.findViewById(R.id.textView4clean).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals("暂无搜索记录", ((TextView) later.findViewById(R.id.textView4clean)).getText().toString());
        // Clearing the history also empties the recent keyword on the nearby screen, checked on a
        // new instance of it.
        assertEquals("", ((TextView) open(MySideSearchActivity.class, null).findViewById(R.id.textView02)).getText().toString());
    }

    @Test
    public void slideShowDemoPlaysTheHomePictures() {
        loginAs("1");
        TestPicCarouselActivity demo = open(TestPicCarouselActivity.class, null);
        // The id viewPager is looked up inside slideshowView, so the pager found is the one in the
        // slide view.
        ViewPager slides = (ViewPager) demo.findViewById(R.id.slideshowView).findViewById(R.id.viewPager);
        waitFor(() -> slides.getAdapter() != null);
        // Three slides are expected for the pictures the demo loads.
        assertEquals(3, slides.getAdapter().getCount());
    }
}
