/*
 * Shows repayment choices in a popup and reports each tap, except close, as a HomeRepaymentModel
 * posted on the RxBus. The actType given to the constructor is copied into every model, so one
 * subscriber can tell which kind of action the popup was opened for.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.jakewharton.rxbinding.view.RxView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.HomeRepaymentModel;

import rx.functions.Action1;

public class RepaymentPopup extends BasePopupWindow{
    /**
     * Fixed for the popup's life; every posted model carries it unchanged.
     */
    private int actType;
    private int position;
    private LinearLayout closeLayout;
    private LinearLayout alipayLayout;
    private LinearLayout wechatLayout;
    private TextView submitView;

    public RepaymentPopup(Context context, int actType) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_repayment, null));

        this.actType = actType;

        initData();
        // initViews must run before bindListeners, which subscribes to the views it finds.
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        closeLayout = findView(R.id.ll_repayment_close);
        alipayLayout = findView(R.id.ll_repayment_alipay);
        wechatLayout = findView(R.id.ll_repayment_wechat);
        submitView = findView(R.id.tv_repayment_submit);
    }

    /**
     * The bill's list position is read when submit is tapped, so set it before then. It defaults
     * to 0.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void bindListeners() {
        RxView.clicks(closeLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Close posts no model, so subscribers get nothing when the user backs out.
                dismiss();
            }
        });
        RxView.clicks(alipayLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // A new model per tap, so posted events never share state.
                HomeRepaymentModel payment = new HomeRepaymentModel();
                payment.actType = actType;
                // act is 1 from the alipay row, 2 from the wechat row and 3 from submit. Only
                // submit carries the position.
                payment.act = 1;
                RxBus.getInstance().post(payment);
                dismiss();
            }
        });
        RxView.clicks(wechatLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                HomeRepaymentModel payment = new HomeRepaymentModel();
                payment.actType = actType;
                payment.act = 2;
                RxBus.getInstance().post(payment);
                dismiss();
            }
        });
        RxView.clicks(submitView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismiss();
                // Only this option builds the model with the position.
                HomeRepaymentModel payment = new HomeRepaymentModel(position);
                // With actType 2 and setPosition(5), submit posts a model built with 5, actType 2
                // and act 3.
                payment.actType = actType;
                payment.act = 3;
                RxBus.getInstance().post(payment);
                dismiss();
            }
        });

    }
}
