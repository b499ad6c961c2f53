/*
 * Shows savings and investment records decoded from info_create. An id_product of 10000 or 20000
 * is a deposit labelled 活期 or 定期, shown with its deposit date, capital and interest rate. Any
 * other id_product is labelled 理财平台 and shows curvalue. The edit and delete icons post the record
 * on RxBus with busType 1 or 0 and the row position. Unlike the loan adapters, info_update is
 * never read.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.GsonHelper;

import java.util.ArrayList;

public class BillIncomeAdapter extends BaseListAdapter<BillDetailModel>{
    public BillIncomeAdapter(Context context, ArrayList<BillDetailModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, final BillDetailModel item, final int position) {
        TextView name = holder.findView(R.id.tv_item_billincome_name);
        TextView msg = holder.findView(R.id.tv_item_billincome_msg);
        TextView today = holder.findView(R.id.tv_item_billincome_today);
        TextView all = holder.findView(R.id.tv_item_billincome_all);
        ImageView edit = holder.findView(R.id.iv_item_billincome_edit);
        ImageView del = holder.findView(R.id.iv_item_billincome_del);
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(item.info_create, BillDetailInfoModel.class);
        // A record whose info_create does not parse shows an empty row.
        if (info != null) {
            String title = "";
            // Only 10000 and 20000 take the deposit branch; the ternary then tells the two apart.
            if(info.id_product == 10000 || info.id_product == 20000) {
                title = (info.id_product == 10000)? "活期": "定期";
                try{
                    // interest_rate is a fraction string: "0.035" shows as "3.5%". Any parse failure
                    // leaves msg empty.
                    double rate = Double.parseDouble(info.interest_rate);
                    msg.setText("于" + info.deposit_date + "存入" + info.capital + "元，利率" + CommonUtils.formatPercent(rate) + "%");
                } catch (Exception e) {
                    msg.setText("");
                }
            } else {
                // curvalue is shown as stored, with no formatting.
                msg.setText("当前净值" + info.curvalue + "元");
                title = "理财平台";
            }
            // Example: id_product 20000 and name "A" give "定期－A".
            name.setText(title + "－" + info.name);
        } else {
            name.setText("");
            msg.setText("");
        }

        // busType goes back to 0 for a delete, since an earlier edit tap set it on the same item.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.busType = 0;
                item.position = position;
                RxBus.getInstance().post(item);
            }
        });
        // busType 1 marks an edit; position is the row index captured at bind time.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.busType = 1;
                item.position = position;
                RxBus.getInstance().post(item);
            }
        });
    }
}
