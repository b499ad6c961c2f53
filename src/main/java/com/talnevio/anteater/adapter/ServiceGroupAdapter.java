/*
 * Binds each service group as a title above a nested grid. The grid gets a new ActServiceAdapter
 * over the group's data, and tapping a cell opens that entry through ActionRouter.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.ActConfigServiceModel;
import com.talnevio.anteater.util.ActionRouter;

import java.util.ArrayList;

/**
 * Function：服务项组Adapter
 */

public class ServiceGroupAdapter extends BaseListAdapter<ActConfigServiceModel> {

    public ServiceGroupAdapter(Context context,ArrayList<ActConfigServiceModel> list, int... resIds) {
        super(context, list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, final ActConfigServiceModel item,int position) {
        TextView textView = holder.findView(R.id.tv_item_service);
        GridView gridView = holder.findView(R.id.gv_item_service);

        textView.setText(item.name);
        // A new grid adapter is built on every bind, so a reused row never shows the previous
        // group's cells.
        gridView.setAdapter(new ActServiceAdapter(context, item.data, R.layout.item_act_service));
        //为组件添加监听事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener captures this bind's item, and the grid position indexes item.data,
                // the same list the grid adapter displays.
                ActionRouter.openAction(context, item.data.get(position));

            }
        });

    }


}
