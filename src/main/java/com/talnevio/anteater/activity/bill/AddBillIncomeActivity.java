/*
 * Lets the user create or edit an income bill of one of three kinds and send it to the server.
 * Checking a radio button runs updateTypeVisibility, which sets productType and shows the matching
 * input layouts. productType then decides which fields isInputValid checks and which ones
 * submitBill reads. The time and profit-product popups report picks back over RxBus, and the
 * subscriptions in initListeners write them into the form. When the intent carries a "model"
 * extra, initListeners stores its id in billId and fillData restores the fields, so the submit
 * carries that bill's id instead of null.
 */
package com.talnevio.anteater.activity.bill;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.model.CalcDictJsonModel;
import com.talnevio.anteater.model.CalcDictModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.CalendarPopup;
import com.talnevio.anteater.view.popupwindow.CommonSelectPopup;
import com.trello.rxlifecycle.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 新增收益
 */
public class AddBillIncomeActivity extends BaseTitleBarActivity {

    //其余容器
    private LinearLayout rootLayout;
    /**
     * typeOneLayout is shown for both 10000 and 20000, typeTwoLayout only for 20000, and
     * typeThreeLayout only for a profit product. profitLayout and timeLayout are tap targets that
     * open the two popups.
     */
    private LinearLayout typeOneLayout, typeTwoLayout, typeThreeLayout, profitLayout, timeLayout;

    //控件
    private TextView profitNameText, timeText;
    private EditText nameEdit, totalEdit, interestEdit, periodEdit, payEdit, remarkEdit;
    private RadioGroup typeRadioGroup;
    private RadioButton typeOneRadio, typeTwoRadio, typeThreeRadio;
    private Button submitButton;

    //变量
    private String billId; //为空则表示新增, 不为空则表示修改
    /**
     * Filled by loadProfitProducts and handed to the profit popup when the popup is first built,
     * so the popup is given this same list object.
     */
    private ArrayList<CalcDictModel> profitProducts;
    private CalendarPopup timePopup;
    private CommonSelectPopup profitPopup;
    private LoadingDialog loadingDialog;
    /**
     * 收益类型, 默认为10000
     */
    private int productType = 10000;
    /** The profit product picked or restored, which the third radio brings back. */
    private int profitProductType;

    /**
     * 填充内容(用户点击某一账单进入时)
     */
    private void fillData(BillDetailModel model) {
        // info_create holds the bill's saved fields as a JSON string, which is parsed here before
        // any field is filled.
        BillDetailInfoModel infoModel = GsonHelper.createGson().fromJson(model.info_create, BillDetailInfoModel.class);
        productType = infoModel.id_product;
        // Keeping the key in profitProductType lets updateTypeVisibility restore it for the third
        // kind instead of losing it. updateTypeVisibility runs when the radio checks below change
        // the group.
        profitProductType = productType;
        //选择相应控件
        if (productType == 10000) {
            typeOneRadio.setChecked(true);
        } else if (productType == 20000) {
            typeTwoRadio.setChecked(true);
        } else {
            typeThreeRadio.setChecked(true);
        }
        // The two fixed kinds restore name, capital, rate, date and remark, plus the period only
        // for 20000. Any other key restores the product name and puts the amount into payEdit.
        if (productType == 10000 || productType == 20000) {
            nameEdit.setText(infoModel.name);
            // Puts the cursor after the restored name.
            nameEdit.setSelection(infoModel.name.length());
            totalEdit.setText(infoModel.capital);
            // The stored rate is a fraction and the field shows the typed percent, so "0.07" is
            // shown as "7". A rate that cannot be parsed or is missing leaves the field empty
            // instead of failing the screen.
            try {
                double interest = Double.parseDouble(infoModel.interest_rate);
                interestEdit.setText(CommonUtils.formatPercent(interest));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {

            }
            timeText.setText(infoModel.deposit_date);
            remarkEdit.setText(infoModel.remark);
            if (productType == 20000) {
                periodEdit.setText(infoModel.period_all);
            }
        } else {
            profitNameText.setText(infoModel.name);
            payEdit.setText(infoModel.curvalue);
            payEdit.setSelection(infoModel.curvalue.length());
        }
    }

    /**
     * 展示loading
     */
    private LoadingDialog showLoading() {
        // The dialog is built once and reused. It cannot be cancelled by a tap or a back press, so
        // it stays up until a request callback dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 改变相应控件的显示状态
     */
    private void updateTypeVisibility() {
        // 10000 and 20000 are set here from the radio. The third radio takes back the key of the
        // profit product picked in the popup, or the one restored by fillData.
        if (typeOneRadio.isChecked()) {
            productType = 10000;
            typeOneLayout.setVisibility(View.VISIBLE);
            typeTwoLayout.setVisibility(View.GONE);
            typeThreeLayout.setVisibility(View.GONE);
        } else if (typeTwoRadio.isChecked()) {
            productType = 20000;
            typeOneLayout.setVisibility(View.VISIBLE);
            typeTwoLayout.setVisibility(View.VISIBLE);
            typeThreeLayout.setVisibility(View.GONE);
        } else if (typeThreeRadio.isChecked()) {
            // Before any product is picked or restored, profitProductType is still 0. productType
            // then becomes 0, and isInputValid takes its non-fixed branch.
            productType = profitProductType;
            typeOneLayout.setVisibility(View.GONE);
            typeTwoLayout.setVisibility(View.GONE);
            typeThreeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载收益筛选
     */
    private void loadProfitProducts() {
        // The product list is fetched as soon as the screen starts, behind the blocking dialog, so
        // it can be offered when the profit popup opens.
        showLoading();
        VolleyHelper.post(tag, CalcDictJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().buildProfitProducts(), new ObjectResponseListener<CalcDictJsonModel>() {

            @Override
            public void onSuccess(CalcDictJsonModel data) {
                handleSuccess(data);
            }

            @Override
            public void onError(CalcDictJsonModel model) {
                handleError(model);
            }

            public void handleSuccess(CalcDictJsonModel data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Results are appended to the list, not swapped in; the screen asks for them only
                // once, from initData.
                profitProducts.addAll(data.data);
            }

            // On failure only the dialog closes and the product list stays empty.
            public void handleError(CalcDictJsonModel data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 提交账单
     */
    private void submitBill() {
        // isInputValid reports only empty fields. The rate is parsed further down, and a parse
        // failure there shows the same message.
        if (!isInputValid()) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return;
        }
        //提交并返回
        String startDate = "", termId = "", deposit = "", total = "";
        double interest = 0.0;
        // The remark is read for every kind, including a profit product.
        String name = "", memo = this.remarkEdit.getText().toString();
        if (productType == 10000 || productType == 20000) {
            startDate = timeText.getText().toString();
            name = nameEdit.getText().toString();
            total = totalEdit.getText().toString();
            termId = periodEdit.getText().toString();
            try {
                double rate = Double.parseDouble(interestEdit.getText().toString());
                // The field holds a percent and the request gets a fraction: a typed 7 is sent as
                // 0.07, the reverse of what fillData shows.
                interest = rate / 100.0;
            } catch (Exception ex) {
                ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
                return;
            }
        } else {
            name = profitNameText.getText().toString();
            deposit = payEdit.getText().toString();
        }
        showLoading();
        // billId goes along as null for a new bill or as the id of the bill being edited.
        VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().buildEditFundRecord(billId, BillIncomeListActivity.BUS_TYPE_INCOME, productType, total, interest, startDate, name, termId, deposit, memo), new ObjectResponseListener<BaseJsonModel>() {

            @Override
            public void onSuccess(BaseJsonModel data) {
                handleSuccess(data);
            }

            @Override
            public void onError(BaseJsonModel model) {
                handleError(model);
            }

            public void handleSuccess(BaseJsonModel data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (billId == null) { //新增
                    ToastHelper.getInstance().showToast("添加成功");
                } else { //修改
                    ToastHelper.getInstance().showToast("修改成功");
                }
                // Only a successful save closes the screen and returns to the caller.
                finish();
            }

            // On error only the dialog closes, and the screen stays open with the typed input kept
            // for another try.
            public void handleError(BaseJsonModel data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 检查输入是否合法
     */
    private boolean isInputValid() {
        // The fixed kinds need name, total, rate and date, plus the period for 20000. For example,
        // a 20000 bill with an empty period fails here.
        if (productType == 10000 || productType == 20000) {
            if (TextUtils.isEmpty(nameEdit.getText().toString())
                    || TextUtils.isEmpty(totalEdit.getText().toString())
                    || TextUtils.isEmpty(interestEdit.getText().toString())
                    || TextUtils.isEmpty(timeText.getText().toString())
                    || (productType == 20000 && TextUtils.isEmpty(periodEdit.getText().toString()))) {
                return false;
            }
        } else {
            //收益类型为其他
            if (typeThreeRadio.isChecked()) {
                if (TextUtils.isEmpty(profitNameText.getText().toString())
                        || TextUtils.isEmpty(payEdit.getText().toString())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void initTitle() {
        this.setTitleText("收益账单手动输入");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        //加载所有收益筛选
        profitProducts = new ArrayList<>();
        loadProfitProducts();
    }

    @Override
    protected void initViews() {
        super.initViews();
        rootLayout = findView(R.id.ll_addbillincome);
        typeOneLayout = findView(R.id.ll_addbillincome_1);
        typeTwoLayout = findView(R.id.ll_addbillincome_2);
        typeThreeLayout = findView(R.id.ll_addbillincome_3);
        profitLayout = findView(R.id.ll_addbillincome_profit);
        timeLayout = findView(R.id.ll_addbillincome_time);

        profitNameText = findView(R.id.tv_addbillincome_pname);
        timeText = findView(R.id.tv_addbillincome_time);
        nameEdit = findView(R.id.et_addbillincome_name);
        totalEdit = findView(R.id.et_addbillincome_total);
        interestEdit = findView(R.id.et_addbillincome_interest);
        periodEdit = findView(R.id.et_addbillincome_period);
        payEdit = findView(R.id.et_addbillincome_pay);
        remarkEdit = findView(R.id.et_addbillincome_remark);
        typeRadioGroup = findView(R.id.rg_addbillincome_type);
        typeOneRadio = findView(R.id.rb_type_1);
        typeTwoRadio = findView(R.id.rb_type_2);
        typeThreeRadio = findView(R.id.rb_type_3);
        submitButton = findView(R.id.bt_addbillincome);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        profitLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // This is registered before fillData runs below, so the radio checks made while restoring
        // a bill also update the layouts and productType.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateTypeVisibility();
            }
        });

        // Both subscriptions end when the activity is destroyed.
        RxBus.getInstance().toObservable(CalcDictModel.class).compose(this.<CalcDictModel>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<CalcDictModel>() {
            @Override
            public void call(CalcDictModel model) {
                // Only events tagged "profitproduct", the tag this screen's popup is built with,
                // are taken, and only once that popup exists.
                if (model != null && model.tag.equals("profitproduct")
                        && profitPopup != null) {
                    profitPopup.dismiss();
                    profitNameText.setText(model.text);
                    productType = model.key; //收益类型
                    // Stored separately so that switching to another kind and back to the third
                    // restores this key.
                    profitProductType = productType;
                }
            }
        });

        RxBus.getInstance().toObservable(CalendarDay.class).compose(this.<CalendarDay>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<CalendarDay>() {

            @Override
            public void call(CalendarDay model) {
                if (model != null) {
                    // Dates are shown as zero-padded year-month-day, the text submitBill sends as
                    // the start date.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    timeText.setText(format.format(model.getDate()));
                }
            }
        });

        //判断显示
        BillDetailModel model = (BillDetailModel) this.getIntent().getSerializableExtra("model");
        // An extra "model" means an existing bill is being edited; without it the screen starts
        // empty as a new bill.
        if (model != null) {
            this.billId = model.id;
            fillData(model);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillincome);
    }


    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.ll_addbillincome_time: //展示时间选择器
                // Each popup is built on its first tap and reused after that.
                if (timePopup == null) {
                    timePopup = new CalendarPopup(this);
                }
                timePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_addbillincome_profit://展示收益类型选择
                if (profitPopup == null) {
                    // The tag given here must match the one the RxBus subscriber filters on, or
                    // picks from this popup are ignored.
                    profitPopup = new CommonSelectPopup(this, "profitproduct", profitProducts);
                }
                profitPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                break;
            case R.id.bt_addbillincome: //提交
                submitBill();
                break;
            default:
                break;
        }
    }
}
