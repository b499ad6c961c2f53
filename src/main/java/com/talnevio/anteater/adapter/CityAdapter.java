/*
 * Lists cities by their text and finds the first row for an index letter, so the list can jump to
 * it.
 */
package com.talnevio.anteater.adapter;

import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.CityModel;

import java.util.ArrayList;

public class CityAdapter extends BaseListAdapter<CityModel> {
    public CityAdapter(ArrayList<CityModel> data, int... res) {
        super(data, res);
    }

    // first position whose sort letter matches, or -1
    public int getPositionForLetter(int letter) {
        for (int i = 0; i < getCount(); i++) {
            CityModel city = getItem(i);
            // sortLetters is upper-cased before the compare, so b and B both match letter 'B',
            // which is passed as the int 66. An empty sortLetters throws at charAt(0). The scan is
            // linear and stops at the first match.
            char firstChar = city.sortLetters.toUpperCase().charAt(0);
            if (firstChar == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void bindView(ViewHolder viewHolder, CityModel obj, int position) {
        TextView city = viewHolder.findView(R.id.tv_item_choosecity);
        city.setText(obj.text);
    }
}
