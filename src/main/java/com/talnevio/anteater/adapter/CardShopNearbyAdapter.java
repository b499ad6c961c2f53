/*
 * Binds a nearby-shops list that mixes two row kinds, chosen by getItemViewType from the model's
 * radio field. Radio 0 gives a shop row, and any other value gives a header row with a two-option
 * radio group and an empty-state panel. Each shop row builds a nested CardNearbyActAdapter holding
 * all offers or only the first, depending on isOpen. Tapping an offer opens CardActDetailActivity
 * with that offer's act_id. The header row changes no data itself; it posts CardGroupClickModel
 * with value 1, 2 or 3 on RxBus.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.CardActDetailActivity;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CardGroupClickModel;
import com.talnevio.anteater.model.CardShopNearbyActModel;
import com.talnevio.anteater.model.CardShopNearbyModel;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.view.MyListView;

import java.util.ArrayList;

public class CardShopNearbyAdapter extends BaseListAdapter<CardShopNearbyModel> {
    public CardShopNearbyAdapter(Context context, ArrayList<CardShopNearbyModel> data, int... res) {
        super(context, data, res);
    }

    @Override
    public void bindView(ViewHolder viewHolder, final CardShopNearbyModel obj, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                ImageView mIcon = viewHolder.findView(R.id.iv_item_cardshopnearby);
                ImageView mIconOpen = viewHolder.findView(R.id.iv_item_cardshopnearby_open);
                TextView title = viewHolder.findView(R.id.tv_item_cardshopnearby_title);
                TextView distance = viewHolder.findView(R.id.tv_item_cardshopnearby_dis);
                TextView act = viewHolder.findView(R.id.tv_item_cardshopnearby_act);
                MyListView mActLv = viewHolder.findView(R.id.lv_item_cardshopnearby);
                ImageLoader.loadWithContext(context, obj.logo_url, mIcon);
                title.setText(obj.shop_name);
                distance.setText(CommonUtils.formatDistance(obj.dis));
                int actNum = obj.act.size();
                if (actNum > 0) {
                    act.setText("有" + actNum + "条活动");
                    mActLv.setVisibility(View.VISIBLE);
                    // The expand arrow shows only when there is more than one offer; a single
                    // offer is already fully visible in the collapsed state.
                    mIconOpen.setVisibility(actNum > 1 ? View.VISIBLE : View.INVISIBLE);
                    mIconOpen.setImageDrawable(ContextCompat.getDrawable(context, obj.isOpen ? R.mipmap.ic_act_open : R.mipmap.ic_act_close));
                    // A new nested adapter is built on every bind. With three offers, isOpen false
                    // shows only the first offer and isOpen true shows all three.
                    ArrayList<CardShopNearbyActModel> acts = new ArrayList<CardShopNearbyActModel>();
                    if (obj.isOpen) {
                        acts.addAll(obj.act);
                    } else {
                        acts.add(obj.act.get(0));
                    }
                    mActLv.setAdapter(new CardNearbyActAdapter(context, acts, R.layout.item_cardshopnearbyact));
                    mActLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            EventTracker.getInstance().trackEvent("附近优惠_优惠列表");
                            Intent intent = new Intent();
                            intent.setClass(context, CardActDetailActivity.class);
                            // The tapped index is read against obj.act, not acts; this still works
                            // when collapsed, because only index 0 can be tapped there.
                            intent.putExtra("id", obj.act.get(i).act_id);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // Resets each view that the branch above may have set, because a recycled row
                    // keeps its earlier state.
                    act.setText("");
                    mIconOpen.setVisibility(View.INVISIBLE);
                    mActLv.setVisibility(View.GONE);
                }
                break;
            }
            case 1:
                RadioGroup rb = viewHolder.findView(R.id.rg_item_cardshopnearbyact_rg);
                LinearLayout empty = viewHolder.findView(R.id.ll_item_cardshopnearbyact_rg_empty);
                TextView share = viewHolder.findView(R.id.tv_item_cardshopnearbyact_rg_empty);
                // Radio 1 checks the first button and may show the empty panel; any other non-zero
                // value checks the second button and always hides the panel.
                if (obj.radio == 1) {
                    ((RadioButton) rb.getChildAt(0)).setChecked(true);
                    empty.setVisibility(obj.empty ? View.VISIBLE : View.GONE);
                } else {
                    ((RadioButton) rb.getChildAt(1)).setChecked(true);
                    empty.setVisibility(View.GONE);
                }
                // Maps the button id to the posted value: 1 for the first option, 2 for the
                // second.
                rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (i) {
                            case R.id.rb_item_cardshopnearbyact_rg_1:
                                RxBus.getInstance().post(new CardGroupClickModel(1));
                                break;
                            case R.id.rb_item_cardshopnearbyact_rg_2:
                                RxBus.getInstance().post(new CardGroupClickModel(2));
                                break;
                        }
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Posts 3 for the empty-panel text, kept apart from the two radio choices.
                        RxBus.getInstance().post(new CardGroupClickModel(3));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 only for radio 0 and 1 for any other value, so radio 2 also gets the header
        // layout.
        CardShopNearbyModel m = getItem(position);
        return m.radio == 0 ? 0 : 1;
    }
}
