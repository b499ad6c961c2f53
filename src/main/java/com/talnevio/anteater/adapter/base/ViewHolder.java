/*
 * Inflates a row layout once and stores itself as the row view's tag, so a recycled view hands
 * back the same holder. It also caches child views by id, so repeated binds skip findViewById.
 */
package com.talnevio.anteater.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
  private View itemView;
  private final SparseArray<View> views;
  private int position;

  private ViewHolder(Context context, ViewGroup parent,
                       int layoutId, int position) {
    this.position = position;
    views = new SparseArray<View>();

    itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    itemView.setTag(this);
  }

  public static ViewHolder obtain(Context context, View view, ViewGroup parent,
                                  int layoutId, int position) {
    ViewHolder holder;

    if (view == null) {
      holder = new ViewHolder(context, parent, layoutId, position);
    } else {
      // A recycled view keeps the layout it was first inflated with; layoutId is not used on this
      // path.
      holder = (ViewHolder) view.getTag();
      holder.position = position;
    }

    return holder;
  }

  public View getItemView() {
    return itemView;
  }

  public <T extends View> T findView(int id) {
    View view = views.get(id);
    if (view == null) {
      view = itemView.findViewById(id);
      views.put(id, view);
    }
    // Unchecked cast: asking for the wrong view type fails with a ClassCastException in the
    // caller.
    return (T) view;
  }

  public int getPosition() {
    return position;
  }
}
