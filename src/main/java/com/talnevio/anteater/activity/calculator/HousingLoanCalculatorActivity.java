/*
 * Collects a home price, down-payment ratio, loan term, loan type and repayment type, sends them
 * to a server-side loan calculation, and shows the totals with either one monthly payment or a
 * per-month list. initData starts two loads that share one loading dialog: the ratio and term
 * option lists, fetched in parallel and merged, and a fund tips text. Option popups are built on
 * first tap and report the picked entry back through RxBus. The tag "ratio", "month" or "interest"
 * on that entry decides which field it fills. calculate then combines ratioValue and termValue,
 * which those picks set, with the typed fields.
 */
package com.talnevio.anteater.activity.calculator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CalcHousingDetailAdapter;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.CalcDictJsonModel;
import com.talnevio.anteater.model.CalcDictModel;
import com.talnevio.anteater.model.CalcHousingJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.CommonSelectPopup;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 房贷计算
 */
public class HousingLoanCalculatorActivity extends BaseTitleBarActivity {

    private LinearLayout  rootLayout;
    /**
     * Price and fund are typed in units of 10,000; ratio and interest are typed as percents and
     * divided by 100 in calculate.
     */
    private EditText      priceEdit, ratioEdit, termEdit;
    private RadioGroup    loanTypeGroup;
    /**
     * Only the first repayment radio is kept, and getRepaymentType treats every other state as
     * type 2.
     */
    private RadioButton   loanType1Radio, loanType2Radio, loanType3Radio, repaymentRadio;
    /**
     * The radio group listener shows or hides layout1, layout2 and layout3 by loan type;
     * moreLayout holds the per-month result list.
     */
    private LinearLayout  layout1,      layout2,        layout3,        resultLayout, moreLayout,
                          interestLayout;
    /**
     * The text of interestTypeText decides in calculate whether the typed interest is sent as
     * discount or as rate.
     */
    private TextView      ratioText,    termText,       fundTipsText,   interestTypeText,
                          interestNameText, resultText;
    private EditText      interestRateEdit, fundEdit;
    private ImageView     ratioIcon,    termIcon;
    private Button        submitButton;
    private ListView      resultList;

    /**
     * Each list is handed to its popup on first tap. ratioItems and termItems stay empty unless
     * both dictionary requests succeed; interestItems holds two fixed entries.
     */
    private ArrayList<CalcDictModel> ratioItems,    termItems,      interestItems;
    /**
     * Created lazily in onViewClick and dismissed in finish; the RxBus handler applies a pick only
     * while the matching popup is non-null.
     */
    private CommonSelectPopup        ratioPopup,    termPopup,      interestPopup;

    /**
     * Down-payment ratio as a fraction. It is set from a popup pick, or recomputed in calculate
     * from the typed percent while the ratio field is editable.
     */
    private double ratioValue;
    /**
     * Term value taken from the term popup's pick and sent unchanged; 0 until a pick is made.
     */
    private double termValue;

    /**
     * Shared by the dictionary load, the fund tips load and calculate. Each response handler
     * dismisses it, so at start-up it closes as soon as either the merged dictionary result or the
     * fund tips response arrives.
     */
    private LoadingDialog loadingDialog;

    /**
     * Builds the dialog once, not cancellable by back or outside taps, then shows that same
     * instance again on every call.
     */
    private LoadingDialog showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    // Loads the down-payment ratio and loan term options together; the dialog closes once both have answered
    private void loadDictionaries() {
        showLoadingDialog();

        // combineLatest emits only after each source has emitted once. Each source emits a single
        // value and completes, so the combiner runs once per load.
        Observable.combineLatest(Observable.create(new Observable.OnSubscribe<CalcDictJsonModel>() {
            @Override
            public void call(final Subscriber<? super CalcDictJsonModel> subscriber) {

                // A failed request emits null rather than an error, so the combined stream never
                // ends in onError and the subscriber below still dismisses the dialog.
                VolleyHelper.get(tag, CalcDictJsonModel.class, ApiRequestParams.getApiHost(),
                    getApiClient().buildCalcDict("main-ratio-house"), new ObjectResponseListener<CalcDictJsonModel>() {
                        @Override
                        public void onSuccess(CalcDictJsonModel object) {
                            subscriber.onNext(object);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(CalcDictJsonModel object) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    });
            }
        }), Observable.create(new Observable.OnSubscribe<CalcDictJsonModel>() {
            @Override
            public void call(final Subscriber<? super CalcDictJsonModel> subscriber) {
                // The second request is registered under its own tag, while the first uses the
                // activity's general tag.
                addTag(tagYearLimit);
                VolleyHelper.get(tagYearLimit, CalcDictJsonModel.class, ApiRequestParams.getApiHost(),
                    getApiClient().buildCalcDict("year-limit-house"),
                    new ObjectResponseListener<CalcDictJsonModel>() {
                        @Override
                        public void onSuccess(CalcDictJsonModel object) {
                            subscriber.onNext(object);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(CalcDictJsonModel object) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    });
            }
        }), new Func2<CalcDictJsonModel, CalcDictJsonModel, Boolean>() {
            @Override
            public Boolean call(CalcDictJsonModel mainDictJsonModel, CalcDictJsonModel yearDictJsonModel) {
                // Both lists are filled only when both requests succeeded; if either failed,
                // neither list gets entries and both popups open empty.
                if (mainDictJsonModel != null && yearDictJsonModel != null) {
                    ratioItems.addAll(mainDictJsonModel.data);
                    termItems.addAll(yearDictJsonModel.data);
                    return true;
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    // The Boolean is not read: the dialog closes on success and failure alike.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
    }


    /**
     * Request tags registered through addTag before each request is sent.
     */
    private final String tagYearLimit  = "TAG_YEAR_LIMIT_HOUSE";
    private final String tagFundTips   = "TAG_FUNDTIPS";
    /**
     * Fetches a plain text tip shown in fundTipsText. Both outcomes dismiss the shared dialog; on
     * failure the tip text is left as it was.
     */
    private void loadFundTips() {
        addTag(tagFundTips);
        VolleyHelper.get(tagFundTips, String.class, ApiRequestParams.getApiHost(),
            getApiClient().buildFundTips(),
            new ObjectResponseListener<String>() {
                @Override
                public void onSuccess(String text) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    fundTipsText.setText(text);
                }

                @Override
                public void onError(String text) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
    }


    /**
     * Validates the fields, converts typed values into the request's units and sends one
     * calculation request. Any parse failure shows the same toast as an empty field, and nothing
     * is sent.
     */
    private void calculate() {
        if (validateInput()) {
            // fundAmount, rate and discount stay 0 where the loan type does not use them. Type 1
            // sends all three as 0; type 2 sends fundAmount as 0.
            double fundAmount = 0;
            double rate = 0;
            double discount = 0;
            double amount;
            try {
                // amounts are entered in units of 10,000
                amount = Double.parseDouble(priceEdit.getText().toString())*10000;
                // A ratio typed by hand (the option with val 0) is a percent: 35 becomes 0.35.
                if (ratioEdit.isEnabled()) {
                    // When a popup pick has locked the field, its text is not parsed and
                    // ratioValue keeps the picked val.
                    ratioValue = Double.parseDouble(ratioEdit.getText().toString()) / 100.0;
                }
                // Types 2 and 3 read the interest field, for example 4.9 becomes 0.049. Type 3
                // also reads the fund amount, so 30 becomes 300,000.
                if (getLoanType() == 2 || getLoanType() == 3) {
                    double interest = Double.parseDouble(interestRateEdit.getText().toString()) / 100.0;
                    if (getLoanType() == 3) {
                        fundAmount = Double.parseDouble(fundEdit.getText().toString()) * 10000;
                    }
                    // The typed rate goes to discount when the label is the same literal as the
                    // first interestItems entry, and to rate otherwise; the other one stays 0.
                    if (interestTypeText.getText().toString().equals("基准利率")) {
                        discount = interest;
                    } else {
                        rate = interest;
                    }
                }
            } catch (Exception e) {
                ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
                return;
            }
            showLoadingDialog();
            // ratioValue is typed or comes from the last popup choice; termValue comes from the
            // popup and stays 0 until a choice is made.
            VolleyHelper.get(tag, CalcHousingJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().buildHouseLoanCalc(getLoanType(), getRepaymentType(), amount, ratioValue, termValue, fundAmount, rate, discount),
                new ObjectResponseListener<CalcHousingJsonModel>() {
                    @Override
                    public void onSuccess(CalcHousingJsonModel object) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                        // A result replaces the previous one in place; the layout is only ever
                        // made visible here.
                        resultLayout.setVisibility(View.VISIBLE);
                        // Three summary lines built from total_pay, first_pay and interest, each
                        // formatted by CommonUtils.formatAmount.
                        String text = "还款总额：" + CommonUtils.formatAmount(object.data.total_pay) +
                                      "\n首付金额：" + CommonUtils.formatAmount(object.data.first_pay) +
                                      "\n利息总额：" + CommonUtils.formatAmount(object.data.interest);
                        // An empty month_pay means the response carries a per-month schedule
                        // instead. That schedule goes into the list and the single monthly line is
                        // left out.
                        if (TextUtils.isEmpty(object.data.month_pay)) {
                            CalcHousingDetailAdapter adapter = new CalcHousingDetailAdapter(object.data.month_pays,
                                R.layout.item_housingloancalc);
                            resultList.setAdapter(adapter);
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            text += "\n每月还款：" + CommonUtils.formatAmount(object.data.month_pay);
                            moreLayout.setVisibility(View.GONE);
                        }
                        resultText.setText(text);
                    }

                    @Override
                    public void onError(CalcHousingJsonModel errorObject) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                    }
                });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housingloancalculator);
    }


    /**
     * Dismisses any popup that was created, so none stays attached to the activity's window as it
     * closes.
     */
    @Override
    public void finish() {
        if (ratioPopup != null) {
            ratioPopup.dismiss();
        }

        if (termPopup != null) {
            termPopup.dismiss();
        }

        if (interestPopup != null) {
            interestPopup.dismiss();
        }
        super.finish();
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        loadDictionaries();

        loadFundTips();

        ratioItems = new ArrayList<>();
        termItems = new ArrayList<>();
        interestItems = new ArrayList<>();

        interestItems.add(new CalcDictModel("基准利率", "折扣"));
        interestItems.add(new CalcDictModel("固定利率", "利率"));
    }


    @Override
    public void initTitle() {
        setTitleText("房贷计算");
    }

    @Override
    protected void initViews() {
        super.initViews();

        loanTypeGroup = findView(R.id.rg_housingloan_type);
        loanType1Radio = findView(R.id.rb_type_1);
        loanType2Radio = findView(R.id.rb_type_2);
        loanType3Radio = findView(R.id.rb_type_3);
        repaymentRadio = findView(R.id.rb_repayment_1);

        rootLayout = findView(R.id.ll_housingloan);
        layout1 = findView(R.id.ll_housingloan_1);
        layout2 = findView(R.id.ll_housingloan_2);
        layout3 = findView(R.id.ll_housingloan_3);
        resultLayout = findView(R.id.ll_housing_result);
        moreLayout = findView(R.id.ll_housingloan_more);
        interestLayout = findView(R.id.ll_housingloan_interest);

        resultText = findView(R.id.tv_housing_result);
        interestTypeText = findView(R.id.tv_housing_interest_type);
        interestNameText = findView(R.id.tv_housingloan_interest_name);
        ratioText = findView(R.id.tv_housingloan_sf);
        termText = findView(R.id.tv_housingloan_nx);
        fundTipsText = findView(R.id.tv_housingloan_fundtips);

        priceEdit = findView(R.id.et_housing_price);
        ratioEdit = findView(R.id.et_housingloan_sf);
        termEdit = findView(R.id.et_housingloan_nx);
        interestRateEdit = findView(R.id.et_housing_interest);
        fundEdit = findView(R.id.et_housing_fund);

        ratioIcon = findView(R.id.iv_housingloan_sf);
        termIcon = findView(R.id.iv_housingloan_nx);

        submitButton = findView(R.id.bt_housing);

        resultList = findView(R.id.lv_housing_result);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        ratioIcon.setOnClickListener(this);
        termIcon.setOnClickListener(this);
        ratioText.setOnClickListener(this);
        termText.setOnClickListener(this);
        interestLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Type 1 shows only layout1, type 2 only layout2, and type 3 shows all three.
        // validateInput and calculate read the loan type from the radios, not from this
        // visibility.
        loanTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_type_1:
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.GONE);
                        break;

                    case R.id.rb_type_2:
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.VISIBLE);
                        layout3.setVisibility(View.GONE);
                        break;

                    case R.id.rb_type_3:
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.VISIBLE);
                        layout3.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });

        // Receives picks from the CommonSelectPopup instances, matched by the tag each popup was
        // built with.
        RxBus.getInstance().toObservable(CalcDictModel.class).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<CalcDictModel>() {
            @Override
            public void call(CalcDictModel dictModel) {
                if (dictModel != null) {
                    // A pick is applied only if its popup exists, that is, after it has been
                    // opened at least once.
                    if (dictModel.tag.equals("ratio") && ratioPopup != null) {
                        ratioPopup.dismiss();
                        // val 0 marks the manual-entry option: the field is unlocked, and
                        // calculate derives ratioValue from the typed percent. Any other val locks
                        // the field, shows the option text and is used directly as the ratio.
                        if (dictModel.val == 0) {
                            ratioEdit.setEnabled(true);
                        } else {
                            ratioEdit.setEnabled(false);
                            ratioEdit.setText(dictModel.text);
                            ratioValue = dictModel.val;
                        }
                    } else if (dictModel.tag.equals("month") && termPopup != null) {
                        // termValue is what gets sent; the termEdit text only satisfies the
                        // non-empty check in validateInput.
                        termPopup.dismiss();
                        termEdit.setText(dictModel.text);
                        termValue = dictModel.val;
                    } else if (dictModel.tag.equals("interest") && interestPopup != null) {
                        // Only the two labels change here; calculate later reads interestTypeText
                        // to choose between discount and rate.
                        interestPopup.dismiss();
                        interestTypeText.setText(dictModel.text);
                        interestNameText.setText(dictModel.text2);
                    }
                }
            }
        });
    }

    @Override
    public void onViewClick(final View v) {
        super.onViewClick(v);

        int resId = v.getId();
        // Each popup is built on first tap from its list as it stands, then reused on later taps.
        if (resId == ratioIcon.getId() || resId == ratioText.getId()) {
            if (ratioPopup == null) {
                ratioPopup = new CommonSelectPopup(this, "ratio", ratioItems);
            }
            ratioPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        } else if (resId == termIcon.getId() || resId == termText.getId()) {
            if (termPopup == null) {
                termPopup = new CommonSelectPopup(this, "month", termItems);
            }
            termPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        } else if (resId == interestLayout.getId()) {
            if (interestPopup == null) {
                interestPopup = new CommonSelectPopup(this, "interest", interestItems);
                // The first interest option is preselected only once, when the popup is first
                // built.
                interestPopup.setSelectedPosition(0);
            }
            interestPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        } else if (resId == submitButton.getId()) {
            calculate();
        }
    }


    /**
     * Price, ratio and term text are required for every loan type, and type 2 also requires the
     * interest rate. Type 3 is rejected only when both interest rate and fund are empty; if just
     * one is empty, it fails to parse in calculate, which shows the same toast.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(priceEdit.getText().toString()) ||
            TextUtils.isEmpty(ratioEdit.getText().toString()) ||
            TextUtils.isEmpty(termEdit.getText().toString()) ||
            (getLoanType() == 2 && TextUtils.isEmpty(interestRateEdit.getText().toString())) ||
            (getLoanType() == 3 && TextUtils.isEmpty(interestRateEdit.getText().toString()) &&
            TextUtils.isEmpty(fundEdit.getText().toString()))) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        }
        return true;
    }


    /**
     * Returns 1, 2 or 3 for the checked loan-type radio, or 0 if none is checked. With 0,
     * calculate reads no interest or fund fields, just as for type 1.
     */
    private int getLoanType() {
        if (loanType1Radio.isChecked()) {
            return 1;
        } else if (loanType2Radio.isChecked()) {
            return 2;
        } else if (loanType3Radio.isChecked()) {
            return 3;
        }
        return 0;
    }

    /**
     * Returns 1 when the first repayment radio is checked and 2 otherwise; the value goes straight
     * into the calculation request.
     */
    private int getRepaymentType() {
        if (repaymentRadio.isChecked()) {
            return 1;
        }
        return 2;
    }
}
