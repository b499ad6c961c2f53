package com.talnevio.anteater.adapter;

import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.CommonUtils;

import java.util.ArrayList;

public class BillCardDetailAdapter extends BaseListAdapter<BillDetailModel>{
    /**
     * This one is built without a Context.
     */
    public BillCardDetailAdapter(ArrayList<BillDetailModel> datas, int... layout) {
        super(datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, BillDetailModel item, final int position) {
        TextView date = holder.findView(R.id.item_billcardetal_month);
        TextView amount = holder.findView(R.id.item_billcardetal_amount);
        TextView time = holder.findView(R.id.item_billcardetal_year);
        amount.setText(CommonUtils.formatAmount(item.amount));
        // due_date is expected as YYYY-MM-DD: substring(5) gives "MM-DD" and substring(0, 4) gives
        // "YYYY". A null due_date throws. Shorter strings, or ones without a dash, leave both
        // fields empty.
        if(item.due_date.length() > 5 && item.due_date.contains("-")) {
            date.setText(item.due_date.substring(5) + "(还款日)");
            time.setText(item.due_date.substring(0, 4));
        } else {
            date.setText("");
            time.setText("");
        }
    }
}
