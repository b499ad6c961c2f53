/*
 * Runs the welcome-screen startup checks: first the app version, then the stored login token
 * together with the bank list, and finally opens the login or main screen. initData reads
 * versionName and calls checkVersion. An up-to-date answer, a refused check or a network error
 * without an error status continue to checkLogin, while an update offer shows the downloader with
 * a listener that exits. checkLogin navigates only if the bank list loaded and otherwise offers a
 * reload dialog that calls it again; an UpdateInfo event on RxBus also starts it.
 */
package com.talnevio.anteater.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.rxbus.RxBus;
import com.dialog.widget.ConfirmDialog;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.LoginActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.fragment.base.BaseFragment;
import com.talnevio.anteater.model.AppVersionJsonModel;
import com.talnevio.anteater.model.BankJsonModel;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.BankRepository;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectRequest;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.trello.rxlifecycle.FragmentEvent;
import com.util.update.UpdateDownloader;
import com.util.update.UpdateInfo;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class WelcomeFragment extends BaseFragment {
    /**
     * Filled by the combine function in checkLogin; null means no token or a rejected one and
     * leads to LoginActivity.
     */
    private BaseJsonModel userInfo;
    /**
     * Built on the first failure and reused on later ones.
     */
    private ConfirmDialog reloadDialog;
    private String versionName;
    private final String versionTag = "TAG_VERSION";

    private void checkVersion() {
        addRequestTag(versionTag);
        VolleyHelper.get(versionTag, AppVersionJsonModel.class, ApiRequestParams.getApiHost(),
                getHelper().buildAppVersion(versionName), new ObjectResponseListener<AppVersionJsonModel>() {
                    @Override
                    public void onSuccess(AppVersionJsonModel result) {
                        // Only updateStatus 0 goes on to the login check; any other value hands
                        // result.data to UpdateDownloader instead.
                        if (result.data.updateStatus == 0) {
                            checkLogin();
                        } else {
                            UpdateDownloader.create((WelcomeActivity) getActivity(), "/Anteater/download/账单日.apk")
                                    .showUpdate(result.data, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ((WelcomeActivity) getActivity()).exit();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(AppVersionJsonModel result) {
                        // A refused check goes on to the login check, whose own failure offers a
                        // reload. Network failures arrive as null and are handled below.
                        if (result != null) {
                            checkLogin();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        // An error status opens the service-error screen; any other failure goes on
                        // to the login check.
                        if (!ObjectRequest.isErrorStatus(error)) {
                            checkLogin();
                        }
                    }
                });
    }

    private void checkLogin() {
        // Two sources are combined: a token check that emits null when no token is stored or the
        // server refuses it, and the bank list load. The function runs once both have emitted and
        // returns true only for a non-null bank list. So a failed token check alone still
        // navigates, to LoginActivity, while a missing bank list shows the reload dialog.
        Observable.combineLatest(Observable.create(new Observable.OnSubscribe<BaseJsonModel>() {
            @Override
            public void call(final Subscriber<? super BaseJsonModel> subscriber) {
                String token = PreferenceHelper.getInstance(getActivity()).getString("TOKEN");
                // With no token, the request is skipped but null is still emitted, because
                // combineLatest fires only after both sources have emitted.
                if (TextUtils.isEmpty(token)) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } else {
                    VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(),
                            getHelper().buildValidToken(token), new ObjectResponseListener<BaseJsonModel>() {
                                @Override
                                public void onSuccess(BaseJsonModel result) {
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onError(BaseJsonModel result) {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            });
                }
            }
        }), BankRepository.getInstance().loadBankList((WelcomeActivity) getActivity()), new Func2<BaseJsonModel, BankJsonModel, Boolean>() {
            @Override
            public Boolean call(BaseJsonModel baseJsonModel, BankJsonModel bankJsonModel) {
                // Side effect on a field that the subscriber below reads once this returns.
                userInfo = baseJsonModel;
                return bankJsonModel != null;
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            if (userInfo == null) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), MainActivity.class));
                            }
                            // Finishing the welcome activity removes it from the back stack once
                            // the next screen starts.
                            getActivity().finish();
                        } else {
                            if (reloadDialog == null) {
                                reloadDialog = new ConfirmDialog(getActivity());
                                reloadDialog.setConfirmButton(R.string.common_confirm, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        reloadDialog.dismiss();
                                        checkLogin();
                                    }
                                });
                                reloadDialog.setTitle("加载失败");
                                reloadDialog.setMessage("重新加载？");
                                // The dialog can't be cancelled, so it closes only through
                                // confirm, which retries checkLogin.
                                reloadDialog.setCancelable(false);
                            }
                            reloadDialog.show();
                        }
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the package isn't found, versionName stays null and is passed as it is to
        // buildAppVersion.
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        checkVersion();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // Each non-null UpdateInfo on the bus restarts checkLogin; the subscription ends at
        // DESTROY.
        RxBus.getInstance().toObservable(UpdateInfo.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<UpdateInfo>() {
                    @Override
                    public void call(UpdateInfo updateInfo) {
                        if (updateInfo != null) {
                            checkLogin();
                        }
                    }
                });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is discarded; only the welcome layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }
}
