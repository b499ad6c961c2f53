/*
 * Shows the service tab as a grouped list fetched from the activity configuration service, with a
 * PromptView covering the list while loading or after a failure. initListener shows the loading
 * state and starts the request; after an error the prompt offers a tap that reruns the same
 * request. Each success builds a new ServiceGroupAdapter from the response data and swaps it in.
 */
package com.talnevio.anteater.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.MessageActivity;
import com.talnevio.anteater.adapter.ServiceGroupAdapter;
import com.talnevio.anteater.fragment.base.BaseMainMenuFragment;
import com.talnevio.anteater.model.ActConfigServiceJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.PromptView;

public class ServiceFragment extends BaseMainMenuFragment {
    private static ServiceFragment instance;
    private ListView listView;
    private PromptView promptView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    protected void initView() {
        promptView = findFragmentView(R.id.prompt);
        listView = findFragmentView(R.id.lv_service);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        // The loading state is shown only here; retries from the error prompt do not switch back
        // to it, so the error view stays until a success hides everything.
        promptView.showLoading();
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View v) {
                loadServices();
            }
        });

        loadServices();
    }

    @Override
    protected void loadData() {
        getMainActivity().setTitleText("服务");
        // Same title bar setup as the loan tab: an unread-aware icon on the right view, with this
        // fragment as its click listener.
        getMainActivity().getRightTextView().setCompoundDrawablesWithIntrinsicBounds(
                getMainActivity().hasUnreadMessage() ? R.mipmap.ic_home_message_noread
                        : R.mipmap.ic_home_message, 0, 0, 0);
        getMainActivity().getRightTextView().setOnClickListener(this);
        getMainActivity().getLeftTextView().setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        instance = null;
        super.onDestroyView();
    }

    /**
     * 加载服务
     */
    private void loadServices() {
        VolleyHelper.get(tag, ActConfigServiceJsonModel.class, ApiRequestParams.getApiHost(),
                getHelper().buildActServiceList(),
                new ObjectResponseListener<ActConfigServiceJsonModel>() {
                    @Override
                    public void onSuccess(ActConfigServiceJsonModel response) {
                        promptView.hideAll();

                        // A new adapter per success replaces any earlier one instead of updating
                        // it.
                        ServiceGroupAdapter adapter = new ServiceGroupAdapter(getActivity(), response.data, R.layout.item_service);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onError(ActConfigServiceJsonModel response) {
                        promptView.showError(true);
                        promptView.setErrorText("再次刷新");
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Only the title bar's right view opens the message screen.
        if (v.getId() == getMainActivity().getRightTextView().getId()) {
            Intent it = new Intent(getActivity(), MessageActivity.class);
            startActivity(it);
        }
    }
}
