/*
 * Draws a copy of the current section's header row on top of the list, after the list's normal
 * drawing pass. dispatchDraw walks back from the first visible position to the nearest row whose
 * type the adapter marks as pinned. It then builds or reuses a view for that header, and pushes it
 * up when the next header row reaches it. pinnedView and pinnedPosition keep that header between
 * frames. setAdapter and the data observer reset the position so that the header is built again.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose current section header stays pinned at the top while the rows scroll under it.
 * The adapter tells which view types are section headers; the list adds no rows of its own.
 */
public class PinnedSectionListView extends ListView {

    /** 适配器实现: 哪种行类型是要固定在顶部的分组头 */
    public interface PinnedSectionListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /** 当前固定的分组头及其位置 */
    private View pinnedView;
    /**
     * -1 means no header is cached; any other value is the adapter position that pinnedView was
     * built for.
     */
    private int pinnedPosition = -1;

    /**
     * Clearing the position makes the next draw call getView again, so changed header data shows
     * up.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(observer);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    /**
     * This is only reached from dispatchDraw after its instanceof check, so the cast holds there.
     */
    private boolean isPinned(ListAdapter adapter, int position) {
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0 || first >= adapter.getCount()) {
            return;
        }
        // 向上找到第一可见行所在的分组头
        int section = first;
        // If there is no pinned row at or above the first visible row, section ends at -1 and
        // nothing is drawn.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        if (section != pinnedPosition) {
            // The old header view is passed as convertView only while its old position is still in
            // range and has the same view type as the new header.
            View convert = pinnedView != null && pinnedPosition >= 0 && pinnedPosition < adapter.getCount()
                    && adapter.getItemViewType(pinnedPosition) == adapter.getItemViewType(section) ? pinnedView : null;
            pinnedView = adapter.getView(section, convert, this);
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // An unspecified height lets the header take its natural height at the list's inner width.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        // 下一个分组头顶上来时, 把固定的头推上去
        int offset = 0;
        // Child i sits at adapter position first + i, and child 0 is skipped because it is the row
        // under the pinned header. Example: a 50px header with the next header's top at 30px gives
        // offset min(0, 30 - 50) = -20, so the pinned header is drawn 20px higher.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && isPinned(adapter, position)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                offset = Math.min(0, top - pinnedView.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
