/*
 * Searches topics as the user types: a TextWatcher reacts to an emptied field at once, while an Rx
 * chain over the same text waits for a 600 ms pause, skips empty text and turns each query into
 * one search request. switchMap keeps only the newest query's result, and the final subscriber
 * replaces the shared topics list behind a lazily built TopicAdapter on the main thread. The clear
 * button empties the field, which drives the TextWatcher branch, and tapping a result opens
 * TopicDetailActivity.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.TopicAdapter;
import com.talnevio.anteater.model.TopicListJsonModel;
import com.talnevio.anteater.model.TopicModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TopicSearchActivity extends BaseActivity {

    private EditText searchInput;
    private ImageView clearButton;
    private TextView cancelButton;
    private ListView resultList;

    /**
     * Rows for the latest query; the subscriber replaces its contents on each result and the
     * TextWatcher empties it when the field is cleared.
     */
    private ArrayList<TopicModel> topics;
    private TopicAdapter adapter;

    @Override
    protected void initData(final Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        topics = new ArrayList<TopicModel>();
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        // Positions go straight to the adapter because no header rows are added to this ListView;
        // before the first result there is no adapter and taps do nothing.
        if (adapter != null) {
            Intent intent = new Intent();
            intent.setClass(this, TopicDetailActivity.class);
            intent.putExtra("id", adapter.getItem(position).id);
            startActivity(intent);
        }
    }

    //控件初始化等
    @Override
    protected void initViews() {
        super.initViews();
        searchInput = findView(R.id.et_topicsearch);
        clearButton = findView(R.id.iv_topicsearch);
        cancelButton = findView(R.id.tv_topicsearch_cancel);
        resultList = findView(R.id.lv_topicsearch);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit without waiting for the debounce, so the clear icon and the
                // emptied list follow the text immediately.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // Empty text sends no search, so the one still pending is dropped here.
                    VolleyHelper.cancelRequests(tag);
                    // Clears only when results were shown; the Rx filter keeps empty text from
                    // ever reaching the subscriber, so this is the one place results are removed.
                    if (adapter != null) {
                        topics.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
        RxTextView.textChanges(searchInput)
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(600, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // Empty text stops here because the TextWatcher already handles it.
                        return charSequence.length() > 0;
                    }
                })
                .switchMap(new Func1<CharSequence, Observable<TopicListJsonModel>>() {
                    @Override
                    public Observable<TopicListJsonModel> call(final CharSequence charSequence) {
                        return Observable.create(new Observable.OnSubscribe<TopicListJsonModel>() {
                            @Override
                            public void call(final Subscriber<? super TopicListJsonModel> subscriber) {
                                VolleyHelper.get(tag,
                                        TopicListJsonModel.class,
                                        ApiRequestParams.getApiHost(),
                                        getApiClient().buildFindTopic(0, charSequence.toString()),
                                        new ObjectResponseListener<TopicListJsonModel>() {
                                            @Override
                                            public void onError(TopicListJsonModel response) {
                                                handleError(response);
                                            }

                                            @Override
                                            public void onSuccess(TopicListJsonModel response) {
                                                handleSuccess(response);
                                            }

                                            private void handleError(TopicListJsonModel response) {
                                                // Failure is sent as a null item followed by
                                                // completion rather than onError, since an error
                                                // would end the whole text-change stream and stop
                                                // all later searches.
                                                subscriber.onNext(null);
                                                subscriber.onCompleted();
                                            }

                                            private void handleSuccess(TopicListJsonModel response) {
                                                subscriber.onNext(response);
                                                subscriber.onCompleted();
                                            }
                                        }
                                );
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicListJsonModel>() {
                    @Override
                    public void call(TopicListJsonModel model) {
                        // Null marks a failed request; the current results stay on screen.
                        if (model != null) {
                            // Each result replaces the previous query's rows instead of appending
                            // to them.
                            if (topics.size() > 0) {
                                topics.clear();
                            }
                            topics.addAll(model.data);
                            if (adapter == null) {
                                // Built on the first result with type 3 and a single row layout;
                                // later results only notify.
                                adapter = new TopicAdapter(TopicSearchActivity.this, 3, topics, R.layout.item_bbslist);
                                resultList.setAdapter(adapter);
                            }
                            else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicsearch);
    }

    /**
     * 界面按钮监听等等事件
     *
     * @param view
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.iv_topicsearch:
                // Setting empty text triggers the TextWatcher's empty branch, which cancels the
                // pending request and clears the list.
                searchInput.setText("");
                break;
            case R.id.tv_topicsearch_cancel:
                finish();
                break;
        }
    }
}
