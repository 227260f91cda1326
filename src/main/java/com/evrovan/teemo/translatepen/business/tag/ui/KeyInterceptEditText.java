/*
 * Lets a listener veto deletions, key presses and Enter from the soft keyboard before they reach
 * an edit field. The field creates one wrapper InputConnection at construction, with no target.
 * Each call to onCreateInputConnection points that wrapper at the connection the base class just
 * made and hands the wrapper to the input method. Because the listener is stored on the wrapper,
 * it survives the keyboard reconnecting and can be set any time after construction. A listener
 * that returns true consumes the event; false, or no listener, lets the event pass to the real
 * connection.
 */
package com.evrovan.teemo.translatepen.business.tag.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class KeyInterceptEditText extends AppCompatEditText {

    private KeyInterceptInputConnection interceptConnection;

    public KeyInterceptEditText(Context context) {
        super(context);
        initConnection();
    }

    public KeyInterceptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConnection();
    }

    public KeyInterceptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConnection();
    }

    private void initConnection() {
        // The target stays null until onCreateInputConnection runs; the mutable flag lets
        // setTarget replace it later.
        interceptConnection = new KeyInterceptInputConnection(null, true);
    }

    public void setOnKeyInterceptedListener(KeyInterceptInputConnection.OnKeyInterceptedListener listener) {
        interceptConnection.setOnKeyInterceptedListener(listener);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Retargets the same wrapper instead of making a new one, so a listener set earlier stays
        // attached.
        interceptConnection.setTarget(conn);
        return interceptConnection;
    }

    public static class KeyInterceptInputConnection extends InputConnectionWrapper {

        public interface OnKeyInterceptedListener {
            /**
             * @param keyCode Intercepted key code.
             * @return True if intercept the key code, false otherwise.
             */
            boolean interceptKey(int keyCode);
        }

        private OnKeyInterceptedListener keyListener;

        public KeyInterceptInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Every deleteSurroundingText call is reported as one DEL press, whatever the lengths;
            // true skips the deletion entirely.
            if(keyListener != null && keyListener.interceptKey(KeyEvent.KEYCODE_DEL)) {
                return true;
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        public void setOnKeyInterceptedListener(OnKeyInterceptedListener listener) {
            keyListener = listener;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down events are offered to the listener; key-up events always go through.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyListener != null && keyListener.interceptKey(event.getKeyCode())) {
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Only a commit of exactly one newline is reported as Enter; longer text that contains
            // a newline is committed unchanged.
            if (text.length() == 1 && text.charAt(0) == '\n' && keyListener != null) {
                boolean mIsConsumedEnter = keyListener.interceptKey(KeyEvent.KEYCODE_ENTER);
                if (mIsConsumedEnter) {
                    return true;
                }
            }
            return super.commitText(text, newCursorPosition);
        }
    }
}
