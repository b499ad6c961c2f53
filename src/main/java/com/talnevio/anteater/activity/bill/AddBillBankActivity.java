/*
 * Login form for importing bills from one bank, built from the bank model that AddBillActivity
 * passes in. initListeners prefills each login type's username from preferences, shows a grid of
 * login types when there is more than one, and lists the selected type's fields through
 * BankInputAdapter. The agreement box enables or disables the login button. A click on the button
 * logs a per-bank event and calls submitLogin, which posts the fields. The reply leads either to
 * the verification code screen, carrying the request parameters, or straight to the result screen.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.BankInputAdapter;
import com.talnevio.anteater.adapter.BankLoginTypeAdapter;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.BillBankElementsModel;
import com.talnevio.anteater.model.BillBankLoginElementsModel;
import com.talnevio.anteater.model.BillElementsModel;
import com.talnevio.anteater.model.EditBankAccountrResultJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.AutoSplitTextView;
import com.talnevio.anteater.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AddBillBankActivity extends BaseTitleBarActivity {

    /**
     * Read from the model extra and null if that extra is missing; initTitle and initListeners
     * check for null before they use it.
     */
    private BillBankElementsModel bankElements;
    private GridView gridView;
    private ListView listView;
    private CheckBox agreeCheckBox;
    private AutoSplitTextView errorText;
    private Button loginButton;
    private BankLoginTypeAdapter loginTypeAdapter;
    private BankInputAdapter elementAdapter;
    /**
     * Backing list for elementAdapter. addAll copies references, not objects, so this list holds
     * the selected login type's own element objects, and a value set on one of them is the same
     * value submitLogin reads from login_elements.
     */
    private ArrayList<BillElementsModel> elements;
    /**
     * Index into login_elements of the login type in use; it starts at the first type and changes
     * only through grid clicks.
     */
    private int selectedIndex = 0;
    /**
     * The index that was selected before the last grid click, kept so that type's Selected flag
     * can be cleared.
     */
    private int previousIndex;
    private LoadingDialog waitDialog;

    private LoadingDialog showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
        }
        waitDialog.show();
        return waitDialog;
    }

    private void submitLogin() {
        String login_type = "", site = "";
        String username = "";
        String password = "";
        String month_year = "";
        //取值
        // A bank with no login type has no fields, and the empty username gets the message below.
        if (!bankElements.element_info.login_elements.isEmpty()) {
            // Only the username, password and month_year keys are picked out; any other field of
            // the login type is not sent.
            for (BillElementsModel element: bankElements.element_info.login_elements.get(selectedIndex).element) {
                if (element.key.equals("username")) {
                    username = element.value;
                } else if (element.key.equals("password")) {
                    password = element.value;
                } else if (element.key.equals("month_year")) {
                    month_year = element.value;
                }
            }
        }
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastHelper.getInstance().showToast("请输入正确信息");
        } else {
            errorText.setText("");
            showWaitDialog();

            final HashMap<String, String> params = new HashMap<>();

            // site is the numeric bank key turned into text. Together with login_type it forms the
            // preference key: key 11006 and type t give BILLBANKUSERNAME11006-t, the same key
            // initListeners reads to prefill the username.
            site = bankElements.element_info.key + "";
            login_type = bankElements.element_info.login_elements.get(selectedIndex).login_type;

            // Saved before the request is sent, so the username is remembered even when the login
            // fails.
            PreferenceHelper.getInstance(this).putString("BILLBANKUSERNAME" + site + "-" + login_type, username);

            params.put("site", site);
            params.put("login_type", login_type);
            params.put("username", username);
            params.put("password", password);
            // month_year is sent only when the selected type has such a field and it holds a
            // value.
            if (!TextUtils.isEmpty(month_year)) {
                params.put("month_year", month_year);
            }

            VolleyHelper.post(tag, EditBankAccountrResultJsonModel.class, ApiRequestParams.getApiHost(),
                    getApiClient().billBankLogin(params), new ObjectResponseListener<EditBankAccountrResultJsonModel>() {
                        @Override
                        public void onError(EditBankAccountrResultJsonModel result) {
                            handleError(result);
                        }

                        @Override
                        public void onSuccess(EditBankAccountrResultJsonModel result) {
                            handleSuccess(result);
                        }

                        public void handleSuccess(EditBankAccountrResultJsonModel model) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            // is_second_login means a verification code is required. The next
                            // screen gets the login id and the whole params map, password
                            // included, so it can verify the code or ask for a new one.
                            if (model.data.is_second_login) {
                                Intent intent = new Intent();
                                intent.setClass(AddBillBankActivity.this, AddBillBankValActivity.class);
                                intent.putExtra("id", model.data.id);
                                intent.putExtra("map", params);
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(AddBillBankActivity.this, AddBillBankResultActivity.class));
                            }
                        }

                        public void handleError(EditBankAccountrResultJsonModel model) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            // With a null model or message, the error text stays blank, because it
                            // was cleared before the request.
                            if (model != null && model.msg != null) {
                                errorText.setText(model.msg);
                            }
                        }
                    }, 60 * 1000);
        }
    }

    @Override
    public void initTitle() {
        if (bankElements != null && bankElements.element_info != null) {
            setTitleText(bankElements.element_info.title);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (getIntent() != null) {
            bankElements = getIntent().getParcelableExtra("model");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        gridView = findView(R.id.gv_addbillbank);
        listView = findView(R.id.lv_addbillbank);
        agreeCheckBox = findView(R.id.cb_addbillbank);
        errorText = findView(R.id.tv_addbillbank_error);
        loginButton = findView(R.id.bt_addbillbank);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // With no bank model or no login types, no list adapter is created and elements stays
        // null.
        if (bankElements != null && bankElements.element_info != null) {
            int size = bankElements.element_info.login_elements.size();
            if (size > 0) {
                String site = bankElements.element_info.key + "";
                String login_type;
                for (BillBankLoginElementsModel model: bankElements.element_info.login_elements) {
                    login_type = model.login_type;
                    // Puts the username last submitted for this bank and login type back into that
                    // type's username field. Only usernames are stored; passwords are never saved
                    // or prefilled here.
                    String username = PreferenceHelper.getInstance(this).getString("BILLBANKUSERNAME" + site + "-" + login_type);
                    if (!TextUtils.isEmpty(username)) {
                        for (BillElementsModel element: model.element) {
                            if (element.key.equals("username")) {
                                element.value = username;
                            }
                        }
                    }
                }
                // The grid is made visible only in this branch, so with a single login type that
                // type is used directly and no choice is offered.
                if (size > 1) {
                    //若大于1，则显示选项
                    bankElements.element_info.login_elements.get(selectedIndex).Selected = true;
                    // One column per login type, so all the types share a single row.
                    gridView.setNumColumns(size);
                    loginTypeAdapter = new BankLoginTypeAdapter(this, bankElements.element_info.login_elements, R.layout.item_billbankaddlogintype);
                    gridView.setAdapter(loginTypeAdapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping the current type does nothing. Otherwise the Selected flags
                            // are swapped: going from 0 to 2 sets type 2 true and type 0 false.
                            // The shared elements list is then refilled with type 2's fields, so
                            // elementAdapter shows them.
                            if (position != selectedIndex) {
                                previousIndex = selectedIndex;
                                selectedIndex = position;

                                bankElements.element_info.login_elements.get(selectedIndex).Selected = true;
                                bankElements.element_info.login_elements.get(previousIndex).Selected = false;
                                if (loginTypeAdapter != null) {
                                    loginTypeAdapter.notifyDataSetChanged();
                                    elements.clear();
                                    elements.addAll(bankElements.element_info.login_elements.get(selectedIndex).element);
                                    elementAdapter.setFieldName(bankElements.element_info.login_elements.get(selectedIndex).login_type);
                                    elementAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    });
                    gridView.setVisibility(View.VISIBLE);
                }

                // Built after the prefill loop, so the first rows already carry any restored
                // username.
                elements = new ArrayList<>();
                elements.addAll(bankElements.element_info.login_elements.get(selectedIndex).element);
                elementAdapter = new BankInputAdapter(this, elements, bankElements.element_info.key);
                // The grid handler calls setFieldName again on every switch, which keeps the
                // adapter's login type in step with selectedIndex.
                elementAdapter.setFieldName(bankElements.element_info.login_elements.get(selectedIndex).login_type);
                listView.setAdapter(elementAdapter);
            }
        }
        loginButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginButton.setEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillbank);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == loginButton.getId()) {
            if (bankElements != null) {
                String eventName = "";
                // Event names are looked up by the bank's numeric site key. Keys outside these
                // five log nothing, but the login is still submitted.
                switch (bankElements.element_info.key) {
                    case 11003:
                        eventName =  "添加中国银行_开通网银导入button";
                        break;
                    case 11005:
                        eventName = "添加交通银行银行_开通网银导入button";
                        break;
                    case 11006:
                        eventName = "添加招商银行_开通网银导入button";
                        break;
                    case 11013:
                        eventName = "添加浦发银行_开通网银导入button";
                        break;
                    case 11015:
                        eventName = "添加广发银行_开通网银导入button";
                        break;
                }
                if (!TextUtils.isEmpty(eventName)) {
                    EventTracker.getInstance().trackEvent(eventName);
                }
            }
            submitLogin();
        }
    }
}
