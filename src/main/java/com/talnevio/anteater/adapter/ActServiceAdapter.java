/*
 * Binds one service entry per grid cell, showing the name and loading logo.x2 with the default
 * service icon as placeholder. ServiceGroupAdapter builds one of these adapters for each group's
 * grid.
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

/**
 * Function：单个服务项(图标)
 */
public class ActServiceAdapter extends BaseListAdapter<ActConfigModel> {

    public ActServiceAdapter(Context context, ArrayList<ActConfigModel> list, int... resIds) {
        super(context, list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, ActConfigModel item,int position) {
        ImageView imageView = holder.findView(R.id.iv_item_service);
        TextView textView = holder.findView(R.id.tv_item_service);

        // item.logo must be non-null, since its x2 field is read directly. The placeholder shows
        // while loading and covers a reused cell's old icon.
        ImageLoader.loadWithPlaceholder(context,
                item.logo.x2,
                imageView,
                R.mipmap.ic_default_service);
        textView.setText(item.name);

    }

}
