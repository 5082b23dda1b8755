/*
 * Base for paged list adapters: beside the abstract data setter it holds a page counter, a total
 * page count and a change listener, and only stores them for callers to read and move.
 */
package com.braroria.app.adapter.base;

import android.widget.BaseAdapter;

/**
 * 分页列表的 adapter 基类: 记录下一页的页码(从 1 开始)和总页数
 *
 * @param <T> 数据源的类型
 */
public abstract class AutoListBaseAdapter<T> extends BaseAdapter {

	private int pageNum = 1;
	private int totalPage;
	protected AdapterDataChangeListener listener;

	public abstract void setDataList(T dataList);

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setAdapterDataChangeListener(AdapterDataChangeListener listener) {
		this.listener = listener;
	}
}
