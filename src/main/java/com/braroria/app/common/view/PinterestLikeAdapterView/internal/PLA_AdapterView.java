/*
 * Base for the waterfall views: subclasses supply setAdapter and call performItemClick with an
 * adapter position, which plays the click sound and passes the click to the registered listener.
 */
package com.braroria.app.common.view.PinterestLikeAdapterView.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 瀑布流视图的基类: 持有适配器类型与单元格点击监听.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

    /** 单元格点击监听, position 即适配器中的位置 */
    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** 调用点击监听, 有监听时返回true */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        // The sound plays only when a listener exists, and before the listener runs.
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
