/*
 * Shows instalment records. info_create gives the name and due day, and info_update gives the
 * remaining amount, remaining periods and this month's payment. Rows whose JSON does not decode
 * show empty text. The edit and delete icons post the record on RxBus with busType 1 or 0 and the
 * row position.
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

public class BillInstalmentsAdapter extends BaseListAdapter<BillDetailModel>{
    public BillInstalmentsAdapter(Context context, ArrayList<BillDetailModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, final BillDetailModel item, final int position) {
        TextView name = holder.findView(R.id.tv_item_billinstalments_name);
        TextView msg = holder.findView(R.id.tv_item_billinstalments_msg);
        TextView period = holder.findView(R.id.tv_item_billinstalments_period);
        TextView pay = holder.findView(R.id.tv_item_billinstalments_pay);
        ImageView edit = holder.findView(R.id.iv_item_billinstalments_edit);
        ImageView del = holder.findView(R.id.iv_item_billinstalments_del);
        // Gson returns null for a null or empty info_create, which takes the all-blank branch.
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(item.info_create, BillDetailInfoModel.class);
        if(info != null) {
            name.setText(info.name);
            BillDetailInfoUpdateModel infoUpdate = GsonHelper.createGson().fromJson(item.info_update, BillDetailInfoUpdateModel.class);
            if(infoUpdate != null) {
                // Only the remaining amount is formatted; with due_day 5 the message ends
                // "于每月5日还款".
                msg.setText("贷款总额" + CommonUtils.formatAmount(infoUpdate.amount_remain) + "元，于每月" + info.due_day + "日还款");
                // period_remain and amount_curmonth go to setText as they are, without the null
                // check or formatAmount call that the car and house adapters use.
                period.setText(infoUpdate.period_remain);
                pay.setText(infoUpdate.amount_curmonth);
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
        // Delete posts the item with its row position for subscribers to remove it. busType goes
        // back to 0, since an earlier edit tap set it on the same item.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.busType = 0;
                item.position = position;
                RxBus.getInstance().post(item);
            }
        });
        // busType 1 marks an edit, against 0 for delete.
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
