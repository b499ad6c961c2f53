/*
 * Builds a plain dialog in code: a vertical column with an optional title, a message and a row of
 * two equal-width buttons. The setters fill those views and return this so calls can chain. A
 * button or the title stays hidden until it gets a non-empty text, and the same setter hides it
 * again when given null or "". setConfirmButton is the one-button form: it clears the left button,
 * then fills the right one.
 */
package com.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框: a title, a message and two buttons, left (negative) and right (positive). A button
 * with an empty label is hidden; setConfirmButton shows the right button alone.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button leftButton;
    private final Button rightButton;

    public ConfirmDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, as Android rejects it
        // afterwards; titleView below takes the place of the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels, truncated: at density 2.0 this is 32, and the message then gets 16 above
        // it and 32 below it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setPadding(0, padding / 2, 0, padding);
        LinearLayout buttons = new LinearLayout(context);
        leftButton = new Button(context);
        rightButton = new Button(context);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        // Zero width with weight 1 splits the row evenly; when one button is GONE the other takes
        // the whole row.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(titleView);
        content.addView(messageView);
        content.addView(buttons);
        setContentView(content);
    }

    private ConfirmDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the button while still
        // replacing its listener.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setLeftButton(String text, View.OnClickListener listener) {
        return setButton(leftButton, text, listener);
    }

    public ConfirmDialog setLeftButton(int textRes, View.OnClickListener listener) {
        return setLeftButton(getContext().getString(textRes), listener);
    }

    public ConfirmDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setLeftButton(textRes, listener);
    }

    public ConfirmDialog setRightButton(int textRes, View.OnClickListener listener) {
        return setButton(rightButton, getContext().getString(textRes), listener);
    }

    public ConfirmDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setRightButton(textRes, listener);
    }

    public ConfirmDialog setConfirmButton(int textRes, View.OnClickListener listener) {
        // An empty label hides the left button, and the null listener drops any listener set
        // earlier.
        setLeftButton("", null);
        return setRightButton(textRes, listener);
    }

    /**
     * With a String argument this overload is chosen over Dialog.setTitle(CharSequence); that
     * method sets the window title, which FEATURE_NO_TITLE keeps off screen.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        // Unlike the title, the message view stays visible even when its text is empty.
        messageView.setText(message);
    }

    public void setContent(String message) {
        setMessage(message);
    }

}
