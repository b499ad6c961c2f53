/*
 * Lets the user create or edit a manually entered housing-loan bill and send it to the server.
 * `initData` builds the loan-type and interest-type option lists. `initViews` binds the widgets.
 * `initListeners` then wires clicks, input caps and RxBus subscriptions, and it needs both earlier
 * steps to have run; when editing, it also fills the form from the intent's "model" extra. The
 * shared `loanType` field and the monthly/total radio choice decide which rows `updateLayout`
 * shows, what `checkInput` demands and which values `submit` posts. A successful post shows a
 * dialog that returns to the main screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.dialog.widget.ConfirmDialog;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.model.CalcDictModel;
import com.talnevio.anteater.model.SelectDayModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.TextHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.CalendarMonthPopup;
import com.talnevio.anteater.view.popupwindow.CommonSelectPopup;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 房贷手动记账界面.
 */
public class AddBillHouseActivity extends BaseTitleBarActivity {

    // 1-公积金贷款 2-商业贷款 3-组合贷款.
    private int loanType;
    /**
     * Options for the loan popup, in code order 1, 2, 3, so a code minus one is its list position
     * in `onViewClick`.
     */
    private ArrayList<CalcDictModel> loanTypeList;
    /**
     * Position 0 is the discount mode and position 1 the fixed-rate mode; the interest watcher,
     * `fillBill`, `submit` and `checkInput` all compare on-screen labels against these two
     * entries.
     */
    private ArrayList<CalcDictModel> interestTypeList;
    /**
     * Null for a new bill; set from the intent's model when editing, and sent with the request.
     * `handleSuccess` uses it to choose the "added" or "modified" wording.
     */
    private String billId;
    /**
     * Created lazily and reused by `showWaitDialog`, then dismissed by either response handler.
     */
    private LoadingDialog waitDialog;
    // 通用选择弹框.
    private CommonSelectPopup loanTypePopup;
    private CommonSelectPopup interestTypePopup;
    // 还款日选择弹框.
    private CalendarMonthPopup dueDayPopup;
    private LinearLayout contentLayout;
    private LinearLayout loanLayout;
    private LinearLayout monthPayLayout;
    private LinearLayout monthPay2Layout;
    private LinearLayout totalPayLayout;
    private LinearLayout totalPay2Layout;
    private LinearLayout interestLayout;
    private LinearLayout dueDayLayout;
    private TextView loanText;
    private TextView dueDayText;
    private TextView interestTypeText;
    private TextView totalPayText;
    private TextView interestNameText;
    private EditText nameEdit;
    private EditText monthPayEdit;
    private EditText monthPay1Edit;
    private EditText monthPay2Edit;
    private EditText periodEdit;
    private EditText remarkEdit;
    private EditText interestEdit;
    private EditText periodAllEdit;
    private EditText totalPayEdit;
    private EditText totalPay1Edit;
    private RadioGroup calcTypeGroup;
    private RadioButton monthlyRadio;
    private RadioButton totalRadio;
    private Button confirmButton;
    /**
     * Preselected row of the interest popup; set only by `fillBill`, and read when the popup is
     * first built.
     */
    private int interestTypeIndex;
    private ConfirmDialog resultDialog;
    /**
     * Written by `checkInput` and read by `submit` to toast why validation failed.
     */
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillhouse);
    }

    @Override
    public void initTitle() {
        setTitleText("房贷手动记账");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loanTypeList = new ArrayList<>();
        // Each entry's numeric value is cast to int in `handleCalcDict` to become `loanType`.
        loanTypeList.add(new CalcDictModel("公积金贷款", 1, 1.0));
        loanTypeList.add(new CalcDictModel("商业贷款", 2, 2.0));
        loanTypeList.add(new CalcDictModel("组合贷款", 3, 3.0));
        interestTypeList = new ArrayList<>();
        // The second string is the unit label shown beside the interest input; `handleCalcDict`
        // copies it into `interestNameText`.
        interestTypeList.add(new CalcDictModel("基准利率", "折扣"));
        interestTypeList.add(new CalcDictModel("固定利率", "利率"));
    }

    @Override
    protected void initViews() {
        super.initViews();

        contentLayout = findView(R.id.ll_addbillhouse);
        loanLayout = findView(R.id.ll_addbillhouse_loan);
        monthPayLayout = findView(R.id.ll_addbillhouse_monthpay);
        monthPay2Layout = findView(R.id.ll_addbillhouse_monthpay2);
        totalPayLayout = findView(R.id.ll_addbillhouse_totalpay);
        totalPay2Layout = findView(R.id.ll_addbillhouse_totalpay2);
        interestLayout = findView(R.id.ll_addbillhouse_interest);
        dueDayLayout = findView(R.id.ll_addbillhouse_dueday);
        loanText = findView(R.id.tv_addbillhouse_loan);
        dueDayText = findView(R.id.tv_addbillhouse_dueday);
        interestTypeText = findView(R.id.tv_addbillhouse_interest_type);
        interestNameText = findView(R.id.tv_addbillhouse_interest_name);
        totalPayText = findView(R.id.tv_addbillhouse_totalpay);
        nameEdit = findView(R.id.et_addbillhouse_name);
        monthPayEdit = findView(R.id.et_addbillhouse_monthpay);
        monthPay1Edit = findView(R.id.et_addbillhouse_monthpay1);
        monthPay2Edit = findView(R.id.et_addbillhouse_monthpay2);
        periodEdit = findView(R.id.et_addbillhouse_period);
        interestEdit = findView(R.id.et_addbillhouse_interest);
        periodAllEdit = findView(R.id.et_addbillhouse_periodall);
        totalPayEdit = findView(R.id.et_addbillhouse_totalpay);
        totalPay1Edit = findView(R.id.et_addbillhouse_totalpay1);
        remarkEdit = findView(R.id.et_addbillhouse_remark);
        calcTypeGroup = findView(R.id.rg_addbillhouse);
        monthlyRadio = findView(R.id.rb_addbillhouse_1);
        totalRadio = findView(R.id.rb_addbillhouse_2);
        confirmButton = findView(R.id.bt_addbillhouse);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        loanLayout.setOnClickListener(this);
        interestLayout.setOnClickListener(this);
        dueDayLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Swaps the whole monthly block for the whole total block, then lets `updateLayout` choose
        // the rows inside them for the current loan type.
        calcTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                // Only the two buttons of this group are handled; any other id leaves visibility
                // as it was and only reruns `updateLayout`.
                switch (radioButtonId) {
                    case R.id.rb_addbillhouse_1:
                        monthPayLayout.setVisibility(View.VISIBLE);
                        totalPayLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_addbillhouse_2:
                        monthPayLayout.setVisibility(View.GONE);
                        totalPayLayout.setVisibility(View.VISIBLE);
                        break;
                }

                updateLayout();
            }
        });

        // 期数监听.
        periodEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextHelper.limitMaxValue(s, periodEdit);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 总期数监听.
        periodAllEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextHelper.limitMaxValue(s, periodAllEdit);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 利率监听.
        interestEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cap depends on the mode label: a discount up to 200 percent, or a fixed rate
                // up to 20 percent. For example, typing 250 in discount mode is rewritten to
                // "200".
                String text = s.toString();
                try {
                    if (!TextUtils.isEmpty(text)) {
                        if (interestNameText.getText().toString().equals(interestTypeList.get(0).text2)) {
                            // Writing the capped text re-enters this watcher, but the new value is
                            // no longer above the cap, so the recursion stops after one round.
                            if (Double.parseDouble(text) > 200) {
                                interestEdit.setText("200");
                                // Puts the cursor after the three characters of "200", so typing
                                // continues at the end.
                                interestEdit.setSelection(3);
                            }
                        } else {
                            if (Double.parseDouble(text) > 20) {
                                interestEdit.setText("20");
                                interestEdit.setSelection(2);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 月供监听.
        monthPayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextHelper.limitDecimalPlaces(s, monthPayEdit);
            }
        });

        // 月供监听.
        monthPay1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextHelper.limitDecimalPlaces(s, monthPay1Edit);
            }
        });

        // 月供监听.
        monthPay2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextHelper.limitDecimalPlaces(s, monthPay2Edit);
            }
        });

        // 贷款总额监听.
        totalPayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextHelper.limitDecimalPlaces(s, totalPayEdit);
            }
        });

        // 商贷总额监听.
        totalPay1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextHelper.limitDecimalPlaces(s, totalPay1Edit);
            }
        });

        // 监听贷款类型和利率类型的选择.
        RxBus.getInstance().toObservable(CalcDictModel.class)
                .compose(this.<CalcDictModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<CalcDictModel>() {
                    @Override
                    public void call(CalcDictModel calcDictModel) {
                        handleCalcDict(calcDictModel);
                    }
                });

        // 监听还款日.
        RxBus.getInstance().toObservable(SelectDayModel.class)
                .compose(this.<SelectDayModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<SelectDayModel>() {
                    @Override
                    public void call(SelectDayModel selectDayModel) {
                        handleSelectDay(selectDayModel);
                    }
                });

        // 初始化页面.
        BillDetailModel bill = (BillDetailModel) getIntent().getSerializableExtra("model");
        if (bill != null) {
            billId = bill.id;
            fillBill(bill);
        }
    }

    /**
     * 填充记录到界面.
     */
    private void fillBill(BillDetailModel bill) {
        // The bill's editable values live in the JSON string `info_create`, so it is parsed before
        // any field can be filled.
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(bill.info_create, BillDetailInfoModel.class);
        // 1-公积金贷款 2-商业贷款 3-组合贷款.
        loanType = info.loan_type;
        // `loanType` is set before the radio button is checked. If checking it changes the
        // selection, the group listener reruns `updateLayout` and must already see the loaded
        // type.
        updateLayout();

        nameEdit.setText(info.name);
        // Puts the cursor at the end of the loaded name.
        nameEdit.setSelection(info.name.length());
        dueDayText.setText(info.due_day);
        remarkEdit.setText(info.remark);

        // "1" means the bill was entered by monthly payment and "2" by total amount, matching the
        // codes `getCalcType` returns.
        if (info.calc_type.equals("1")) {
            monthlyRadio.setChecked(true);
            if (loanType == 1 || loanType == 2) {
                loanText.setText(loanType == 1 ? "公积金贷款" : "商业贷款");
                monthPayEdit.setText(info.month_pay);
                periodEdit.setText(info.period_remain);
            } else if (loanType == 3) {
                loanText.setText("组合贷款");
                monthPay1Edit.setText(info.month_pay_1);
                monthPay2Edit.setText(info.month_pay_2);
                periodEdit.setText(info.period_remain);
            }
        } else if (info.calc_type.equals("2")) {
            totalRadio.setChecked(true);
            if (loanType == 1) {
                loanText.setText("公积金贷款");
                totalPayEdit.setText(info.total_pay);
                periodAllEdit.setText(info.period_all);
                periodEdit.setText(info.period_remain);
            } else if (loanType == 2 || loanType == 3) {
                // A combined loan keeps its commercial part in total_pay_2, its fund part in total_pay_1.
                loanText.setText(loanType == 2 ? "商业贷款" : "组合贷款");
                // For type 2 the total goes in `total_pay`; for type 3 it goes in `total_pay_2`.
                totalPayEdit.setText(loanType == 2 ? info.total_pay : info.total_pay_2);
                totalPay1Edit.setText(info.total_pay_1);
                periodAllEdit.setText(info.period_all);
                periodEdit.setText(info.period_remain);
                // The saved discount decides which interest mode is restored: a positive value
                // selects discount mode, while empty, zero or unparseable falls through to
                // fixed-rate mode.
                double discountRate = 0;
                try {
                    if (!TextUtils.isEmpty(info.discount_rate)) {
                        discountRate = Double.parseDouble(info.discount_rate);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (discountRate > 0) {
                    interestTypeIndex = 0;
                    interestTypeText.setText(interestTypeList.get(0).text);
                    interestNameText.setText(interestTypeList.get(0).text2);
                    try {
                        // Stored rates are fractions, so they are scaled to percent for display;
                        // for example 0.95 becomes 95, then is formatted.
                        double discount = discountRate * 100;
                        interestEdit.setText(CommonUtils.formatAmount(discount));
                    } catch (Exception e) {
                    }
                } else {
                    interestTypeIndex = 1;
                    interestTypeText.setText(interestTypeList.get(1).text);
                    interestNameText.setText(interestTypeList.get(1).text2);
                    try {
                        if (!TextUtils.isEmpty(info.interest_rate)) {
                            // Same scaling for a fixed rate: a stored 0.049 is shown as 4.9 after
                            // formatting.
                            double interestRate = Double.parseDouble(info.interest_rate) * 100;
                            interestEdit.setText(CommonUtils.formatAmount(interestRate));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 展示处理结果.
     * @param type 操作类型
     */
    private void showResult(String type) {
        // Built once and reused, with the confirm action and the message fixed at creation.
        if (resultDialog == null) {
            resultDialog = new ConfirmDialog(AddBillHouseActivity.this);
            resultDialog.setConfirmButton(R.string.common_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                    // 跳转主框架到首页.
                    Intent intent = new Intent();
                    intent.setClass(AddBillHouseActivity.this, MainActivity.class);
                    intent.putExtra("ACTION_MAIN_TAB", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            resultDialog.setMessage("房贷账单已" + type + "成功，" + "\n" + "去首页看看！");
            // Not cancelable, so the confirm button is the only way out of the dialog.
            resultDialog.setCancelable(false);
            resultDialog.setCanceledOnTouchOutside(false);
        }
        resultDialog.show();
    }

    /**
     * 显示等待界面.
     * @return 等待框
     */
    private LoadingDialog showWaitDialog() {
        if (waitDialog == null) {
            // Both cancel paths are disabled, so the user can't act on the form while the request
            // is pending.
            waitDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
        }
        waitDialog.show();
        return waitDialog;
    }

    /**
     * 提交账单.
     */
    private void submit() {
        // Validation fills in `errorMessage`, which is toasted here before anything is sent.
        if (!checkInput()) {
            ToastHelper.getInstance().showToast(errorMessage);
            return;
        }

        // 提交数据，通过不同的计算方式和贷款类型来分别提交数据.
        String dueDay = dueDayText.getText().toString(); // 还款日.
        // Values that don't belong to the chosen mode and loan type are still sent, as empty
        // strings or 0.
        String monthPay = "";
        String monthPay1 = "";
        String monthPay2 = "";
        double interestRate = 0;
        double discountRate = 0;
        String totalPay = "";
        String totalPay1 = "";
        String totalPay2 = "";
        int period = 0;
        try {
            // Parsed as a double and truncated, so "12.0" becomes 12; text that can't be parsed
            // leaves 0.
            period = (int) Double.parseDouble(periodEdit.getText().toString());
        } catch (Exception e) {
        }
        if (getCalcType() == 1) { // 按月供
            if (loanType == 1 || loanType == 2) {
                monthPay = monthPayEdit.getText().toString();
            } else if (loanType == 3) {
                monthPay1 = monthPay1Edit.getText().toString();
                monthPay2 = monthPay2Edit.getText().toString();
            }
        } else if (getCalcType() == 2) { // 按贷款总额
            // A fund loan (type 1) by total sends only the amount; its rates stay 0.
            if (loanType != 2 && loanType != 3) {
                totalPay = totalPayEdit.getText().toString();
            } else {
                totalPay = totalPayEdit.getText().toString();
                double interest = 0;
                try {
                    // The percent input is turned into a fraction; for example 95 becomes 0.95.
                    // Text that can't be parsed leaves 0.
                    interest = Double.parseDouble(interestEdit.getText().toString()) / 100;
                } catch (Exception e) {
                }
                // For a combined loan the main input's amount is sent as `totalPay2`, the second
                // row as `totalPay1`, and `totalPay` as "0". For example, 600000 and 300000 are
                // sent as totalPay2=600000, totalPay1=300000 and totalPay="0".
                if (loanType == 3) {
                    totalPay1 = totalPay1Edit.getText().toString();
                    totalPay2 = totalPay;
                    totalPay = "0";
                }
                // Only one of the two rates is non-zero: discount mode fills `discountRate`, any
                // other label fills `interestRate`.
                if (interestTypeText.getText().toString().equals(interestTypeList.get(0).text)) {
                    // 折扣.
                    discountRate = interest;
                } else {
                    // 利率.
                    interestRate = interest;
                }
            }
        }

        // The wait dialog stays up until `handleSuccess` or `handleError` hides it.
        showWaitDialog();
        // `buildEditLoanRecord` gets the stored bill id, so the same call serves both new and
        // edited bills.
        VolleyHelper.post(
                tag,
                BaseJsonModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient()
                        .buildEditLoanRecord(
                                this.billId,
                                BillHouseListActivity.BUS_TYPE_HOUSE,
                                nameEdit.getText().toString(),
                                getCalcType(),
                                loanType,
                                dueDay,
                                period,
                                monthPay,
                                monthPay1,
                                monthPay2,
                                totalPay,
                                periodAllEdit.getText().toString(),
                                interestRate,
                                discountRate,
                                totalPay1,
                                totalPay2,
                                remarkEdit.getText().toString()
                        ),
                new ObjectResponseListener<BaseJsonModel>() {
                    @Override
                    public void onSuccess(BaseJsonModel response) {
                        handleSuccess(response);
                    }

                    @Override
                    public void onError(BaseJsonModel response) {
                        handleError(response);
                    }
                });
    }

    /**
     * 检验输入，防止空值的出现.
     * @return 结果
     */
    private boolean checkInput() {
        // Every "return false" below without its own message uses the default error message.
        // This is the generic message. Only the two minimum-value checks replace it with a
        // specific one.
        errorMessage = this.getString(R.string.error_editnumber);
        // These four are needed in every mode: name, due day, remaining periods and a chosen loan
        // type.
        if (!TextUtils.isEmpty(nameEdit.getText().toString())
                && !TextUtils.isEmpty(dueDayText.getText().toString())
                && !TextUtils.isEmpty(periodEdit.getText().toString())
                && loanType != 0) {
            if (getCalcType() == 1) {
                if ((loanType == 1 || loanType == 2) && TextUtils.isEmpty(monthPayEdit.getText().toString())) {
                    return false;
                } else if (loanType == 3 && (TextUtils.isEmpty(monthPay1Edit.getText().toString()) || TextUtils.isEmpty(monthPay2Edit.getText().toString()))) {
                    return false;
                }
            } else if (getCalcType() == 2) {
                // By total, every type also needs the total periods, and a combined loan needs
                // both amount rows.
                if ((loanType == 1 || loanType == 2) && (TextUtils.isEmpty(totalPayEdit.getText().toString()) || TextUtils.isEmpty(periodAllEdit.getText().toString()))) {
                    return false;
                } else if (loanType == 3 && (TextUtils.isEmpty(totalPay1Edit.getText().toString())
                        || TextUtils.isEmpty(totalPayEdit.getText().toString()) || TextUtils.isEmpty(periodAllEdit.getText().toString()))) {
                    return false;
                }
                // Only commercial and combined loans take an interest value, matching the rows
                // `updateLayout` shows.
                if (loanType == 2 || loanType == 3) {
                    if (TextUtils.isEmpty(interestEdit.getText().toString())) {
                        return false;
                    }
                    try {
                        double interestRate = Double.parseDouble(interestEdit.getText().toString());
                        // Together with the input watcher's caps, the accepted ranges are 50 to
                        // 200 for a discount and 1 to 20 for a rate.
                        if (interestNameText.getText().toString().equals(interestTypeList.get(0).text2) && interestRate < 50) {
                            // 折扣最小为50%.
                            errorMessage = "折扣最低为50%";
                            return false;
                        } else if (interestNameText.getText().toString().equals(interestTypeList.get(1).text2) && interestRate < 1) {
                            // 利率最小为1%.
                            errorMessage = "利率最低为1%";
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        // 关闭页面前关闭选择弹框.
        if (loanTypePopup != null) {
            loanTypePopup.dismiss();
        }
        if (interestTypePopup != null) {
            interestTypePopup.dismiss();
        }
        super.finish();
    }

    /**
     * 获取当前记账方式.
     * 1-按月供 2-按贷款总额.
     * @return 记账方式
     */
    private int getCalcType() {
        // Any state other than the monthly button being checked counts as total mode, including
        // neither button being checked.
        return monthlyRadio.isChecked() ? 1 : 2;
    }

    /**
     * 统一更新布局显示效果.
     */
    private void updateLayout() {
        // Only the inner rows are toggled here; the outer monthly and total blocks are switched by
        // the radio listener.
        if (getCalcType() == 1) {
            interestLayout.setVisibility(View.GONE);
            // With `loanType` still 0, neither branch runs and the monthly rows keep their current
            // visibility.
            if (loanType == 1 || loanType == 2) {
                monthPayLayout.setVisibility(View.VISIBLE);
                monthPay2Layout.setVisibility(View.GONE);
            } else if (loanType == 3) {
                monthPayLayout.setVisibility(View.GONE);
                monthPay2Layout.setVisibility(View.VISIBLE);
            }
        } else if (getCalcType() == 2) {
            // The combined monthly row is hidden so it can't show in total mode.
            monthPay2Layout.setVisibility(View.GONE);
            if (loanType == 1) {
                totalPayText.setText("贷款总额");
                interestLayout.setVisibility(View.GONE);
                totalPay2Layout.setVisibility(View.GONE);
            } else if (loanType == 2) {
                totalPayText.setText("贷款总额");
                interestLayout.setVisibility(View.VISIBLE);
                totalPay2Layout.setVisibility(View.GONE);
            } else if (loanType == 3) {
                // A combined loan relabels the main amount as the commercial total and reveals the
                // extra amount row for the second part.
                totalPayText.setText("商贷总额");
                interestLayout.setVisibility(View.VISIBLE);
                totalPay2Layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新还款日.
     *
     * @param model 选中的日期
     */
    private void handleSelectDay(SelectDayModel model) {
        if (model != null) {
            // The day number is stored as text, and `checkInput` later checks only that this text
            // is not empty.
            dueDayText.setText(String.valueOf(model.day));
        }
    }

    /**
     * 更新贷款类型或利率类型.
     *
     * @param model 选中的选项
     */
    private void handleCalcDict(CalcDictModel model) {
        if (model != null) {
            // The tag matches the string the popup was built with in `onViewClick`. An event that
            // arrives while its popup is still null is dropped.
            if (model.tag.equals("loan") && loanTypePopup != null) {
                loanTypePopup.dismiss();
                loanText.setText(model.text);
                // The option's numeric value, truncated to int, becomes the 1–3 loan code.
                loanType = (int) model.val;
                updateLayout();
            } else if (model.tag.equals("interest") && interestTypePopup != null) {
                interestTypePopup.dismiss();
                interestTypeText.setText(model.text);
                interestNameText.setText(model.text2);
                if (!TextUtils.isEmpty(interestEdit.getText().toString())) {
                    String interestRate = interestEdit.getText().toString();
                    // Writing the same text back fires the interest watcher again, so the value is
                    // re-capped for the newly chosen mode; for example 95 entered as a discount
                    // becomes 20 when fixed rate is chosen.
                    interestEdit.setText(interestRate);
                }
            }
        }
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.ll_addbillhouse_loan: {
                if (loanTypePopup == null) {
                    loanTypePopup = new CommonSelectPopup(this, "loan", loanTypeList);
                    // Codes 1–3 map to list positions 0–2. The preselection is applied only when
                    // the popup is first built, so later type changes don't move it.
                    if (loanType != 0) {
                        loanTypePopup.setSelectedPosition(loanType - 1);
                    }
                }
                loanTypePopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.ll_addbillhouse_dueday: {
                if (dueDayPopup == null) {
                    dueDayPopup = new CalendarMonthPopup(this);
                }
                // Reused after the first click; the chosen day comes back through the
                // `SelectDayModel` subscription, not through this call.
                dueDayPopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.ll_addbillhouse_interest: {
                if (interestTypePopup == null) {
                    interestTypePopup = new CommonSelectPopup(this, "interest", interestTypeList);
                    // `interestTypeIndex` is read once here, when the popup is created.
                    interestTypePopup.setSelectedPosition(interestTypeIndex);
                }
                interestTypePopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.bt_addbillhouse: {
                submit();
                break;
            }
        }
    }

    /**
     * 保存账单成功.
     */
    private void handleSuccess(BaseJsonModel response) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // A null `billId` means this form created the bill, so the dialog says "added"; otherwise
        // it says "modified".
        if (this.billId == null) {
            showResult("添加");
        } else {
            showResult("修改");
        }
    }

    /**
     * 保存失败.
     */
    private void handleError(BaseJsonModel response) {
        // Only the wait dialog is hidden; the error response is not read here, so the form stays
        // as the user left it for another try.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }
}
