/*
 * Car-loan calculator that fetches two option lists from the API, down-payment ratios and loan
 * terms, then sends price, down payment, term and rate back to the API and shows the figures it
 * returns. Each list feeds a CommonSelectPopup. A picked option comes back over the RxBus and
 * either fixes ratio or months to the option's val or unlocks the matching field for typing. ratio
 * and months are shared between that bus handler and calculate, which only re-reads them from the
 * fields that are enabled. One lazily built, non-cancellable loading dialog covers both the option
 * load and the calculation.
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
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.CalcCarJsonModel;
import com.talnevio.anteater.model.CalcDictJsonModel;
import com.talnevio.anteater.model.CalcDictModel;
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
 * 车贷计算器
 */
public class CarLoanCalculatorActivity extends BaseTitleBarActivity {
	/**
	 * Tag for the term-options request, separate from tag. It is registered through addTag before
	 * the request is sent.
	 */
	private final String yearLimitTag = "TAG_YEAR_LIMIT_CAR";

	private EditText amountEdit;
	private EditText downPaymentEdit;
	private EditText termEdit;
	private EditText rateEdit;

	private ImageView downPaymentIcon;
	private ImageView termIcon;
	private TextView downPaymentLabel;
	private TextView termLabel;

	private Button calcButton;
	private LinearLayout resultLayout;
	private TextView resultText;
	private LinearLayout containerLayout;

	private LoadingDialog loadingDialog;

	private ArrayList<CalcDictModel> ratioList;
	private ArrayList<CalcDictModel> monthList;
	private CommonSelectPopup ratioPopup;
	private CommonSelectPopup monthPopup;
	/**
	 * Down-payment share sent to the API. It comes from a picked option's val as is, or from a
	 * typed percent divided by 100, for example 30 becomes 0.3.
	 */
	private double ratio;
	/**
	 * Loan term in months, either a picked option's val or the typed number.
	 */
	private double months;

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
	 * Wraps each dictionary request in an Observable that emits exactly once, with the response or
	 * with null on error, and then completes. Because of this, combineLatest fires a single time
	 * once both requests have answered, even when one of them failed. The combine function fills
	 * both lists only when both responses arrived and returns false otherwise, leaving the lists
	 * empty. The subscriber ignores that Boolean and just dismisses the dialog. The pending result
	 * is dropped at DESTROY.
	 */
	private void loadRateData() {
		showLoadingDialog();
		//获取下数据源
		Observable<CalcDictJsonModel> rateObservable = Observable.create(new Observable.OnSubscribe<CalcDictJsonModel>() {
			@Override
			public void call(final Subscriber<? super CalcDictJsonModel> subscriber) {
				VolleyHelper.get(tag, CalcDictJsonModel.class, ApiRequestParams.getApiHost(),
					getApiClient().buildCalcDict("main-ratio-car"), new ObjectResponseListener<CalcDictJsonModel>() {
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
		});

		//获取下数据源
		Observable<CalcDictJsonModel> monthObservable = Observable.create(new Observable.OnSubscribe<CalcDictJsonModel>() {
			@Override
			public void call(final Subscriber<? super CalcDictJsonModel> subscriber) {
				addTag(yearLimitTag);
				VolleyHelper.get(yearLimitTag, CalcDictJsonModel.class, ApiRequestParams.getApiHost(),
					getApiClient().buildCalcDict("year-limit-car"), new ObjectResponseListener<CalcDictJsonModel>() {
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
		});

		Observable.combineLatest(rateObservable, monthObservable, new Func2<CalcDictJsonModel, CalcDictJsonModel, Boolean>() {
			@Override
			public Boolean call(CalcDictJsonModel ratios, CalcDictJsonModel months) {
				if (ratios != null && months != null) {
					ratioList.addAll(ratios.data);
					monthList.addAll(months.data);
					return true;
				} else {
					return false;
				}
			}
		}).subscribeOn(Schedulers.io()).compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
			.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		});
	}

	/**
	 * All four fields must be non-empty; otherwise nothing is sent. The price is typed in units of
	 * ten thousand, so 15 becomes 150000. The rate is a percent, so 4.5 is sent as 0.045. Any
	 * parse failure shows a toast and returns before a request is made.
	 */
	private void calculate() {
		if (validateInput()) {
			//请求接口
			double amount = 0.;
			double rate = 0.;
			try {
				amount = Double.parseDouble(amountEdit.getText().toString()) * 10000;
				rate = Double.parseDouble(rateEdit.getText().toString());
				// Values typed by hand (options with val 0): the down payment as a percent, the term
				// in months.
				if (downPaymentEdit.isEnabled()) {
					ratio = Double.parseDouble(downPaymentEdit.getText().toString()) / 100.;
				}
				if (termEdit.isEnabled()) {
					months = Double.parseDouble(termEdit.getText().toString());
				}
			} catch (Exception e) {
				ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
				return;
			}

			showLoadingDialog();
			VolleyHelper.get(tag, CalcCarJsonModel.class, ApiRequestParams.getApiHost(),
				getApiClient().getCarLoanParams(months, amount, ratio, rate / 100.), new ObjectResponseListener<CalcCarJsonModel>() {
				@Override
				public void onSuccess(CalcCarJsonModel object) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					resultLayout.setVisibility(View.VISIBLE);
					// Each line formats one field of the response, in order: down payment, monthly
					// payment, total interest, total repaid, and extra cost over paying in full.
					resultText.setText("首付款：" + CommonUtils.formatAmount(object.data.first_pay)
						+ "\n月均还款：" + CommonUtils.formatAmount(object.data.month_pay)
						+ "\n利息总额：" + CommonUtils.formatAmount(object.data.interest)
						+ "\n还款总额：" + CommonUtils.formatAmount(object.data.total_pay)
						+ "\n比全款多花：" + CommonUtils.formatAmount(object.data.more_pay));
				}

				@Override
				public void onError(CalcCarJsonModel object) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Disabled fields still pass this check, because picking an option writes its text into the
	 * field.
	 */
	private boolean validateInput() {
		boolean isValid = true;
		if (TextUtils.isEmpty(amountEdit.getText().toString())
			|| TextUtils.isEmpty(downPaymentEdit.getText().toString())
			|| TextUtils.isEmpty(termEdit.getText().toString())
			|| TextUtils.isEmpty(rateEdit.getText().toString())) {
			ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
			isValid = false;
		}
		return isValid;
	}

	@Override
	public void initTitle() {
		setTitleText("车贷计算");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// The lists are only filled inside the combine function, after both network responses
		// arrive.
		loadRateData();
		ratioList = new ArrayList<>();
		monthList = new ArrayList<>();
	}

	@Override
	protected void initViews() {
		super.initViews();
		containerLayout = findView(R.id.ll_carloan);
		resultLayout = findView(R.id.ll_carloan_result);
		amountEdit = findView(R.id.et_carloan_price);
		downPaymentEdit = findView(R.id.et_carloan_sf);
		termEdit = findView(R.id.et_carloan_nx);
		rateEdit = findView(R.id.et_carloan_interest);

		downPaymentIcon = findView(R.id.iv_carloan_sf);
		termIcon = findView(R.id.iv_carloan_nx);
		calcButton = findView(R.id.bt_carloan);
		resultText = findView(R.id.tv_carloan_result);

		downPaymentLabel = findView(R.id.tv_carloan_sf);
		termLabel = findView(R.id.tv_carloan_nx);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		downPaymentIcon.setOnClickListener(this);
		termIcon.setOnClickListener(this);
		downPaymentLabel.setOnClickListener(this);
		termLabel.setOnClickListener(this);
		calcButton.setOnClickListener(this);

		// Each tag matches the one given to the popup's constructor in onViewClick, and an event
		// is handled only once that popup exists. A val of 0 means manual entry: the field is
		// enabled and its label hidden. Any other val locks the field, shows the option's text in
		// it and stores val in ratio or months.
		RxBus.getInstance().toObservable(CalcDictModel.class).compose(this.<CalcDictModel>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<CalcDictModel>() {
			@Override
			public void call(CalcDictModel dictModel) {
				if (dictModel != null) {
					if (dictModel.tag.equals("ratio") && ratioPopup != null) {
						ratioPopup.dismiss();
						if (dictModel.val == 0) {
							downPaymentEdit.setEnabled(true);
							downPaymentLabel.setVisibility(View.GONE);
						} else {
							downPaymentEdit.setEnabled(false);
							downPaymentLabel.setVisibility(View.VISIBLE);
							downPaymentEdit.setText(dictModel.text);
							ratio = dictModel.val;
						}
					} else if (dictModel.tag.equals("month") && monthPopup != null) {
						monthPopup.dismiss();
						if (dictModel.val == 0) {
							termEdit.setEnabled(true);
							termLabel.setVisibility(View.GONE);
						} else {
							termEdit.setEnabled(false);
							termLabel.setVisibility(View.VISIBLE);
							termEdit.setText(dictModel.text);
							months = dictModel.val;
						}
					}
				}
			}
		});
	}

	/**
	 * Dismisses any open popups before finishing, so their windows are not left attached to a
	 * closing activity.
	 */
	@Override
	public void finish() {
		if (ratioPopup != null)
			ratioPopup.dismiss();
		if (monthPopup != null)
			monthPopup.dismiss();
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carloancalculator);
	}

	/**
	 * The icon and the label of each row open the same popup. That popup is built on its first
	 * click around ratioList or monthList and reused after that.
	 */
	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		int id = v.getId();
		if (id == downPaymentIcon.getId() || id == downPaymentLabel.getId()) {
			if (ratioPopup == null) {
				ratioPopup = new CommonSelectPopup(this, "ratio", ratioList);
			}
			ratioPopup.showAtLocation(containerLayout, Gravity.CENTER, 0, 0);
		} else if (id == termIcon.getId() || id == termLabel.getId()) {
			if (monthPopup == null) {
				monthPopup = new CommonSelectPopup(this, "month", monthList);
			}
			monthPopup.showAtLocation(containerLayout, Gravity.CENTER, 0, 0);
		} else if (id == calcButton.getId()) {
			calculate();
		}
	}
}
