/*
 * Renders the all-bills list. Each row's info_create JSON is parsed into BillDetailInfoModel, and
 * id_type picks the icon and title. Credit-card rows take their name and logo from BankRepository,
 * keyed by the parsed bank id, and are dimmed with a rebind prompt when the status marks the card
 * invalid. House and car loan rows use fixed icons with the loan name.
 */
package com.talnevio.anteater.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.bill.BillCarListActivity;
import com.talnevio.anteater.activity.bill.BillCreditListActivity;
import com.talnevio.anteater.activity.bill.BillHouseListActivity;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.BankModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.BankRepository;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * Function：全部账单Adapter
 */

public class BillDetailAdapter extends BaseListAdapter<BillDetailModel> {
    public BillDetailAdapter(ArrayList<BillDetailModel> list, int... resIds) {
        super(list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, BillDetailModel item,int position) {
        ImageView imageView = holder.findView(R.id.iv_item_billalllist);
        TextView textView = holder.findView(R.id.tv_item_billalllist);
        TextView textViewStatus = holder.findView(R.id.tv_item_billalllist_status);
        RelativeLayout relativeLayout = holder.findView(R.id.rl_item_billalllist);

        // Title used when parsing yields nothing: the notice's name, or empty when there is no
        // notice.
        String name = item.notice != null ? item.notice.name : "";
        // Parsed on every bind. A null or empty info_create makes Gson return null, which skips
        // all type-specific text and styling.
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(item.info_create, BillDetailInfoModel.class);
        // Both resets are needed because a reused row may still carry the dimmed background and
        // visible text of an invalid card.
        relativeLayout.setBackgroundColor(0);//背景置为透明
        textViewStatus.setVisibility(View.GONE);//默认状态下，设置不显示状态文本

        if (info != null) { //不为空
            //根据type区分状态显示
            if (item.id_type == BillCreditListActivity.TYPE_CREDIT_CARD || item.id_type == BillCreditListActivity.TYPE_CREDIT_CARD_EXTRA) {
                // Null for an unknown bank id. The row then keeps the notice name and whatever
                // image it already shows.
                BankModel bankModel = BankRepository.getInstance().getBankByKey(info.id_bank);

                if (bankModel != null) {
                    // For example, alias "X" and card_no "1234" give "X(1234)".
                    name = bankModel.alias + "(" + info.card_no + ")";
                    //remote image loader
                    ImageLoader.loadWithPlaceholder(context,
                            bankModel.logo.small,
                            imageView,
                            R.mipmap.ic_default_billall);
                }

                // Status 2 and status 3 both count as an invalid card.
                if (item.status == 2 || item.status == 3) {
                    relativeLayout.setBackgroundColor(Color.parseColor("#70000000"));//背景置为半透明黑色
                    textViewStatus.setText("您的银行卡已失效，请点击重新绑定");
                    textViewStatus.setVisibility(View.VISIBLE);//显示状态文本
                }

            } else if (item.id_type == BillHouseListActivity.BUS_TYPE_HOUSE) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_billall_house));
                name = "房贷(" + info.name + ")";
            } else if (item.id_type == BillCarListActivity.BUS_TYPE_CAR) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_billall_car));
                name = "车贷(" + info.name + ")";
            } else {
                // Any other id_type shows this generic label even when the notice has a name.
                name = "其他";
            }
        }

        textView.setText(name);
    }
}
