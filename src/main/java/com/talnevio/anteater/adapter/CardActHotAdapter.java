/*
 * Binds card promotion rows with an image from the model's x2 image entry, the title, the first
 * listed bank name and a date span. The image is loaded through ImageLoader with the adapter's
 * context, so this adapter uses the constructor that takes a Context.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CardActDetailModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

public class CardActHotAdapter extends BaseListAdapter<CardActDetailModel> {
    public CardActHotAdapter(Context context, ArrayList<CardActDetailModel> data, int... res) {
        super(context, data, res);
    }

    @Override
    public void bindView(ViewHolder viewHolder, CardActDetailModel obj, int position) {
        ImageView mIcon = viewHolder.findView(R.id.iv_item_card_acthot);
        TextView title = viewHolder.findView(R.id.tv_item_card_acthottitle);
        TextView bank = viewHolder.findView(R.id.tv_item_card_acthotinfo);
        TextView date = viewHolder.findView(R.id.tv_item_card_acthotdate);

        ImageLoader.loadWithContext(context, obj.img_list.x2, mIcon);
        title.setText(obj.title);
        // When there are no banks, the bank view is left as it was, so a recycled row can still
        // show an earlier row's bank name.
        if (obj.banks.size() > 0) {
            bank.setText(obj.banks.get(0).name);
        }
        String startDate = obj.start_date;
        String endDate = obj.end_date;
        // Keeps the first ten characters of each date and joins them with 至; a date string shorter
        // than ten characters throws StringIndexOutOfBoundsException.
        date.setText(startDate.substring(0, 10) + "至" + endDate.substring(0, 10));
    }
}
