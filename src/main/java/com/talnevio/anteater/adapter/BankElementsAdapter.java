/*
 * Binds one bank row per entry, loading the bank's small logo and showing its alias. Both values
 * are read through item.bank_info.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.BillBankElementsModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * Function：银行Adapter
 */

public class BankElementsAdapter extends BaseListAdapter<BillBankElementsModel> {

    public BankElementsAdapter(Context context,ArrayList<BillBankElementsModel> list, int... resIds) {
        super(context, list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, BillBankElementsModel item,int position) {
        ImageView imageView = holder.findView(R.id.iv_item_billbankadd);
        TextView textView = holder.findView(R.id.tv_item_billbankadd);

        // bank_info and its logo must be non-null. Unlike the bill list rows, no placeholder image
        // is passed here.
        ImageLoader.loadWithContext(context, item.bank_info.logo.small, imageView);
        textView.setText(item.bank_info.alias);

    }

}
