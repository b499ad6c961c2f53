/*
 * Lets the user query a housing-fund or social-security report (chosen by the intent extra
 * "type_report", where "1" means housing fund) and bind or unbind the account behind it. On setup
 * the screen asks the server for the bind status and shows the layout for that status. If not
 * bound, the user picks a city, which loads the login types; picking a login type fills the field
 * list and may show a captcha. Submit then posts the field values. The login-type lists, the
 * selected city key and login value, and one loading dialog are shared by these steps, and each
 * network callback closes that dialog.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.FundResultAdapter;
import com.talnevio.anteater.adapter.ReportFieldAdapter;
import com.talnevio.anteater.model.CalcDictModel;
import com.talnevio.anteater.model.CityModel;
import com.talnevio.anteater.model.ReportCodeJsonModel;
import com.talnevio.anteater.model.ReportFieldModel;
import com.talnevio.anteater.model.ReportJsonModel;
import com.talnevio.anteater.model.ReportModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.ReportParser;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.LoadingDialog;
import com.dialog.widget.ConfirmDialog;
import com.rxbus.RxBus;
import com.talnevio.anteater.view.popupwindow.CommonSelectPopup;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 功能：公积金
 */
public class FundActivity extends BaseTitleBarActivity {
    private LinearLayout fundLayout, cityLayout, loginTypeContainer, loginTypeLayout, captchaLayout;
    private LinearLayout noResultLayout, pendingLayout, boundLayout;//未绑定状态，处理中状态，绑定状态查询结果
    private TextView cityText, loginTypeText;

    private ListView fieldList, resultList;//字段信息，绑定状态查询结果列表
    private ReportFieldAdapter fieldAdapter;//字段信息适配器

    private EditText captchaEdit;//验证码输入框
    private ImageView captchaImage;
    private Button submitButton;//提交按钮

    private ConfirmDialog confirmDialog;
    private CityModel selectedCity;//当前选中城市
    /**
     * Starts as "1" but is overwritten in initData with the intent extra, and is passed to every
     * request this screen makes.
     */
    private String reportType = "1";//1:公积金，否则:社保
    /**
     * cityKey comes from the city returned by the chooser and feeds loadLoginTypes; loginTypeValue
     * comes from the login type picked on the bus and is sent by submitQuery.
     */
    private String cityKey, loginTypeValue;//城市编码和登录方式编码
    private View captchaDivider;

    private LoadingDialog loadingDialog;

    /**
     * Built on first tap of the login-type row from calcDicts. calcDicts and reportModels below
     * are parallel lists: entry i of calcDicts is built from entry i of reportModels, so the
     * popup's selected position indexes both.
     */
    private CommonSelectPopup loginTypePopup;//登录类型弹窗
    //登录类型数据集合
    private ArrayList<CalcDictModel> calcDicts;
    //登录方式集合
    private ArrayList<ReportModel> reportModels;
    //当前选中登录方式的字段集合
    private ArrayList<ReportFieldModel> reportFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund);
    }

    @Override
    public void initTitle() {
        // Uses the same "1" test as reportType; any other value gives the social-security title.
        String title = reportType.equals("1") ? "公积金查询" : "社保查询";
        setTitleText(title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Replaces the default "1". The two lists are created once here and later cleared and
        // refilled in place, never replaced.
        reportType = getIntent().getStringExtra("type_report");

        calcDicts = new ArrayList<>();
        reportFields = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        super.initViews();
        fundLayout = findView(R.id.ll_fund);
        noResultLayout = findView(R.id.ll_fund_0);
        pendingLayout = findView(R.id.ll_fund_1);
        boundLayout = findView(R.id.ll_fund_9);
        cityLayout = findView(R.id.ll_fund_city);
        loginTypeContainer = findView(R.id.ll_fund_logintype_invisible);

        loginTypeLayout = findView(R.id.ll_fund_logintype);
        captchaLayout = findView(R.id.ll_fund_code);

        cityText = findView(R.id.tv_fund_city);
        loginTypeText = findView(R.id.tv_fund_logintype);

        fieldList = findView(R.id.lv_fund);
        resultList = findView(R.id.lv_fund_result);

        captchaEdit = findView(R.id.et_fund_code);
        captchaImage = findView(R.id.iv_fund_code);
        captchaDivider = findView(R.id.view_fund);

        submitButton = findView(R.id.bt_fund);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        cityLayout.setOnClickListener(this);
        loginTypeLayout.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Any CalcDictModel posted on the bus is taken as the user's login-type choice;
        // bindUntilEvent ends the subscription when the activity is destroyed.
        RxBus.getInstance().toObservable(CalcDictModel.class)
                .compose(this.<CalcDictModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<CalcDictModel>() {
                    @Override
                    public void call(CalcDictModel calcDictModel) {
                        // Ignores events that arrive before the popup has been created.
                        if (calcDictModel != null && loginTypePopup != null) {
                            loginTypePopup.dismiss();
                            loginTypeValue = calcDictModel.value;
                            loginTypeText.setText(calcDictModel.text);

                            // The popup's selected position is also the index into reportModels,
                            // because loadLoginTypes builds calcDicts in the same order.
                            ReportModel reportModel = reportModels.get(loginTypePopup.getSelectedPosition());
                            // reportFields is the list the field adapter shows, so it is refilled
                            // in place and the adapter notified rather than given a new list.
                            reportFields.clear();
                            reportFields.addAll(reportModel.fields);
                            fieldAdapter.notifyDataSetChanged();

                            // The captcha row and the divider swap visibility: the captcha row
                            // shows and a fresh image is fetched only when the chosen login type
                            // needs a captcha.
                            if (reportModel.captcha) {
                                captchaDivider.setVisibility(View.GONE);
                                captchaLayout.setVisibility(View.VISIBLE);
                                loadCaptcha();
                            } else {
                                captchaDivider.setVisibility(View.VISIBLE);
                                captchaLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        // Bind status is fetched once, as the last step of listener setup, so the status layouts
        // are filled in after views and listeners exist.
        loadBindStatus();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.ll_fund_city:
                Intent intent = new Intent();
                intent.setClass(FundActivity.this, ChooseCityActivity.class);
                // The chooser gets an empty city list and the report type; request code 1 is the
                // one onActivityResult checks.
                intent.putExtra("reportcities", "");
                intent.putExtra("cityType", reportType);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_fund_logintype:
                // The popup is created once; later taps call refresh() on it instead of building a
                // new one.
                if (loginTypePopup == null) {
                    loginTypePopup = new CommonSelectPopup(FundActivity.this, tag, calcDicts);
                } else {
                    loginTypePopup.refresh();
                }
                loginTypePopup.showAtLocation(fundLayout, Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_fund_code:
                loadCaptcha();
                break;
            case R.id.bt_fund:
                submitQuery();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 1 that carries a "city" extra is handled;
        // anything else leaves the form unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getSerializableExtra("city") != null) {
                    loginTypeContainer.setVisibility(View.VISIBLE);
                    selectedCity = (CityModel) data.getSerializableExtra("city");
                    // Choosing the city already shown does nothing more. For example, showing "A"
                    // and picking "A" again keeps the login type and fields. Picking "B" clears
                    // the login type, hides the captcha, empties the fields and reloads login
                    // types for B's key.
                    if (!cityText.getText().toString().equals(selectedCity.text)) {
                        cityText.setText(selectedCity.text);//更新城市
                        loginTypeText.setText("");//清空登录方式
                        captchaLayout.setVisibility(View.GONE);//隐藏验证码
                        reportFields.clear();

                        // The field adapter is created lazily on the first city change. Later
                        // changes only notify it, because it wraps the same reportFields list.
                        if (fieldAdapter == null) {
                            fieldAdapter = new ReportFieldAdapter(FundActivity.this, reportFields);
                            fieldList.setAdapter(fieldAdapter);
                        } else {
                            fieldAdapter.notifyDataSetChanged();
                        }

                        if (loginTypePopup != null) {
                            // Clears the popup's remembered selection, since the old positions
                            // refer to the previous city's login types.
                            loginTypePopup.setSelectedPosition(-1);
                        }

                        cityKey = selectedCity.key;
                        loadLoginTypes();
                    }
                }
            }
        }
    }

    /**
     * One non-cancellable dialog is reused for every request. The user cannot dismiss it, so each
     * success and error callback must close it.
     */
    private LoadingDialog showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    //加载绑定状态
    private void loadBindStatus() {
        showLoading();
        // The response is read as a raw string and parsed by hand below. Its "data" object holds
        // "status" and an optional "result".
        VolleyHelper.get(tag, String.class, ApiRequestParams.getApiHost(), getApiClient().getBindStatusParams(reportType),
                new ObjectResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONObject res = dataObj.optJSONObject("result");
                            // getInt throws if "status" is missing. The catch below only prints
                            // the trace, so in that case no status layout is shown.
                            int status = dataObj.getInt("status");

                            // Maps status to layouts: 0 or 2 means not bound, 1 means in progress,
                            // 9 means bound. Any other value leaves every status layout as it was.
                            switch (status) {
                                case 0:
                                case 2:
                                    noResultLayout.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    pendingLayout.setVisibility(View.VISIBLE);
                                    break;
                                case 9:
                                    boundLayout.setVisibility(View.VISIBLE);
                                    // ReportParser turns the result object into rows for the
                                    // report type. Here res may be null, because it comes from
                                    // optJSONObject.
                                    FundResultAdapter fundResultAdapter = new FundResultAdapter((ArrayList) ReportParser.parseReport(res, reportType), R.layout.item_fundresult);
                                    resultList.setAdapter(fundResultAdapter);
                                    // The title-bar action asks for confirmation, as the submit
                                    // path does.
                                    setRightText("解除绑定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmUnbind();
                                        }
                                    });
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    //加载登录类型
    private void loadLoginTypes() {
        // Emptied before the request, so the popup holds no entries from the previous city while
        // the new ones load. The same list object is kept.
        calcDicts.clear();
        showLoading();
        VolleyHelper.get(tag, ReportJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getLoginTypesParams(reportType, cityKey),
                new ObjectResponseListener<ReportJsonModel>() {
                    @Override
                    public void onSuccess(ReportJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Replaces reportModels and appends one CalcDictModel per model, in order,
                        // which keeps the index match the bus handler relies on.
                        reportModels = response.data;
                        for (ReportModel model : reportModels) {
                            calcDicts.add(new CalcDictModel(model.label, model.name, model.value));
                        }
                    }

                    @Override
                    public void onError(ReportJsonModel error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    //加载验证码
    private void loadCaptcha() {
        showLoading();
        VolleyHelper.get(tag, ReportCodeJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getCaptchaParams(reportType),
                new ObjectResponseListener<ReportCodeJsonModel>() {
                    @Override
                    public void onSuccess(ReportCodeJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // The server supplies both the input hint and the captcha image, sent as a
                        // Base64 string and drawn into captchaImage.
                        captchaEdit.setHint(response.data.hint);
                        ImageLoader.loadBase64(response.data.data, captchaImage);
                    }

                    @Override
                    public void onError(ReportCodeJsonModel error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // On failure a bundled placeholder image is shown; tapping it calls
                        // loadCaptcha again.
                        captchaImage.setImageResource(R.mipmap.ic_report_captcha);
                    }
                });
    }

    //提交查询
    private void submitQuery() {
        // validateInput checks city, login type and, when visible, the captcha; every field of the
        // chosen login type must then be non-empty.
        if (validateInput()) {
            Map<String, String> params = new HashMap<>();
            for (ReportFieldModel model : reportFields) {
                // The first empty field shows the same error toast and stops the submit before any
                // request is sent.
                if (model != null && TextUtils.isEmpty(model.value)) {
                    ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
                    return;
                }
                // Field name becomes the key and field value the parameter. If two fields share a
                // name, the later value wins, e.g. two "id" fields with values "a" then "b" send
                // id=b.
                params.put(model.name, model.value);
            }

            showLoading();
            // The captcha text is always sent; when the captcha row is hidden it is whatever the
            // box holds, usually an empty string.
            VolleyHelper.post(tag, String.class, ApiRequestParams.getApiHost(), getApiClient().getSubmitReportParams(reportType, loginTypeValue, captchaEdit.getText().toString(), params),
                    new ObjectResponseListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONObject dataObj = obj.getJSONObject("data");
                                JSONObject res = dataObj.optJSONObject("result");
                                // optInt gives 0 when "status" is missing, and 0 matches none of
                                // the branches below, so nothing changes on screen.
                                int status = dataObj.optInt("status");

                                // 1 means the query is in progress, 2 means login failed with an
                                // optional server message, and 9 means bound with a report to
                                // show.
                                if (status == 1) {
                                    noResultLayout.setVisibility(View.GONE);
                                    pendingLayout.setVisibility(View.VISIBLE);
                                } else if (status == 2) {
                                    // Uses the server's "message" when it is present and
                                    // non-empty; otherwise a generic login-failed text.
                                    if (res != null) {
                                        String message = res.optString("message");
                                        if (!TextUtils.isEmpty(message)) {
                                            ToastHelper.getInstance().showToast(message);
                                        } else {
                                            ToastHelper.getInstance().showToast("登录失败");
                                        }
                                    } else {
                                        ToastHelper.getInstance().showToast("登录失败");
                                    }
                                } else if (status == 9) {
                                    // Same bound-state setup as in loadBindStatus, but first hides
                                    // the not-bound form that the user just submitted.
                                    noResultLayout.setVisibility(View.GONE);
                                    boundLayout.setVisibility(View.VISIBLE);
                                    FundResultAdapter fundResultAdapter = new FundResultAdapter((ArrayList) ReportParser.parseReport(res, reportType), R.layout.item_fundresult);
                                    resultList.setAdapter(fundResultAdapter);
                                    setRightText("解除绑定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmUnbind();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    //解绑
    private void unbindAccount() {
        showLoading();
        VolleyHelper.post(tag, String.class, ApiRequestParams.getApiHost(), getApiClient().getUnbindParams(reportType),
                new ObjectResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        ToastHelper.getInstance().showToast("解绑成功");
                        // Any success response counts as unbound: the title-bar action is cleared
                        // and the not-bound form is shown again.
                        setRightText("");
                        boundLayout.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(String error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    //确认解绑弹窗
    private void confirmUnbind() {
        // The dialog and its buttons are built once and reused on later unbind taps. It is not
        // cancellable, so only its two buttons close it.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(FundActivity.this);
            confirmDialog.setNegativeButton(R.string.common_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before unbinding so that it does not sit under the
                    // loading dialog that unbindAccount shows.
                    confirmDialog.dismiss();
                    unbindAccount();
                }
            });
            confirmDialog.setMessage("是否确定解除绑定？");
            confirmDialog.setCancelable(false);
        }
        confirmDialog.show();
    }

    //判断输入的城市、登录方式、验证码是否符合条件
    private boolean validateInput() {
        // City and login type are read from the visible text views. The captcha is required only
        // while its row is visible, so login types without a captcha pass with an empty box.
        if (TextUtils.isEmpty(cityText.getText()) || TextUtils.isEmpty(loginTypeText.getText())
                || (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getText().toString()))) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        }
        return true;
    }
}
