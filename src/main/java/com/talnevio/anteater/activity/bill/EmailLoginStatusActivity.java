/*
 * Drives one mailbox import. For most providers it posts the stored username and password straight
 * to the email-login API. For the QQ_MAIL key it first adds WebFragment and waits on RxBus for a
 * QQWebModel, whose session id then takes the place of the password. Either path ends with the
 * server's message in statusText and the done button, which returns to the home tab.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.rxbus.RxBus;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.fragment.WebFragment;
import com.talnevio.anteater.model.QQWebModel;
import com.trello.rxlifecycle.ActivityEvent;

import rx.functions.Action1;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.EmailListModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;

/**
 * 邮箱导入: logs the mailbox handed over as "model" in and imports its bill mails, showing the
 * progress and then the outcome. QQ mail logs in through its web page first.
 */
public class EmailLoginStatusActivity extends BaseTitleBarActivity {

    /**
     * Provider key compared with emailModel.key to choose the web login path.
     */
    private static final long QQ_MAIL = 2001;

    private EmailListModel emailModel;
    private TextView statusText;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a serializable EmailListModel under "model"; onCreate reads its key straight
        // away.
        emailModel = (EmailListModel) getIntent().getSerializableExtra("model");
        setContentView(R.layout.activity_emailloginstatus);
        if (emailModel.key == QQ_MAIL) {
            loginQQ();
        } else {
            importBills(emailModel.password);
        }
    }

    /**
     * QQ mail logs in through its web page, in WebFragment; the session it gets stands for the
     * password in the import.
     */
    private void loginQQ() {
        statusText.setText("正在登录" + emailModel.username + "…");
        doneButton.setVisibility(View.GONE);
        // The subscription is made before WebFragment is added, because the bus does not replay
        // earlier events; it ends when the activity is destroyed.
        RxBus.getInstance().toObservable(QQWebModel.class).compose(this.<QQWebModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<QQWebModel>() {
                    @Override
                    public void call(QQWebModel model) {
                        // Status 3 goes on to the import with the sid, and status 1 ends with the
                        // error text and the done button; any other status changes nothing.
                        if (model.status == 3) {
                            importBills(model.sid);
                        } else if (model.status == 1) {
                            statusText.setText("QQ邮箱账号或密码错误");
                            doneButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
        Bundle args = new Bundle();
        args.putString("username", emailModel.username);
        // The fragment gets the credentials through its arguments, not from this activity.
        args.putString("password", emailModel.password);
        WebFragment web = new WebFragment();
        web.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_emailloginstatus, web).commit();
    }

    @Override
    public void initTitle() {
        setTitleText("邮箱导入");
    }

    @Override
    protected void initViews() {
        super.initViews();
        statusText = findView(R.id.tv_emailloginstatus);
        doneButton = findView(R.id.bt_emailloginstatus);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        doneButton.setOnClickListener(this);
    }

    private void importBills(String password) {
        statusText.setText("正在登录" + emailModel.username + "，导入账单邮件…");
        // Hidden while the request runs and shown again by either callback, so the user can always
        // leave.
        doneButton.setVisibility(View.GONE);
        VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().getEmailLoginParams(emailModel.key, emailModel.username, password),
                new ObjectResponseListener<BaseJsonModel>() {
                    @Override
                    public void onSuccess(BaseJsonModel result) {
                        statusText.setText(result.msg);
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(BaseJsonModel result) {
                        // A null result gives the generic error string.
                        statusText.setText(result == null ? getString(R.string.common_error) : result.msg);
                        doneButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.bt_emailloginstatus) {
            Intent intent = new Intent(this, MainActivity.class);
            // MainActivity reads tab 0 as the home tab; CLEAR_TOP removes the activities stacked
            // above an existing MainActivity.
            intent.putExtra("ACTION_MAIN_TAB", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
