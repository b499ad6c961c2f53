/*
 * Shows a list of email services, each row holding only a logo.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.EmailListModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

public class CreditEmailAdapter extends BaseListAdapter<EmailListModel> {
    public CreditEmailAdapter(Context context, ArrayList<EmailListModel> datas, int... layout) {
        super(context, datas, layout);
    }

    @Override
    public void convert(ViewHolder holder, final EmailListModel item, final int position) {
        ImageView emailLogo = holder.findView(R.id.iv_item_billcreditemail);
        // The logo URL comes from item.logo, and ic_default_email is the placeholder image given
        // to the loader.
        ImageLoader.loadWithPlaceholder(context, item.logo, emailLogo, R.mipmap.ic_default_email);
    }
}
