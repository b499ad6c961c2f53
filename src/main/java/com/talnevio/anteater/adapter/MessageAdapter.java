/*
 * Lists messages mixed with time headers. An entry with a null key is a message showing subject,
 * content and creation time. An entry with a key is a header row that shows only the key text.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.MessageModel;

import java.util.ArrayList;

/**
 * Function：消息
 */

public class MessageAdapter extends BaseListAdapter<MessageModel> {

    public MessageAdapter(Context context,ArrayList<MessageModel> list, int... resIds) {
        super(context, list, resIds);
    }

    @Override
    public void convert(ViewHolder holder, MessageModel item, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == 0) {
            TextView textViewType = holder.findView(R.id.tv_item_message_type);
            TextView textViewContent = holder.findView(R.id.tv_item_message_content);
            TextView textViewDate = holder.findView(R.id.tv_item_message_date);

            textViewType.setText(item.subject);
            textViewContent.setText(item.content);
            textViewDate.setText(item.time_create);
        } else {
            // Header rows bind only the key into the time label.
            TextView textView = holder.findView(R.id.tv_item_message_time);
            textView.setText(item.key);
        }

    }

    @Override
    public int getItemViewType(int position) {
        MessageModel model = getItem(position);
        // Any non-null key, even an empty one, marks a header. The model itself must be non-null.
        return model.key == null ? 0 : 1;
    }
}
