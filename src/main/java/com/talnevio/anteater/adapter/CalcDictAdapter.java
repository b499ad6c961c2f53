/*
 * Binds a single-choice list of CalcDictModel rows, each a label with a checkbox, where at most
 * one position is checked at a time. The chosen index lives in selectedPosition. Checking a new
 * row records it, copies the adapter's tag onto the row and posts the row on RxBus. It then
 * rebinds every row so the old one unchecks. Unchecking the selected row is undone, so the user
 * can move the selection but not clear it.
 */
package com.talnevio.anteater.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CalcDictModel;

import java.util.ArrayList;

public class CalcDictAdapter extends BaseListAdapter<CalcDictModel> {
    /**
     * -1 means no row is selected; setSelectedPosition only stores the index, so the caller must
     * refresh the list for the checkboxes to follow.
     */
    private int selectedPosition = -1;
    /**
     * Written onto the model when that row is selected, just before the model is posted.
     */
    private String tag;

    public CalcDictAdapter(ArrayList<CalcDictModel> data, String tag, int... res) {
        super(data, res);
        this.tag = tag;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, final CalcDictModel obj, final int position) {
        final TextView text = viewHolder.findView(R.id.tv_item_commonselect);
        final CheckBox checkBox = viewHolder.findView(R.id.cb_item_commonselect);
        text.setText(obj.text);
        // detach the listener so restoring the checked state does not trigger it
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(position == selectedPosition);

        // Tapping the label toggles the box, so the label goes through the same checked-change
        // logic below.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Example: with row 2 selected, checking row 5 moves the selection to 5 and the
                // rebind unchecks row 2; unchecking row 2 itself checks it again.
                if (position != selectedPosition && isChecked) {
                    selectedPosition = position;
                    obj.tag = tag;
                    RxBus.getInstance().post(obj);
                    notifyDataSetChanged();
                } else if (position == selectedPosition && !isChecked) {
                    checkBox.setChecked(true);
                }
            }
        });

    }
}
