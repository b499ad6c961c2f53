/*
 * Binds the nested offer rows under a nearby shop: an icon chosen by resource name, plus the offer
 * title.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CardShopNearbyActModel;

import java.util.ArrayList;

public class CardNearbyActAdapter extends BaseListAdapter<CardShopNearbyActModel> {
    public CardNearbyActAdapter(Context context, ArrayList<CardShopNearbyActModel> data, int... res) {
        super(context, data, res);
    }

    @Override
    public void bindView(ViewHolder viewHolder, CardShopNearbyActModel obj, int position) {
        ImageView mIcon = viewHolder.findView(R.id.iv_item_cardshopnearbyact);
        TextView mTitle = viewHolder.findView(R.id.tv_item_cardshopnearbyact);
        // Builds the name ic_act_ followed by the first discount's id and looks it up at runtime,
        // so id 5 looks for mipmap ic_act_5. getIdentifier returns 0 when nothing matches, and
        // then ic_act_18 is used. An empty discount list throws at get(0).
        int resIdentifier = context.getResources().getIdentifier("ic_act_" +
                obj.discount.get(0).id, "mipmap", context.getPackageName());
        if (resIdentifier == 0) {
            mIcon.setImageResource(R.mipmap.ic_act_18);
        } else {
            mIcon.setImageResource(resIdentifier);
        }
        mTitle.setText(obj.title);
    }
}
