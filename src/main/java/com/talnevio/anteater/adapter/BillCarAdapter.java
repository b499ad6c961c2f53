/*
 * Shows loan records, each decoded from two JSON strings: info_create gives the name and due day,
 * and info_update gives the remaining amount, remaining periods and this month's payment. Rows
 * whose JSON does not decode show empty text. The edit and delete icons post the same record on
 * RxBus, with busType 1 for edit or 0 for delete and position set to the row index, so a
 * subscriber can tell the action and the row apart.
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
import com.talnevio.anteater.model.BillDetailInfoUpdateModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.GsonHelper;

import java.util.ArrayList;

public class BillCarAdapter extends BaseListAdapter<BillDetailModel>{
    public BillCarAdapter(Context context, ArrayList<BillDetailModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, final BillDetailModel item, final int position) {
        TextView name = holder.findView(R.id.tv_item_billcar_name);
        TextView msg = holder.findView(R.id.tv_item_billcar_msg);
        TextView period = holder.findView(R.id.tv_item_billcar_period);
        TextView pay = holder.findView(R.id.tv_item_billcar_pay);
        ImageView edit = holder.findView(R.id.iv_item_billcar_edit);
        ImageView del = holder.findView(R.id.iv_item_billcar_del);
        // Parsed again on every bind; Gson returns null for a null or empty string, which leads to
        // the all-blank branch.
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(item.info_create, BillDetailInfoModel.class);
        if(info != null) {
            name.setText(info.name);
            BillDetailInfoUpdateModel infoUpdate = GsonHelper.createGson().fromJson(item.info_update, BillDetailInfoUpdateModel.class);
            if(infoUpdate != null) {
                // With due_day 15 the message ends "于每月15日还款", after the remaining amount
                // formatted by CommonUtils.formatAmount.
                msg.setText("贷款总额" + CommonUtils.formatAmount(infoUpdate.amount_remain) + "元，于每月" + info.due_day + "日还款");
                period.setText((infoUpdate.period_remain == null) ? "" : infoUpdate.period_remain);
                pay.setText(CommonUtils.formatAmount(infoUpdate.amount_curmonth));
            } else {
                msg.setText("");
                period.setText("");
                pay.setText("");
            }
        } else {
            name.setText("");
            msg.setText("");
            period.setText("");
            pay.setText("");
        }

        // Delete posts the item with its row position so subscribers can remove that row. busType
        // goes back to 0, since an earlier edit tap set it on the same item.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.busType = 0;
                item.position = position;
                RxBus.getInstance().post(item);
            }
        });
        // busType 1 marks an edit, against 0 for delete; position is the row index captured when
        // this row was bound.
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
