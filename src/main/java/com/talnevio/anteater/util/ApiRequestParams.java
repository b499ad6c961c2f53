/*
 * Builds the parameter map for every server call. Each public method names a service string and
 * passes its own key and value pairs to build. build starts from a cached set of device keys, then
 * adds api_version, service, the stored login token and the call's own values. The maps are
 * TreeMaps, so keys always come out in sorted order. getApiHost gives the host these maps are sent
 * to, and getInstance gives the one shared object whose device cache every call reuses.
 */
package com.talnevio.anteater.util;

import android.content.Context;
import android.text.TextUtils;

import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.R;
import com.util.channel.ChannelReader;

import java.util.Map;
import java.util.TreeMap;

/**
 * 接口参数: each method gives the map ObjectRequest sends, its api_version and service (the URL
 * path), the shared keys and the method's own values.
 */
public class ApiRequestParams {

    /**
     * Sent as api_version on every call, so changing it changes every request at once.
     */
    private static final String API_VERSION = "v1";

    private static ApiRequestParams instance;

    /**
     * Creates the one instance lazily. It is synchronized so that two threads calling it for the
     * first time at the same moment cannot each make their own instance, and with it their own
     * device cache.
     */
    public static synchronized ApiRequestParams getInstance() {
        if (instance == null) {
            instance = new ApiRequestParams();
        }
        return instance;
    }

    /**
     * The host of the environment chosen in SmsHolder (0 RELEASE, 1 TEST) from the api_hosts
     * setting; the system property anteater.api.host, where set, takes its place.
     */
    public static String getApiHost() {
        // The property is read on each call, so setting it at run time takes effect for the next
        // request.
        String host = System.getProperty("anteater.api.host");
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        // The index is used directly on the array, so it must stay within the number of entries in
        // api_hosts.
        return MyApplication.getInstance().getResources().getStringArray(R.array.api_hosts)[SmsHolder.getHostIndex()];
    }

    /** The keys every call shares that do not change while the app runs. */
    private TreeMap<String, String> device;

    /**
     * Each keyValues pair is a key string followed by its value, so the array must have even
     * length; an odd length makes keyValues[i + 1] run past the end. Values are turned into
     * strings with String.valueOf, so an Integer 3 is sent as "3".
     */
    private TreeMap<String, String> build(String service, Object... keyValues) {
        Context context = MyApplication.getInstance();
        // Filled only on the first build. Every later call copies the same values without asking
        // DeviceInfo or ChannelReader again.
        if (device == null) {
            device = new TreeMap<>();
            device.put("dev_id", DeviceInfo.getDeviceId(context));
            device.put("channel", ChannelReader.getChannel(context));
            device.put("appVersion", DeviceInfo.getVersionName(context));
            device.put("osVersion", DeviceInfo.getSystemVersion());
        }
        // This is a copy, so the per-call keys put below never end up in the cached device map.
        TreeMap<String, String> params = new TreeMap<>(device);
        params.put("api_version", API_VERSION);
        params.put("service", service);
        // The token is read from preferences on every call rather than cached, so a login or
        // logout shows up in the very next request.
        params.put("token", PreferenceHelper.getInstance(context).getString("TOKEN"));
        // Pairs are applied after the shared keys, so a pair can override one of them. For
        // example, buildValidToken passes "token", which replaces the stored token in its map.
        for (int i = 0; i < keyValues.length; i += 2) {
            // A null value drops the whole pair, so the key is left out rather than sent empty.
            // For example, getLoginParams with a null pushId sends no push_id, and buildValidToken
            // with a null token keeps the stored token.
            if (keyValues[i + 1] != null) {
                params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
            }
        }
        return params;
    }

    /**
     * values are put last, so any key in them wins over both the shared keys and the keyValues
     * pairs. Unlike the pairs, null values in the map are copied in as they are.
     */
    private TreeMap<String, String> build(String service, Map<String, String> values, Object... keyValues) {
        TreeMap<String, String> params = build(service, keyValues);
        params.putAll(values);
        return params;
    }

    // 用户
    public TreeMap<String, String> getLoginParams(Object mobile, Object password, Object pushId) {
        return build("user.login", "mobile", mobile, "password", password, "push_id", pushId);
    }

    public TreeMap<String, String> getRegisterParams(Object mobile, Object password, Object code) {
        return build("user.register", "mobile", mobile, "password", password, "code", code);
    }

    public TreeMap<String, String> buildVerifyCode(Object mobile) {
        return build("sms.code.send", "mobile", mobile);
    }

    public TreeMap<String, String> buildInitPassword(Object mobile, Object password, Object code) {
        return build("user.password.reset", "mobile", mobile, "password", password, "code", code);
    }

    public TreeMap<String, String> buildEditPassword(Object password, Object oldPassword) {
        return build("user.password.edit", "password", password, "old_password", oldPassword);
    }

    public TreeMap<String, String> buildValidToken(Object token) {
        return build("user.token.check", "token", token);
    }

    /**
     * There are no extra pairs, so the map holds only the shared keys, api_version, service and
     * token. The same holds for every method here that calls build with a service alone.
     */
    public TreeMap<String, String> buildUserInfo() {
        return build("user.info");
    }

    public TreeMap<String, String> buildUserProfile(Object nickname, Object email) {
        return build("user.profile.save", "nickname", nickname, "email", email);
    }

    /**
     * Uses the same image_type and image_data keys as addImage, but under the service
     * user.avatar.save.
     */
    public TreeMap<String, String> buildSaveAvatar(Object imageType, Object imageData) {
        return build("user.avatar.save", "image_type", imageType, "image_data", imageData);
    }

    public TreeMap<String, String> getRemindParams() {
        return build("user.remind");
    }

    public TreeMap<String, String> getSetRemindParams(Object day) {
        return build("user.remind.save", "day", day);
    }

    public TreeMap<String, String> buildAppVersion(Object version) {
        return build("app.version", "version", version);
    }

    public TreeMap<String, String> getHelpFaqParams() {
        return build("help.faq");
    }

    public TreeMap<String, String> getMessageListParams() {
        return build("message.list");
    }

    public TreeMap<String, String> getMessageNumParams() {
        return build("message.unread");
    }

    // 账单
    public TreeMap<String, String> getBillIndexParams() {
        return build("bill.index");
    }

    public TreeMap<String, String> getNoticeListParams() {
        return build("bill.notice.list");
    }

    public TreeMap<String, String> getSetStatusParams(Object id, Object status) {
        return build("bill.status.save", "id", id, "status", status);
    }

    public TreeMap<String, String> buildRecordListPage(Object page) {
        return build("bill.all.list", "page", page);
    }

    /** Bills of a type (a type code), or the dues of one bill (its id_record). */
    public TreeMap<String, String> getBillListParams(Object id, Object page) {
        return build("bill.list", "id", id, "page", page);
    }

    public TreeMap<String, String> getDeleteBillParams(Object id) {
        return build("bill.delete", "id", id);
    }

    /**
     * The three bill.save builders share one service and differ only in the keys they send. Since
     * null values are dropped, a null id means the map has no id key at all.
     */
    public TreeMap<String, String> buildEditCreditRecord(Object id, Object type, Object name, Object monthPay, Object totalPay,
                                                         Object cardNo, Object dueDay, Object startDate, Object period, Object remark) {
        // The period argument is sent under the key period_remain.
        return build("bill.save", "id", id, "type", type, "name", name, "month_pay", monthPay, "total_pay", totalPay,
                "card_no", cardNo, "due_day", dueDay, "start_date", startDate, "period_remain", period, "remark", remark);
    }

    public TreeMap<String, String> buildEditFundRecord(Object id, Object type, Object productType, Object total, Object interest,
                                                       Object startDate, Object name, Object term, Object deposit, Object memo) {
        // Argument and key names differ here: productType goes as id_product, total as capital,
        // interest as interest_rate, startDate as deposit_date, term as period_all, deposit as
        // curvalue and memo as remark.
        return build("bill.save", "id", id, "type", type, "id_product", productType, "capital", total, "interest_rate", interest,
                "deposit_date", startDate, "name", name, "period_all", term, "curvalue", deposit, "remark", memo);
    }

    public TreeMap<String, String> buildEditLoanRecord(Object id, Object type, Object name, Object calcType, Object loanType,
                                                       Object dueDay, Object period, Object monthPay, Object monthPay1,
                                                       Object monthPay2, Object totalPay, Object periodAll, Object interestRate,
                                                       Object discountRate, Object totalPay1, Object totalPay2, Object remark) {
        // period goes as period_remain, while periodAll goes as period_all. The _1 and _2 amounts
        // are separate keys beside month_pay and total_pay, and each is dropped on its own when
        // null.
        return build("bill.save", "id", id, "type", type, "name", name, "calc_type", calcType, "loan_type", loanType,
                "due_day", dueDay, "period_remain", period, "month_pay", monthPay, "month_pay_1", monthPay1, "month_pay_2", monthPay2,
                "total_pay", totalPay, "period_all", periodAll, "interest_rate", interestRate, "discount_rate", discountRate,
                "total_pay_1", totalPay1, "total_pay_2", totalPay2, "remark", remark);
    }

    public TreeMap<String, String> buildProfitProducts() {
        return build("bill.profit.products");
    }

    // 导入
    public TreeMap<String, String> getBankListParams() {
        return build("bank.list");
    }

    public TreeMap<String, String> billBankList() {
        return build("bill.bank.list");
    }

    /**
     * The login form's fields come only from values, since this uses the map form of build with no
     * pairs. The map can overwrite any shared key, the token included.
     */
    public TreeMap<String, String> billBankLogin(Map<String, String> values) {
        return build("bill.bank.login", values);
    }

    public TreeMap<String, String> billBankVerify(Object bankId, Object code) {
        return build("bill.bank.verify", "bank_id", bankId, "code", code);
    }

    public TreeMap<String, String> getSiteConfigParams(Object key) {
        return build("site.config", "key", key);
    }

    public TreeMap<String, String> getEmailListParams() {
        return build("mailbox.list");
    }

    public TreeMap<String, String> getEmailLoginParams(Object key, Object username, Object password) {
        return build("mailbox.login", "key", key, "username", username, "password", password);
    }

    public TreeMap<String, String> getDeleteEmailParams(Object id) {
        return build("mailbox.delete", "id", id);
    }

    // 计算器与查询
    public TreeMap<String, String> buildCalcDict(Object type) {
        return build("calc.dict", "type", type);
    }

    public TreeMap<String, String> buildFundTips() {
        return build("calc.fund.tips");
    }

    public TreeMap<String, String> buildHouseLoanCalc(Object loanType, Object repaymentType, Object amount, Object ratio,
                                                      Object term, Object fundAmount, Object rate, Object discount) {
        // Each argument keeps its own name as the key, except repaymentType, sent as
        // repayment_type, and fundAmount, sent as fund_amount.
        return build("calc.house", "loan_type", loanType, "repayment_type", repaymentType, "amount", amount, "ratio", ratio,
                "term", term, "fund_amount", fundAmount, "rate", rate, "discount", discount);
    }

    public TreeMap<String, String> getCarLoanParams(Object months, Object amount, Object ratio, Object rate) {
        return build("calc.car", "months", months, "amount", amount, "ratio", ratio, "rate", rate);
    }

    public TreeMap<String, String> getFundParams(Object city, Object amount) {
        return build("calc.fund", "city", city, "amount", amount);
    }

    public TreeMap<String, String> getWagesCalcParams(Object city, Object salary) {
        return build("calc.wages", "city", city, "salary", salary);
    }

    public TreeMap<String, String> buildInsuranceCalc(Object city, Object amount) {
        return build("calc.insurance", "city", city, "amount", amount);
    }

    public TreeMap<String, String> buildReportCities(Object type) {
        return build("report.cities", "type", type);
    }

    public TreeMap<String, String> getBindStatusParams(Object type) {
        return build("report.status", "type", type);
    }

    public TreeMap<String, String> getLoginTypesParams(Object type, Object city) {
        return build("report.login.types", "type", type, "city", city);
    }

    public TreeMap<String, String> getCaptchaParams(Object type) {
        return build("report.captcha", "type", type);
    }

    public TreeMap<String, String> getSubmitReportParams(Object type, Object loginType, Object captcha, Map<String, String> fields) {
        // fields is merged last, so a field named reportsubmimttype, login_type, captcha or any
        // shared key replaces that value. The named pairs only fill keys that fields lacks.
        return build("report.submit", fields, "reportsubmimttype", type, "login_type", loginType, "captcha", captcha);
    }

    public TreeMap<String, String> getUnbindParams(Object type) {
        // Uses the same reportsubmimttype key as getSubmitReportParams for the report type.
        return build("report.unbind", "reportsubmimttype", type);
    }

    // 办卡与活动
    public TreeMap<String, String> getActConfigParams() {
        return build("act.home.list");
    }

    public TreeMap<String, String> buildActServiceList() {
        return build("act.service.list");
    }

    public TreeMap<String, String> buildActLoanList() {
        return build("act.loan.list");
    }

    public TreeMap<String, String> buildLoanInfoList() {
        return build("loan.list");
    }

    public TreeMap<String, String> buildCardBankList() {
        return build("card.bank.list");
    }

    public TreeMap<String, String> buildHotActs(Object count) {
        return build("act.hot.list", "count", count);
    }

    public TreeMap<String, String> buildActDetail(Object id) {
        return build("act.detail", "id", id);
    }

    public TreeMap<String, String> buildActBanner() {
        return build("act.banner");
    }

    /**
     * lat and lng go through String.valueOf, so a Double such as 31.2 is sent in Java's default
     * double formatting.
     */
    public TreeMap<String, String> buildNearbyShops(Object lat, Object lng, Object page) {
        return build("card.shop.nearby", "lat", lat, "lng", lng, "page", page);
    }

    public TreeMap<String, String> buildCardShowList(Object page) {
        return build("card.topic.list", "page", page);
    }

    // 钱社
    public TreeMap<String, String> buildTopicList(Object page, Object category, Object sort) {
        return build("topic.list", "page", page, "category", category, "sort", sort);
    }

    public TreeMap<String, String> buildMyTopicList(Object page) {
        return build("topic.mine", "page", page);
    }

    public TreeMap<String, String> buildFindTopic(Object page, Object keyword) {
        return build("topic.search", "page", page, "keyword", keyword);
    }

    public TreeMap<String, String> getTopicDetail(Object id) {
        return build("topic.detail", "id", id);
    }

    public TreeMap<String, String> getTopicComments(Object page, Object topicId) {
        return build("topic.comments", "page", page, "topic_id", topicId);
    }

    /**
     * Shares the service topic.comments with getTopicComments but sends type instead of page, so
     * the two maps differ only in that key.
     */
    public TreeMap<String, String> getCommentListParams(Object type, Object topicId) {
        return build("topic.comments", "type", type, "topic_id", topicId);
    }

    public TreeMap<String, String> addComment(Object topicId, Object type, Object content) {
        return build("topic.comment.add", "topic_id", topicId, "type", type, "content", content);
    }

    public TreeMap<String, String> likeTopic(Object id, Object action) {
        return build("topic.like", "id", id, "action", action);
    }

    public TreeMap<String, String> buildVoteTopic(Object id, Object key) {
        return build("topic.vote", "id", id, "key", key);
    }

    /**
     * With a null id the map carries no id key.
     */
    public TreeMap<String, String> addTopic(Object id, Object category, Object subject, Object content) {
        return build("topic.save", "id", id, "category", category, "subject", subject, "content", content);
    }

    public TreeMap<String, String> addImage(Object imageType, Object imageData) {
        return build("image.upload", "image_type", imageType, "image_data", imageData);
    }
}
