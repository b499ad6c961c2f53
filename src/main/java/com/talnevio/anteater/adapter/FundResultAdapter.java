/*
 * Binds fund query results where each model is either a section header or a name/value line; an
 * empty title tells them apart.
 */
package com.talnevio.anteater.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.FundResultModel;

import java.util.ArrayList;

public class FundResultAdapter extends BaseListAdapter<FundResultModel> {
    public FundResultAdapter(ArrayList<FundResultModel> data, int... res) {
        super(data, res);
    }

    @Override
    public void bindView(ViewHolder viewHolder, FundResultModel obj, int position) {
        LinearLayout liner = viewHolder.findView(R.id.ll_item_fundresult);
        TextView name = viewHolder.findView(R.id.tv_item_fundresult_name);
        TextView value = viewHolder.findView(R.id.tv_item_fundresult_value);

        // A null or empty title means a data line. The header container is hidden, name and value
        // are shown, and the name is drawn in the lighter grey #666666.
        if (TextUtils.isEmpty(obj.title)) {
            liner.setVisibility(View.GONE);
            name.setText(obj.name);
            value.setText(obj.value);
            name.setTextColor(Color.parseColor("#666666"));
        } else {
            // A header reuses the name view for the title. It clears value so a recycled data line
            // leaves no text behind, and draws the title in the darker #333333.
            liner.setVisibility(View.VISIBLE);
            name.setText(obj.title);
            value.setText("");
            name.setTextColor(Color.parseColor("#333333"));
        }
    }
}
