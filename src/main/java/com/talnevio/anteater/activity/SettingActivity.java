/*
 * Settings screen: reminder day, image cache size and clearing, update check, app-store rating,
 * password change, about page and logout. The reminder day is fetched on start. Changes arrive as
 * DayPickerModel events on RxBus from the picker popup and are posted to the server. Both paths
 * render the server's answer into dayText the same way. A hidden gesture, repeated taps on the
 * title bar, opens a dialog that switches the API host index in SmsHolder. That switch then logs
 * out and returns to MainActivity.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.dialog.widget.ConfirmDialog;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.AnalyticsConfig;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.AppVersionJsonModel;
import com.talnevio.anteater.model.DayPickerModel;
import com.talnevio.anteater.model.UserRemindJsonModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.FileUtils;
import com.talnevio.anteater.util.SmsHolder;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.DayPickerPopup;
import com.trello.rxlifecycle.ActivityEvent;
import com.util.StorageUtil;
import com.util.update.UpdateDownloader;

import rx.functions.Action1;

public class SettingActivity extends BaseTitleBarActivity {

    private LinearLayout rootLayout;

    private LinearLayout appLayout;

    private LinearLayout notificationLayout;

    private LinearLayout pwdLayout;

    private LinearLayout versionLayout;

    private LinearLayout aboutLayout;

    private LinearLayout cacheLayout;

    private Button logoutButton;

    private TextView versionText;

    private TextView dayText;

    private TextView cacheText;

    private LoadingDialog loadingDialog;

    //记录最后一次点击标题栏的时间
    private long lastTapTime;

    //当前连续点击次数
    private int tapCount;

    private ConfirmDialog logoutDialog;

    private String currentVersion="";

    /**
     * The label is rendered from the day the server echoes back, not from the day that was sent,
     * so the screen shows what the server stored. On error the label keeps its previous text.
     */
    private void setRemindDays(int day) {
        showLoadingDialog();

        VolleyHelper.post(tag, UserRemindJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getSetRemindParams(day), new ObjectResponseListener<UserRemindJsonModel>() {
            @Override
            public void onError(UserRemindJsonModel baseJsonModel) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(UserRemindJsonModel userRemindJsonModel) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // -1 or 0 from the server is shown as not enabled.
                if(userRemindJsonModel.data.day==-1||userRemindJsonModel.data.day==0)
                {
                    dayText.setText("未开启");
                }
                else {
                    dayText.setText(userRemindJsonModel.data.day + "天");
                }
            }
        });
    }

    /**
     * Measures the topic image folder and shows the size formatted. Any exception is printed and
     * the label keeps whatever text it had.
     */
    private void showCacheSize() {
        try {
            long cacheSize = FileUtils.getFolderSize(StorageUtil.getStorageDir(getApplicationContext(),"/Anteater/image/topic"));
            String cacheString = FileUtils.formatSize(cacheSize);

            cacheText.setText(cacheString);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lazily built and reused. It is not cancelable, so it stays up until the request callback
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

    /**
     * Called once from initListeners to fill the reminder label when the screen opens; it uses the
     * same -1/0 mapping as setRemindDays.
     */
    private void loadRemindStatus(){
        showLoadingDialog();

        VolleyHelper.get(tag, UserRemindJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getRemindParams(), new ObjectResponseListener<UserRemindJsonModel>() {
            @Override
            public void onError(UserRemindJsonModel baseJsonModel) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(UserRemindJsonModel model) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                if(model.data.day==-1||model.data.day==0){
                    dayText.setText("未开启");
                }else {
                    dayText.setText(model.data.day + "天");
                }
            }
        });
    }

    /**
     * Runs without a loading dialog and ignores errors. A model.data.updateStatus of 0 only shows a toast;
     * any other value passes model.data to UpdateDownloader with the download path.
     */
    private void checkUpdate() {
        // currentVersion is sent to the server; it stays an empty string if initData could not
        // read the package version.
        VolleyHelper.get(tag, AppVersionJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().buildAppVersion(currentVersion), new ObjectResponseListener<AppVersionJsonModel>() {
            @Override
            public void onError(AppVersionJsonModel model) {
            }

            @Override
            public void onSuccess(final AppVersionJsonModel model) {
                if(model.data.updateStatus==0)
                    ToastHelper.getInstance().showToast("当前已是最新版本");
                else
                {
                    UpdateDownloader.create(SettingActivity.this,"/Anteater/download/账单日.apk").showUpdate(model.data, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        });
    }

    /**
     * The dialog is built once and reused. Cancel only dismisses it; confirm dismisses it, tracks
     * the event and then logs out.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new ConfirmDialog(this);
            logoutDialog.setNegativeButton(R.string.common_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                    EventTracker.getInstance().trackEvent("设置_安全退出");
                    //清除用户信息
                    logoutAndRestart();
                }
            });
            logoutDialog.setMessage("是否确定退出？");
            logoutDialog.setCancelable(false);
        }
        logoutDialog.show();
    }

    /**
     * Logs the user out through UserSessionManager, then opens MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. If MainActivity is already in the task, the activities above it,
     * this one included, are closed.
     */
    private void logoutAndRestart() {
        UserSessionManager.getInstance().logout(SettingActivity.this);

        //退出之后重新返回到主页面
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //隐藏的开发环境测试入口
    private void showDebugDialog() {
        // The list position of each label is the host index that gets stored. The dialog
        // preselects the index currently held by SmsHolder.
        String[] items = new String[]{"RELEASE", "TEST"};
        final SimpleDialog dialog = new SimpleDialog(this);
        final int selected= SmsHolder.getHostIndex();
        dialog.items(items,selected).title("芝麻开门（" + AnalyticsConfig.getChannel(getApplicationContext()) + "）")
            .positiveAction("开门").negativeAction("放弃")
            .positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击确认按钮后执行操作
                    if (dialog.getSelectedIndex() != selected) {
                        ToastHelper.getInstance().showToast(dialog.getSelectedValue() + "大门即将为你打开");
                        SmsHolder.setHostIndex(dialog.getSelectedIndex());
                        logoutAndRestart();
                    } else {
                        ToastHelper.getInstance().showToast("找到了了钥匙，然而啥都没发生");
                    }

                    dialog.dismiss();
                }
            })
            .negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void initTitle() {
        setTitleText("设置");
        getTitleBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eight taps within ten seconds open the dialog. The first tap sees lastTapTime 0,
                // falls to the else branch and starts the window with count 0. Taps two through
                // eight raise the count to 7. A tap after the window has expired starts a new
                // window.
                if((lastTapTime+10*1000)>System.currentTimeMillis()){
                    tapCount++;

                    if(tapCount==7){
                        // Zeroing the time makes the next tap start a fresh window instead of
                        // continuing the count.
                        lastTapTime=0;
                        tapCount=0;

                        showDebugDialog();
                    }
                }else{
                    tapCount=0;
                    lastTapTime=System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        try {
            // Leaves currentVersion as "" if the package cannot be found, so the version label and
            // the update check still run.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        dayText = findView(R.id.tv_settting_day);
        cacheText= findView(R.id.tv_setting_cache);
        versionText = findView(R.id.tv_setting_version);
        logoutButton = findView(R.id.bt_setting_loginout);

        rootLayout = findView(R.id.ll_setting);
        appLayout = findView(R.id.ll_setting_app);
        notificationLayout = findView(R.id.ll_setting_notification);
        pwdLayout = findView(R.id.ll_setting_pwd);
        versionLayout = findView(R.id.ll_setting_version);
        aboutLayout = findView(R.id.ll_setting_about);
        cacheLayout= findView(R.id.ll_setting_cache);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        logoutButton.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);

        // The subscription ends on DESTROY, so events posted after the activity is destroyed do
        // not call setRemindDays.
        RxBus.getInstance().toObservable(DayPickerModel.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<DayPickerModel>() {
            @Override
            public void call(DayPickerModel selectedDay) {
                if (selectedDay != null) {
                    //提醒日被修改了，需要同步到服务器
                    setRemindDays(selectedDay.day);
                }
            }
        });

        // The cache size, version label and reminder status are loaded here, after the views are
        // bound.
        showCacheSize();

        try {
            versionText.setText("当前版本号："+currentVersion);
        }catch (Exception ex){

        }

        loadRemindStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        // Left without a target unless a case below sets a class; the resolveActivity check at the
        // end then starts only the cases that did.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.ll_setting_app:
                try {
                    //点赞
                    String val = "market://details?id=" + getPackageName();
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(val));
                    startActivity(it);
                }catch (Exception ex){
                    ToastHelper.getInstance().showToast("您的手机未安装应用市场");}
                break;

            case R.id.ll_setting_notification:
                DayPickerPopup popup = new DayPickerPopup(this);
                popup.showAtLocation(rootLayout, Gravity.BOTTOM,0,0);
                break;

            case R.id.ll_setting_pwd:
                intent.setClass(this, EditPwdActivity.class);
                break;

            case R.id.ll_setting_version:
                checkUpdate();
                break;

            case R.id.ll_setting_about:
                intent.setClass(this, AboutActivity.class);
                break;

            case R.id.ll_setting_cache:
                // Deletion is skipped when the label already reads "0MB", the text set right after
                // clearing; any other label text, such as a size from formatSize, triggers
                // deletion.
                if(!cacheText.getText().toString().equals("0MB")){
                    FileUtils.deleteFile(StorageUtil.getStorageDir(getApplicationContext(),"/Anteater/image/topic").getAbsolutePath());
                    cacheText.setText("0MB");
                    ToastHelper.getInstance().showToast("清除成功");
                }
                break;

            case R.id.bt_setting_loginout:
                showLogoutDialog();
                break;
        }

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
