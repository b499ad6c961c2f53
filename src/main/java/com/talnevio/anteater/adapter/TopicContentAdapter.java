package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.TopicContentModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * Function：帖子详情Adapter
 */
public class TopicContentAdapter extends BaseListAdapter<TopicContentModel> {

    public TopicContentAdapter(Context context, ArrayList<TopicContentModel> list, int... resIds) {
        super(context, list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, TopicContentModel item,int position) {
        // The view type is read from the holder's position rather than the position argument.
        int itemViewType = getItemViewType(holder.getPosition());

        if (itemViewType == 0) {//文字
            TextView tvContent = holder.findView(R.id.tv_item_bbsdetail);
            tvContent.setText(item.content);
        } else if (itemViewType == 1) {
            ImageView ivPic = holder.findView(R.id.iv_item_bbsdetail);
            // A fixed suffix is appended to the picture URL before loading.
            ImageLoader.loadWithContext(context,
                    item.url+"@60Q",
                    ivPic);

        }
    }

    @Override
    public int getItemViewType(int position) {
        TopicContentModel model = getItem(position);
        // type is used directly as the view type: 0 is a text paragraph, 1 is an image. The post
        // parser makes no other type, and the base adapter has one layout for each.
        return model.type;
    }
}
