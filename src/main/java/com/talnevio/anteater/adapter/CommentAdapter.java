/*
 * Binds comment rows showing the author's avatar cropped to a circle, the nickname, the creation
 * time and the text. Null list entries get view type 1, and convert leaves those rows unfilled.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CommentModel;
import com.talnevio.anteater.util.image.CircleCropTransformation;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * Function：评论Adapter
 */

public class CommentAdapter extends BaseListAdapter<CommentModel> {

    public CommentAdapter(Context context,ArrayList<CommentModel> list, int... resIds) {
        super(context, list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, CommentModel item,int position) {
        int itemViewType = getItemViewType(position);
        // Only type 0 is filled. This also keeps item.author from being read on a null entry.
        if (itemViewType == 0) {//评论
            ImageView ivAvatar = holder.findView(R.id.iv_item_bbscomment);
            TextView tvName = holder.findView(R.id.tv_item_bbscomment_name);
            TextView tvDate = holder.findView(R.id.tv_item_bbscomment_time);
            TextView tvContent = holder.findView(R.id.tv_item_bbscomment_content);

            // The fixed suffix is appended to the avatar URL as-is, and author must be non-null.
            // The default head image covers loading and failure.
            ImageLoader.loadWithTransformation(context,
                    item.author.avatar + "@60h_60w_60Q",
                    ivAvatar,
                    new CircleCropTransformation(context),
                    R.mipmap.ic_default_head);
            
            tvName.setText(item.author.nickname);
            tvDate.setText(item.time_create);
            tvContent.setText(item.content);

        }
    }

    /**
     * Non-null items keep the base adapter's view type, and convert fills a row only when that
     * type is 0.
     */
    @Override
    public int getItemViewType(int position) {
        //null item gets view type 1
        return getItem(position) != null ? super.getItemViewType(position) : 1;
    }
}
