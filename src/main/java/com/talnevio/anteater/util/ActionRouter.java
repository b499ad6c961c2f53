/*
 * Turns configuration entries and fixed app shortcuts into activity launches. openActionFrom reads
 * act_type: 2 opens WebUrlActivity with the entry's name and act_data as title and URL. 1 treats
 * act_data as a numeric code string that picks a native screen, and chooses an analytics label
 * from the code and the caller's from tag, sent through EventTracker. Other act_type values set no
 * target. The launch comes last and happens only when the intent resolves to an activity, so paths
 * that just switch a MainActivity tab, or leave the intent empty, start nothing.
 */
package com.talnevio.anteater.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talnevio.anteater.activity.AllCalculatorActivity;
import com.talnevio.anteater.activity.FundActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.WebUrlActivity;
import com.talnevio.anteater.activity.bill.AddBillActivity;
import com.talnevio.anteater.activity.calculator.CarLoanCalculatorActivity;
import com.talnevio.anteater.activity.calculator.FundCalculatorActivity;
import com.talnevio.anteater.activity.calculator.HousingLoanCalculatorActivity;
import com.talnevio.anteater.activity.calculator.SocialCalculatorActivity;
import com.talnevio.anteater.activity.calculator.WagesCalculatorActivity;
import com.talnevio.anteater.model.ActConfigModel;

/**
 * @description 外部动作处理
 */
public class ActionRouter {

    /**
     * 打开微信
     */
    public static void openWeChat(Context context) {
        launchApp(context, "com.tencent.mm", "微信");
    }

    /**
     * 打开支付宝
     */
    public static void openAlipay(Context context) {
        launchApp(context, "com.eg.android.AlipayGphone", "支付宝");
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity; both cases show the same not-installed toast.
     */
    private static void launchApp(Context context, String targetPackage, String appName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(targetPackage);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            ToastHelper.getInstance().showToast("您还没有安装" + appName);
        }
    }

    /**
     * 通用活动配置的跳转
     */
    public static void openAction(Context context, ActConfigModel act) {
        // -1 matches no from-specific branch, so for example code "2" is tracked as 服务_公积金查询 and
        // code "9" gets no label.
        openActionFrom(context, act, -1);
    }

    /**
     * 通用活动配置的跳转
     *
     * @param from 标记是从哪儿点击
     */
    public static void openActionFrom(Context context, ActConfigModel act, int from) {
        // Stays null for codes with no label, so the tracking step below skips them.
        String report = null;
        Intent in = new Intent();
        if (act.act_type == 2) {
            // web类型
            in.setClass(context, WebUrlActivity.class);
            in.putExtra("weburl_title", act.name);
            in.putExtra("weburl_url", act.act_data);
            // The device value is fixed to "android" for every web entry.
            in.putExtra("weburl_device", "android");
        } else if (act.act_type == 1) {
            // 内联类型
            if (act.act_data.equals("1")) {
                // Code 1 tracks its event immediately rather than through report.
                EventTracker.getInstance().trackEvent("首页_添加新账单icon");
                in.setClass(context, AddBillActivity.class);
            } else if (act.act_data.equals("2")) {
                // from 1 selects the home-page label and 2 the loan-page label; any other value
                // falls back to the service label.
                if (from == 1) {
                    report = "首页_公积金查询";
                } else if (from == 2) {
                    report = "贷款页面_公积金查询";
                } else {
                    report = "服务_公积金查询";
                }
                // type_report "1" here and "2" for code 3 are the only difference between the two
                // intents, since both open FundActivity.
                in.putExtra("type_report", "1");
                in.setClass(context, FundActivity.class);
            } else if (act.act_data.equals("3")) {
                if (from == 2) {
                    report = "贷款页面_社保查询";
                } else {
                    report = "服务_社保查询";
                }
                in.putExtra("type_report", "2");
                in.setClass(context, FundActivity.class);
            } else if (act.act_data.equals("4")) {
                report = "服务_车贷计算";
                in.setClass(context, CarLoanCalculatorActivity.class);
            } else if (act.act_data.equals("5")) {
                report = "服务_房贷计算";
                in.setClass(context, HousingLoanCalculatorActivity.class);
            } else if (act.act_data.equals("6")) {
                report = "服务_社保计算";
                in.setClass(context, SocialCalculatorActivity.class);
            } else if (act.act_data.equals("7")) {
                report = "服务_税后工资计算";
                in.setClass(context, WagesCalculatorActivity.class);
            } else if (act.act_data.equals("8")) {
                report = "服务_公积金计算";
                in.setClass(context, FundCalculatorActivity.class);
            } else if (act.act_data.equals("9")) {
                try {
                    // The label is set before the cast, so it is tracked whether the tab switch
                    // works or the fallback runs; with from other than 1 or 2 nothing is tracked.
                    if (from == 1) {
                        report = "首页_办卡icon";
                    } else if (from == 2) {
                        report = "贷款页面_在线办卡";
                    }
                    ((MainActivity) context).selectTab(1);
                } catch (Exception e) {
                    // The cast throws ClassCastException when context is not MainActivity; the
                    // fallback then starts MainActivity asking for tab 1.
                    e.printStackTrace();
                    // 不在主页时改为启动主页并切换到对应tab
                    in.setClass(context, MainActivity.class);
                    in.putExtra("ACTION_MAIN_TAB", 1);
                    // setFlags replaces any earlier flags rather than adding to them.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else if (act.act_data.equals("10")) {
                report = "贷款页面_万能计算器";
                in.setClass(context, AllCalculatorActivity.class);
            } else if (act.act_data.equals("11")) {
                // Unlike code 9 there is no fallback: outside MainActivity the intent stays empty
                // and nothing opens.
                try {
                    ((MainActivity) context).selectTab(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // TextUtils.isEmpty covers both the null left by unlabeled codes and an empty string.
        if (!TextUtils.isEmpty(report)) {
            EventTracker.getInstance().trackEvent(report);
        }

        // resolveActivity returns null for an intent with no component set, which is how the
        // tab-switch paths and unmatched codes end without a launch; for set targets it keeps
        // startActivity from throwing ActivityNotFoundException.
        if (in.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(in);
        }
    }
}
