package com.talnevio.anteater.adapter;

import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CalcSocialDetailModel;
import com.talnevio.anteater.util.CommonUtils;

import java.util.ArrayList;

/**
 * Function：社保Adapter
 */
public class SocialDetailAdapter extends BaseListAdapter<CalcSocialDetailModel> {
    public SocialDetailAdapter(ArrayList<CalcSocialDetailModel> list, int... resIds) {
        super(list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, CalcSocialDetailModel item,int position) {
        TextView tvName = holder.findView(R.id.tv_item_social_name);
        TextView tvIn = holder.findView(R.id.tv_item_social_in);
        TextView tvCo = holder.findView(R.id.tv_item_social_co);
        tvName.setText(item.name);
        // A value equal to "0" leaves its column empty. A proportion of "0" is left out, otherwise
        // it is appended in parentheses. All four fields must be non-null, since equals is called
        // on them.
        tvIn.setText(item.in.equals("0") ? "" : CommonUtils.formatAmount(item.in)+
                    (item.inproportion.equals("0")?"":"("+item.inproportion+")"));
        tvCo.setText(item.co.equals("0") ? "" : CommonUtils.formatAmount(item.co)+
                    (item.coproportion.equals("0")?"":"("+item.coproportion+")"));
    }
}
