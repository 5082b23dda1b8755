/*
 * Instrumentation tests run against LoadingPageActivity that check the bundled translation
 * database and print device identifiers. testPreconditions and testDB1 first copy the asset
 * db/transdb.db to a file if DBUtils reports the database missing. They then read TranslationItem
 * rows: one runs raw SQL on a file in the external cache directory, the other goes through
 * DBUtils.getDataByIds. getDeviceInfo builds a JSON string with the Wi-Fi MAC and a device id.
 */
package test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.test.ActivityInstrumentationTestCase2;
import android.text.TextUtils;
import android.util.Log;

import com.braroria.app.LoadingPageActivity;
import com.braroria.app.entity.BaseEntity;
import com.braroria.app.entity.TranslationItem;
import com.braroria.app.util.DBUtils;

import java.io.IOException;
import java.util.LinkedList;

public class AppTest extends ActivityInstrumentationTestCase2<LoadingPageActivity> {

	public AppTest() {
		super(LoadingPageActivity.class);
	}

	protected void setUp() throws Exception {
		super.setUp();

	}

	public void testPreconditions() throws Exception {
		String dbFilePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/db/trans.db";
		if (!DBUtils.isDBExits()) {
			// 1.copy数据库到SD卡上
			DBUtils.copyDataBase2SD(getActivity().getAssets().open("db/transdb.db"), dbFilePath);
		}
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);

		String sql = "SELECT * FROM TranslationItem WHERE pageNum = ? ";
		// Selects only rows whose pageNum is 1. The loop reads column 0 as id and column 2 as cn,
		// so it relies on the table's column order.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { "1" });
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String cn = cursor.getString(2);
			Log.d("debug", ">>>>> " + id + " : " + cn);
		}
		cursor.close();
		sqLiteDatabase.close();

	}

	public void testDB1() throws IOException {
		if (!DBUtils.isDBExits()) {
			// 1.copy数据库到SD卡上
			DBUtils.copyDataBase2SD(getActivity().getAssets().open("db/transdb.db"), DBUtils.DB_TRANSITEM_PATH);
		}

		// The ids are passed as one comma-separated string. The pops below assert that the list
		// keeps this given order rather than ascending order: 8 comes before 5, and 123 is last.
		LinkedList<BaseEntity> items = DBUtils.getDataByIds("1,8,12,58,54,39,5,98,123");
		// pop takes from the head, so each call checks the next item. Fewer than nine results make
		// pop throw NoSuchElementException and fail the test.
		assertEquals("1", ((TranslationItem) items.pop()).getId());
		assertEquals("8", ((TranslationItem) items.pop()).getId());
		assertEquals("12", ((TranslationItem) items.pop()).getId());
		assertEquals("58", ((TranslationItem) items.pop()).getId());
		assertEquals("54", ((TranslationItem) items.pop()).getId());
		assertEquals("39", ((TranslationItem) items.pop()).getId());
		assertEquals("5", ((TranslationItem) items.pop()).getId());
		assertEquals("98", ((TranslationItem) items.pop()).getId());
		assertEquals("123", ((TranslationItem) items.pop()).getId());

	}

	public void testDeviceinfo() {
		System.out.println("getDeviceInfo = " + getDeviceInfo(getActivity()));
	}

	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// TextUtils.isEmpty treats null and "" alike. An empty telephony ID falls back to the
			// MAC, and an empty MAC falls back to ANDROID_ID.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
