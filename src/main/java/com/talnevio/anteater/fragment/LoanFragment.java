/*
 * Shows the loan tab: a pull-to-refresh list of loan entries under an inflated header, plus a grid
 * and two header blocks filled from an activity configuration request. initView must run before
 * initListener, because the listener step attaches headerView to listView and binds the adapter
 * that initData creates. onResume fetches both the list and the configuration, but only when the
 * main activity reports no service error, tab index 2 is current and a user is logged in. Pull
 * gestures refetch just the list. Taps on list rows open WebUrlActivity with the row's title and
 * URL, while taps on grid cells and header blocks go through ActionRouter with source value 2.
 */
package com.talnevio.anteater.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.LoanWalletAdapter;
import com.talnevio.anteater.adapter.ServiceAdapter;
import com.talnevio.anteater.activity.MessageActivity;
import com.talnevio.anteater.activity.WebUrlActivity;
import com.talnevio.anteater.fragment.base.BaseMainMenuFragment;
import com.talnevio.anteater.model.ActConfigLoanJsonModel;
import com.talnevio.anteater.model.ActConfigModel;
import com.talnevio.anteater.model.LoanWalletDetailJsonModel;
import com.talnevio.anteater.model.LoanWalletDetailModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ActionRouter;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoanFragment extends BaseMainMenuFragment {

	/**
	 * Single shared instance handed out by getInstance; onDestroyView clears it so the next call
	 * builds a fresh fragment.
	 */
	private static LoanFragment instance;

	public static LoanFragment getInstance() {
		if (instance == null) {
			instance = new LoanFragment();
		}
		return instance;
	}

	/**
	 * Registered with addRequestTag and passed to VolleyHelper, so the list request carries its
	 * own tag.
	 */
	private final String tagListNotice = "TAG_LOAN_LISTNOTICE";
	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	private View headerView;
	/**
	 * Looked up in the fragment's own layout, not in headerView; loadActConfig sets its column
	 * count to the number of entries it receives.
	 */
	private GridView headView;
	// 数据
	private LoadingDialog loadingDialog;
	/**
	 * Shared by reference with adapter: loadLoanList replaces its contents in place and the row
	 * click handler indexes into it, so the field must keep the object created in initData.
	 */
	private ArrayList<LoanWalletDetailModel> loanList;
	private LoanWalletAdapter adapter;

	private TextView tvCardName, tvCardInfo, tvLicaiName, tvLicaiInfo;
	private ImageView ivCard, ivLicai;
	private LinearLayout llCard, llLicai, llCardLicai;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loan, container, false);
	}

	@Override
	protected void initView() {
		pullRefreshListView = findFragmentView(R.id.lv_loan);
		listView = pullRefreshListView.getRefreshableView();
		// Inflated with listView as parent only for layout params (attachToRoot false);
		// initListener adds it as a list header.
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.head_loan, listView, false);

		headView = findFragmentView(R.id.gv_head_loan);

		tvCardName = headerView.findViewById(R.id.tv_loan_cardname);
		tvCardInfo = headerView.findViewById(R.id.tv_loan_cardinfo);
		tvLicaiName = headerView.findViewById(R.id.tv_loan_licai);
		tvLicaiInfo = headerView
				.findViewById(R.id.tv_loan_licaiinfo);
		ivCard = headerView.findViewById(R.id.iv_loan_cardimg);
		ivLicai = headerView.findViewById(R.id.iv_loan_licaiimg);
		llCard = headerView
				.findViewById(R.id.ll_loan_zaixianbanka);
		llLicai = headerView.findViewById(R.id.ll_loan_licai);
		llCardLicai = headerView
				.findViewById(R.id.ll_loan_card_licai);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		loanList = new ArrayList<LoanWalletDetailModel>();

		adapter = new LoanWalletAdapter(getActivity(), loanList,
				R.layout.item_loannotice, R.layout.item_loannotice_ad);

	}

	@Override
	protected void initListener() {
		// The header goes in before setAdapter, because older Android versions only accept headers
		// added before an adapter is set.
		listView.addHeaderView(headerView);
		pullRefreshListView.setAdapter(adapter);
		pullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadLoanList(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadLoanList(false);
					}
				});

		pullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
					                        int position, long id) {
						// Positions count the header rows, so header taps are ignored and the rest
						// are shifted; with one header, position 3 maps to loanList index 2.
						if (position < listView.getHeaderViewsCount()) {
							return;
						}
						LoanWalletDetailModel model = loanList.get(position
								- listView.getHeaderViewsCount());
						String contentUrl = model.url;
						String title = model.title;
						// Rows with item_type 1 are logged with their title as extra data; any
						// other type is logged as a banner tap.
						if (model.item_type == 1) {
							Map<String, String> extraData = new HashMap<String, String>();
							extraData.put("name", model.title);

							EventTracker.getInstance().trackEventWithData(
									"贷款页面_贷款产品列表", extraData,
									3);
						} else {
							EventTracker.getInstance().trackEvent("贷款页面_BANNER");
						}
						dispatchClickUrl(title, contentUrl);

					}
				});

	}

	private void dispatchClickUrl(String title, String contentUrl) {
		Intent it = new Intent();
		it.setClass(getActivity(), WebUrlActivity.class);
		it.putExtra("weburl_title", title);
		it.putExtra("weburl_url", contentUrl);
		startActivity(it);
	}

	@Override
	public void onResume() {
		super.onResume();

		// All three checks must pass; otherwise resuming leaves the list and header as they were
		// and shows no dialog.
		if (!getMainActivity().isServiceError()
				&& getMainActivity().currentTab == 2
				&& UserSessionManager.getInstance().isLoggedIn()) {
			loadLoanList(true);
			loadActConfig();
		}
	}

	@Override
	protected void loadData() {
		// Sets up the title bar shared through the main activity: the right icon reflects
		// unread-message state and takes this fragment as its click listener, and the left view is
		// hidden.
		getMainActivity().setTitleText("贷款");
		getMainActivity().getRightTextView().setCompoundDrawablesWithIntrinsicBounds(
				getMainActivity().hasUnreadMessage() ? R.mipmap.ic_home_message_noread
						: R.mipmap.ic_home_message, 0, 0, 0);
		getMainActivity().getRightTextView().setOnClickListener(this);
		getMainActivity().getLeftTextView().setVisibility(View.GONE);
	}

	/**
	 * Success replaces loanList wholesale; both outcomes close the dialog and any running pull
	 * refresh, and an error leaves the current rows in place.
	 */
	private void loadLoanList(boolean showLoading) {
		if (showLoading) {
			showLoadingDialog();
		}

		addRequestTag(tagListNotice);
		VolleyHelper.get(tagListNotice, LoanWalletDetailJsonModel.class,
				ApiRequestParams.getApiHost(),
				getHelper().buildLoanInfoList(),
				new ObjectResponseListener<LoanWalletDetailJsonModel>() {

					@Override
					public void onSuccess(LoanWalletDetailJsonModel response) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						if (pullRefreshListView.isRefreshing()) {
							pullRefreshListView.onRefreshComplete();
						}
						// Clear then addAll keeps the same list object the adapter holds, so
						// notifyDataSetChanged sees the new rows.
						loanList.clear();
						loanList.addAll(response.data);
						adapter.notifyDataSetChanged();

					}

					@Override
					public void onError(LoanWalletDetailJsonModel response) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						if (pullRefreshListView.isRefreshing()) {
							pullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 获取头部活动配置
	 */
	private void loadActConfig() {
		// On success the grid gets one column per entry, so all entries sit in one row; 4 entries
		// give 4 columns. The error callback does nothing, leaving the header as it was.
		VolleyHelper
				.get(tag, ActConfigLoanJsonModel.class,
						ApiRequestParams.getApiHost(),
						getHelper().buildActLoanList(),
						new ObjectResponseListener<ActConfigLoanJsonModel>() {
							@Override
							public void onSuccess(
									ActConfigLoanJsonModel response) {
								int size = response.data.L1.size();
								headView.setNumColumns(size);
								headView.setAdapter(new ServiceAdapter(
										getActivity(), response.data.L1,
										R.layout.item_act_home));
								headView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> adapterView,
											View view, int i, long l) {

										// The index matches the list handed to ServiceAdapter, so
										// each cell opens its own entry.
										final ActConfigModel mActModel = response.data.L1
												.get(i);

										ActionRouter.openActionFrom(
												getActivity(),
												mActModel,
												2);
									}
								});

								// The second list fills the card and licai blocks in the header.
								bindActConfig(response.data.L2);
							}

							@Override
							public void onError(
									ActConfigLoanJsonModel response) {

							}
						});
	}

	private void bindActConfig(ArrayList<ActConfigModel> configs) {
		// Index 0 fills the card block and index 1, when there is one, the licai block; with a
		// single entry the licai block is hidden. An empty list leaves llCardLicai and its click
		// listeners as they were.
		if (configs.size() > 0) {
			llCardLicai.setVisibility(View.VISIBLE);
			tvCardName.setText(configs.get(0).name);
			tvCardInfo.setText(configs.get(0).info);
			llLicai.setVisibility(configs.size() > 1 ? View.VISIBLE : View.GONE);
			if (configs.size() > 1) {
				tvLicaiName.setText(configs.get(1).name);
				tvLicaiInfo.setText(configs.get(1).info);
				ImageLoader.loadWithContext(getContext(), configs.get(1).logo.x2,
						ivLicai);
			}
			ImageLoader.loadWithContext(getContext(), configs.get(0).logo.x2,
					ivCard);
			// Each bind sets new listeners that capture the list just passed in, replacing those
			// from any earlier response.
			llCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					final ActConfigModel mActModel = configs.get(0);

					ActionRouter.openActionFrom(getActivity(), mActModel,
							2);

				}
			});

			llLicai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Only reachable while llLicai is visible, which bindActConfig allows only
					// when there are at least two entries.
					final ActConfigModel mActModel = configs.get(1);

					ActionRouter.openActionFrom(getActivity(), mActModel,
							2);
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		instance = null;
		super.onDestroyView();
	}

	/**
	 * Built once and reused; it cannot be closed by touch or back, so only the list request
	 * callbacks dismiss it.
	 */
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
		// Only the title bar's right view is handled; loadData registered this fragment as its
		// listener.
		if (v.getId() == getMainActivity().getRightTextView().getId()) {
			Intent it = new Intent(getActivity(), MessageActivity.class);
			startActivity(it);
		}
	}
}
