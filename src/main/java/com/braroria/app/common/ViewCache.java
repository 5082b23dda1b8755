/*
 * Finds a row's child views by id once and keeps them in a SparseArray stored as the row's tag,
 * replacing any other tag, so later calls skip findViewById.
 */
package com.braroria.app.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 行视图的子视图缓存: 第一次按 id 查找, 之后从行视图的 tag 取出
 */
public class ViewCache {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View rowView, int id) {
		SparseArray<View> cache;
		Object tag = rowView.getTag();
		if (tag instanceof SparseArray) {
			cache = (SparseArray<View>) tag;
		} else {
			cache = new SparseArray<View>();
			rowView.setTag(cache);
		}
		View child = cache.get(id);
		if (child == null) {
			child = rowView.findViewById(id);
			cache.put(id, child);
		}
		return (T) child;
	}
}
