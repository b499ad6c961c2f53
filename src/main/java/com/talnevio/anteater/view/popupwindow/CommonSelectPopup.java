/*
 * Shows a titled list of CalcDictModel items in a popup, with the selected row held by a
 * CalcDictAdapter. Callers read and set the selection through this class and call refresh to
 * redraw; no click handling is bound here.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CalcDictAdapter;
import com.talnevio.anteater.model.CalcDictModel;

import java.util.ArrayList;

public class CommonSelectPopup extends BasePopupWindow{
    private ListView listView;
    private ArrayList<CalcDictModel> items;
    private String title;
    private CalcDictAdapter adapter;

    public CommonSelectPopup(Context context, String title, ArrayList<CalcDictModel> items) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_commonselect, null));
        this.items = items;
        this.title = title;
        // initData must run first, because initViews hands the adapter it builds to the list view.
        initData();
        initViews();
    }

    @Override
    protected void initData() {
        adapter = new CalcDictAdapter(items, title, R.layout.item_commonselect);
    }

    @Override
    protected void initViews() {
        listView = findView(R.id.ll_popup_commonselect);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    /**
     * Asks the list to redraw from the adapter, for instance after setSelectedPosition or a change
     * to the items.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        adapter.setSelectedPosition(position);
    }
}
