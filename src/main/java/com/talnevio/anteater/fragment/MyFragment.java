/*
 * Shows the user's profile tab: nickname, avatar, an unread-message dot and rows that open
 * account, message, settings, help, bill, topic and invite screens. initListener wires every row
 * to onViewClick and starts the user info request, which saves the returned user to
 * UserSessionManager and fills the header. onResume and onActivityResult read back from
 * UserSessionManager, so the nickname shown on resume and the avatar reloaded after
 * UserInfoActivity returns RESULT_OK for request code 1 come from the saved user. Showing the tab
 * again refreshes the unread dot from the main activity.
 */
package com.talnevio.anteater.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.HelpActivity;
import com.talnevio.anteater.activity.MessageActivity;
import com.talnevio.anteater.activity.SettingActivity;
import com.talnevio.anteater.activity.TopicListActivity;
import com.talnevio.anteater.activity.UserInfoActivity;
import com.talnevio.anteater.activity.bill.AddBillActivity;
import com.talnevio.anteater.activity.bill.BillAllListActivity;
import com.talnevio.anteater.fragment.base.BaseMainMenuFragment;
import com.talnevio.anteater.model.UserJsonModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.image.CircleCropTransformation;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.InviteFriendPopup;

public class MyFragment extends BaseMainMenuFragment {

	/**
	 * Shared instance for getInstance; cleared in onDestroyView.
	 */
	private static MyFragment instance;
	private LinearLayout llInfo, llMessage, llSetting, llHelp, llInvite,
			llAddbill, llAllbill, llFeedback, llTopic;
	private ScrollView scrollView;
	private ImageView ivHead, ivNoRead;
	private TextView tvNickName;

	// 数据
	private InviteFriendPopup invitePopup;
	/**
	 * Created lazily by showLoadingDialog and released in onDestroyView.
	 */
	private LoadingDialog loadingDialog;

	public static MyFragment getInstance() {
		if (instance == null) {
			instance = new MyFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	protected void initView() {
		scrollView = findFragmentView(R.id.scroll);
		tvNickName = findFragmentView(R.id.tv_my_nickname);
		ivNoRead = findFragmentView(R.id.iv_my_noread);
		ivHead = findFragmentView(R.id.iv_my);
		llInfo = findFragmentView(R.id.ll_my_info);
		llMessage = findFragmentView(R.id.ll_my_message);
		llSetting = findFragmentView(R.id.ll_my_setting);
		llHelp = findFragmentView(R.id.ll_my_help);
		llAddbill = findFragmentView(R.id.ll_my_addbill);
		llAllbill = findFragmentView(R.id.ll_my_allbill);
		llFeedback = findFragmentView(R.id.ll_my_feedback);
		llTopic = findFragmentView(R.id.ll_my_topic);
		llInvite = findFragmentView(R.id.ll_my_invitefriend);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initListener() {
		llInfo.setOnClickListener(this);
		llMessage.setOnClickListener(this);
		llSetting.setOnClickListener(this);
		llHelp.setOnClickListener(this);
		llAddbill.setOnClickListener(this);
		llAllbill.setOnClickListener(this);
		llFeedback.setOnClickListener(this);
		llTopic.setOnClickListener(this);
		llInvite.setOnClickListener(this);
		// The user request starts here, so it runs whenever initListener runs, not on every
		// onResume.
		loadUserInfo();
	}

	@Override
	protected void loadData() {
		getMainActivity().setTitleText("我的");
		getMainActivity().getRightTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
				0);
		// Clears the icon and listener that other tabs put on the shared right view, so it does
		// nothing while this tab shows.
		getMainActivity().getRightTextView().setOnClickListener(null);
		getMainActivity().getLeftTextView().setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// Reloads the avatar from the saved user with the same size suffix and circle crop
				// as loadUserInfo, but a different placeholder image.
				ImageLoader.loadWithTransformation(getActivity(), UserSessionManager.getInstance().getUser().avatar + "@180h_180w_60Q",
						ivHead, new CircleCropTransformation(getActivity()),
						R.mipmap.ic_my_header);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a non-empty nickname overwrites the text, so the mobile number set by loadUserInfo
		// stays for users without one.
		String nickname = UserSessionManager.getInstance().getUser().nickname;
		if (!TextUtils.isEmpty(nickname)) {
			tvNickName.setText(nickname);
		}
	}

	@Override
	public void onDestroyView() {
		instance = null;
		// A dialog still up would outlive its activity's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroyView();
	}

	private LoadingDialog showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity())
					.setContent(getString(R.string.common_pls_wait));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}

		loadingDialog.show();

		return loadingDialog;
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		// One intent is filled per row and started at the end; rows that set no class, such as
		// invite or an unknown id, fail resolveActivity, and startActivity is skipped.
		Intent it = new Intent();
		String eventName = null;
		switch (v.getId()) {
		case R.id.ll_my_info:
			it.setClass(getActivity(), UserInfoActivity.class);
			// Returns early, so no event is logged and the shared start at the end is bypassed;
			// code 1 is what onActivityResult checks before reloading the avatar.
			startActivityForResult(it, 1);
			return;
		case R.id.ll_my_message:
			eventName = "我的_消息";
			it.setClass(getActivity(), MessageActivity.class);
			// The unread dot is hidden as soon as the row is tapped.
			ivNoRead.setVisibility(View.GONE);
			break;
		case R.id.ll_my_setting:
			eventName = "我的_设置";
			it.setClass(getActivity(), SettingActivity.class);
			break;
		case R.id.ll_my_help:
			eventName = "我的_帮助与客服";
			it.setClass(getActivity(), HelpActivity.class);
			break;
		case R.id.ll_my_addbill:
			eventName = "我的_添加账单";
			it.setClass(getActivity(), AddBillActivity.class);
			break;
		// No event name is set, so this row is not tracked.
		case R.id.ll_my_allbill:
			it.setClass(getActivity(), BillAllListActivity.class);
			break;
		case R.id.ll_my_feedback:
			eventName = "我的_意见反馈";
			String[] topics = getResources().getStringArray(
					R.array.topic_category);
			int[] topic_code = getResources().getIntArray(
					R.array.topic_category_id);
			it.putExtra("TOPIC_CATEGORY", topic_code[4]);
			it.putExtra("TOPIC_CATEGORY_NAME", topics[5]);
			it.setClass(getActivity(), TopicListActivity.class);
			break;
		case R.id.ll_my_topic:
			eventName = "我的_我的钱社";
			// Only a category name is sent here, with no category id.
			it.putExtra("TOPIC_CATEGORY_NAME", "我的钱社");
			it.setClass(getActivity(), TopicListActivity.class);
			break;
		case R.id.ll_my_invitefriend:
			eventName = "我的_邀请好友";
			// Created once and reused, shown over the scroll view at offset 0,0.
			if (invitePopup == null) {
				invitePopup = new InviteFriendPopup(getActivity());
			}
			invitePopup.showAtLocation(scrollView, Gravity.NO_GRAVITY, 0, 0);
			break;

		default:
			break;
		}

		if (!TextUtils.isEmpty(eventName)) {
			EventTracker.getInstance().trackEvent(eventName);
		}

		if (it.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(it);
		}
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// The dialog cannot be cancelled, so both callbacks below dismiss it.
		showLoadingDialog();

		VolleyHelper
				.get(tag, UserJsonModel.class, ApiRequestParams.getApiHost(),
						getHelper().buildUserInfo(),
						new ObjectResponseListener<UserJsonModel>() {

							@Override
							public void onSuccess(UserJsonModel response) {
								// 保存用户信息
								UserSessionManager.getInstance().saveUser(
										response.data);

								// The mobile number is used only while the name view is empty; an
								// avatar is loaded only when the response has one, otherwise the
								// current image stays.
								if (TextUtils.isEmpty(tvNickName.getText())) {
									tvNickName.setText(response.data.mobile);
								}
								if (!TextUtils.isEmpty(response.data.avatar)) {
									ImageLoader.loadWithTransformation(
											getActivity(), response.data.avatar + "@180h_180w_60Q", ivHead,
											new CircleCropTransformation(
													getActivity()),
											R.mipmap.ic_default_head);
								}
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}

							}

							@Override
							public void onError(UserJsonModel response) {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}
						});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Only becoming visible refreshes the dot; hiding the tab changes nothing.
		if (!hidden) {
			ivNoRead.setVisibility(getMainActivity().hasUnreadMessage() ? View.VISIBLE
					: View.GONE);
		}
	}
}
