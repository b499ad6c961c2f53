/*
 * Binds an expandable FAQ list in which each row shows a question and an answer panel. The panel
 * is open or closed according to the model's showAsked flag. Because the flag is kept on the model
 * and not the view, recycled rows reopen in the state the user left them. Tapping the question
 * flips the flag and updates the panel and arrow in place, without notifying the adapter.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.HelpFAQModel;

import java.util.ArrayList;

public class HelpFaqAdapter extends BaseListAdapter<HelpFAQModel> {
    public HelpFaqAdapter(Context context, ArrayList<HelpFAQModel> data, int... res) {
        super(context, data, res);
    }

    @Override
    public void bindView(ViewHolder viewHolder, final HelpFAQModel obj, int position) {
        final LinearLayout llQ = viewHolder.findView(R.id.ll_item_helpfaq_q);
        final LinearLayout llA = viewHolder.findView(R.id.ll_item_helpfaq_a);
        TextView question = viewHolder.findView(R.id.tv_item_helpfaq_q);
        final ImageView icon = viewHolder.findView(R.id.iv_item_helpfaq);
        TextView answer = viewHolder.findView(R.id.tv_item_helpfaq_a);
        question.setText(obj.q);
        answer.setText(obj.a);
        // The up arrow goes with the answer shown and the down arrow with it hidden; the click
        // handler below keeps the same pairing.
        if (obj.showAsked) {
            llA.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_arrow_top));
        } else {
            llA.setVisibility(View.GONE);
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_arrow_bottom));
        }
        llQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the views directly instead of rebinding, so only this row changes;
                // writing the flag to the model keeps the state for the next bind.
                if (obj.showAsked) {
                    obj.showAsked = false;
                    llA.setVisibility(View.GONE);
                    icon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_arrow_bottom));
                } else {
                    obj.showAsked = true;
                    llA.setVisibility(View.VISIBLE);
                    icon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_arrow_top));
                }
            }
        });
    }
}
