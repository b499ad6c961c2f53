/*
 * Generic list adapter. getView gets a recycled or new ViewHolder for the layout of the row's view
 * type and passes it to bindView, which by default calls convert, so a subclass overrides one of
 * the two. Clicks on views that use the adapter as their listener reach onItemClicked after a
 * one-second filter.
 */
package com.talnevio.anteater.adapter.base;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter implements
    View.OnClickListener {
  protected final int[] layoutIds;

  protected Context context;
  public ArrayList<T> items;

  private long lastClickTime = 0;

  public BaseListAdapter(Context context, ArrayList<T> items, int... layoutIds) {
    this.items = items;
    this.layoutIds = layoutIds;
  }

  public BaseListAdapter(ArrayList<T> items, int... layoutIds) {
    this.items = items;
    this.layoutIds = layoutIds;
  }

  public void bindView(ViewHolder holder, T item, int position) { convert(holder, item, position); }

  public void convert(ViewHolder holder, T item, int position) { }

  private ViewHolder createViewHolder(int position, View convertView,
                                      ViewGroup parent, int layoutId) {
    return ViewHolder.obtain(context, convertView, parent,
        layoutId, position);
  }

  @Override
  public int getCount() {
    return (items == null) ? 0 : items.size();
  }

  @Override
  public T getItem(int position) {
    // Returns null for a null or empty list.
    return (items == null || items.size() == 0) ? null : items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Takes the parent's context on the first getView when none is set, so subclasses can use
    // context inside bindView.
    if (context == null) {
      context = parent.getContext();
    }

    // The view type indexes layoutIds; with the default getItemViewType of 0, every row uses the
    // first layout, and an override must return values below layoutIds.length.
    final int viewType = getItemViewType(position);

    ViewHolder holder = createViewHolder(position,
        convertView, parent, layoutIds[viewType]);

    bindView(holder, getItem(position), position);

    return holder.getItemView();
  }

  @Override
  public int getViewTypeCount() {
    return layoutIds == null ? super.getViewTypeCount() : layoutIds.length;
  }

  // 1 秒内的重复点击被忽略
  @Override
  public final void onClick(View v) {
    // E.g. a tap at 3000 ms passes and one at 3400 ms is dropped.
    if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
      lastClickTime = SystemClock.elapsedRealtime();
      onItemClicked(v);
    }
  }

  public void onItemClicked(View v) {
  }
}
