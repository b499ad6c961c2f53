/*
 * Screen for entering or editing a car-loan bill by hand, then sending it to the API as a credit
 * record of the car business type. An intent extra "model" switches it to edit mode: its id
 * becomes billId and its stored JSON prefills the form. Due days arrive from the calendar popup
 * over RxBus and are shown in dueDayText. Submitting checks that the required fields are filled,
 * shows a blocking loading dialog and posts the form. A successful reply swaps the loading dialog
 * for a confirm dialog that leads back to the main screen's first tab.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dialog.widget.ConfirmDialog;
import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.model.SelectDayModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.TextHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.CalendarMonthPopup;
import com.trello.rxlifecycle.ActivityEvent;

import rx.functions.Action1;

public class AddBillCarActivity extends BaseTitleBarActivity {
    private TextView dueDayText;
    private EditText nameEdit;
    private EditText monthPayEdit;
    private EditText totalPayEdit;
    private EditText periodEdit;
    private EditText remarkEdit;

    private LinearLayout contentLayout;
    private LinearLayout dueDayLayout;
    private Button submitButton;
    private CalendarMonthPopup dueDayPopup;
    private LoadingDialog loadingDialog;

    /**
     * Set only from the intent model's id, so it stays null for a new bill. It is passed unchanged
     * to the request builder, and handleSuccess uses null to choose the "add" wording over the
     * "modify" wording.
     */
    private String billId;
    /**
     * Created on the first success and reused after that. Its text is fixed at creation, which is
     * enough because billId does not change after initListeners.
     */
    private ConfirmDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillcar);
    }

    @Override
    public void initTitle() {
        setTitleText("车贷手动记账");
    }

    @Override
    protected void initViews() {
        super.initViews();
        dueDayText = findView(R.id.tv_addbillcar_dueday);
        nameEdit = findView(R.id.et_addbillcar_name);
        monthPayEdit = findView(R.id.et_addbillcar_monthpay);
        totalPayEdit = findView(R.id.et_addbillcar_totalpay);
        periodEdit = findView(R.id.et_addbillcar_period);
        remarkEdit = findView(R.id.et_addbillcar_remark);

        contentLayout = findView(R.id.ll_addbillcar);
        dueDayLayout = findView(R.id.ll_addbillcar_dueday);
        submitButton = findView(R.id.bt_addbillcar);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Both views use the activity as their click listener, so their clicks reach onViewClick
        // through the base class.
        dueDayLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        periodEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The period field is checked in onTextChanged, while the two money fields are
                // checked in afterTextChanged on the Editable.
                TextHelper.limitMaxValue(s, periodEdit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        monthPayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextHelper.limitDecimalPlaces(s, monthPayEdit);
            }
        });

        totalPayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextHelper.limitDecimalPlaces(s, totalPayEdit);
            }
        });

        // Receives the due day picked in the popup
        RxBus.getInstance().toObservable(SelectDayModel.class)
                .compose(this.<SelectDayModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<SelectDayModel>() {
                    // The subscription is bound to the DESTROY event, so it stops when the
                    // activity is destroyed. Until a day arrives or the form is prefilled,
                    // dueDayText stays empty and isInputValid rejects the form.
                    @Override
                    public void call(SelectDayModel dayModel) {
                        if (dayModel != null) {
                            // Appending "" turns the day value into a String for setText, so for
                            // example a day of 15 shows as "15".
                            dueDayText.setText(dayModel.day + "");
                        }
                    }
                });

        // The form is prefilled only after the watchers are attached, so the setText calls in
        // fillForm also pass through those watchers.
        BillDetailModel billDetailModel = (BillDetailModel) getIntent().getSerializableExtra("model");
        if (billDetailModel != null) {
            billId = billDetailModel.id;
            fillForm(billDetailModel);
        }
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.ll_addbillcar_dueday:
                // The popup is built lazily on the first tap and then reused. Picked days come
                // back through the RxBus subscription, not through a return value.
                if (dueDayPopup == null) {
                    dueDayPopup = new CalendarMonthPopup(this);
                }
                // The popup is anchored to the root content layout at the bottom of the window,
                // with zero offsets.
                dueDayPopup.showAtLocation(contentLayout,
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.bt_addbillcar:
                submitBill();
                break;
        }
    }

    private boolean isInputValid() {
        // The remark field is optional. TextUtils.isEmpty only tests for null or zero length, so a
        // field holding only spaces, such as "  ", still passes.
        if (TextUtils.isEmpty(nameEdit.getText().toString()) ||
                TextUtils.isEmpty(dueDayText.getText().toString()) ||
                TextUtils.isEmpty(monthPayEdit.getText().toString()) ||
                TextUtils.isEmpty(totalPayEdit.getText().toString()) ||
                TextUtils.isEmpty(periodEdit.getText().toString())) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        } else {
            return true;
        }
    }

    private void submitBill() {
        // The loading dialog is shown only after validation passes, so a rejected form never
        // leaves a dialog open.
        if (isInputValid()) {
            showLoadingDialog();
            // The request uses the activity's tag and the API host, and its reply is parsed as
            // BaseJsonModel. The builder receives the bill id (null when adding), the car type,
            // the form texts and two empty-string arguments.
            VolleyHelper.post(tag, BaseJsonModel.class,
                    ApiRequestParams.getApiHost(),
                    getApiClient().buildEditCreditRecord(billId, BillCarListActivity.BUS_TYPE_CAR, nameEdit.getText().toString(),
                            monthPayEdit.getText().toString(), totalPayEdit.getText().toString(), "",
                            dueDayText.getText().toString(), "", periodEdit.getText().toString(),
                            remarkEdit.getText().toString()), new ObjectResponseListener<BaseJsonModel>() {
                        @Override
                        public void onSuccess(BaseJsonModel object) {
                            handleSuccess(object);
                        }

                        @Override
                        public void onError(BaseJsonModel object) {
                            handleError(object);
                        }

                        // The loading dialog is dismissed before the success dialog appears, so
                        // the two never stack.
                        public void handleSuccess(BaseJsonModel response) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            if (billId == null) {
                                showSuccessDialog("添加");
                            } else {
                                showSuccessDialog("修改");
                            }
                        }

                        // On error only the loading dialog is closed. No message is shown here and
                        // the form keeps its input, so the user can submit again.
                        public void handleError(BaseJsonModel response) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    private void fillForm(BillDetailModel billDetailModel) {
        // info_create holds the bill's fields as a JSON string, which is parsed into
        // BillDetailInfoModel. The name must be non-null, because the next line reads its length.
        BillDetailInfoModel billInfoModel = GsonHelper.createGson().fromJson(billDetailModel.info_create, BillDetailInfoModel.class);
        nameEdit.setText(billInfoModel.name);
        // Selecting at the name's length puts the cursor after the prefilled text. For example, a
        // 4-character name gives a cursor at index 4.
        nameEdit.setSelection(billInfoModel.name.length());
        dueDayText.setText(billInfoModel.due_day);
        monthPayEdit.setText(billInfoModel.month_pay);
        totalPayEdit.setText(billInfoModel.total_pay);
        // The field shows the remaining periods (period_remain) from the saved record, and that
        // value is sent back as the period when the form is submitted.
        periodEdit.setText(billInfoModel.period_remain);
        remarkEdit.setText(billInfoModel.remark);
    }

    private void showSuccessDialog(String opt) {
        if (successDialog == null) {
            successDialog = new ConfirmDialog(this);
            successDialog
                    .setConfirmButton(R.string.common_confirm,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    successDialog.dismiss();
                                    // The intent asks MainActivity for tab 0. With
                                    // FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity instance is
                                    // already in the task, the activities above it, this one
                                    // included, are finished.
                                    Intent intent = new Intent();
                                    intent.setClass(AddBillCarActivity.this, MainActivity.class);
                                    intent.putExtra("ACTION_MAIN_TAB", 0);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
            successDialog.setContent("车贷账单已" + opt + "成功，\n去首页看看！");
            // Back presses and outside taps are disabled, so the confirm button is the only way to
            // leave the dialog.
            successDialog.setCancelable(false);
            successDialog.setCanceledOnTouchOutside(false);
        }
        successDialog.show();
    }

    /**
     * Built once and reused. Because it cannot be cancelled, it stays on screen until one of the
     * request handlers dismisses it, which blocks taps and repeat submissions while the post is
     * pending.
     */
    private LoadingDialog showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this)
                    .setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }
}
