/*
 * Shows loan records tagged by loan type. info_create gives loan_type, the name and the due day,
 * and info_update gives the remaining amount, remaining periods and this month's payment.
 * loan_type picks the colour and text of a label band. If info_create does not decode, every text
 * and the band are cleared; if only info_update fails, the name and type still show. The edit and
 * delete icons post the record on RxBus with busType 1 or 0 and the row position.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class BillHouseAdapter extends BaseListAdapter<BillDetailModel>{
    public BillHouseAdapter(Context context, ArrayList<BillDetailModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, final BillDetailModel item, final int position) {
        LinearLayout type = holder.findView(R.id.ll_item_billhouse_type);
        TextView typeName = holder.findView(R.id.tv_item_billhouse_type);
        TextView name = holder.findView(R.id.tv_item_billhouse_name);
        TextView msg = holder.findView(R.id.tv_item_billhouse_msg);
        TextView period = holder.findView(R.id.tv_item_billhouse_period);
        TextView pay = holder.findView(R.id.tv_item_billhouse_pay);
        ImageView edit = holder.findView(R.id.iv_item_billhouse_edit);
        ImageView del = holder.findView(R.id.iv_item_billhouse_del);
        // Gson returns null for a null or empty info_create, which takes the clearing branch at
        // the end.
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(item.info_create, BillDetailInfoModel.class);
        if(info != null) {
            // loan_type 1 is 公积金 in red, 3 a combined loan in yellow; any other value, including a
            // missing one, shows 商业贷款 in blue.
            if(info.loan_type == 1) { // 公积金贷款
                type.setBackgroundColor(ContextCompat.getColor(context, R.color.red_1));
                typeName.setText("公积金贷");
            } else if (info.loan_type == 3) {
                type.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_2));
                typeName.setText("组合贷款");
            } else {
                type.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_1));
                typeName.setText("商业贷款");
            }
            name.setText(info.name);
            // info_update is decoded only after info_create succeeds; if it fails, only the
            // message, period and payment are blanked.
            BillDetailInfoUpdateModel infoUpdate = GsonHelper.createGson().fromJson(item.info_update, BillDetailInfoUpdateModel.class);
            if(infoUpdate != null) {
                // With due_day 20 the message ends "于每月20日还款", after the formatted remaining
                // amount.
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
            typeName.setText("");
            // The transparent background means that a record without info_create shows no
            // loan-type colour.
            type.setBackgroundColor(Color.TRANSPARENT);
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
        // busType 1 marks an edit, against 0 for delete; both use the row index captured at bind
        // time.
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
