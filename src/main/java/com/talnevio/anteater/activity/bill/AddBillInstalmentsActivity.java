/*
 * Lets the user create or edit an instalment bill and send it to the server. The due day is picked
 * in a month-calendar popup that posts a SelectDayModel over RxBus, and the subscription in
 * initListeners writes it into dueDayText. When the intent carries a "model" extra, its id goes
 * into billId and fillData restores the fields, so the submit carries that id. submitBill goes
 * ahead only when isInputValid passes, shows a blocking dialog, and closes the screen after a
 * successful save.
 */
package com.talnevio.anteater.activity.bill;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.model.SelectDayModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.CalendarMonthPopup;
import com.rxbus.RxBus;
import com.trello.rxlifecycle.ActivityEvent;

import rx.functions.Action1;

/**
 * 新增分期账单
 */
public class AddBillInstalmentsActivity extends BaseTitleBarActivity {

    //布局
    private LinearLayout rootLayout;
    private LinearLayout dueDayLayout;

    //控件
    private TextView dueDayText;
    private EditText nameEdit, monthPayEdit, totalPayEdit, periodEdit, remarkEdit;
    private Button submitButton;

    //变量
    private String billId;
    private CalendarMonthPopup dueDayPopup;
    private LoadingDialog loadingDialog;
    /**
     * 填充内容(用户点击某一账单进入时)
     */
    private void fillData(BillDetailModel model) {
        // The stored fields come as a JSON string in info_create and are parsed before the form is
        // filled.
        BillDetailInfoModel infoModel = GsonHelper.createGson().fromJson(model.info_create, BillDetailInfoModel.class);
        nameEdit.setText(infoModel.name);
        nameEdit.setSelection(infoModel.name.length());
        dueDayText.setText(infoModel.due_day);
        monthPayEdit.setText(infoModel.month_pay);
        totalPayEdit.setText(infoModel.total_pay);
        // The period field is restored from the remaining period count, and the same field is sent
        // back on submit.
        periodEdit.setText(infoModel.period_remain);
        remarkEdit.setText(infoModel.remark);
    }

    /**
     * 展示loading
     */
    private LoadingDialog showLoading() {
        // Built once and reused. The user cannot cancel it, and both request callbacks dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 提交账单
     */
    private void submitBill() {
        // When the check fails, isInputValid has already shown the toast, so nothing else happens
        // here.
        if (isInputValid()) {
            //提交并返回
            showLoading();
            // The start month is always sent empty, and so is the argument between total pay and
            // due day.
            String startYearMonth = "";
            // Each value goes as the raw text of its field; no number is parsed on this side.
            VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().buildEditCreditRecord(billId, BillInstalmentsListActivity.BUS_TYPE_INSTALMENTS, nameEdit.getText().toString(), monthPayEdit.getText().toString(),
                    totalPayEdit.getText().toString(), "", dueDayText.getText().toString(), startYearMonth, periodEdit.getText().toString(), remarkEdit.getText().toString()), new ObjectResponseListener<BaseJsonModel>() {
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
                    // The screen closes only after a successful save. On error only the dialog
                    // closes and the input stays.
                    finish();
                }

                public void handleError(BaseJsonModel data) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 检查输入是否合法
     */
    private boolean isInputValid() {
        // Every field except the remark must be filled in. For example, a due day not yet set from
        // the popup or by fillData fails the check.
        if (TextUtils.isEmpty(nameEdit.getText().toString())
                || TextUtils.isEmpty(dueDayText.getText().toString())
                || TextUtils.isEmpty(monthPayEdit.getText().toString())
                || TextUtils.isEmpty(totalPayEdit.getText().toString())
                || TextUtils.isEmpty(periodEdit.getText().toString())) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        }
        return true;
    }

    @Override
    public void initTitle() {
        this.setTitleText("手动记账");
    }

    @Override
    protected void initViews() {
        super.initViews();
        dueDayText = findView(R.id.tv_addbillinstalments_dueday);
        nameEdit = findView(R.id.et_addbillinstalments_name);
        monthPayEdit = findView(R.id.et_addbillinstalments_monthpay);
        totalPayEdit = findView(R.id.et_addbillinstalments_totalpay);
        periodEdit = findView(R.id.et_addbillinstalments_period);
        remarkEdit = findView(R.id.et_addbillinstalments_remark);
        rootLayout = findView(R.id.ll_addbillinstalments);
        dueDayLayout = findView(R.id.ll_addbillinstalments_dueday);
        submitButton = findView(R.id.bt_addbillinstalments);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        dueDayLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The subscription ends when the activity is destroyed, so later picks no longer reach
        // this screen.
        RxBus.getInstance().toObservable(SelectDayModel.class).compose(this.<SelectDayModel>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<SelectDayModel>() {
            @Override
            public void call(SelectDayModel model) {
                if (model != null) {
                    // Appending an empty string turns the picked day into the text shown, which is
                    // later submitted as the due day.
                    dueDayText.setText(model.day + "");
                }
            }
        });


        //判断显示
        BillDetailModel model = (BillDetailModel) this.getIntent().getSerializableExtra("model");
        // An extra "model" switches the screen to editing that bill.
        if (model != null) {
            this.billId = model.id;
            fillData(model);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillinstalments);
    }


    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.ll_addbillinstalments_dueday: //选择还款日
                // The popup is built on its first tap and reused after that.
                if (dueDayPopup == null) {
                    dueDayPopup = new CalendarMonthPopup(this);
                }
                dueDayPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                break;
            // Clicks on other ids are ignored after the base handler runs.
            case R.id.bt_addbillinstalments:
                submitBill();
                break;
        }
    }
}
