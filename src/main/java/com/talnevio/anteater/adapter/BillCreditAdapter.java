/*
 * Shows bound bank cards. info_create is decoded to find the card's bank in BankRepository, and
 * the bank's alias and small logo label the row along with card_no. Each row also shows the notice
 * amount. Records with status 2 or 3 get a dark overlay and a prompt to bind the card again. The
 * delete icon posts the record with its row position on RxBus.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.BankModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.BankRepository;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

public class BillCreditAdapter extends BaseListAdapter<BillDetailModel>{

    public BillCreditAdapter(Context context, ArrayList<BillDetailModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, final BillDetailModel item, final int position) {
        RelativeLayout content = holder.findView(R.id.rl_item_billcredit);
        TextView bankName = holder.findView(R.id.tv_item_billcredit_name);
        TextView total = holder.findView(R.id.tv_item_billcredit_total);
        ImageView img = holder.findView(R.id.iv_item_billcredit_logo);
        ImageView del = holder.findView(R.id.iv_item_billcredit_del);
        TextView status = holder.findView(R.id.tv_item_billcredit_status);
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(item.info_create, BillDetailInfoModel.class);
        // The background and status message are reset before the status check, so only a status 2
        // or 3 record shows them.
        content.setBackgroundColor(Color.TRANSPARENT);
        status.setVisibility(View.GONE);
        if(info != null) {
            BankModel bankModel = BankRepository.getInstance().getBankByKey(info.id_bank);
            // An id_bank that BankRepository does not find leaves the name and logo views as they
            // were.
            if(bankModel != null) {
                bankName.setText(bankModel.alias + "(" + info.card_no + ")");
                ImageLoader.loadWithContext(context, bankModel.logo.small, img);
            }
            if(item.status == 2 || item.status == 3) {
                // "#70000000" is black at alpha 0x70, about 44% opaque, laid over the row.
                content.setBackgroundColor(Color.parseColor("#70000000"));
                status.setText("您的银行卡已失效，请点击重新绑定");
                status.setVisibility(View.VISIBLE);
            }
            // notice is read for every record whose info_create decodes, so it has to be non-null
            // there.
            total.setText(CommonUtils.formatAmount(item.notice.amount));
        } else {
            bankName.setText("");
            total.setText("");
        }
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only position is set before posting; unlike the loan adapters, busType is left
                // as it is.
                item.position = position;
                RxBus.getInstance().post(item);
            }
        });
    }
}
