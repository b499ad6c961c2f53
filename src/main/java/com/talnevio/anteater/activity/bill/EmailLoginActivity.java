/*
 * Collects the login name and password for one mailbox provider and passes them on to
 * EmailLoginStatusActivity. The provider comes in as an EmailListModel extra. Its numeric key
 * picks the address suffix shown next to the account field, the tracking title, and whether the
 * client-authorisation hint and help link are shown. The account field is filled either from a
 * "name" extra or from the name last saved for that key. On login, the name is saved under
 * "MAILUSERNAME" plus the key, the full address and password are written into the model, and the
 * model is forwarded.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.EmailListModel;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.popupwindow.EmailMessagePopup;

/**
 * 邮箱登录界面
 */
public class EmailLoginActivity extends BaseTitleBarActivity {
    private ImageView logoView;
    private TextView emailSuffixView, helpLinkView, statusView;
    private EditText accountInput, passwordInput;
    private CheckBox rememberCheckBox;
    private Button loginButton;
    /**
     * The provider passed in under the "model" extra. login() fills its username and password and
     * forwards the same object.
     */
    private EmailListModel emailModel;
    private String importTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emaillogin);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        int id = v.getId();
        if (id == loginButton.getId()) {//登录
            login();
        } else if (id == helpLinkView.getId()) {//帮助链接
            // Opens the help popup below the link, shifted by 100 pixels horizontally and -100
            // vertically from where it would normally drop down.
            new EmailMessagePopup(this).showAsDropDown(helpLinkView, 100, -100);
        }
    }

    @Override
    public void initTitle() {
        setTitleText("邮箱登录");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Must run before initListeners, because the key and logo read there come from this model.
        emailModel = (EmailListModel) getIntent().getSerializableExtra("model");
    }

    @Override
    protected void initViews() {
        super.initViews();
        logoView = findView(R.id.iv_emaillogin);
        emailSuffixView = findView(R.id.tv_emaillogin_name);
        helpLinkView = findView(R.id.tv_emaillogin_author);
        statusView = findView(R.id.tv_emaillogin_status);
        accountInput = findView(R.id.et_emaillogin_name);
        passwordInput = findView(R.id.et_emaillogin_pwd);
        rememberCheckBox = findView(R.id.cb_emaillogin);
        loginButton = findView(R.id.bt_emaillogin);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        helpLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The suffix is shown in its own view, so any "@" typed or pasted is stripped.
                // Calling setText fires this listener again, but that second pass finds no "@" and
                // stops.
                if (s.toString().contains("@")) {
                    String name = s.toString().replace("@", "");//账号中去掉@，后缀单独显示
                    accountInput.setText(name);
                    // Puts the cursor at the start of the edited range. For example, typing "@"
                    // after "abc" gives s = "abc@" and start = 3, so the field becomes "abc" with
                    // the cursor at 3.
                    accountInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Login is enabled only while the checkbox is ticked. Unticking it disables the
                // button again.
                loginButton.setEnabled(isChecked);
            }
        });

        // A non-empty "name" extra takes priority over the saved history. It also makes the status
        // view visible, and only the text before its first "@" is kept, so "bob@example" becomes
        // "bob".
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            statusView.setVisibility(View.VISIBLE);
            if (name.contains("@")) {
                name = name.substring(0, name.indexOf("@"));
            }
            accountInput.setText(name);
            accountInput.setSelection(name.length());
        } else {
            if (emailModel != null) {
                // Reads the name saved by login() for this provider key and removes any "@" from
                // it.
                String nameHistory = PreferenceHelper.getInstance(this).getString("MAILUSERNAME" + emailModel.key).replace("@", "");
                accountInput.setText(nameHistory);
                accountInput.setSelection(nameHistory.length());
            }
        }
        if (emailModel != null) {
            String hintPassword = "";
            String emailSuffix = "";
            // Each known key from 2001 to 2008 sets the tracking title and the address suffix.
            // Only 2002 and 2003 set a password hint. Any other key leaves the suffix empty and
            // importTitle null, so no event is tracked at login.
            switch ((int) emailModel.key) {
                case 2001: //QQ邮箱
                    importTitle = "邮箱导入_QQ邮箱";
                    emailSuffix = "@qq.com";
                    break;
                case 2002://163邮箱
                    importTitle = "邮箱导入_163邮箱";
                    emailSuffix = "@163.com";
                    hintPassword = "请输入客户端授权密码";
                    break;
                case 2003://126邮箱
                    importTitle = "邮箱导入_126邮箱";
                    emailSuffix = "@126.com";
                    hintPassword = "请输入客户端授权密码";
                    break;
                case 2004://139邮箱
                    importTitle = "邮箱导入_139邮箱";
                    emailSuffix = "@139.com";
                    break;
                case 2005://sina新浪邮箱
                    importTitle = "邮箱导入_sina新浪邮箱";
                    emailSuffix = "@sina.com";
                    break;
                case 2006://hotmail
                    importTitle = "邮箱导入_hotmail";
                    emailSuffix = "@hotmail.com";
                    break;
                case 2007://阿里云邮
                    importTitle = "邮箱导入_阿里云邮";
                    emailSuffix = "@aliyun.com";
                    break;
                case 2008://网易vip
                    importTitle = "邮箱导入_网易VIP";
                    emailSuffix = "@vip.163.com";
                    break;
            }
            emailSuffixView.setText(emailSuffix);
            // hintPassword only decides whether the hint is needed. The hint text itself is the
            // same literal for both providers that set it, and the help link becomes visible at
            // the same time.
            if (!TextUtils.isEmpty(hintPassword)) {
                passwordInput.setHint("请输入客户端授权密码");
                helpLinkView.setVisibility(View.VISIBLE);
            }
            ImageLoader.loadWithPlaceholder(this, emailModel.logo, logoView, R.mipmap.ic_default_email);
        }

        loginButton.setOnClickListener(this);
        helpLinkView.setOnClickListener(this);
    }

    private void login() {
        String name = accountInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            // The event is tracked only when the provider key matched one of the switch cases.
            if (!TextUtils.isEmpty(importTitle)) {
                EventTracker.getInstance().trackEvent(importTitle);
            }
            // The bare name is stored without the suffix, so it can be loaded straight back into
            // the account field the next time this provider is chosen.
            PreferenceHelper.getInstance(this).putStringAndCommit("MAILUSERNAME" + emailModel.key, name);//缓存邮箱登录历史
            // The username sent on is the typed name plus the displayed suffix. For example, "abc"
            // with key 2004 becomes "abc" followed by that provider's suffix.
            emailModel.username = name + emailSuffixView.getText().toString();
            emailModel.password = pwd;
            Intent intent = new Intent();
            intent.putExtra("model", emailModel);
            intent.setClass(this, EmailLoginStatusActivity.class);
            startActivity(intent);
        } else {
            ToastHelper.getInstance().showToast("请输入正确信息");
        }
    }
}
