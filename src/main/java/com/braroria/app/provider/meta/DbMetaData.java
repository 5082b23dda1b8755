package com.braroria.app.provider.meta;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class DbMetaData {
	private DbMetaData() {}

	public static final String DATABASE_NAME = "data.db";
	public static final int DATABASE_VERSION = 1;
	

	public static final class KeywordsMetaData implements BaseColumns {
		
		
		private KeywordsMetaData() {}

		public static final String AUTHORITY = "com.braroria.provider.SearchKeywordsProvider";
		public static final String TABLE_NAME = "keywords";
		
		/**
		 * Built from AUTHORITY and TABLE_NAME, so it matches the collection pattern that
		 * getUriMatcher registers.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		
		/**
		 * Get Uri of row with index id.
		 * @param id index of row(column)
		 * @return uri of the row
		 */
		public static Uri getContentUri(String id) {
		    return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id);
		}
		
		/**
		 * Generate a projection map for querying.
		 * @return projection
		 */
		public static HashMap<String, String> getProjectionMap() {
			HashMap<String, String> projectionMap = new HashMap<String, String>();
			// Each column maps to itself, so only these four names can be projected through this
			// map.
			projectionMap.put(_ID, _ID);
			projectionMap.put(KEYWORDS_USERID, KEYWORDS_USERID);
			projectionMap.put(KEYWORDS_CONTENT, KEYWORDS_CONTENT);
			projectionMap.put(CREATED_DATE, CREATED_DATE);
			return projectionMap;
		}
		
		/**
		 * Generate a UriMatcher that tells a request for the whole table
		 * from a request for a single row.
		 * @return UriMatcher which used to check type of request
		 */
		public static UriMatcher getUriMatcher() {
			UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(AUTHORITY, TABLE_NAME, KEYWORDS_COLLECTION_URI);
			// "#" matches only a numeric segment, so getContentUri with a non-numeric id yields
			// NO_MATCH.
			uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", KEYWORDS_SINGLE_ITEM_URI);
			return uriMatcher;
		}
		
		public static final String KEYWORDS_CONTENT = "content";
		public static final String KEYWORDS_USERID = "userid";
		public static final String CREATED_DATE = "created";

		/**
		 * Uses the literal column name, which must stay equal to CREATED_DATE.
		 */
		public static final String DEFAULT_SORT_ORDER = "created DESC";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.braroria.keywords";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.braroria.keywords";

		/**
		 * Match codes must differ from each other and from UriMatcher.NO_MATCH (-1).
		 */
		public static final int KEYWORDS_COLLECTION_URI = 1;
		public static final int KEYWORDS_SINGLE_ITEM_URI = 2;
	}
	
}
