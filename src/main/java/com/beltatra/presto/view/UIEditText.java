/*
 * Extends EditText with a hint color and two optional behaviors. When the layout sets the
 * pswdtoggle attribute, a tap on the end drawable switches between plain and masked text and swaps
 * the icon to match. setChangeListener reports text changes to a listener, either at once or
 * debounced: each edit cancels the pending report and schedules a new one after the delay. The
 * pending Runnable and the Handler are kept in fields so later edits can cancel earlier reports.
 */
package com.beltatra.presto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.beltatra.presto.Presto;
import com.beltatra.studio.biz.R;

public class UIEditText extends EditText {
    
    public interface TextChangeListener {
        void onTextUpdated(UIEditText editText, String text);
    }
    
    /**
     * Starts false, so the first toggle tap shows the text.
     */
    private boolean passwordVisible;
    private boolean passwordToggle;
    private TextChangeListener listener;
    private Handler handler;
    private Runnable pendingRunnable;

    public UIEditText(Context context) {
        super(context);
        setupHint();
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextColor"})
    public UIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupHint();
        // Only the attribute's presence matters; any value, even "false", turns the toggle on.
        passwordToggle = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "pswdtoggle") != null;
        if (passwordToggle) {
            setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Tap on the end drawable toggles password visibility
                        if (event.getX() >= (getWidth() - getCompoundDrawables()[2].getBounds().width())) {
                            passwordVisible = !(passwordVisible);
                            if (passwordVisible) {
                                setInputType(InputType.TYPE_CLASS_TEXT);
                                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pswd_visible, 0);
                            }
                            else {
                                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pswd_hidden, 0);
                            }
                        }
                    }
                    // Returning false lets EditText still handle the touch, so focus and cursor
                    // placement keep working.
                    return false;
                }
            });
        }
    }
    
    private void setupHint() {
        setHintTextColor(Presto.context().getResources().getColor(R.color.edittext_hint));
    }
    
    /**
     * With delayMs above zero, the listener gets the text delayMs after the last edit; with zero
     * or less it is called on every edit. Each call adds a further TextWatcher.
     */
    public void setChangeListener(TextChangeListener listener, final long delayMs) {
        this.listener = listener;
        // The no-argument Handler posts to the looper of the thread that calls this method.
        if (delayMs > 0) handler = new Handler();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(final Editable editable) {
                if (delayMs > 0) {
                    // Dropping the previous Runnable is what makes the report debounced: typing
                    // "abc" quickly yields one call with "abc", not three.
                    if (pendingRunnable != null)
                        handler.removeCallbacks(pendingRunnable);
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The Editable is read when the Runnable runs, so the listener sees
                            // the text as it stands then.
                            UIEditText.this.listener.onTextUpdated(UIEditText.this, editable.toString());
                        }
                    };
                    handler.postDelayed(pendingRunnable, delayMs);
                }
                else {
                    UIEditText.this.listener.onTextUpdated(UIEditText.this, editable.toString());
                }
            }
        });
    }

}
