/*
 * Binds the list of linked mailboxes. Each row shows the username, a status icon only when
 * id_status is above 1, and a delete button revealed by swiping. A tap on delete posts the row's
 * model on RxBus, with its bind position stored in the model. A tap on the status icon opens
 * EmailLoginActivity for that mailbox's site and username.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.daimajia.swipe.SwipeLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.bill.EmailLoginActivity;
import android.content.Intent;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.EmailBoxModel;

import java.util.ArrayList;

import rx.functions.Action1;

public class EmailBoxAdapter extends BaseListAdapter<EmailBoxModel> {

    public EmailBoxAdapter(Context context, ArrayList<EmailBoxModel> data, int... res) {
        super(context, data, res);
    }

    @Override
    public void bindView(final ViewHolder viewHolder, final EmailBoxModel obj, int position) {
        TextView username = viewHolder.findView(R.id.tv_item_emailmanager);
        final ImageView status = viewHolder.findView(R.id.iv_item_emailmanager);
        final TextView delete = viewHolder.findView(R.id.tv_item_emailmanager_del);
        SwipeLayout swipeLayout = viewHolder.findView(R.id.swipe_item_emailmanager);
        // Makes the delete view the content that a drag from the right edge reveals.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, delete);

        username.setText(obj.username);
        if (obj.id_status > 1) {
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        // Stores the bind position on the model so that whoever receives the post knows where the
        // row sits; the value is only current as of the last bind.
        obj.position = position;
        // A new subscription is made on every bind; RxView.clicks sets the view's click listener,
        // so taps act on the most recently bound model.
        RxView.clicks(delete).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                RxBus.getInstance().post(obj);
            }
        });

        // Tapping the status icon of an expired mailbox logs it in again; only delete is posted.
        RxView.clicks(status).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Intent intent = new Intent(context, EmailLoginActivity.class);
                // Sends the mailbox's site under the key model and the username under name.
                intent.putExtra("model", obj.site);
                intent.putExtra("name", obj.username);
                context.startActivity(intent);
            }
        });
    }
}
