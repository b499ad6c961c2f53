/*
 * Binds home-screen reminder rows from BillDetailModel and picks the layout by index_type. Bill
 * rows take their name, icon and subtitle from the record's JSON info_create according to id_type.
 * The due date, the days-left or overdue text and the repay button then follow from day_limit and
 * is_paid. The repay button only posts the row position on RxBus and leaves the action to the
 * subscriber.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.bill.BillCarListActivity;
import com.talnevio.anteater.activity.bill.BillCreditListActivity;
import com.talnevio.anteater.activity.bill.BillHouseListActivity;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.BankModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.model.HomeRepaymentModel;
import com.talnevio.anteater.util.BankRepository;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.TextHelper;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.AutoSplitTextView;

import java.util.ArrayList;

/**
 * Bill reminder list: rows with index_type 0 are bills, and every other value uses the card ad
 * layout.
 */
public class HomeNoticeAdapter extends BaseListAdapter<BillDetailModel> {

    /**
     * The context argument is not used here; the list and the layout ids go to BaseListAdapter.
     */
    public HomeNoticeAdapter(Context context, ArrayList<BillDetailModel> data, int... res) {
        super(data, res);
    }

    @Override
    public void bindView(ViewHolder viewHolder, final BillDetailModel item, final int position) {
        switch (getItemViewType(position)) {
            case 0: {
                ImageView bankImage = viewHolder.findView(R.id.iv_item_homenotice_bank);
                TextView name = viewHolder.findView(R.id.tv_item_homenotice_name);
                TextView type = viewHolder.findView(R.id.tv_item_homenotice_name_info);
                TextView repay = viewHolder.findView(R.id.tv_item_homenotice_repayment);
                TextView limitday = viewHolder.findView(R.id.tv_item_homenotice_limitday);
                TextView dueday = viewHolder.findView(R.id.tv_item_homenotice_dueday);
                TextView amount = viewHolder.findView(R.id.tv_item_homenotice_amount);
                LinearLayout free_days_group = viewHolder.findView(R.id.ll_item_homenotice_free_days);
                TextView free_days = viewHolder.findView(R.id.tv_item_homenotice_free_days);
                // The free-days badge is hidden by default and shown only for credit cards with
                // free days, so a recycled row never keeps it.
                free_days_group.setVisibility(View.GONE);
                // Default title, replaced below for known banks, house loans and car loans.
                String nameText = item.name;
                // Month is the text between the first and last '-', and day is the text after the
                // last one. A yyyy-MM-dd value gives MM and dd, with leading zeros kept.
                String month = item.due_date.substring(item.due_date.indexOf("-") + 1, item.due_date.lastIndexOf("-"));
                String day = item.due_date.substring(item.due_date.lastIndexOf("-") + 1);
                String typeText = "";
                // Without a record, or with a record whose info_create does not parse, the bill's own
                // name is shown with an empty subtitle.
                BillDetailInfoModel info = item.record == null ? null : GsonHelper.createGson().fromJson(item.record.info_create, BillDetailInfoModel.class);
                if (info != null) {
                    // info_create holds JSON; its fields are read according to id_type.
                    if (item.record.id_type == BillCreditListActivity.TYPE_CREDIT_CARD
                            || item.record.id_type == BillCreditListActivity.TYPE_CREDIT_CARD_EXTRA) {
                        // The bank logo and alias replace the default name only when the bank key
                        // is known.
                        BankModel bank = BankRepository.getInstance().getBankByKey(info.id_bank);
                        if (bank != null) {
                            // The placeholder shows while bank.logo.px80 loads.
                            ImageLoader.loadWithPlaceholder(context, bank.logo.px80, bankImage, R.mipmap.ic_default_home);
                            nameText = bank.alias;
                        }
                        typeText = "尾号" + info.card_no;
                        // The badge appears only for a positive max_free_days; for example, 45
                        // gives 45天.
                        if(item.max_free_days > 0 ){
                            free_days_group.setVisibility(View.VISIBLE);
                            free_days.setText(item.max_free_days+"天");
                        }
                    } else if (item.record.id_type == BillHouseListActivity.BUS_TYPE_HOUSE) {
                        bankImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_home_house));
                        // loan_type 1 gets one loan label and any other value gets the other.
                        nameText = "房贷—" + (info.loan_type == 1 ? "公积金" : info.loan_type == 3 ? "组合贷" : "商贷");
                        typeText = info.name;
                    } else if (item.record.id_type == BillCarListActivity.BUS_TYPE_CAR) {
                        bankImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_home_car));
                        nameText = "车贷";
                        typeText = info.name;
                    }
                }
                // For an id_type outside the three branches, both texts keep their defaults:
                // item.name and an empty subtitle.
                name.setText(nameText);
                type.setText(typeText);
                dueday.setText(month + "月" + day + "日");
                // Red is for the day counts; the amount uses black_2 and the missing-bill text
                // uses grey_12.
                final int color = ContextCompat.getColor(context, R.color.red_5);
                // day_limit counts days until due: zero or more means not yet due, negative means
                // overdue.
                if (item.day_limit >= 0) {
                    // Math.abs does nothing here because day_limit is not negative; for 0 the text
                    // reads 还剩0天到期 and [2, 3) is enlarged.
                    String limit = "还剩" + Math.abs(item.day_limit) + "天到期";
                    limitday.setVisibility(View.VISIBLE);
                    // The span covers just the number, between a 2-character prefix and a
                    // 3-character suffix. For 5 days the string has 6 characters and [2, 3) is
                    // enlarged.
                    limitday.setText(TextHelper.applyRelativeSizeAndColor(limit, 2, limit.length() - 3, 1.5f, color));
                    // The amount span starts after the one-character currency sign and runs to the
                    // end of the formatted amount.
                    amount.setText(TextHelper.applyRelativeSizeAndColor("¥" + CommonUtils.formatAmount(item.amount), 1, CommonUtils.formatAmount(item.amount).length() + 1, 1.5f, ContextCompat.getColor(context, R.color.black_2)));
                } else {
                    // Math.abs turns the negative day_limit into a positive count of overdue days.
                    String limit = "已逾期" + Math.abs(item.day_limit) + "天";
                    // overdue by 40 days or more: no bill for the current period
                    if (item.day_limit <= -40) {
                        // Replaces the month-and-day text set above with a monthly day, because
                        // there is no current due date to show.
                        dueday.setText("每月" + day + "日");
                        limitday.setVisibility(View.GONE);
                        // The span 0 to 6 covers the whole 6-character message.
                        amount.setText(TextHelper.applyRelativeSizeAndColor("暂缺当期账单", 0, 6, 1.5f, ContextCompat.getColor(context, R.color.grey_12)));
                    } else {
                        // From -1 to -39 the overdue count is shown; -40 itself already falls into
                        // the branch above.
                        limitday.setVisibility(View.VISIBLE);
                        // Here the prefix is 3 characters and the suffix 1. For 12 days overdue
                        // the string has 6 characters and [3, 5) is enlarged.
                        limitday.setText(TextHelper.applyRelativeSizeAndColor(limit, 3, limit.length() - 1, 1.5f, color));
                        // Same amount span as the not-yet-due case: if formatAmount returns 6
                        // characters, the string has 7 and [1, 7) is enlarged.
                        amount.setText(TextHelper.applyRelativeSizeAndColor("¥" + CommonUtils.formatAmount(item.amount), 1, CommonUtils.formatAmount(item.amount).length() + 1, 1.5f, ContextCompat.getColor(context, R.color.black_2)));
                    }
                }
                // The button is active only for unpaid bills less than 40 days overdue. Bills not
                // yet due offer to pay, and overdue ones offer to mark as paid.
                if (item.is_paid == 0 && item.day_limit > -40) {
                    // A day_limit of 0 still counts as not yet due and offers payment.
                    if (item.day_limit >= 0) {
                        repay.setText("立即还款");
                    } else {
                        repay.setText("设为已还");
                    }
                    repay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the adapter position is sent, not the bill itself.
                            RxBus.getInstance().post(new HomeRepaymentModel(position));
                        }
                    });
                    repay.setTextColor(ContextCompat.getColor(context,R.color.yellow_2));
                    repay.setBackgroundResource(R.drawable.btn_yellow);
                } else {
                    // Paid or long-overdue rows drop the overdue count, while a paid row that is
                    // not yet due keeps its days-left text.
                    if (item.day_limit < 0) {
                        limitday.setVisibility(View.GONE);
                    }
                    // Shown for every row in this branch, including unpaid ones 40 or more days
                    // overdue.
                    repay.setText("已还清");
                    // Clearing the listener keeps a recycled row from posting a stale position.
                    repay.setOnClickListener(null);
                    repay.setTextColor(ContextCompat.getColor(context,R.color.black_3));
                    repay.setBackgroundResource(0);
                }
                break;
            }
            // Ad rows: image, name, info and the count of cards issued.
            default: {
                ImageView adImage = viewHolder.findView(R.id.iv_item_homenotice_ad);
                AutoSplitTextView adName = viewHolder.findView(R.id.tv_item_homenotice_ad_name);
                TextView adInfo = viewHolder.findView(R.id.tv_item_homenotice_ad_info);
                TextView adNum = viewHolder.findView(R.id.tv_item_homenotice_ad_num);
                // The ad image is loaded from pic_card with no placeholder.
                ImageLoader.loadWithContext(context,item.pic_card,adImage);
                adName.setText(item.name);
                adInfo.setText(item.info);
                // num is appended as it is; for example, 120 gives 已办120张.
                adNum.setText("已办"+item.num+"张");
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is index_type itself, so 0 picks the bill branch in bindView and any other
        // value picks the ad branch.
        return getItem(position).index_type;
    }
}
