/*
 * Tests the translation screen, its phrase book pages, the translation history and DBUtils itself
 * against a phrase database copied into the app's external cache directory. freshPhraseDb resets
 * DBUtils's static connection and path, deletes the file, turns the splash off, gives each media
 * source a 400 ms length and logs in as user 1; screens made by open are torn down after each
 * test. openTranslation waits until the copied database has the asset's length, and openPhrases
 * taps a category there to reach the phrase list. The last three tests call DBUtils directly for
 * paging, id lists and collected flags.
 */
package com.braroria.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.app.common.Helper.TransAppListUIHelper;
import com.braroria.app.common.view.indicator.ScrollIndicatorView;
import com.braroria.app.entity.BaseEntity;
import com.braroria.app.entity.HistoryTransItem;
import com.braroria.app.entity.TranslationItem;
import com.braroria.app.util.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Online translation, the phrase book, the translation history, and the rules of DBUtils. */
public class TranslationScreensTest extends AppTestSupport {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshPhraseDb() throws Exception {
        // DBUtils keeps its file path and connection in statics: point them at this test's files
        Field db = DBUtils.class.getDeclaredField("mDB");
        db.setAccessible(true);
        // Nulling mDB drops the connection left by an earlier test, so no handle to an old file is
        // reused.
        db.set(null, null);
        DBUtils.DB_TRANSITEM_PATH = RuntimeEnvironment.getApplication().getExternalCacheDir() + "/trans.db";
        // Deleting the file makes each test start without a database until a copy is made.
        new File(DBUtils.DB_TRANSITEM_PATH).delete();
        BraroRia.isNeedSplash = false;
        // Every media source reports a 400 ms length with no preparation delay, so phrases play
        // without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        loginAs("1");
    }

    @After
    public void stopScreens() {
        // onStop ends the phrase list's progress thread
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The translation screen, once it has copied the phrase database out of its assets. */
    private TransLationActivity openTranslation() throws Exception {
        TransLationActivity screen = open(TransLationActivity.class, null);
        long size = 0;
        try (InputStream in = screen.getAssets().open("res/trans.dat")) {
            // The asset is counted byte by byte to learn its length; read returns -1 at the end.
            while (in.read() >= 0) {
                size++;
            }
        }
        long full = size;
        // Equal length means the copy has finished; using the database earlier could read a
        // partial file.
        waitFor(() -> new File(DBUtils.DB_TRANSITEM_PATH).length() == full);
        return screen;
    }

    private TransLationAppListActivity openPhrases(int pageNum) throws Exception {
        TransLationActivity translation = openTranslation();
        ((GridView) translation.findViewById(R.id.trans_grid_view1)).performItemClick(null, pageNum, pageNum);
        Intent next = shadowOf(translation).getNextStartedActivity();
        assertEquals(TransLationAppListActivity.class.getName(), next.getComponent().getClassName());
        TransLationAppListActivity list = open(TransLationAppListActivity.class, next);
        // Each page view has the id of its index, so page 1 is found as the view with id 1.
        waitFor(() -> pinnedList(list, pageNum) != null);
        return list;
    }

    private static ListView pinnedList(TransLationAppListActivity list, int page) {
        View view = list.findViewById(R.id.viewpager).findViewById(page);
        return view == null ? null : (ListView) view.findViewById(R.id.trans_pinned_list);
    }

    /** The rows a page shows, section headers in brackets. */
    private static List<String> rows(TransLationAppListActivity list, int page) {
        ListView listView = pinnedList(list, page);
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is called with no view to reuse, so each row is built fresh from the
            // adapter.
            String text = ((TextView) adapter.getView(i, null, listView).findViewById(R.id.txt_trans_item))
                    .getText().toString();
            // Item view type 0 marks a section header, bracketed to tell it apart from phrases.
            rows.add(adapter.getItemViewType(i) == 0 ? "[" + text + "]" : text);
        }
        return rows;
    }

    private static void translate(TextView source, String text) {
        source.setText(text);
        source.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void splashThenTranslationBothWaysIsKeptInHistory() throws Exception {
        BraroRia.isNeedSplash = true;
        TransLationActivity screen = open(TransLationActivity.class, null);
        // This test turns the splash back on; 1300 ms of looper time lets it run and clear the
        // flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // the splash has run its course
        assertFalse(BraroRia.isNeedSplash);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Here the database is awaited through DBUtils.isDBExits rather than by file length.
        waitFor(() -> DBUtils.isDBExits());

        screen.findViewById(R.id.textView_trans_online).performClick();
        assertEquals(1, pager.getCurrentItem());
        TextView source = (TextView) screen.findViewById(R.id.trans_source);
        TextView result = (TextView) screen.findViewById(R.id.trans_result);
        translate(source, "你好");
        waitFor(() -> "こんにちは".equals(result.getText().toString()));

        screen.findViewById(R.id.trans_change).performClick();
        // trans_change swaps the directions, so the left label reads 日语 and Japanese input is
        // translated to Chinese.
        assertEquals("日语", ((TextView) screen.findViewById(R.id.trans_txt_left)).getText().toString());
        translate(source, "ありがとう");
        waitFor(() -> "谢谢".equals(result.getText().toString()));

        // defaultQuery(1) is the first history page, newest first: the Japanese-to-Chinese entry
        // at index 0, then the earlier one.
        List<HistoryTransItem> history = DBUtils.defaultQuery(1);
        assertEquals(2, history.size());
        assertFalse(history.get(0).is2Jp());
        assertEquals("ありがとう→谢谢", history.get(0).getContrnt_jp() + "→" + history.get(0).getContent_ch());
        assertTrue(history.get(1).is2Jp());
        assertEquals("你好→こんにちは", history.get(1).getContent_ch() + "→" + history.get(1).getContrnt_jp());
    }

    @Test
    public void categoryShowsItsPhrasesUnderSectionHeadersAndTheNextTabItsOwn() throws Exception {
        TransLationAppListActivity list = openPhrases(1);
        // Page 1 starts with two phrases outside any section, then two bracketed sections of three
        // phrases each.
        assertEquals(asList("打扰一下。", "请问这里是哪里？",
                "[机场]", "登机口在哪里？", "我要托运这件行李。", "行李提取处在哪里？",
                "[电车]", "到东京站要多少钱？", "这趟车去新宿吗？", "请给我一张车票。"), rows(list, 1));

        ScrollIndicatorView tabs = (ScrollIndicatorView) list.findViewById(R.id.tabs);
        // Tapping tab 2 selects page 2, which builds its own list; the selected tab turns
        // red_trans_app and the previous one white.
        tabs.getItemView(2).performClick();
        waitFor(() -> pinnedList(list, 2) != null && pinnedList(list, 2).getAdapter().getCount() > 0);
        assertEquals(asList("[入住]", "我预订了房间。", "我要办理入住。", "早餐几点开始？",
                "[退房]", "我要退房。", "可以寄存行李吗？"), rows(list, 2));
        assertEquals(list.getResources().getColor(R.color.red_trans_app),
                ((TextView) tabs.getItemView(2)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) tabs.getItemView(1)).getCurrentTextColor());
    }

    @Test
    public void tappedPhrasePlaysAndCollectingKeepsItOnTheFavouritesPage() throws Exception {
        TransLationAppListActivity list = openPhrases(1);
        // Position 3 is the first phrase of the first section: positions 0 and 1 are ungrouped and
        // 2 is the header.
        pinnedList(list, 1).performItemClick(null, 3, 3);
        assertEquals("登机口在哪里？", ((TextView) list.findViewById(R.id.pop_text_ch)).getText().toString());
        assertEquals("搭乗口はどこですか？", ((TextView) list.findViewById(R.id.pop_text_jp)).getText().toString());
        ImageView playIcon = (ImageView) list.findViewById(R.id.progress_wheel_layer_in);
        // The icon reads tran_icon_pause while the phrase plays; a tap on the wheel pauses it and
        // shows tran_icon_play.
        assertEquals(R.drawable.tran_icon_pause, shadowOf(playIcon.getDrawable()).getCreatedFromResId());
        list.findViewById(R.id.progress_wheel).performClick();
        assertEquals(R.drawable.tran_icon_play, shadowOf(playIcon.getDrawable()).getCreatedFromResId());
        // another phrase plays on a new player and frees the one before
        Field helper = TransLationAppListActivity.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Field player = TransAppListUIHelper.class.getDeclaredField("player");
        player.setAccessible(true);
        // The helper's private player field is read through reflection to keep hold of the first
        // MediaPlayer.
        MediaPlayer first = (MediaPlayer) player.get(helper.get(list));
        pinnedList(list, 1).performItemClick(null, 4, 4);
        // Playing position 4 must release the first player, leaving its shadow in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Position 3 is chosen again so that sharing and collecting act on that phrase.
        pinnedList(list, 1).performItemClick(null, 3, 3);

        list.trans_share(null);
        String shared = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The share text must quote the phrase and carry the query part ?v=voice/3.
        assertTrue(shared, shared.contains("「登机口在哪里？」") && shared.contains("?v=voice/3"));
        list.findViewById(R.id.trans_add_fav).performClick();
        ((ScrollIndicatorView) list.findViewById(R.id.tabs)).getItemView(0).performClick();
        waitFor(() -> pinnedList(list, 0) != null && pinnedList(list, 0).getAdapter().getCount() == 1);
        assertEquals(asList("登机口在哪里？"), rows(list, 0));

        TransLationAppListActivity again = open(TransLationAppListActivity.class,
                new Intent().putExtra("pageNum", 0));
        // A new screen opened with pageNum 0 reads the favourites again, so the collection
        // outlasts the screen that made it.
        waitFor(() -> pinnedList(again, 0) != null);
        assertEquals(asList("登机口在哪里？"), rows(again, 0));
    }

    @Test
    public void historyIsListedPageByPageAndCleared() throws Exception {
        DBUtils.copyDataBase2SD(RuntimeEnvironment.getApplication().getAssets().open("res/trans.dat"),
                DBUtils.DB_TRANSITEM_PATH);
        // Twelve inserts make one full page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            HistoryTransItem item = new HistoryTransItem();
            item.setContent_ch("句子" + i);
            DBUtils.insert(HistoryTransItem.class.getSimpleName(), item);
        }
        TranslationHistoryActivity history = open(TranslationHistoryActivity.class, null);
        ListView listView = (ListView) history.findViewById(R.id.history_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // one header row, then the newest first
        assertEquals(11, listView.getAdapter().getCount() - listView.getFooterViewsCount());
        assertEquals("句子12", ((HistoryTransItem) listView.getItemAtPosition(1)).getContent_ch());

        // scroll to the end: the list asks for the next page
        for (int i = 0; i < 5; i++) {
            // Five scrolls of a full list height, each followed by idle time, reach the end and
            // let the second page load.
            listView.scrollListBy(listView.getHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // 13 is the header plus all twelve entries; position 12 holds the oldest one.
        assertEquals(13, listView.getAdapter().getCount() - listView.getFooterViewsCount());
        assertEquals("句子1", ((HistoryTransItem) listView.getItemAtPosition(12)).getContent_ch());

        history.findViewById(R.id.btn_fn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_no2show).getVisibility());
        assertEquals(0, DBUtils.defaultQuery(1).size());
    }

    @Test
    public void pageCountRoundsUp() throws Exception {
        DBUtils.copyDataBase2SD(RuntimeEnvironment.getApplication().getAssets().open("res/trans.dat"),
                DBUtils.DB_TRANSITEM_PATH);
        String table = HistoryTransItem.class.getSimpleName();
        // getPageSize counts pages of ten, rounded up: 0 rows give 0, 10 give 1, 11 give 2.
        assertEquals(0, DBUtils.getPageSize(table));
        for (int i = 1; i <= 11; i++) {
            DBUtils.insert(table, new HistoryTransItem());
            if (i == 10) {
                assertEquals(1, DBUtils.getPageSize(table));
            }
        }
        assertEquals(2, DBUtils.getPageSize(table));
    }

    @Test
    public void collectedIdsKeepTheirOrderAndMatchExactly() throws Exception {
        DBUtils.copyDataBase2SD(RuntimeEnvironment.getApplication().getAssets().open("res/trans.dat"),
                DBUtils.DB_TRANSITEM_PATH);
        // Items come back in the order of the id string; -1 matches no row and is skipped.
        LinkedList<BaseEntity> items = DBUtils.getDataByIds("12,5,-1");
        assertEquals(2, items.size());
        assertEquals("12", ((TranslationItem) items.get(0)).getId());
        assertEquals("5", ((TranslationItem) items.get(1)).getId());
        // Items fetched by these ids are expected marked collected; item 5 is checked.
        assertTrue(((TranslationItem) items.get(1)).isCollected());

        // Ids are compared whole: 1 is not found, though both 12 and -1 contain that digit.
        assertFalse(DBUtils.isIdContained("12,5,-1", "1"));
        // The id is removed with one comma and the rest keep their order: removing 5 from 12,5,-1
        // leaves 12,-1.
        assertEquals("12,-1", DBUtils.removeIdFromIds(new StringBuilder("12,5,-1"), "5").toString());
    }
}
