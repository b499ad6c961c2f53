/*
 * Base screen for bill details that turns the title bar's right text into a repayment action. A
 * subclass passes its bill to setBillModel, which sets the label and decides whether the text is
 * clickable. A tap on "立即还款" opens a RepaymentPopup created with code 788. HomeRepaymentModel
 * events with actType 788 then call ActionRouter's openAlipay or openWeChat, or open the confirm
 * dialog, depending on act. Confirming posts status 1 for the bill, and success changes the label
 * to "已还清" and removes its listener.
 */
package com.talnevio.anteater.activity.bill;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.BankModel;
import com.talnevio.anteater.model.BaseModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.model.HomeRepaymentModel;
import com.talnevio.anteater.util.ActionRouter;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.BankRepository;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.RepaymentPopup;
import com.trello.rxlifecycle.ActivityEvent;
import com.dialog.widget.ConfirmDialog;

import rx.functions.Action1;

/**
 * 账单详情基类
 */
public class BillDetailActivity extends BaseTitleBarActivity {
    private TextView rightTextView;
    private RepaymentPopup popupWindow;
    private BillDetailModel billModel;
    private ConfirmDialog confirmDialog;
    private LoadingDialog loadingDialog;

    /**
     * The dialog names the bill by type: bank alias plus card number for the two credit card
     * codes, or a house or car loan label plus the name from the record's info. A bill without a
     * record, or with an unknown bank, gets an empty name.
     */
    private void showRepayConfirm(final BillDetailModel bill) {
        String billName = "";
        if (bill.record != null) {
            final BillDetailInfoModel model = GsonHelper.createGson().fromJson(bill.record.info_create, BillDetailInfoModel.class);
            if (bill.record.id_type == BillCreditListActivity.TYPE_CREDIT_CARD ||
                    bill.record.id_type == BillCreditListActivity.TYPE_CREDIT_CARD_EXTRA) {
                final BankModel bankModel = BankRepository.getInstance().getBankByKey(model.id_bank);
                if (bankModel != null) {
                    billName = bankModel.alias + "(" + model.card_no + ")";
                }
            } else {
                if (bill.record.id_type == BillHouseListActivity.BUS_TYPE_HOUSE) {
                    billName = "房贷" + "(" + model.name + ")";
                } else if (bill.record.id_type == BillCarListActivity.BUS_TYPE_CAR) {
                    billName = "车贷" + "(" + model.name + ")";
                }
            }
        }

        // The dialog and its buttons are built on the first call only; later calls just update the
        // message.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setNegativeButton(R.string.common_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    markRepaid(bill.id);
                }
            });

            confirmDialog.setMessage("确定“" + billName + "”已经还款？");
            confirmDialog.setCancelable(false);
        } else {
            confirmDialog.setMessage("确定“" + billName + "”已经还款？");
        }

        confirmDialog.show();
    }

    /**
     * Marks the bill repaid on the server with status 1. The screen changes only after the request
     * succeeds.
     */
    private void markRepaid(String id) {
        showLoadingDialog();
        addTag(tag);
        VolleyHelper.post(tag, BaseModel.class, ApiRequestParams.getApiHost(), getApiClient().getSetStatusParams(id, 1), new ObjectResponseListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {
                handleSuccess(response);
            }

            @Override
            public void onError(BaseModel response) {
                handleError(response);
            }

            public void handleSuccess(BaseModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The label no longer matches "立即还款" and the text has no listener, so later taps
                // do nothing.
                rightTextView.setText("已还清");
                rightTextView.setTextColor(ContextCompat.getColor(BillDetailActivity.this, R.color.black_3));
                rightTextView.setOnClickListener(null);
                ToastHelper.getInstance().showToast("设置成功");
            }

            public void handleError(BaseModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private LoadingDialog showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        return loadingDialog;
    }

    @Override
    public void initTitle() {
    }

    /**
     * Must run after this class's initListeners, which sets the activity as the right text's
     * listener; this method may then remove it. The subclass keeps that order by calling
     * showBillInfo after super.initListeners.
     */
    public void setBillModel(BillDetailModel model) {
        this.billModel = model;
        // The right text offers the repayment as the home card does: the popup before the due
        // date, the confirmation once overdue, nothing when paid or without a current bill.
        boolean open = model.is_paid == 0 && model.day_limit > -40;
        rightTextView.setText(!open ? "已还清" : model.day_limit >= 0 ? "立即还款" : "设为已还");
        rightTextView.setOnClickListener(open ? this : null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        rightTextView = getTitleBar().getRightTxtView();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        getRightTextView().setOnClickListener(this);

        // Only events carrying 788, the code this screen gives its RepaymentPopup, are acted on.
        // Act 3 opens the same confirm dialog as a direct tap on an overdue bill.
        RxBus.getInstance().toObservable(HomeRepaymentModel.class).compose(this.<HomeRepaymentModel>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<HomeRepaymentModel>() {
            @Override
            public void call(HomeRepaymentModel model) {
                if (model != null) {
                    if (model.actType == 788) {
                        if (model.act == 1) {
                            ActionRouter.openAlipay(BillDetailActivity.this);
                        } else if (model.act == 2) {
                            ActionRouter.openWeChat(BillDetailActivity.this);
                        } else if (model.act == 3) {
                            showRepayConfirm(billModel);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        if (v.getId() == getRightTextView().getId()) {
            // The label doubles as state: only "立即还款" opens the payment popup, and any other
            // clickable label asks for confirmation.
            if (getRightTextView().getText().equals("立即还款")) {
                // The popup is created on the first tap and reused after that.
                if (popupWindow == null) {
                    popupWindow = new RepaymentPopup(this, 788);
                }
                popupWindow.showAtLocation(getTitleBar(), Gravity.BOTTOM, 0, 0);
            } else {
                showRepayConfirm(billModel);
            }
        }
    }
}
