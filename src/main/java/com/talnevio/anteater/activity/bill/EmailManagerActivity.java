/*
 * Lists the mailboxes bound to the account, loaded from the API, and deletes one when a list row
 * posts its EmailBoxModel on the RxBus. The list in emailList is created in initData and the two
 * views are looked up in initViews. initListeners, which needs both of these, shows the loading
 * prompt, wires the retry click, starts the first load and subscribes to delete events until the
 * activity is destroyed. A single lazily built loading dialog is shown before each request and
 * dismissed in both callbacks.
 */
package com.talnevio.anteater.activity.bill;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.EmailBoxAdapter;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.EmailBoxJsonModel;
import com.talnevio.anteater.model.EmailBoxModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.DataCache;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.PromptView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 邮箱管理
 */
public class EmailManagerActivity extends BaseTitleBarActivity {
	private ListView emailListView;
	private PromptView promptView;
	private LoadingDialog loadingDialog;
	private EmailBoxAdapter emailAdapter;
	private ArrayList<EmailBoxModel> emailList;

	/**
	 * Sends the delete request for email.id. On success it removes the entry at email.position,
	 * which is an index and not a lookup of the model, so that position must equal the row's
	 * current index in emailList. It then refreshes emailAdapter, which is only assigned after a
	 * non-empty load.
	 */
	private void deleteEmail(final EmailBoxModel email) {
		EventTracker.getInstance().trackEvent("邮箱管理_邮箱删除");
		showLoadingDialog();
		VolleyHelper.post(tag, EmailBoxJsonModel.class, ApiRequestParams.getApiHost(),
			getApiClient().getDeleteEmailParams(email.id), new ObjectResponseListener<EmailBoxJsonModel>() {
			@Override
			public void onSuccess(EmailBoxJsonModel object) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				emailList.remove(email.position);
				emailAdapter.notifyDataSetChanged();
				ToastHelper.getInstance().showToast("删除成功");
			}

			@Override
			public void onError(EmailBoxJsonModel object) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the dialog once and reuses it after that. It cannot be cancelled by the back key or
	 * an outside touch, so it stays up until a request callback dismisses it.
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
	 * Fetches the mailbox list. A null or empty data field shows the empty prompt. Otherwise the
	 * results are appended to emailList, the list is cached, and a new adapter is bound to it. On
	 * error the prompt shows a retry state, and clicking it calls this method again.
	 */
	private void loadEmails() {
		showLoadingDialog();
		VolleyHelper.get(tag, EmailBoxJsonModel.class, ApiRequestParams.getApiHost(),
			getApiClient().getEmailListParams(), new ObjectResponseListener<EmailBoxJsonModel>() {
			@Override
			public void onSuccess(EmailBoxJsonModel object) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (object.data == null || object.data.size() == 0) {
					promptView.showEmptyWithIcon("您还未添加邮箱~", R.mipmap.ic_empty_email);
				} else {
					promptView.hideAll();
					//适配器
					emailList.addAll(object.data);
					// The QQ mail login reads the last import time of a bound mailbox from here.
					DataCache.getInstance().putValue("MAILALLLIST", emailList);
					// This is the only place emailAdapter is assigned.
					emailAdapter = new EmailBoxAdapter(EmailManagerActivity.this, emailList, R.layout.item_emailmanager);
					emailListView.setAdapter(emailAdapter);
				}
			}

			@Override
			public void onError(EmailBoxJsonModel object) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				promptView.showError(true);
				promptView.setErrorText("再次刷新");
			}
		});
	}

	@Override
	public void initTitle() {
		setTitleText("邮箱管理");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Created before any load so that loadEmails and deleteEmail always have a list to work
		// on.
		emailList = new ArrayList<>();
	}

	@Override
	protected void initViews() {
		super.initViews();
		promptView = findView(R.id.prompt);
		emailListView = findView(R.id.lv_emailmanager);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		promptView.showLoading();
		promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
			@Override
			public void onPromptClick(View v) {
				loadEmails();
			}
		});

		loadEmails();

		// bindUntilEvent ends the subscription at DESTROY, so bus events posted after that no
		// longer reach deleteEmail.
		RxBus.getInstance().toObservable(EmailBoxModel.class).compose(this.<EmailBoxModel>bindUntilEvent(ActivityEvent.DESTROY))
			.subscribe(new Action1<EmailBoxModel>() {
			@Override
			public void call(EmailBoxModel emailBoxModel) {
				// The rows post their mailbox to delete it; an expired one's status icon logs it in
				// again from the row itself.
				if (emailBoxModel != null) {
					deleteEmail(emailBoxModel);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emailmanager);
	}
}
