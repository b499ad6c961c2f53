/*
 * Lists login methods by login_type_name and draws a line under each one whose Selected flag is
 * true.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.BillBankLoginElementsModel;

import java.util.ArrayList;

public class BankLoginTypeAdapter extends BaseListAdapter<BillBankLoginElementsModel> {

    public BankLoginTypeAdapter(Context context, ArrayList<BillBankLoginElementsModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, BillBankLoginElementsModel item, int position) {
        TextView loginTypeTv = holder.findView(R.id.tv_item_billbankaddlogintype);
        View bottomLine = holder.findView(R.id.view_item_billbankaddlogintype);
        loginTypeTv.setText(item.login_type_name);
        // INVISIBLE rather than GONE keeps the line's space, so a row does not change height when
        // its selection changes.
        bottomLine.setVisibility(item.Selected ? View.VISIBLE : View.INVISIBLE);
    }

}
