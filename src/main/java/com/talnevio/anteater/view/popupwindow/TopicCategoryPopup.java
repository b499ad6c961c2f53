/*
 * Shows five topic categories in a popup and reports a tap on one to the OnCategorySelectListener
 * passed in, as an id from the topic_category_id resource array. Labels come from the
 * topic_category string array and are written by setCategoryTexts, which needs initData and
 * initViews done first. Category taps never dismiss the popup; cancel does.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.talnevio.anteater.R;

import rx.functions.Action1;

public class TopicCategoryPopup extends BasePopupWindow{
    private Context context;
    private LinearLayout container;
    private LinearLayout categoryLayout1;
    private LinearLayout categoryLayout2;
    private LinearLayout categoryLayout3;
    private LinearLayout categoryLayout4;
    private LinearLayout categoryLayout5;
    private TextView categoryText1;
    private TextView categoryText2;
    private TextView categoryText3;
    private TextView categoryText4;
    private TextView categoryText5;
    private TextView cancelView;

    private String[] categoryNames;
    /**
     * Matched to rows by position only, so this array and the names array must stay aligned when
     * either resource changes.
     */
    private int[] categoryIds;
    /**
     * Called on every category tap; a null listener throws on the first tap.
     */
    private OnCategorySelectListener listener;

    public interface OnCategorySelectListener {
        void onCategorySelected(int category);
    }

    public TopicCategoryPopup(Context context, OnCategorySelectListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_topiccategory, null));

        this.context = context;
        // Stored before initData, which reads the resource arrays through it.
        this.listener = listener;

        initData();
        initViews();
        bindListeners();
        setCategoryTexts();
    }

    /**
     * Label indices start at 1 while id indices start at 0, so row 1 shows categoryNames[1] but
     * reports categoryIds[0]. The names array needs at least six entries here, and the ids array
     * at least five by the time row 5 is tapped.
     */
    private void setCategoryTexts() {
        categoryText1.setText(categoryNames[1]);
        categoryText2.setText(categoryNames[2]);
        categoryText3.setText(categoryNames[3]);
        categoryText4.setText(categoryNames[4]);
        categoryText5.setText(categoryNames[5]);
    }

    @Override
    protected void initData() {
        categoryNames = context.getResources().getStringArray(R.array.topic_category);
        categoryIds = context.getResources().getIntArray(R.array.topic_category_id);
    }

    @Override
    protected void initViews() {
        container = findView(R.id.ll_topiccategory);

        categoryText1 = findView(R.id.tv_topiccategory_1);
        categoryText2 = findView(R.id.tv_topiccategory_2);
        categoryText3 = findView(R.id.tv_topiccategory_3);
        categoryText4 = findView(R.id.tv_topiccategory_4);
        categoryText5 = findView(R.id.tv_topiccategory_5);

        categoryLayout1 = findView(R.id.ll_topiccategory_1);
        categoryLayout2 = findView(R.id.ll_topiccategory_2);
        categoryLayout3 = findView(R.id.ll_topiccategory_3);
        categoryLayout4 = findView(R.id.ll_topiccategory_4);
        categoryLayout5 = findView(R.id.ll_topiccategory_5);
        cancelView = findView(R.id.tv_topiccategory_cancel);
    }

    @Override
    protected void bindListeners() {
        setCategoryTexts();
        // A clickable container keeps taps that land on it, so they are not passed up to a
        // parent's click listener such as the base class's dismiss-on-click.
        container.setClickable(true);
        RxView.clicks(cancelView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismiss();
            }
        });
        RxView.clicks(categoryLayout1).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // If the ids were {10, 20, 30, 40, 50}, this row would report 10 and the popup
                // would stay open.
                listener.onCategorySelected(categoryIds[0]);
            }
        });
        RxView.clicks(categoryLayout2).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                listener.onCategorySelected(categoryIds[1]);
            }
        });
        RxView.clicks(categoryLayout3).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                listener.onCategorySelected(categoryIds[2]);
            }
        });
        RxView.clicks(categoryLayout4).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                listener.onCategorySelected(categoryIds[3]);
            }
        });
        RxView.clicks(categoryLayout5).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                listener.onCategorySelected(categoryIds[4]);
            }
        });
    }
}
