/*
 * Offers three rows in a popup: the camera row posts ChooseImageModel(1) on the RxBus, the photo
 * row posts ChooseImageModel(2), and the cancel row only closes it.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rxbus.RxBus;
import com.jakewharton.rxbinding.view.RxView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.ChooseImageModel;

import rx.functions.Action1;

public class ChooseImagePopup extends BasePopupWindow{
    private LinearLayout cameraLayout;
    private LinearLayout photoLayout;
    private LinearLayout cancelLayout;

    public ChooseImagePopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_chooseimage, null));
        // initViews must come first; bindListeners subscribes to the fields it fills, which would
        // still be null otherwise.
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        cameraLayout = findView(R.id.ll_choosecamera);
        photoLayout = findView(R.id.ll_choosephoto);
        cancelLayout = findView(R.id.ll_cancel);
    }

    @Override
    protected void bindListeners() {
        RxView.clicks(cameraLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Each choice dismisses before posting, so the popup is already closed when the
                // model goes out.
                dismiss();
                RxBus.getInstance().post(new ChooseImageModel(1));
            }
        });
        RxView.clicks(photoLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismiss();
                RxBus.getInstance().post(new ChooseImageModel(2));
            }
        });
        RxView.clicks(cancelLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Cancel posts nothing, so bus subscribers see no event when the user backs out
                // here.
                dismiss();
            }
        });
    }
}
