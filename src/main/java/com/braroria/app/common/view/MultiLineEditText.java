/*
 * Lets a multi-line text field keep an action on the keyboard's enter key by changing the editor
 * options after the platform has filled them in.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * 多行输入框：文字可以折行，软键盘的回车键仍然是“完成”（IME_ACTION_DONE）。
 * 系统给多行输入框加上IME_FLAG_NO_ENTER_ACTION，这里去掉它。
 */
public class MultiLineEditText extends EditText {

    public MultiLineEditText(Context context) {
        super(context);
    }

    public MultiLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // This must run after super, because super is what fills outAttrs, including the flag that
        // multi-line fields get.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
