/*
 * Loads the message list once on creation behind a wait dialog that cannot be cancelled. It then
 * rebuilds the list it shares with the adapter, inserting a day row wherever the day changes. The
 * prompt view shows the empty or error state in place of the list.
 */
package com.talnevio.anteater.activity;

import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.MessageAdapter;
import com.talnevio.anteater.model.MessageJsonModel;
import com.talnevio.anteater.model.MessageModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.PromptView;

import java.util.ArrayList;

/**
 * 消息: the user's messages, newest first, under a row for each day; the server marks them read
 * when it lists them.
 */
public class MessageActivity extends BaseTitleBarActivity {

    /**
     * Owned here and handed to the adapter by reference, so it is refilled in place and followed
     * by notifyDataSetChanged.
     */
    private final ArrayList<MessageModel> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private PromptView promptView;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        loadMessages();
    }

    @Override
    public void initTitle() {
        setTitleText("消息");
    }

    @Override
    protected void initViews() {
        super.initViews();
        promptView = findView(R.id.prompt);
        ListView listView = findView(R.id.lv_message);
        adapter = new MessageAdapter(this, messages, R.layout.item_message, R.layout.item_message_time);
        listView.setAdapter(adapter);
    }

    private void loadMessages() {
        loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        VolleyHelper.get(tag, MessageJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().getMessageListParams(), new ObjectResponseListener<MessageJsonModel>() {
                    @Override
                    public void onSuccess(MessageJsonModel result) {
                        loadingDialog.dismiss();
                        messages.clear();
                        // Starts as null, which no messageDay equals, so the first message always
                        // gets a day row.
                        String day = null;
                        for (MessageModel message : result.data) {
                            // The day is the first 10 characters of time_create, or all of it when
                            // shorter; a null time gives "".
                            String messageDay = message.time_create == null ? "" : message.time_create.substring(0, Math.min(10, message.time_create.length()));
                            // Only consecutive messages from the same day share a row; a day that
                            // comes back after another day gets a second row.
                            if (!messageDay.equals(day)) {
                                day = messageDay;
                                messages.add(new MessageModel(day));
                            }
                            messages.add(message);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty response leaves no rows at all, day rows included, so the empty
                        // prompt shows.
                        if (messages.isEmpty()) {
                            promptView.showDefaultEmpty();
                        } else {
                            promptView.hideAll();
                        }
                    }

                    @Override
                    public void onError(MessageJsonModel result) {
                        loadingDialog.dismiss();
                        promptView.showError(false);
                    }
                });
    }
}
