/*
 * Instrumentation tests against TransLationActivity that exercise DBUtils on the HistoryTransItem
 * table by inserting rows, updating them and querying them.
 */
package test;

import android.content.ContentValues;
import android.test.ActivityInstrumentationTestCase2;

import com.braroria.app.TransLationActivity;
import com.braroria.app.entity.HistoryTransItem;
import com.braroria.app.util.DBUtils;

import java.util.List;

public class CheckSMS extends ActivityInstrumentationTestCase2<TransLationActivity> {
	public CheckSMS() {
		super(TransLationActivity.class);
	}

	protected void setUp() throws Exception {
		super.setUp();

		setActivityInitialTouchMode(true);

	}

	public void test1() throws Exception {
		for (int i = 0; i < 100; i++) {
			HistoryTransItem historyItem = new HistoryTransItem();
			historyItem.setContent_ch("哇哈哈" + i);
			historyItem.setIs2Jp(true);
			// The table name is the class's simple name, "HistoryTransItem". Each of the 100
			// inserts must report true.
			assertEquals(DBUtils.insert(HistoryTransItem.class.getSimpleName(), historyItem), true);
		}
	}

	public void test2() throws Exception {
		ContentValues values = new ContentValues();
		values.put("content_jp", "我勒个去");
		// Passes only if DBUtils.update returns exactly 2 for this match text and flag.
		assertEquals(DBUtils.update(HistoryTransItem.class.getSimpleName(), values, false, "哇哈哈"), 2);
	}

	public void test3() throws Exception {
		// Prints each item that defaultQuery(1) returns. Nothing is asserted, so the test passes
		// unless the call throws.
		List<HistoryTransItem> items = DBUtils.defaultQuery(1);
		for (int i = 0; i < items.size(); i++) {
			System.out.println(items.get(i));
		}
	}
}
