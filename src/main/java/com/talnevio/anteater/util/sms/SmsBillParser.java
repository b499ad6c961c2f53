/*
 * Pulls credit-card bill details out of SMS text with regular expressions and scans the inbox for
 * them. loadBills queries received messages newest first, keeping only those whose _id is above
 * the one saved under SMS_LAST_ID. It runs parseBill on each body and saves the newest _id
 * afterwards, so back-to-back calls return only unseen messages. The returned list starts with a
 * model built from that newest id, followed by every bill that parsed. The list is also kept in
 * smsBills, which each call replaces.
 */
package com.talnevio.anteater.util.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.model.SmsBillFormatModel;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.SmsHolder;
import com.util.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsBillParser {
    private static final String bankKeywords = "银行|bank|Bank|BANK|信用卡";
    private static final String tailLabel = "尾号";
    private static final String billLabel = "账单";
    private static final String minLabel = "最低";
    /**
     * The square brackets make this a character class: it matches one single character out of
     * those listed, the | included, such as 日 right before the digits.
     */
    private static final String dueDateKeyword = "[到期|还款日]";
    /**
     * Also a character class: one of 月, -, / or |.
     */
    private static final String monthSeparator = "[月|\\-|\\/]";
    /**
     * Needs an opening [ or 【, text, a bank keyword and a closing bracket. Group 1 is the text
     * between the bracket and the keyword, so "【ABC银行】" gives "ABC".
     */
    private static final Pattern bankPattern = Pattern.compile("[\\[【](.*?)(" + bankKeywords + ")[\\]】].*$");
    private static final Pattern bankPatternReversed = Pattern.compile(".*[\\[【](.*?)(" + bankKeywords + ")[\\]】]$");
    /**
     * Group 1 is the first digit run after 尾号. The digit group is greedy, so "尾号1234" gives "1234"
     * and not just "1".
     */
    private static final Pattern cardNumberPattern = Pattern.compile(".*?" + tailLabel + ".*?([0-9]+).*?");
    /**
     * Group 1 is the first run of digits, commas and dots after 账单. For example, "账单金额1,234.56元"
     * gives "1,234.56", which is kept as text.
     */
    private static final Pattern moneyPattern = Pattern.compile(".*?" + billLabel + ".*?([0-9,\\.]+).*?");
    private static final Pattern minPattern = Pattern.compile(".*?" + minLabel + ".*?([0-9,\\.]+).*?");
    /**
     * Groups are year, month and day, split by 年, 月, - or |. They are joined with "-" exactly as
     * written, without zero padding.
     */
    private static final Pattern dueDatePattern = Pattern.compile(".*?" + dueDateKeyword + "([0-9]+)[年|\\-]([0-9]+)[月|\\-]([0-9]+).*?");
    /**
     * Three slash-separated numbers. parseBill joins them in reverse, so "a/b/c" becomes "c-b-a".
     */
    private static final Pattern dueDateSlashPattern = Pattern.compile(".*?" + dueDateKeyword + "([0-9]+)\\/([0-9]+)\\/([0-9]+).*?");
    private static final Pattern dueDateMonthPattern = Pattern.compile(".*?" + dueDateKeyword + "([0-9]+)" + monthSeparator + "([0-9]+).*?");
    private List<SmsBillFormatModel> smsBills;

    /**
     * Spaces are stripped first, so the patterns need not allow for them. Null is returned when
     * there is no bank tag or no bill amount. The card number, minimum and due day stay unset when
     * absent. A null sms throws at replace, and loadBills catches that.
     */
    public SmsBillFormatModel parseBill(String sms, long sendTime) {
        SmsBillFormatModel bill = new SmsBillFormatModel();
        sms = sms.replace(" ", "");
        bill.sms = sms;
        Matcher bankMatcher = bankPattern.matcher(sms);
        Matcher bankMatcherReversed = bankPatternReversed.matcher(sms);
        boolean hasBank;
        if (bankMatcher.find()) {
            hasBank = true;
        } else if (bankMatcherReversed.find()) {
            bankMatcher = bankMatcherReversed;
            hasBank = true;
        } else {
            hasBank = false;
        }
        if (hasBank) {
            bill.bank = bankMatcher.group(1);
        } else return null;
        Matcher moneyMatcher = moneyPattern.matcher(sms);
        if (moneyMatcher.find()) bill.money = moneyMatcher.group(1);
        else return null;
        Matcher cardMatcher = cardNumberPattern.matcher(sms);
        if (cardMatcher.find()) bill.cardnumber = cardMatcher.group(1);
        Matcher minMatcher = minPattern.matcher(sms);
        if (minMatcher.find()) bill.min = minMatcher.group(1);
        Matcher dueDateMatcher = dueDatePattern.matcher(sms);
        Matcher dueDateSlashMatcher = dueDateSlashPattern.matcher(sms);
        Matcher dueDateMonthMatcher = dueDateMonthPattern.matcher(sms);
        // The full date, slash and month-day forms are tried in that order, and the first match
        // wins. If none matches, due_day stays unset.
        if (dueDateMatcher.find()) {
            bill.due_day = dueDateMatcher.group(1) + "-" + dueDateMatcher.group(2) + "-" + dueDateMatcher.group(3);
        } else if (dueDateSlashMatcher.find()) {
            bill.due_day = dueDateSlashMatcher.group(3) + "-" + dueDateSlashMatcher.group(2) + "-" + dueDateSlashMatcher.group(1);
        } else if (dueDateMonthMatcher.find()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(sendTime));
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is 0.
            int month = calendar.get(Calendar.MONTH);
            String dueMonth = dueDateMonthMatcher.group(1);
            // A December due date on a bill sent in January (month 0) is last year's.
            if (month == 0 && dueMonth.equals("12")) year--;
            // The year comes from the send time, while month and day are kept as written in the
            // message.
            bill.due_day = year + "-" + dueDateMonthMatcher.group(1) + "-" + dueDateMonthMatcher.group(2);
        }
        return bill;
    }

    /**
     * Must not run concurrently on one instance, since smsBills is shared and rebuilt per call.
     */
    public List<SmsBillFormatModel> loadBills(Context context) {
        smsBills = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // Type 1 is a received message in the Android SMS provider.
        String where = " type = 1 ";

        // 0 means no scan has been saved yet, so the whole inbox is read.
        int lastSmsId = PreferenceHelper.getInstance(MyApplication.getInstance()).getInt("SMS_LAST_ID", 0);
        if (lastSmsId != 0) {
            where = " type = 1 and _id > " + lastSmsId;
        }

        String[] projection = new String[]{"_id", "date", "body"};
        Cursor cur = null;
        try {
            // Sorted by date descending, so the first row is the newest message, and its _id is
            // the one saved.
            cur = cr.query(SmsHolder.SMS_INBOX_URI, projection, where, null, "date desc");
            // With no cursor, the empty list is returned and no id is saved.
            if (cur == null) return smsBills;
            int rowId = 0;
            while (cur.moveToNext()) {
                if (rowId == 0) { // 第一条记录保存最新短信的 _id
                    rowId = cur.getInt(cur.getColumnIndex("_id"));
                    // This id-only model goes in ahead of any bill, so it sits at index 0 whenever
                    // at least one row came back.
                    smsBills.add(new SmsBillFormatModel(rowId));
                }
                String body = cur.getString(cur.getColumnIndex("body"));
                long receiveTime = cur.getLong(cur.getColumnIndex("date"));
                // A message that does not parse, such as one with no body, is no bill; the scan
                // goes on with the next row.
                SmsBillFormatModel bill = null;
                try {
                    bill = parseBill(body, receiveTime);
                } catch (Exception e) {
                    Logger.log("parseSms Error");
                }
                if (bill != null) {
                    smsBills.add(bill);
                }
            }
            // The next scan starts after the newest message read now.
            if (rowId != 0) {
                PreferenceHelper.getInstance(MyApplication.getInstance()).putInt("SMS_LAST_ID", rowId);
            }
        } catch (Exception e) {
            Logger.log("parseSms Error");
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }

        return smsBills;
    }
}
