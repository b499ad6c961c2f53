/*
 * Shows one CalcHousingDetailModel per row of a loan breakdown: the row's tag as given, plus its
 * pay and remain amounts passed through CommonUtils.formatAmount. Binding keeps no state and only
 * sets the three text views from the model.
 */
package com.talnevio.anteater.adapter;

import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CalcHousingDetailModel;
import com.talnevio.anteater.util.CommonUtils;

import java.util.ArrayList;

public class CalcHousingDetailAdapter extends BaseListAdapter<CalcHousingDetailModel> {

    public CalcHousingDetailAdapter(ArrayList<CalcHousingDetailModel> data, int... res) {
        super(data, res);
    }

    @Override
    public void bindView(ViewHolder viewHolder, CalcHousingDetailModel obj, int position) {
        TextView tag = viewHolder.findView(R.id.tv_item_housingloancalc_tag);
        TextView pay = viewHolder.findView(R.id.tv_item_housingloancalc_pay);
        TextView remain = viewHolder.findView(R.id.tv_item_housingloancalc_remain);

        tag.setText(obj.tag);
        pay.setText(CommonUtils.formatAmount(obj.pay));
        remain.setText(CommonUtils.formatAmount(obj.remain));
    }
}
