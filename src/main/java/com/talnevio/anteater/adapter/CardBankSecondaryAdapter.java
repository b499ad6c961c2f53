/*
 * Shows card subtypes, each as a picture loaded from pic_card with ic_default_billall as its
 * placeholder, a name and an info line.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CardBankModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * @description 银行卡子类型
 */
public class CardBankSecondaryAdapter extends BaseListAdapter<CardBankModel> {

    /**
     * context goes to the base class, and convert later reads it to load each row's picture.
     */
    public CardBankSecondaryAdapter(Context context, ArrayList<CardBankModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, final CardBankModel item, int position) {
        ImageView pic = holder.findView(R.id.iv_item_card);
        TextView name = holder.findView(R.id.tv_item_card_name);
        TextView info = holder.findView(R.id.tv_item_card_info);
        ImageLoader.loadWithPlaceholder(context, item.pic_card, pic, R.mipmap.ic_default_billall);
        name.setText(item.name);
        info.setText(item.info);
    }
}
