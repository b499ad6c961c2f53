/*
 * Binds loan product rows in two layouts chosen by item_type. Type 1 is a product card with logo,
 * name, info, user count, interest and period, plus an optional recommend tag. Type 2 is an ad row
 * that only shows a picture. Logo and tag are reset on every bind, so a reused row never keeps a
 * previous product's values.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.LoanWalletDetailModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * Function：贷款钱包Adapter
 */

public class LoanWalletAdapter extends BaseListAdapter<LoanWalletDetailModel> {
    public LoanWalletAdapter(Context context, ArrayList<LoanWalletDetailModel> list, int... resIds) {
        super(list, resIds);
    }

    @Override
    public void convert(final ViewHolder holder, LoanWalletDetailModel item,int position) {
        int itemViewType = getItemViewType(position);
        // View type 0 comes from item_type 1.
        if(itemViewType==0){
            ImageView imageView = holder.findView(R.id.iv_item_loannotice);
            TextView tvRecommend = holder.findView(R.id.tv_loanitem_recommend);
            TextView tvName = holder.findView(R.id.tv_item_loannotice_name);
            TextView tvInfo = holder.findView(R.id.tv_item_loannotice_info);
            TextView tvUsercount = holder.findView(R.id.tv_item_loannotice_num);
            TextView tvInterest = holder.findView(R.id.tv_item_loannotice_percent);
            TextView tvPeriod = holder.findView(R.id.tv_item_loannotice_period);

            tvName.setText(item.title);
            tvInfo.setText(item.info);
            tvUsercount.setText(item.usercount);
            tvInterest.setText(item.interest);
            // The period follows the interest after a slash. For example, interest "0.5%" and
            // period "month" read "0.5% / month".
            tvPeriod.setText(" / "+item.interest_period);
            // When logo is empty, a reused row shows the default image, not the previous product's.
            if(!TextUtils.isEmpty(item.logo)){
                ImageLoader.loadWithPlaceholder(context,
                        item.logo,
                        imageView,
                        R.mipmap.ic_loanlist_default);
            } else {
                imageView.setImageResource(R.mipmap.ic_loanlist_default);
            }
            // The recommend tag is shown and styled only when tips is non-empty, else hidden.
            if(!TextUtils.isEmpty(item.tips)){
                tvRecommend.setVisibility(View.VISIBLE);
                tvRecommend.setText(item.tips);
                tvRecommend.setTextColor(ContextCompat.getColor(context, R.color.yellow_2));
                tvRecommend.setBackgroundResource(R.drawable.btn_yellow);

            } else {
                tvRecommend.setVisibility(View.GONE);
            }
        }else if(itemViewType==1){
            ImageView imageView = holder.findView(R.id.iv_loan_notice_ad);

            // Unlike the product logo, this has no empty check and no placeholder.
            ImageLoader.loadWithContext(context, item.pic, imageView);
        }
    }

    /**
     * Maps item_type 1 to 0 and item_type 2 to 1. The item must be non-null, and the result must
     * be a view type the base adapter has a layout for.
     */
    @Override
    public int getItemViewType(int position) {
        LoanWalletDetailModel detailModel = getItem(position);
        return detailModel.item_type-1;
    }
}
