/*
 * Builds a form of labelled text inputs, one per ReportFieldModel, and writes each edit back into
 * that model's value, so the list of models holds what the user typed. It extends BaseAdapter
 * directly and inflates item_fund on every getView call instead of reusing the passed-in view.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.ReportFieldModel;

import java.util.List;

public class ReportFieldAdapter extends BaseAdapter {
    private Context context;
    private List<ReportFieldModel> items;

    public ReportFieldAdapter(Context context, List<ReportFieldModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Because the row is inflated fresh each time, each EditText carries exactly one watcher;
        // reusing the passed-in view would pile up watchers from earlier rows.
        View v = LayoutInflater.from(context).inflate(R.layout.item_fund, viewGroup, false);
        TextView title = v.findViewById(R.id.tv_item_fund);
        EditText text = v.findViewById(R.id.et_item_fund);
        final ReportFieldModel model = items.get(i);
        title.setText(model.label);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stores the field's full current text, not just the change, so after each edit
                // value equals the field; typing and then deleting everything leaves an empty
                // string.
                model.value = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return v;
    }
}
