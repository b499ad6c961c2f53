/*
 * Lets the user pick a city and enter an amount, sends both to a social insurance calculation
 * request, and lists each returned insurance item with two totals. The city comes back from
 * ChooseCityActivity through onActivityResult and is stored in selectedCity; calculate reads its
 * key together with the raw amount text. The response's optional sections are flattened into a
 * list in a fixed order, each labelled by setting its name, and shown through SocialDetailAdapter.
 */
package com.talnevio.anteater.activity.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.SocialDetailAdapter;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.activity.ChooseCityActivity;
import com.talnevio.anteater.model.CalcSocialDetailModel;
import com.talnevio.anteater.model.CalcSocialJsonModel;
import com.talnevio.anteater.model.CityModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

import java.util.ArrayList;

/**
 * 社保计算
 */
public class SocialCalculatorActivity extends BaseTitleBarActivity {

    private EditText  amountEdit;
    private Button    submitButton;
    private LinearLayout resultLayout, cityLayout;
    private TextView  cityText, totalInText, totalCoText;
    private ListView  resultList;

    /**
     * Set only by onActivityResult. Its key is sent in calculate, and its text fills cityText,
     * which validateInput checks.
     */
    private CityModel selectedCity;
    /**
     * Shared by every calculation request and dismissed by both of its response handlers.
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


    /**
     * The amount is sent exactly as typed, with no parsing or unit conversion here.
     */
    private void calculate() {
        if (validateInput()) {
            showLoadingDialog();
            VolleyHelper.get(tag, CalcSocialJsonModel.class, ApiRequestParams.getApiHost(), getApiClient()
                .buildInsuranceCalc(selectedCity.key, amountEdit.getText().toString()),
                new ObjectResponseListener<CalcSocialJsonModel>() {
                    @Override
                    public void onSuccess(CalcSocialJsonModel object) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                        resultLayout.setVisibility(View.VISIBLE);

                        // Each non-null section is named and added in this fixed order, and
                        // missing sections are skipped. The list can therefore hold from 0 to 12
                        // items.
                        ArrayList<CalcSocialDetailModel> models = new ArrayList<>();
                        CalcSocialDetailModel yanglao = object.data.yanglao;
                        if (yanglao != null) {
                            yanglao.name = "养老保险";
                            models.add(yanglao);
                        }
                        CalcSocialDetailModel yiliao = object.data.yiliao;
                        if (yiliao != null) {
                            yiliao.name = "医疗保险";
                            models.add(yiliao);
                        }
                        CalcSocialDetailModel shiye = object.data.shiye;
                        if (shiye != null) {
                            shiye.name = "失业保险";
                            models.add(shiye);
                        }
                        CalcSocialDetailModel gongshang = object.data.gongshang;
                        if (gongshang != null) {
                            gongshang.name = "工伤保险";
                            models.add(gongshang);
                        }
                        CalcSocialDetailModel shengyu = object.data.shengyu;
                        if (shengyu != null) {
                            shengyu.name = "生育保险";
                            models.add(shengyu);
                        }
                        CalcSocialDetailModel canjijin = object.data.canjijin;
                        if (canjijin != null) {
                            canjijin.name = "残疾人保障金";
                            models.add(canjijin);
                        }
                        CalcSocialDetailModel difangbuchong = object.data.difangbuchong;
                        if (difangbuchong != null) {
                            difangbuchong.name = "地方补充";
                            models.add(difangbuchong);
                        }
                        CalcSocialDetailModel buchongyiliaobaoxian = object.data.buchongyiliaobaoxian;
                        if (buchongyiliaobaoxian != null) {
                            buchongyiliaobaoxian.name = "补充医疗保险";
                            models.add(buchongyiliaobaoxian);
                        }
                        CalcSocialDetailModel dabing_yiliao = object.data.dabing_yiliao;
                        if (dabing_yiliao != null) {
                            dabing_yiliao.name = "大病医疗保险";
                            models.add(dabing_yiliao);
                        }
                        CalcSocialDetailModel gerenyiliao = object.data.gerenyiliao;
                        if (gerenyiliao != null) {
                            gerenyiliao.name = "个人医疗保险";
                            models.add(gerenyiliao);
                        }
                        CalcSocialDetailModel danweiyiliao = object.data.danweiyiliao;
                        if (danweiyiliao != null) {
                            danweiyiliao.name = "单位医疗保险";
                            models.add(danweiyiliao);
                        }
                        CalcSocialDetailModel other = object.data.other;
                        if (other != null) {
                            other.name = "其他费用";
                            models.add(other);
                        }

                        // A new adapter replaces any earlier result list on each successful
                        // response.
                        SocialDetailAdapter adapter = new SocialDetailAdapter(models, R.layout.item_socialresult);
                        resultList.setAdapter(adapter);

                        // The in and co totals are updated only when the response has a sum;
                        // otherwise the earlier totals stay on screen.
                        if (object.data.sum!=null) {
                            totalInText.setText(CommonUtils.formatAmount(object.data.sum.in));
                            totalCoText.setText(CommonUtils.formatAmount(object.data.sum.co));
                        }
                    }

                    @Override
                    public void onError(CalcSocialJsonModel errorObject) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                    }
                });
        }
    }

    @Override
    public void initTitle() {
        setTitleText("社保计算");
    }

    @Override
    protected void initViews() {
        super.initViews();
        amountEdit = findView(R.id.et_social);
        submitButton = findView(R.id.bt_social);
        resultLayout = findView(R.id.ll_social_result);
        cityLayout = findView(R.id.ll_social_city);

        cityText = findView(R.id.tv_social_city);
        totalInText = findView(R.id.tv_social_in_sum);
        totalCoText = findView(R.id.tv_social_co_sum);

        resultList = findView(R.id.lv_socialcalculator);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        cityLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialcalculator);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        if (v.getId() == submitButton.getId()) {
            calculate();
        } else if (v.getId() == cityLayout.getId()) {
            // Opens ChooseCityActivity with the cityType extra; request code 0x01 ties its reply
            // to onActivityResult.
            Intent intent = new Intent();
            intent.setClass(this, ChooseCityActivity.class);
            intent.putExtra("cityType", "city-insurance");
            startActivityForResult(intent, 0x01);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply carrying a non-null city replaces the selection, so cancelling keeps
        // the earlier city and its label.
        if (requestCode == 0x01 && resultCode == RESULT_OK) {
            if (data != null && null != data.getSerializableExtra("city")) {
                selectedCity = (CityModel) data.getSerializableExtra("city");
                cityText.setText(selectedCity.text);
            }
        }
    }


    /**
     * Checks only that the amount and the shown city text are non-empty; the amount's format is
     * not checked here.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(amountEdit.getText().toString()) ||
            TextUtils.isEmpty(cityText.getText().toString())) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        }
        return true;
    }
}
