/*
 * Keeps one SQLite connection to a file whose path is fixed at class load: the external cache dir
 * if there is one, else the internal cache dir. Every query goes through getDataBase, so the first
 * call opens or creates that file. TranslationItem rows are read by page or by a comma-separated
 * id list, flagged as collected when their id is in a comma-separated string, and a page gets a
 * Segmentation header before each named section. HistoryTransItem rows are inserted, updated,
 * paged newest first and counted in pages.
 */
package com.braroria.app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.braroria.app.BraroRia;
import com.braroria.app.entity.BaseEntity;
import com.braroria.app.entity.HistoryTransItem;
import com.braroria.app.entity.Segmentation;
import com.braroria.app.entity.TranslationItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据库工具类
 *
 */

public class DBUtils {

	/**
	 * Used for both the LIMIT offset in defaultQuery and the page count in getPageSize.
	 */
	public static final int PageSize = 10;

	/**
	 * Opened on the first getDataBase call and reused by every later query.
	 */
	private static SQLiteDatabase mDB;
	/** 数据库文件路径 */
	public static String DB_TRANSITEM_PATH = BraroRia.instance.getExternalCacheDir() == null ? null
			: BraroRia.instance.getExternalCacheDir().getAbsolutePath() + "/trans.db";

	static {
		// Runs after the field initializer, so a null external cache dir falls back to the app's
		// internal cache dir.
		if (TextUtils.isEmpty(DB_TRANSITEM_PATH)) {
			DB_TRANSITEM_PATH = BraroRia.instance.getCacheDir()
					.getAbsolutePath() + "/trans.db";
		}

	}

	/**
	 *
	 * @param inStream
	 *            生成的输入流
	 * @param path
	 *            SD卡上的路径
	 */
	public static void copyDataBase2SD(InputStream inStream, String path) {
		// Any existing file is deleted first, then bytes are copied in 1024-byte chunks until read
		// returns -1. Errors are only logged, so the caller cannot tell a failed copy from a good
		// one.
		try {

			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fs = new FileOutputStream(path);
			byte[] buffer = new byte[1024];

			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, len);
			}
			inStream.close();

		} catch (Exception e) {
			Log.e("DBUtils", "复制单个文件操作出错");
			e.printStackTrace();
		}

	}

	public static boolean isDBExits() {
		// assume if db file exists, it also contains data for the app.
		File f = new File(DB_TRANSITEM_PATH);
		// The file must be at least 61440 bytes (60 × 1024), so an existing but small file, such
		// as an empty database, counts as missing.
		return f.exists() && f.length() >= 60 * 1024;
	}

	public static SQLiteDatabase getDataBase() {

		// openOrCreateDatabase creates an empty file when none exists, so isDBExits should be
		// checked before the first call.
		if (mDB == null)
			mDB = SQLiteDatabase.openOrCreateDatabase(DB_TRANSITEM_PATH, null);
		return mDB;
	}

	/**
	 * 初始化数据，得到对应页数的内容
	 *
	 * @param pageNum
	 * @return
     */
	public static LinkedList<BaseEntity> getDataByPageNum(int pageNum, String collected_ids) {

		Log.d("initData: ", "SELECT * FROM TranslationItem WHERE pageNum = " + pageNum);
		String querySql = "SELECT * FROM TranslationItem WHERE pageNum = ?  ";

		Cursor cursor = getDataBase().rawQuery(
				querySql,
				new String[] { String.valueOf(pageNum),});
		LinkedList<BaseEntity> entities = new LinkedList<>();

		while (cursor.moveToNext()) {
			// Each row is also checked against collected_ids to set its collected flag.
			entities.add(fetchTransItem(cursor,collected_ids));
		}
		cursor.close();
		// Adds the section headers to the rows just read.
		return checkData(entities, pageNum);
	}

	private static BaseEntity fetchTransItem(Cursor cursor, String collected_ids) {
		TranslationItem entity = new TranslationItem();
		// Columns are read by position, so the table's column order must be id, pageNum, section,
		// content_jp, sectionNum, page, content_cn, url.
		entity.setId(cursor.getString(0));
		entity.setPageNum(cursor.getInt(1));
		entity.setSection(cursor.getString(2));
		entity.setContent_jp(cursor.getString(3));
		entity.setSectionNum(cursor.getInt(4));
		entity.setPage(cursor.getString(5));
		entity.setContent_cn(cursor.getString(6));
		entity.setUrl(cursor.getString(7));
		if(isIdContained(collected_ids,entity.getId())){
			entity.setIsCollected(true);
		}
		return entity;
	}

	/**
	 *判断指定id是否已包含在collected_ids中，若包含，
	 *则返回true,否则返回false
	 *
	 * @param collected_ids
	 * @param id
     * @return
     */
	public static boolean isIdContained(String collected_ids, String id) {

		boolean isContained = false;
		// Matching is exact, with no trimming: in "3, 5" the second entry is " 5", which does not
		// equal "5". id must not be null.
		String[] ids = collected_ids.split(",");
		for (String i: ids){

			if(id.equals(i)){
				isContained = true;
				break;
			}
		}
		return isContained;
	}


	/**
	 * Returns a new builder with every copy of id dropped and no trailing comma. For example,
	 * "1,2,3" without "2" gives "1,3", and removing the only id gives an empty builder.
	 */
	public static StringBuilder removeIdFromIds(StringBuilder collected_ids, String id) {

		String[] ids = collected_ids.toString().split(",");
		StringBuilder sb = new StringBuilder();
		for (String i: ids){

			if(!id.equals(i)){
				sb.append(i+",");
			}
		}
		if (sb.length() == 0) {
			return sb;
		}
		return sb.deleteCharAt(sb.length()-1);
	}

	/**
	 * 根据返回的翻译结果集，分析出其中的“分段”信息。
	 *
	 * @return
     */
	private static LinkedList<BaseEntity> checkData(LinkedList<BaseEntity> entities, int pageNum) {
		// Returns one row per sectionNum on the page, with its row count. The walk below assumes
		// these groups come in the same order as the rows in entities, each group contiguous.
		String querySql = "SELECT id , count (id) FROM ( SELECT  *" +
				"  FROM  TranslationItem WHERE pageNum= ? )" +
				" GROUP BY sectionNum ";

		Cursor cursor = getDataBase().rawQuery(
				querySql,
				new String[] { String.valueOf(pageNum)});

		// Index into entities, which grows as headers are added. Sections A (3 rows), none (2) and
		// B (1) give a header at 0 and from = 4, then from = 6 for none, then a header at 6 and
		// from = 8.
		int from = 0; // 切入的初始位置
		while (cursor.moveToNext()){

			String section = entities.get(from).getSection().trim();
			// Sections named "none" get no header; their rows are just skipped.
			if("none".equals(section)) {
				from += cursor.getInt(1);
				continue;
			}
			Segmentation segmentation = new Segmentation(section);

			// The header goes before the group's first item, which is why the step below adds 1.
			entities.add(from,segmentation);

			from += cursor.getInt(1) +1 ;
		}
		cursor.close();

		return entities;
	}

	/**
	 *
	 *
	 * 根据id，获取指定翻译纪录
	 *
	 * @param whereOps
     * @return
     */
	public static LinkedList<BaseEntity> getDataByIds(String whereOps) {

		// bind each id instead of splicing them into the statement
		String[] idArgs = whereOps.split(",");
		// Each id is trimmed and bound to its own placeholder: "4, 9" gives the arguments "4" and
		// "9" and the clause IN ( ?,? ).
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < idArgs.length; i++) {
			idArgs[i] = idArgs[i].trim();
			placeholders.append(i == 0 ? "?" : ",?");
		}
		String querySql = "SELECT * FROM TranslationItem WHERE id IN  ( "+ placeholders +" )";
		Log.d("sql","querySql ="+querySql);
		Cursor cursor = getDataBase().rawQuery(
				querySql,
				idArgs);
		LinkedList<BaseEntity> ens = new LinkedList<>();
		while (cursor.moveToNext()) {
			// The requested id list doubles as the collected list, so items whose id appears
			// exactly in whereOps are flagged.
			ens.add(fetchTransItem(cursor, whereOps));
		}
		cursor.close();
		// The IN query does not keep the requested order, so the rows are reordered here.
		return checkOrder(ens,whereOps);
	}

	private static LinkedList<BaseEntity> checkOrder(LinkedList<BaseEntity> ens, String whereOps) {

		// For each requested id in turn, the first matching item is moved from ens to news, and
		// ids with no row are skipped. For "7,2" with query rows [2,7], the result is [7,2].
		String[] ids = whereOps.split(",");
		LinkedList<BaseEntity> news = new LinkedList<>();
		for(int i =0 ;i<ids.length; i++){
			for (int j =0; j<ens.size(); j++){
				if (ids[i].equals(((TranslationItem)ens.get(j)).getId())) {
					news.add(ens.remove(j));
					break;
				}
			}
		}
		return news;
	}

	public static boolean insert(String table, HistoryTransItem item) {

		ContentValues values = new ContentValues();
		values.put("content_ch", item.getContent_ch());
		values.put("content_jp", item.getContrnt_jp());
		values.put("is2Jp", item.is2Jp() ? 1 : 0);
		
		// True only when the insert did not return -1.
		return getDataBase().insert(table, "暂无翻译结果", values) != -1;
	}

	public static int update(String table, ContentValues values, boolean is2Jp,
							 String... whereArgs) {
		// When is2Jp is true, rows are matched on content_jp, otherwise on content_ch. whereArgs
		// must supply exactly that one value.
		return getDataBase().update(table, values,
				is2Jp ? "content_jp = ?" : "content_ch = ?", whereArgs);
	}

	/**
	 * 展示最近的历史记录，默认查询翻译纪录的第一页
	 */
	public static List<HistoryTransItem> defaultQuery(int pageNum) {

		// A page number of zero or less is treated as 1. Page 3 gives offset 20 and count 10.
		if (pageNum <= 0)
			pageNum = 1;
		// Sorting by id DESC puts the most recently inserted rows first.
		String querySql = "SELECT * FROM  HistoryTransItem  ORDER BY  id  DESC  LIMIT ? , ? ";

		List<HistoryTransItem> items = new ArrayList<HistoryTransItem>();

		// LIMIT takes an offset and a row count
		Cursor cursor = getDataBase().rawQuery(
				querySql,
				new String[] { (pageNum - 1) * PageSize + "", PageSize + "" });

		while (cursor.moveToNext())

			items.add(fetchHistoryItem(cursor));

		cursor.close();
		return items;
	}

	private static HistoryTransItem fetchHistoryItem(Cursor cursor) {

		HistoryTransItem entity = new HistoryTransItem();
		// Column 0 is not read. Columns 1 to 3 are content_ch, content_jp and is2Jp.
		entity.setContent_ch(cursor.getString(1));
		entity.setContrnt_jp(cursor.getString(2));
		entity.setIs2Jp(cursor.getInt(3) == 1);
		return entity;
	}

	/**
	 *
	 * @param table
	 *            指定更新的表格
	 * @param tag
	 *            指定要更新的对象
	 * @return 更新的结果
	 */
	public static int update(String table, HistoryTransItem tag) {
		ContentValues values = new ContentValues();
		// Writes the translated side and matches rows on the source side. For a to-Japanese item,
		// content_jp is set on rows whose content_ch equals the item's. The return value is the
		// number of rows changed.
		if (tag.is2Jp())
			values.put("content_jp", tag.getContrnt_jp());
		else
			values.put("content_ch", tag.getContent_ch());
		return getDataBase().update(table, values,
				tag.is2Jp() ? "content_ch = ?" : "content_jp = ?",
				new String[] { tag.is2Jp() ? tag.getContent_ch() : tag.getContrnt_jp() });

	}

	/**
	 * 获取数据总页数
	 */
	public static int getPageSize(String table) {
		int size;

		String pagesql = "SELECT count(*) FROM " + table;
		Cursor cursor = getDataBase().rawQuery(pagesql, null);
		if (cursor.moveToFirst())
			size = cursor.getInt(0);
		else
			size = 0;
		cursor.close();
		// Rounds up: 25 rows give 3, 20 rows give 2, and 0 rows give 0.
		return (size + PageSize - 1) / PageSize;
	}

	/**
	 * 清空数据表的数据
	 *
	 * @param table
	 */
	public static void clearTable(String table) {
		String sql = "DELETE FROM " + table;
		getDataBase().execSQL(sql);

		// Removes the table's sqlite_sequence entry as well, so AUTOINCREMENT ids start again from
		// 1.
		getDataBase().execSQL(
				"DELETE FROM sqlite_sequence WHERE name = ? ", new Object[] { table });
	}
}
