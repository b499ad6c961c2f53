/*
 * Computes after-tax wages from a salary the user types and a city chosen in ChooseCityActivity,
 * which returns the city under request code 1 and is then held in selectedCity and shown in
 * cityText. The calculate button checks that both fields are non-empty, shows a blocking loading
 * dialog and sends a GET through VolleyHelper with the city key and the raw salary text. On
 * success the dialog is dismissed and income tax, net wage and deductions are shown. On error the
 * dialog is only dismissed, and any earlier result stays visible.
 */
package com.talnevio.anteater.activity.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.activity.ChooseCityActivity;
import com.talnevio.anteater.model.CalcWagesJsonModel;
import com.talnevio.anteater.model.CityModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

public class WagesCalculatorActivity extends BaseTitleBarActivity {

    private TextView resultText, cityText;
    private LinearLayout resultLayout, cityLayout;
    private EditText salaryInput;
    private Button calcButton;
    private CityModel selectedCity;
    private LoadingDialog loadingDialog;

    /**
     * Creates one dialog the first time and reuses it on later requests. It cannot be cancelled by
     * the back key or an outside touch, so it stays up until one of the response callbacks
     * dismisses it.
     */
    private LoadingDialog showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    private void calculateWages() {
        if (validateInput()) {
            // The dialog only appears after validation passes, so a failed check never leaves it
            // open.
            showLoadingDialog();
            // Calculate tax
            VolleyHelper.get(tag, CalcWagesJsonModel.class, ApiRequestParams.getApiHost(), getApiClient()
                            .getWagesCalcParams(selectedCity.key,
                                    salaryInput.getText().toString()),
                    new ObjectResponseListener<CalcWagesJsonModel>() {
                        public void showResult(CalcWagesJsonModel result) {
                            // Dismissal is guarded in case no dialog has been created.
                            if (loadingDialog != null) loadingDialog.dismiss();
                            resultLayout.setVisibility(View.VISIBLE);
                            // Builds three lines, each a label (income tax, after-tax wage,
                            // housing fund and social insurance deduction) followed by the
                            // matching data field formatted by CommonUtils.formatAmount.
                            resultText.setText("个人所得税：" + CommonUtils.formatAmount(result.data.tax) + "\n" + "税后工资：" + CommonUtils.formatAmount(result.data.net) + "\n" + "公积金、社保扣除数额：" + CommonUtils.formatAmount(result.data.deduct));
                        }

                        public void dismissOnError(CalcWagesJsonModel result) {
                            // No message is shown on failure; the only visible effect is that the
                            // dialog closes.
                            if (loadingDialog != null) loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(CalcWagesJsonModel response) {
                            dismissOnError(response);
                        }

                        @Override
                        public void onSuccess(CalcWagesJsonModel response) {
                            showResult(response);
                        }
                    });
        }
    }

    private boolean validateInput() {
        // The city is tested through the displayed cityText, not through selectedCity. Either
        // empty field shows the same error toast.
        if (TextUtils.isEmpty(salaryInput.getText().toString()) || TextUtils.isEmpty(cityText.getText().toString())) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        }
        return true;
    }

    @Override
    public void initTitle() {
        setTitleText("税后工资计算");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wagescalculator);
    }

    @Override
    protected void initViews() {
        super.initViews();
        salaryInput = findView(R.id.et_wagescalculator);
        calcButton = findView(R.id.bt_wages);
        resultLayout = findView(R.id.ll_wages_result);
        cityLayout = findView(R.id.ll_wages_city);
        resultText = findView(R.id.tv_wages_result);
        // initListeners reads cityLayout and calcButton, so this lookup has to happen before it.
        cityText = findView(R.id.tv_wages_city);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        cityLayout.setOnClickListener(this);
        calcButton.setOnClickListener(this);
    }

    /**
     * 处理城市选择界面的回传结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used when ChooseCityActivity is started in onViewClick. A
        // cancelled pick fails the RESULT_OK test and keeps the previous city.
        if (requestCode == 1 && resultCode == RESULT_OK) { // 回传处理
            // A result without a "city" extra is ignored, leaving selectedCity and the label
            // unchanged.
            if (data != null && data.getSerializableExtra("city") != null) {
                selectedCity = (CityModel) data.getSerializableExtra("city");
                cityText.setText(selectedCity.text);
            }
        }

    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        int id = view.getId();
        // Matching on view ids lets one shared click handler serve both registered views.
        if (id == calcButton.getId()) {
            calculateWages();
        } else if (id == cityLayout.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, ChooseCityActivity.class);
            intent.putExtra("cityType", "city-tax");
            startActivityForResult(intent, 1);
        }
    }
}
