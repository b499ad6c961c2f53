/*
 * Builds one input row per BillElementsModel for entering bank login details. Each row is an
 * EditText with an icon, a hint from show_name and any stored value filled in. Typing writes
 * straight back into that row's model, so the list passed to the constructor ends up holding what
 * the user entered. When a field gains focus, its position, the bankType code and, for code 11006,
 * fieldName pick an event name, which is sent to EventTracker. For 11006 to get a name,
 * setFieldName has to be called before a field gets focus.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.BillElementsModel;
import com.talnevio.anteater.util.EventTracker;

import java.util.List;

public class BankInputAdapter extends BaseAdapter {
    private Context context;
    /**
     * Bank code that the focus handler matches against 11003, 11005, 11006, 11013 and 11015; any
     * other code sets no name for the first two rows.
     */
    private int bankType;
    private List<BillElementsModel> items;
    /**
     * Read only when bankType is 11006, where "creditcard_card_no" and "creditcard_id_no" choose
     * between two names.
     */
    private String fieldName; // 信用卡类型 用来确定统计事件名
    /**
     * 统计事件名
     */
    private String eventName = "";

    public BankInputAdapter(Context context, List<BillElementsModel> items, int bankType) {
        this.context = context;
        this.items = items;
        this.bankType = bankType;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView, which indexes items without a null check,
        // is not asked for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is dropped, so each EditText gets
        // exactly one focus listener and one TextWatcher; reusing convertView would stack another
        // watcher on each bind, and old watchers would write into other rows' models.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_addbillbank, parent, false);
        final ImageView addBillBankIv = convertView.findViewById(R.id.iv_item_addbillbank);
        final EditText addBillBankEt = convertView.findViewById(R.id.et_item_addbillbank);
        final BillElementsModel model = items.get(position);
        // Called both when the field gains focus and when it loses it; only gaining focus is
        // handled.
        addBillBankEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { // 当获得焦点，需要进行统计tag值
                    if (position == 0) { // 第一项
                        switch (bankType) {
                            case 11003: // 中国银行
                                eventName = "添加中国银行_手机号";
                                break;
                            case 11005: // 交通银行
                                eventName = "添加交通银行_用户名";
                                break;
                            case 11006: // 招商银行
                                // A null or unmatched fieldName sets nothing here, so eventName
                                // keeps whatever it held before.
                                if ("creditcard_card_no".equals(fieldName)) {
                                    eventName = "添加招商银行_信用卡_用户名";
                                } else if ("creditcard_id_no".equals(fieldName)) {
                                    eventName = "添加招商银行_身份证_用户名";
                                }
                                break;
                            case 11013: // 浦发银行
                                eventName = "添加浦发银行_身份证号码";
                                break;
                            case 11015: // 广发银行
                                eventName = "添添加广发银行_信用卡号";
                                break;
                        }
                    }

                    if (position == 1) { // 当获得为第二项 需要使用密码或者有效期进行统计
                        switch (bankType) {
                            case 11003: // 中国银行
                                eventName = "添加中国银行_密码";
                                break;
                            case 11005: // 交通银行
                                eventName = "添加交通银行_密码";
                                break;
                            case 11006: // 招商银行
                                if ("creditcard_card_no".equals(fieldName)) {
                                    eventName = "添加招商银行_信用卡_密码";
                                } else if ("creditcard_id_no".equals(fieldName)) {
                                    eventName = "添加招商银行_身份证_密码";
                                }
                                break;
                            case 11013: // 浦发银行
                                eventName = "添加浦发银行_密码";
                                break;
                            case 11015: // 广发银行
                                eventName = "添加广发银行_信用卡有效期";
                                break;
                        }
                    }

                    // The third row sets its name without looking at bankType.
                    if (position == 2) {
                        eventName = "添加广发银行_密码";
                    }

                    if (!TextUtils.isEmpty(eventName)) {
                        EventTracker.getInstance().trackEvent(eventName);
                    }

                }
            }
        });
        if (model.type == 1) //输入框密码型
        {
            // Adding the password variation to TYPE_CLASS_TEXT masks the characters; rows of other
            // types keep the layout's input type.
            addBillBankEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        // Type 0 gets the name icon; any other type, including 1, gets the password icon.
        addBillBankIv.setImageDrawable(ContextCompat.getDrawable(context, model.type == 0 ? R.mipmap.ic_addbill_name : R.mipmap.ic_addbill_pwd));
        if (!TextUtils.isEmpty(model.show_name)) {
            addBillBankEt.setHint(model.show_name);
        }

        if (!TextUtils.isEmpty(model.value)) {
            addBillBankEt.setText(model.value);
        }
        // The watcher is attached after setText, so filling in the stored value does not fire it;
        // from then on each change replaces model.value with the whole text, e.g. typing "3" after
        // "12" stores "123".
        addBillBankEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.value = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return convertView;
    }
}
