/*
 * Lists card activities that the caller passes in the "model_list" parcelable extra; this screen
 * fetches nothing from the network. loadData shows that list by binding a new adapter and hiding
 * the prompt view, both at setup and when the prompt is tapped. Tapping a row logs an analytics
 * event with the row's id and opens CardActDetailActivity for that id.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CardActHotAdapter;
import com.talnevio.anteater.model.CardActDetailModel;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.view.PromptView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardHotMoreActivity extends BaseTitleBarActivity {

    private CardActHotAdapter adapter;
    private ArrayList<CardActDetailModel> models;
    private ListView listView;
    private final String hotMoreTag = "CARD_HOTMORE";
    private PromptView promptView;

    private void loadData() {
        addTag(hotMoreTag);
        promptView.hideAll();
        // A fresh adapter on each call, so a retry binds the same list again.
        adapter = new CardActHotAdapter(this, models, R.layout.item_card_acthot);
        listView.setAdapter(adapter);
    }

    @Override
    public void initTitle() {
        setTitleText("今天薅什么");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // May be null when the extra is missing; the adapter then reports zero rows.
        models = getIntent().getParcelableArrayListExtra("model_list");
    }

    @Override
    protected void initViews() {
        super.initViews();
        promptView = findView(R.id.prompt);
        listView = findView(R.id.lv_card_hotmore);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The loading state is replaced at once, because the loadData call at the end of this
        // method hides the prompt.
        promptView.showLoading();
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View v) {
                loadData();
            }
        });

        // An anonymous listener, so row taps skip the base activity's one-second click filter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, String> data = new HashMap<String, String>();
                // Position i indexes models directly, in the same order the adapter shows them.
                data.put("id", models.get(i).id);
                EventTracker.getInstance().trackEventWithData("薅什么活动_各活动banner点击量", data, 6);
                Intent intent = new Intent();
                intent.setClass(CardHotMoreActivity.this, CardActDetailActivity.class);
                intent.putExtra("id", models.get(i).id);
                startActivity(intent);
            }
        });

        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardhotmore);
        EventTracker.getInstance().trackEvent("薅羊毛_薅什么活动列表");
    }
}
