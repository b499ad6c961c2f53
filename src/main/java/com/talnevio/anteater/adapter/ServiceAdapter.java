/*
 * Binds each service config item to a row by loading its logo into the icon, with a default
 * service icon as placeholder, and setting its name as the label.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.ActConfigModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

public class ServiceAdapter extends BaseListAdapter<ActConfigModel> {

    public ServiceAdapter(Context context, ArrayList<ActConfigModel> items, int... layoutIds) {
        super(context, items, layoutIds);
    }

    @Override
    public void bindView(ViewHolder holder, ActConfigModel item, int position) {
        ImageView icView = holder.findView(R.id.iv_item_service);
        TextView titleView = holder.findView(R.id.tv_item_service);

        // item.logo must be non-null; the x2 variant of the logo is the one loaded.
        ImageLoader.loadWithPlaceholder(context, item.logo.x2, icView, R.mipmap.ic_default_service);
        titleView.setText(item.name);
    }
}
