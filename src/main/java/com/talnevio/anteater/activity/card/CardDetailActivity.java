/*
 * Lists banks where a card can be applied for, taken from a CardBankModel list passed in the
 * "model_list" intent extra. Tapping a row logs a tracking event with the bank name and opens
 * WebUrlActivity, passing the bank name as the page title and its link as the URL. The list must
 * be read in initData and the ListView found in initViews before initListeners builds the adapter
 * from both.
 */
package com.talnevio.anteater.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.activity.WebUrlActivity;
import com.talnevio.anteater.adapter.CardBankSecondaryAdapter;
import com.talnevio.anteater.model.CardBankModel;
import com.talnevio.anteater.util.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 银行办卡列表，点击后打开对应银行的办卡网页
 */
public class CardDetailActivity extends BaseTitleBarActivity {

	private CardBankSecondaryAdapter adapter;
	private ArrayList<CardBankModel> bankList;
	private ListView cardListView;

	@Override
	public void initTitle() {
		setTitleText("极速办卡");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Android returns null when the extra is absent, and that null list is handed to the
		// adapter unchanged.
		bankList = getIntent().getParcelableArrayListExtra("model_list");
	}

	@Override
	protected void initViews() {
		super.initViews();
		cardListView = findView(R.id.lv_card);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition reads the row model back from the adapter, so position always
				// indexes bankList.
				String name = ((CardBankModel) cardListView.getItemAtPosition(position)).name;
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				EventTracker.getInstance().trackEventWithData("办卡_银行点击", map, 1);

				Intent intent = new Intent();
				intent.setClass(CardDetailActivity.this, WebUrlActivity.class);
				intent.putExtra("weburl_title", name);
				// The row model is looked up a second time here to get its link field.
				intent.putExtra("weburl_url", ((CardBankModel) cardListView.getItemAtPosition(position)).link);
				startActivity(intent);
			}
		});

		// The adapter is attached after the click listener is set, inside initListeners, so it
		// depends on bankList and cardListView already being set.
		adapter = new CardBankSecondaryAdapter(CardDetailActivity.this, bankList, R.layout.item_card);
		cardListView.setAdapter(adapter);
	}

}
