/*
 * A popup sized to its inflated layout, with no listeners of its own.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.talnevio.anteater.R;

public class EmailMessagePopup extends BasePopupWindow{
    public EmailMessagePopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_emailanthormessage, null));
        bindListeners();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindListeners() {
        // Runs after the base setup in the super constructor, so it replaces that full-screen size
        // and backdrop; the base's dismiss-on-click stays.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
