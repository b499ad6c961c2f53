/*
 * Shows a share sheet in a popup with four share rows and a cancel row. initData builds one
 * ShareContentModel with a fixed title, text and link; each share row passes that same object to
 * its own ShareHelper method and then dismisses, while cancel only dismisses. The constructor's
 * order matters: initData needs the stored context and bindListeners needs the views found by
 * initViews.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.ShareContentModel;
import com.talnevio.anteater.util.ShareHelper;

import rx.functions.Action1;

public class InviteFriendPopup extends BasePopupWindow{
    private Context context;
    private LinearLayout wechatLayout;
    private LinearLayout momentsLayout;
    private LinearLayout sinaLayout;
    private LinearLayout qqLayout;
    private LinearLayout cancelLayout;

    private ShareHelper shareHelper;
    private ShareContentModel shareContent;

    public InviteFriendPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_invitefriend, null));
        // Must be set before initData, which builds the ShareHelper from it.
        this.context = context;
        initData();
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {
        shareHelper = new ShareHelper(context);
        // One object per popup, reused by every row, so a change here reaches all share targets
        // alike.
        shareContent = new ShareContentModel();
        shareContent.title = "账单日";
        shareContent.content = "智能的信用卡账单管家，安全，快速的伴你成为记账理财达人！";
        // Every share target gets this same fixed link.
        shareContent.url = "https://app.example/static/pages/share_app_0.1/invite.html";
    }

    @Override
    protected void initViews() {
        wechatLayout = findView(R.id.ll_popup_invitefriend_wechat);
        momentsLayout = findView(R.id.ll_popup_invitefriend_wechatmoments);
        sinaLayout = findView(R.id.ll_popup_invitefriend_sina);
        qqLayout = findView(R.id.ll_popup_invitefriend_qq);
        cancelLayout = findView(R.id.ll_cancel);
    }

    @Override
    protected void bindListeners() {
        RxView.clicks(wechatLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Each row hands off the share first and dismisses second, while the popup is
                // still showing.
                shareHelper.shareToWechat(shareContent);
                dismiss();
            }
        });
        RxView.clicks(momentsLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                shareHelper.shareToWechatMoments(shareContent);
                dismiss();
            }
        });
        RxView.clicks(sinaLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                shareHelper.shareToSinaWeibo(shareContent);
                dismiss();
            }
        });
        RxView.clicks(qqLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                shareHelper.shareToQZone(shareContent);
                dismiss();
            }
        });
        RxView.clicks(cancelLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Cancel shares nothing and posts nothing.
                dismiss();
            }
        });
    }
}
