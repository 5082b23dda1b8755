package com.braroria.app.adapter.base;

import android.widget.BaseAdapter;

/**
 * 接受adapter数据源更新的监听器
 */
public interface AdapterDataChangeListener {
	/**
	 * 数据源为空，没有结果
	 * 
	 * @param adapter
	 */
	public void nothingShow(BaseAdapter adapter);

	/**
	 * 显示正常结果
	 * 
	 * @param adapter
	 */
	public void showNormal(BaseAdapter adapter);

}
