package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.EmailListModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;

/**
 * 邮箱导入: logs the mailbox handed over as "model" in and imports its bill mails, showing the
 * progress and then the outcome.
 */
public class EmailLoginStatusActivity extends BaseTitleBarActivity {

    private EmailListModel emailModel;
    private TextView statusText;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailModel = (EmailListModel) getIntent().getSerializableExtra("model");
        setContentView(R.layout.activity_emailloginstatus);
        importBills();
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

    private void importBills() {
        statusText.setText("正在登录" + emailModel.username + "，导入账单邮件…");
        doneButton.setVisibility(View.GONE);
        VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().getEmailLoginParams(emailModel.key, emailModel.username, emailModel.password),
                new ObjectResponseListener<BaseJsonModel>() {
                    @Override
                    public void onSuccess(BaseJsonModel result) {
                        statusText.setText(result.msg);
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(BaseJsonModel result) {
                        statusText.setText(result == null ? getString(R.string.common_error) : result.msg);
                        doneButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.bt_emailloginstatus) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("ACTION_MAIN_TAB", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
