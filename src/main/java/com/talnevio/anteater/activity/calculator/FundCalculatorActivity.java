/*
 * Computes monthly housing-fund contributions from a city and an amount. Tapping the city row
 * opens ChooseCityActivity with request code 1, and onActivityResult stores the returned CityModel
 * and shows its name. calculate sends the city key and the amount text to the API and shows the
 * total, employer and personal shares. A lazily built, non-cancellable loading dialog covers the
 * request.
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
import com.talnevio.anteater.model.CalcFundJsonModel;
import com.talnevio.anteater.model.CityModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

/**
 * 公积金计算器
 */
public class FundCalculatorActivity extends BaseTitleBarActivity {
	private EditText amountEdit;
	private Button calcButton;
	private LinearLayout resultLayout;
	private TextView resultText;
	private LinearLayout cityLayout;
	private TextView cityText;
	/**
	 * Set only in onActivityResult, at the same moment as cityText.
	 */
	private CityModel selectedCity;
	private LoadingDialog loadingDialog;

	private LoadingDialog showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * The amount is sent exactly as typed, with no parsing or unit conversion, unlike the car-loan
	 * calculator. selectedCity.key is read directly, so a city must already have been returned.
	 */
	private void calculate() {
		if (validateInput()) {
			//请求接口
			showLoadingDialog();
			VolleyHelper.get(tag, CalcFundJsonModel.class, ApiRequestParams.getApiHost(),
				getApiClient().getFundParams(selectedCity.key, amountEdit.getText().toString()), new ObjectResponseListener<CalcFundJsonModel>() {
				@Override
				public void onSuccess(CalcFundJsonModel object) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					resultLayout.setVisibility(View.VISIBLE);
					resultText.setText("每月缴存公积金：" + CommonUtils.formatAmount(object.data.sum)
						+ "\n其中单位缴存：" + CommonUtils.formatAmount(object.data.co)
						+ "\n个人缴存：" + CommonUtils.formatAmount(object.data.in));
				}

				@Override
				public void onError(CalcFundJsonModel object) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}
			});
		}
	}

	private boolean validateInput() {
		boolean isValid = true;
		// The city is checked through the text shown in cityText, not through selectedCity itself.
		if (TextUtils.isEmpty(amountEdit.getText().toString())
			|| TextUtils.isEmpty(cityText.getText().toString())) {
			ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
			isValid = false;
		}
		return isValid;
	}

	@Override
	public void initTitle() {
		setTitleText("公积金计算");
	}

	@Override
	protected void initViews() {
		super.initViews();
		amountEdit = findView(R.id.et_fund);
		calcButton = findView(R.id.bt_fund);
		resultLayout = findView(R.id.ll_fund_result);
		cityLayout = findView(R.id.ll_fund_city);

		resultText = findView(R.id.tv_fund_result);
		cityText = findView(R.id.tv_fund_city);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		cityLayout.setOnClickListener(this);
		calcButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used in onViewClick. A cancelled pick or a missing city
		// extra leaves the previous selection in place.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			if (data.getSerializableExtra("city") != null) {
				selectedCity = (CityModel) data.getSerializableExtra("city");
				cityText.setText(selectedCity.text);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fundcalculator);
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		int id = v.getId();
		if (id == calcButton.getId()) {
			calculate();
		} else if (id == cityLayout.getId()) {
			// The chooser is told which city list to serve through the cityType extra, and its
			// result comes back in onActivityResult.
			Intent intent = new Intent();
			intent.setClass(this, ChooseCityActivity.class);
			intent.putExtra("cityType", "city-fund");
			startActivityForResult(intent, 1);
		}
	}
}
