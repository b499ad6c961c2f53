/*
 * Drives the home tab of the bill screen: a list whose header shows bill totals, the card with the
 * most free days and a grid of activity entries, and whose rows are bill notices. onResume and the
 * pull-down refresh call loadBillIndex, loadNotices and loadActs; each fills header views or the
 * shared bills list from its response. Repayment actions reach the fragment as HomeRepaymentModel
 * events on RxBus, which open the RepaymentPopup or a ConfirmDialog. Confirming a repaid bill
 * posts its status through markBillRepaid, which then reloads the notices and the index. initView
 * must run before initListener, and initData before the adapter is attached.
 */
package com.talnevio.anteater.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.ActServiceAdapter;
import com.talnevio.anteater.adapter.HomeNoticeAdapter;
import com.talnevio.anteater.activity.MessageActivity;
import com.talnevio.anteater.activity.WebUrlActivity;
import com.talnevio.anteater.activity.bill.AddBillActivity;
import com.talnevio.anteater.activity.bill.BillAllListActivity;
import com.talnevio.anteater.activity.bill.BillCarDetailActivity;
import com.talnevio.anteater.activity.bill.BillCarListActivity;
import com.talnevio.anteater.activity.bill.BillCreditDetailActivity;
import com.talnevio.anteater.activity.bill.BillCreditListActivity;
import com.talnevio.anteater.activity.bill.BillHouseDetailActivity;
import com.talnevio.anteater.activity.bill.BillHouseListActivity;
import com.talnevio.anteater.fragment.base.BaseMainMenuFragment;
import com.talnevio.anteater.model.ActConfigJsonModel;
import com.talnevio.anteater.model.BankModel;
import com.talnevio.anteater.model.BaseModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.model.BillIndexJsonModel;
import com.talnevio.anteater.model.BillWhichModel;
import com.talnevio.anteater.model.HomeBillDetailJsonModel;
import com.talnevio.anteater.model.HomeRepaymentModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ActionRouter;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.BankRepository;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.TextHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.RepaymentPopup;
import com.rxbus.RxBus;
import com.dialog.widget.ConfirmDialog;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class HomeFragment extends BaseMainMenuFragment {
    /**
     * Request tags; each is registered with addRequestTag and passed to VolleyHelper with the
     * matching call, so one tag groups every request of that kind.
     */
    private final String tagBillIndex = "TAG_HOME_BILLINDEX";
    private final String tagSetStatus = "TAG_HOME_SETSTATUS";
    private final String tagListNotice = "TAG_HOME_LISTNOTICE";
    /**
     * Shared instance handed out by getInstance; onDestroyView clears it, so the next getInstance
     * call builds a fresh fragment.
     */
    private static HomeFragment instance;
    private View headView;
    private View footView;
    private LinearLayout   allBillLayout;
    private LinearLayout   emptyLayout;
    private LinearLayout   billTitleLayout;
    private TextView       cardNameText;
    private TextView       addBillText;
    private TextView       dayText;
    private TextView       allBillCountText;
    private TextView       monthText;
    private TextView       detailText;
    private TextView       dayCountText;
    private ImageView      cardImage;
    private GridView       actGrid;
    private SwipyRefreshLayout refreshLayout;
    private ListView           billList;
    /**
     * Backing list for billAdapter. The adapter holds this same list object, so loads must change
     * its contents in place rather than assign a new list.
     */
    private ArrayList<BillDetailModel> bills;
    /**
     * Id of the bill chosen in the last confirm-repaid dialog; markBillRepaid sends this value, so
     * it must be set before that call.
     */
    private String              selectedBillId;
    private HomeNoticeAdapter  billAdapter;
    private LoadingDialog loadingDialog;
    private ConfirmDialog dialog;
    /**
     * Built lazily on the first repayment event for a bill that is not yet due, then reused with a
     * new position each time.
     */
    private RepaymentPopup popupWindow;

    /**
     * Lazily creates the single fragment on first call and returns the same object until
     * onDestroyView resets it to null.
     */
    public static HomeFragment getInstance()
    {
        if (instance == null)
            instance = new HomeFragment();
        return instance;
    }

    /**
     * Util functions
     * */
    private LoadingDialog showLoading()
    {
        // The dialog is built once and then reused. It cannot be cancelled by touch or back press,
        // so only the request callbacks that call dismiss close it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity()).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        return loadingDialog;
    }

    /**
     * Fills the one reusable ConfirmDialog for the event in model and shows it. Its buttons and
     * message are overwritten on each call, not rebuilt.
     */
    private void showRepaymentDialog(final HomeRepaymentModel model)
    {
        if (dialog == null) {
            dialog = new ConfirmDialog(getActivity());
        }
        // Confirm-repaid case: a plain act 0 event from a row, or act 3 coming from the popup. For
        // example act 3 with actType 428 takes this branch, while act 1 with actType 428 falls to
        // the else branch.
        if (model.act == 0 || (model.actType == 428 && model.act == 3)) {
            String billDescrip = "";
            // model.position indexes bills directly, with no header offset, unlike list click
            // positions.
            final BillDetailModel billItem = bills.get(model.position);
            selectedBillId = billItem.id;
            // Without a record the description stays empty and the message shows empty quotes
            // around it.
            if (billItem.record != null) {
                // The record stores its details as a JSON string in info_create, parsed here into
                // bank id, card number and name.
                BillDetailInfoModel info = GsonHelper.createGson().fromJson(billItem.record.info_create, BillDetailInfoModel.class);
                // Credit cards show the bank alias and card number; house and car loans show a
                // fixed loan label with the record name. Other types keep the empty description.
                if (billItem.record.id_type == BillCreditListActivity.TYPE_CREDIT_CARD || billItem.record.id_type == BillCreditListActivity.TYPE_CREDIT_CARD_EXTRA) {
                    BankModel bankModel = BankRepository.getInstance().getBankByKey(info.id_bank);
                    if (bankModel != null) {
                        billDescrip = bankModel.alias + "(" + info.card_no + ")";
                    }
                } else if (billItem.record.id_type == BillHouseListActivity.BUS_TYPE_HOUSE) {
                    billDescrip = "房贷"
                                  + "(" + info.name + ")";
                } else if (billItem.record.id_type == BillCarListActivity.BUS_TYPE_CAR) {
                    billDescrip = "车贷"
                                  + "(" + info.name + ")";
                }
            }
            // Cancel only closes the dialog; confirm closes it and then posts the repaid status
            // for selectedBillId.
            dialog.setLeftButton(R.string.common_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(R.string.common_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    markBillRepaid();
                }
            });
            dialog.setMessage("确定“" + billDescrip + "”已经还款？");
        } else if (model.actType == 428) {
            if (model.act == 1) {
                // Empty left text for these two guide dialogs, leaving confirm as the only
                // labelled action; confirm opens the external payment app through ActionRouter.
                dialog.setLeftButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.setRightButton(R.string.common_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        ActionRouter.openAlipay(getActivity());
                    }
                });

                dialog.setMessage("请您用支付宝-信用卡还款功能进行还款，完成后请您返回账单日将账单设为已还");
            } else if (model.act == 2) {
                dialog.setLeftButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.setRightButton(R.string.common_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        ActionRouter.openWeChat(getActivity());
                    }
                });

                dialog.setMessage("请您用微信-我-钱包-信用卡还款功能进行还款，完成后请您返回账单日将账单设为已还");
            }
        }
        // Set on every path, so the dialog can only be closed through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Api/Http calls
     * */
    private void loadBillIndex()
    {
        // Fetches header totals and the card with most free days. Nothing is shown or reset on
        // error, so the header keeps its last values.
        addRequestTag(tagBillIndex);
        VolleyHelper.get(tagBillIndex, BillIndexJsonModel.class,
                         ApiRequestParams.getApiHost(), getHelper().getBillIndexParams(),
                         new ObjectResponseListener<BillIndexJsonModel>() {
                             @Override
                             public void onError(BillIndexJsonModel response)
                             {

                             }

                             @Override
                             public void onSuccess(BillIndexJsonModel response)
                             {
                                 // total bill
                                 String allbillStr = response.data.count_record + "份";
                                 // The count gets a one-character unit suffix, and only that last
                                 // character is scaled to 0.6; for a count of 12 the string has
                                 // length 3 and the span covers index 2 to 3.
                                 allBillCountText.setText(TextHelper.applyRelativeSize(allbillStr, allbillStr.length() - 1, allbillStr.length(), 0.6f));

                                 String monthStr;
                                 // An empty days30 value is shown as zero with the same unit, and
                                 // its suffix is shrunk in the same way as the count.
                                 if (TextUtils.isEmpty(response.data.days30)) {
                                     monthStr = "0.00元";
                                 } else {
                                     monthStr = CommonUtils.formatAmount(response.data.days30) + "元";
                                 }
                                 monthText.setText(TextHelper.applyRelativeSize(monthStr, monthStr.length() - 1, monthStr.length(), 0.6f));


                                 BillWhichModel whichinfo = response.data.whichinfo;
                                 // When max_free_days is -1 or whichinfo is missing, the header
                                 // keeps its initial placeholder text and the detail labels stay
                                 // in their layout state.
                                 if (whichinfo != null && whichinfo.max_free_days != -1) {
                                     String dayStr = whichinfo.max_free_days + "";
                                     BankModel bankModel = BankRepository.getInstance().getBankByKey(whichinfo.id_bank);
                                     // Name and logo are only set when the bank id is known to
                                     // BankRepository; the day count is still shown otherwise.
                                     if (bankModel != null) {
                                         cardNameText.setText(bankModel.alias + "(" + whichinfo.card_no + ")");
                                         ImageLoader.loadWithPlaceholder(getActivity(), bankModel.logo.white, cardImage, R.mipmap.ic_default_card);
                                     }
                                     detailText.setVisibility(View.VISIBLE);
                                     dayCountText.setVisibility(View.VISIBLE);
                                     // The whole day count is scaled four times; for 45 the span
                                     // covers index 0 to 2.
                                     dayText.setText(TextHelper.applyRelativeSize(dayStr, 0, dayStr.length(), 4));
                                 }
                             }
                         }
        );
    }

    private void loadActs()
    {
        // Loads the activity entries shown in the header grid; unlike the other loads it uses the
        // base tag and registers no tag of its own.
        VolleyHelper.get(tag, ActConfigJsonModel.class,
                         ApiRequestParams.getApiHost(), getHelper().getActConfigParams(),
                         new ObjectResponseListener<ActConfigJsonModel>() {
                             @Override
                             public void onError(ActConfigJsonModel response)
                             {

                             }

                             @Override
                             public void onSuccess(final ActConfigJsonModel response)
                             {
                                 // One column per entry, so all entries sit in a single row.
                                 actGrid.setNumColumns(response.data.size());
                                 actGrid.setAdapter(new ActServiceAdapter(getActivity(), response.data, R.layout.item_act_home));
                                 actGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                     @Override
                                     public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                     {
                                         // The click position indexes response.data directly
                                         // because the grid has no header; 1 is passed as the
                                         // source argument to openActionFrom.
                                         ActionRouter.openActionFrom(getActivity(), response.data.get(position), 1);
                                     }
                                 });
                             }
                         }
        );
    }

    private void loadNotices(final boolean flag)
    {
        // flag true shows the blocking loading dialog; pull-to-refresh passes false because the
        // refresh spinner already shows progress.
        if (flag) {
            showLoading();
        }
        addRequestTag(tagListNotice);
        VolleyHelper.get(tagListNotice, HomeBillDetailJsonModel.class, ApiRequestParams.getApiHost(),
                         getHelper().getNoticeListParams(), new ObjectResponseListener<HomeBillDetailJsonModel>() {
                             @Override
                             public void onError(HomeBillDetailJsonModel response)
                             {
                                 // Both callbacks stop both progress indicators, so neither is
                                 // left running whatever the outcome.
                                 if (loadingDialog != null) {
                                     loadingDialog.dismiss();
                                 }
                                 if (refreshLayout.isRefreshing()) {
                                     refreshLayout.setRefreshing(false);
                                 }
                             }

                             @Override
                             public void onSuccess(HomeBillDetailJsonModel response)
                             {
                                 if (loadingDialog != null) {
                                     loadingDialog.dismiss();
                                 }
                                 if (refreshLayout.isRefreshing()) {
                                     refreshLayout.setRefreshing(false);
                                 }

                                 // The footer that opens AddBillActivity is shown only while bills
                                 // exist; the empty layout in the header takes its place
                                 // otherwise.
                                 if (response.data != null && response.data.count > 0) {
                                     emptyLayout.setVisibility(View.GONE);
                                     // Footer count checks keep the footer from being added twice
                                     // or removed when it is absent.
                                     if (billList.getFooterViewsCount() == 0) {
                                         billList.addFooterView(footView);
                                     }
                                 } else {
                                     emptyLayout.setVisibility(View.VISIBLE);
                                     if (billList.getFooterViewsCount() == 1) {
                                         billList.removeFooterView(footView);
                                     }
                                 }

                                 // Cleared even when data is null, so a response without data
                                 // empties the list.
                                 bills.clear();
                                 if (response.data != null) {
                                     bills.addAll(response.data.list);
                                 }
                                 billAdapter.notifyDataSetChanged();
                             }
                         }
        );
    }

    /**
     * Posts status 1 for selectedBillId. On success it reloads notices with the loading dialog and
     * the header totals so the list and counts reflect the change; on error it only dismisses the
     * dialog.
     */
    private void markBillRepaid()
    {
        showLoading();
        addRequestTag(tagSetStatus);

        VolleyHelper.post(tagSetStatus, BaseModel.class, ApiRequestParams.getApiHost(),
                          getHelper().getSetStatusParams(selectedBillId, 1), new ObjectResponseListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel response)
                    {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastHelper.getInstance().showToast("设置成功");
                        loadNotices(true);
                        loadBillIndex();
                    }

                    @Override
                    public void onError(BaseModel response)
                    {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Implement methods
     * */
    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // Creates the list and the adapter over it; initListener attaches this adapter, so this
        // must have run first.
        bills = new ArrayList<>();
        billAdapter = new HomeNoticeAdapter(getActivity(), bills, R.layout.item_homenotice, R.layout.item_homenotice_ad);
    }

    @Override
    public void onViewClick(View view)
    {
        super.onViewClick(view);
        int viewId = view.getId();
        // Routes clicks by view id: header title or totals open all bills; the title bar's right
        // image, the footer or the add text open AddBillActivity; the title bar's left text opens
        // messages.
        if (viewId == billTitleLayout.getId() || viewId == allBillLayout.getId()) {
            EventTracker.getInstance().trackEvent("首页_去账单汇总");
            startActivity(new Intent(getActivity(), BillAllListActivity.class));
        } else if (viewId == getMainActivity().getRightImageView().getId()) {
            EventTracker.getInstance().trackEvent("首页_添加新账单icon");
            startActivity(new Intent(getContext(), AddBillActivity.class));
        } else if (viewId == footView.getId() || viewId == addBillText.getId()) {
            EventTracker.getInstance().trackEvent("首页_添加新账单");
            startActivity(new Intent(getContext(), AddBillActivity.class));
        } // 消息
        else if (viewId == getMainActivity().getLeftTextView().getId()) {
            startActivity(new Intent(getContext(), MessageActivity.class));
        }
    }

    @Override
    public void onItemViewClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemViewClick(parent, view, position, id);


        // Positions below the header count belong to header views. With one header, position 0 is
        // the header and position 3 maps to bills index 2.
        if (position > billList.getHeaderViewsCount()-1) {
            final BillDetailModel model = bills.get(position - billList.getHeaderViewsCount());
            if (model.index_type == 0) {
                //载入小卡片，进入账单详情
                int biz = model.record.id_type;
                Intent intent = new Intent();
                // index_type 0 rows open the detail screen matching the record type. For other
                // types no class is set, resolveActivity finds nothing, and the start is skipped.
                if (biz == BillCreditListActivity.TYPE_CREDIT_CARD || biz == BillCreditListActivity.TYPE_CREDIT_CARD_EXTRA) {
                    intent.setClass(getActivity(), BillCreditDetailActivity.class);
                } else if (biz == BillHouseListActivity.BUS_TYPE_HOUSE) {
                    intent.setClass(getActivity(), BillHouseDetailActivity.class);
                } else if (biz == BillCarListActivity.BUS_TYPE_CAR) {
                    intent.setClass(getActivity(), BillCarDetailActivity.class);
                }
                intent.putExtra("model", model);
                // The click event is tracked even when no detail screen is started.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                EventTracker.getInstance().trackEvent("账单_账单信息卡片");
            } else if (model.index_type == 1) {
                //银行banner卡片
                String name = model.name;
                // index_type 1 rows are bank banners: the click is tracked with the bank name and
                // the row's link opens in WebUrlActivity with the name as title.
                Map<String, String> data = new HashMap<>();
                data.put("name", name);
                EventTracker.getInstance().trackEventWithData("首页_银行点击", data, 2);

                Intent intent = new Intent();
                intent.setClass(getActivity(), WebUrlActivity.class);
                intent.putExtra("weburl_title", model.name);
                intent.putExtra("weburl_url", model.link);
                getActivity().startActivity(intent);
            }
        }
    }


    /**
     * Implement basic Fragment methods
     * */
    @Override
    protected void initView()
    {
        // Header and footer are inflated with billList as parent but not attached, so list layout
        // params apply. They are added to the list in initListener.
        billList = findFragmentView(R.id.lv_home);
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_home, billList, false);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_home, billList, false);

        refreshLayout = findFragmentView(R.id.swipy_home);

        // Every header field is looked up inside headView, not the fragment layout, because the
        // header is not yet part of the view tree.
        cardImage = headView.findViewById(R.id.iv_head_home);
        cardNameText = headView.findViewById(R.id.tv_head_home);
        addBillText = headView.findViewById(R.id.tv_head_home_addbill);
        actGrid = headView.findViewById(R.id.gv_head_home);
        dayText = headView.findViewById(R.id.tv_home_day);
        detailText = headView.findViewById(R.id.tv_home_xiangmianxi);
        dayCountText = headView.findViewById(R.id.tv_home_tianshu);
        allBillCountText = headView.findViewById(R.id.tv_home_allbill);
        monthText = headView.findViewById(R.id.tv_home_month);
        allBillLayout = headView.findViewById(R.id.ll_head_home_allbill);
        billTitleLayout = headView.findViewById(R.id.ll_head_home_billtitle);
        emptyLayout = headView.findViewById(R.id.ll_head_home_empty);
    }

    @Override
    protected void initListener()
    {
        String dayStr = "暂无信息";
        // Placeholder shown until loadBillIndex has a day count. Only the appended space is scaled
        // four times: for the four-character text the span covers index 4 to 5.
        dayText.setText(TextHelper.applyRelativeSize(dayStr + " ", dayStr.length(), dayStr.length() + 1, 4));
        // Header and footer are added before setAdapter, which older ListView versions require for
        // header and footer views.
        billList.addHeaderView(headView);
        billList.addFooterView(footView);
        billList.setAdapter(billAdapter);
        billList.setOnItemClickListener(this);

        addBillText.setOnClickListener(this);
        allBillLayout.setOnClickListener(this);
        billTitleLayout.setOnClickListener(this);
        footView.setOnClickListener(this);

        // Only a pull from the top reloads, and it calls loadNotices with false so no loading
        // dialog covers the spinner.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction)
            {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    loadBillIndex();
                    loadNotices(false);
                }
            }
        });

        // Handles repayment events posted on RxBus until the fragment's DESTROY event ends the
        // subscription.
        RxBus.getInstance()
             .toObservable(HomeRepaymentModel.class)
             .compose(HomeFragment.this.<HomeRepaymentModel>bindUntilEvent(FragmentEvent.DESTROY))
             .subscribe(new Action1<HomeRepaymentModel>() {
                 @Override
                 public void call(HomeRepaymentModel homeRepaymentModel)
                 {
                     // act 0 comes from a bill row; events with actType 428 carry act 1, 2 or 3,
                     // while other actType values are ignored.
                     if (homeRepaymentModel != null) {
                         if (homeRepaymentModel.act == 0) {
                             final BillDetailModel model = bills.get(homeRepaymentModel.position);
                             // A negative day_limit opens the confirm-repaid dialog at once;
                             // otherwise the repayment popup opens for that position, created with
                             // actType 428.
                             if (model.day_limit < 0) {
                                 EventTracker.getInstance().trackEvent("首页_设为已还按钮");
                                 showRepaymentDialog(homeRepaymentModel);
                             } else {
                                 if (popupWindow == null) {
                                     popupWindow = new RepaymentPopup(getActivity(), 428);
                                 }
                                 // The popup is reused, so its position is updated before each
                                 // show to point at the bill tapped this time.
                                 popupWindow.setPosition(homeRepaymentModel.position);
                                 popupWindow.showAtLocation((View) findFragmentView(R.id.ll_home),
                                                            Gravity.BOTTOM, 0, 0);
                                 EventTracker.getInstance().trackEvent("账单_立即还款");
                             }
                         } else if (homeRepaymentModel.actType == 428) {
                             // act 1 and 2 show the guide dialogs for the external apps, and act 3
                             // shows the confirm-repaid dialog.
                             if (homeRepaymentModel.act == 1 || homeRepaymentModel.act == 2) {
                                 showRepaymentDialog(homeRepaymentModel);
                             } else if (homeRepaymentModel.act == 3) {
                                 EventTracker.getInstance().trackEvent("首页_设为已还按钮");
                                 showRepaymentDialog(homeRepaymentModel);
                             }
                         }
                     }
                 }
             });
    }

    @Override
    protected void loadData()
    {
        // Sets the shared title bar for this tab: the title, the message icon chosen by unread
        // state, and this fragment as click listener for both bar buttons.
        getMainActivity().setTitleText("账单日");

        // set messages icon according to unread messages
        getMainActivity().getLeftTextView()
                         .setCompoundDrawablesWithIntrinsicBounds((getMainActivity().hasUnreadMessage() ? R.mipmap.ic_home_message_noread : R.mipmap.ic_home_message), 0, 0, 0);
        // These listeners make onViewClick receive the title bar clicks it compares by id.
        getMainActivity().getLeftTextView().setOnClickListener(this);
        getMainActivity().setRightImage(R.mipmap.ic_home_add, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onDestroyView()
    {
        // Cleared before the view is torn down, so getInstance builds a new fragment afterwards.
        instance = null;

        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loads only when the main activity reports no service error, the home tab at index 0 is
        // current and a user is logged in; otherwise the views keep their last content.
        if (!getMainActivity().isServiceError() && getMainActivity().currentTab == 0 && UserSessionManager.getInstance().isLoggedIn()) {
            loadBillIndex();
            loadNotices(true);
            loadActs();
        }
    }
}
