/*
 * Text field that notifies a listener when Back is released, before the input method handles the
 * key.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CommentsEditView extends EditText {

    private BackListenner listener;

    public CommentsEditView(Context context) {
        super(context);
    }

    public CommentsEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * 捕捉返回键的按键消息
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up fires the callback, so one Back press calls onBack once. The result
        // still comes from super, so the listener does not consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onBack();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setBackListenner(BackListenner listener) {
        this.listener = listener;
    }

    // 供外接回调处理事件
    public interface BackListenner {
        public void onBack();
    }

}
