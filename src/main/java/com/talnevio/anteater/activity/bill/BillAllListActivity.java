/*
 * Shows every bill in one paged list and opens the matching detail screen when a row is tapped.
 * loadBills asks for page pageIndex. Pull-down and the prompt's retry reset it to 0, pull-up
 * advances it, and a failed later page steps it back. Results accumulate in bills, which the
 * adapter wraps once it is created. A full page of 20 turns pull-up on, and an empty later page
 * turns it off. onListItemClicked picks the screen from id_type, and for credit cards also from
 * status.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.adapter.BillDetailAdapter;
import com.talnevio.anteater.model.BillDetailJsonModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.PromptView;

import java.util.ArrayList;

/**
 * 账单汇总
 */
public class BillAllListActivity extends BaseTitleBarActivity {

    //布局
    private PromptView promptView;
    private PullToRefreshListView listView;

    //适配器、数据
    private BillDetailAdapter adapter;
    private ArrayList<BillDetailModel> bills;
    /**
     * Zero-based number of the page being requested; at 0 the loaded rows are replaced rather than
     * extended.
     */
    private int pageIndex;


    /**
     * 加载所有账单
     */
    private void loadBills() {
        VolleyHelper.get(tag, BillDetailJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().buildRecordListPage(pageIndex), new ObjectResponseListener<BillDetailJsonModel>() {
            @Override
            public void onSuccess(BillDetailJsonModel data) {
                handleSuccess(data);
            }

            @Override
            public void onError(BillDetailJsonModel model) {
                handleError(model);
            }

            public void handleSuccess(BillDetailJsonModel data) {
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // An empty first page shows the empty prompt and clears the rows. An empty later
                // page keeps the rows already loaded.
                if (pageIndex == 0 && (data.data == null || data.data.size() == 0)) {
                    promptView.showDefaultEmpty();
                    bills.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (data.data != null && data.data.size() > 0) {
                    // A refresh of page 0 replaces the rows already held instead of adding them a
                    // second time.
                    if (pageIndex == 0 && bills.size() > 0) {
                        bills.clear();
                    }
                    bills.addAll(data.data);
                    // Every non-empty result switches the prompt to the content view; the adapter is
                    // created on the first one.
                    promptView.hideAll();
                    if (adapter == null) {
                        adapter = new BillDetailAdapter(bills, R.layout.item_billalllist);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Example with 45 bills: pages 0 and 1 return 20 each and turn pull-up on, and
                    // page 2 returns 5 and leaves the mode as it is. The next pull-up gets an
                    // empty page 3, which lands in the branch below and turns pull-up off.
                    if (data.data.size() == 20) {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    // Reached only by an empty page after the first; the rows on screen are kept.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            public void handleError(BillDetailJsonModel data) {
                //获取失败
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // The error prompt is shown only when nothing has been displayed yet. If rows are
                // already on screen they stay, and a failed later page is asked for again on the
                // next pull-up.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                if (adapter == null) {
                    promptView.showError(true);
                    promptView.setErrorText("再次刷新");
                }
            }
        });
    }

    @Override
    public void initTitle() {
        this.setTitleText("账单汇总");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Created before any load so the first result has a list to go into.
        bills = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        super.initViews();
        promptView = findView(R.id.prompt);
        listView = findView(R.id.lv_billall);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The loading prompt stays until the first result or error replaces it.
        promptView.showLoading();
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View view) {
                // A retry from the prompt starts again at the first page.
                pageIndex = 0;
                loadBills();
            }
        });
        listView.setOnItemClickListener(this);
        // The second call takes effect, so the list starts with pull-down only; pull-up is turned
        // on once a full page arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //从顶部下拉刷新
                pageIndex = 0;
                loadBills();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index moves before the request, and the error handler moves it back if that
                // page fails.
                pageIndex += 1;
                loadBills();
            }
        });

        //加载账单列表
        loadBills();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billall);
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        // List positions count the header views of the pull-to-refresh list, so those are
        // subtracted to get the adapter index.
        BillDetailModel model = adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
        // The detail screens receive the model with id_record filled in from id.
        model.id_record = model.id; //模型重set
        // An id_type that matches none of the three branches starts no screen.
        if (model.id_type == BillCreditListActivity.TYPE_CREDIT_CARD || model.id_type == BillCreditListActivity.TYPE_CREDIT_CARD_EXTRA) {
            //信用卡账单
            Intent intent = new Intent();
            //账单状态为2或3时跳转邮箱管理页面
            if (model.status == 2 || model.status == 3) {
                // This path passes no model to the email screen.
                intent.setClass(this, EmailManagerActivity.class);
            } else {
                intent.setClass(this, BillCreditDetailActivity.class);
                intent.putExtra("model", model);
            }
            startActivity(intent);
        } else if (model.id_type == BillHouseListActivity.BUS_TYPE_HOUSE) {
            //房贷
            Intent intent = new Intent();
            intent.setClass(this, BillHouseDetailActivity.class);
            intent.putExtra("model", model);
            startActivity(intent);
        } else if (model.id_type == BillCarListActivity.BUS_TYPE_CAR) { //车贷
            Intent intent = new Intent();
            intent.setClass(this, BillCarDetailActivity.class);
            intent.putExtra("model", model);
            startActivity(intent);
        }
    }
}
