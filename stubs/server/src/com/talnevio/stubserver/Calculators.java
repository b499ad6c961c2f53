// Stand-in for the app's backend: the calculators' arithmetic (house and car loans, after-tax pay,
// social insurance and housing fund by city, from the rates in calc.json and cities.json) and
// the fund and social-insurance authorities' sites, with demo accounts from reports.json.
package com.talnevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Calculators {

    private static final String[] INSURANCE = {"yanglao", "yiliao", "shiye", "gongshang", "shengyu"};
    /** Monthly tax brackets above the 5,000 allowance: upper bound, rate, quick deduction. */
    private static final double[][] TAX = {{3000, 0.03, 0}, {12000, 0.10, 210}, {25000, 0.20, 1410}, {35000, 0.25, 2660},
            {55000, 0.30, 4410}, {80000, 0.35, 7160}, {Double.MAX_VALUE, 0.45, 15160}};

    private final JsonObject calc;
    private final JsonArray cities;
    private final JsonObject reports;
    private final Map<String, String> captchas = Collections.synchronizedMap(new HashMap<String, String>());
    /** Bound reports by user and report type: the account's report, and whether it is still pending. */
    private final Map<String, JsonObject> bound = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private final SecureRandom random = new SecureRandom();

    Calculators(StubServer server) throws IOException {
        calc = server.data("calc.json").getAsJsonObject();
        cities = server.data("cities.json").getAsJsonArray();
        reports = server.data("reports.json").getAsJsonObject();
        final byte[] captchaImage = Files.readAllBytes(server.dataDir.resolve("placeholder.png"));
        server.register("calc.dict", call -> {
            String type = call.get("type");
            if (type.startsWith("city-")) return Accounts.data(cities);
            JsonElement dict = calc.getAsJsonObject("dicts").get(type);
            if (dict == null) throw new StubServer.Fail("没有该选项");
            return Accounts.data(dict);
        });
        server.register("calc.fund.tips", call -> calc.getAsJsonObject("rates").get("fund_tips").getAsString());
        server.register("calc.house", call -> Accounts.data(house(call.getInt("loan_type", 0), call.getInt("repayment_type", 1),
                number(call, "amount"), number(call, "ratio"), number(call, "term"), number(call, "fund_amount"),
                number(call, "rate"), number(call, "discount"))));
        server.register("calc.car", call -> {
            double price = number(call, "amount"), ratio = number(call, "ratio"), rate = number(call, "rate");
            int months = (int) number(call, "months");
            if (price <= 0 || ratio <= 0 || ratio >= 1 || months <= 0 || rate < 0) throw new StubServer.Fail("请输入正确的数字");
            double principal = price * (1 - ratio);
            double monthPay = annuity(principal, rate / 12, months);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("first_pay", money(price * ratio));
            data.put("month_pay", money(monthPay));
            data.put("interest", money(monthPay * months - principal));
            data.put("total_pay", money(price * ratio + monthPay * months));
            data.put("more_pay", money(price * ratio + monthPay * months - price));
            return Accounts.data(data);
        });
        server.register("calc.insurance", call -> {
            JsonObject city = city(call.get("city"));
            double base = clamp(number(call, "amount"), city.getAsJsonObject("ins"));
            Map<String, Object> data = new LinkedHashMap<>();
            double in = 0, co = 0;
            for (String part : INSURANCE) {
                JsonArray rate = city.getAsJsonObject("rates").getAsJsonArray(part);
                Map<String, String> item = new LinkedHashMap<>();
                item.put("base", money(base));
                // a part one side does not pay is "0", as the screen expects
                item.put("inproportion", percent(rate.get(0).getAsDouble()));
                item.put("coproportion", percent(rate.get(1).getAsDouble()));
                item.put("in", rate.get(0).getAsDouble() == 0 ? "0" : money(base * rate.get(0).getAsDouble()));
                item.put("co", rate.get(1).getAsDouble() == 0 ? "0" : money(base * rate.get(1).getAsDouble()));
                in += base * rate.get(0).getAsDouble();
                co += base * rate.get(1).getAsDouble();
                data.put(part, item);
            }
            Map<String, String> sum = new LinkedHashMap<>();
            sum.put("in", money(in));
            sum.put("co", money(co));
            data.put("sum", sum);
            return Accounts.data(data);
        });
        server.register("calc.fund", call -> {
            JsonObject city = city(call.get("city"));
            double base = clamp(number(call, "amount"), city.getAsJsonObject("gjj"));
            JsonArray rate = city.getAsJsonObject("rates").getAsJsonArray("fund");
            Map<String, String> data = new LinkedHashMap<>();
            data.put("in", money(base * rate.get(0).getAsDouble()));
            data.put("co", money(base * rate.get(1).getAsDouble()));
            data.put("sum", money(base * (rate.get(0).getAsDouble() + rate.get(1).getAsDouble())));
            return Accounts.data(data);
        });
        server.register("calc.wages", call -> {
            JsonObject city = city(call.get("city"));
            double salary = number(call, "salary");
            if (salary <= 0) throw new StubServer.Fail("请输入正确的数字");
            double insBase = clamp(salary, city.getAsJsonObject("ins")), fundBase = clamp(salary, city.getAsJsonObject("gjj"));
            double deduct = 0;
            for (String part : INSURANCE) deduct += insBase * city.getAsJsonObject("rates").getAsJsonArray(part).get(0).getAsDouble();
            deduct += fundBase * city.getAsJsonObject("rates").getAsJsonArray("fund").get(0).getAsDouble();
            double tax = tax(salary - deduct);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("base", money(salary));
            data.put("deduct", money(deduct));
            data.put("tax", money(tax));
            data.put("net", money(salary - deduct - tax));
            return Accounts.data(data);
        });

        server.register("report.cities", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : reports.getAsJsonArray("cities")) list.add(city(id.getAsString()));
            return Accounts.data(list);
        });
        server.register("report.login.types", call -> {
            city(call.get("city"));
            return Accounts.data(loginTypes(call.get("type")));
        });
        server.register("report.captcha", call -> {
            String code = String.format("%04d", random.nextInt(10000));
            captchas.put(call.user().mobile, code);
            StubServer.LOG.info("captcha for " + call.user().mobile + ": " + code);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("hint", "请输入图中验证码");
            // The image is always the same placeholder.png and never shows the code, unlike a real
            // captcha, which draws its code into the picture; the code can only be read from the
            // log or through lastCaptcha.
            data.put("data", Base64.getEncoder().encodeToString(captchaImage));
            return Accounts.data(data);
        });
        server.register("report.status", call -> Accounts.data(status(call.user(), call.get("type"))));
        server.register("report.submit", call -> {
            Accounts.User user = call.user();
            String type = call.get("type");
            JsonObject loginType = null;
            for (JsonElement t : loginTypes(type)) {
                if (t.getAsJsonObject().get("value").getAsString().equals(call.get("login_type"))) loginType = t.getAsJsonObject();
            }
            if (loginType == null) throw new StubServer.Fail("请选择登录方式");
            if (loginType.get("captcha").getAsBoolean() && !call.get("captcha").equals(captchas.remove(user.mobile))) {
                return Accounts.data(failed("验证码错误"));
            }
            for (JsonElement a : reports.getAsJsonArray("accounts")) {
                JsonObject account = a.getAsJsonObject();
                if (account.get("type").getAsString().equals(type) && account.get("username").getAsString().equals(call.get("username"))
                        && account.get("password").getAsString().equals(call.get("password"))) {
                    JsonObject binding = new JsonObject();
                    binding.add("report", account.get("report"));
                    binding.addProperty("pending", account.has("pending") && account.get("pending").getAsBoolean());
                    bound.put(user.mobile + "/" + type, binding);
                    return Accounts.data(status(user, type));
                }
            }
            return Accounts.data(failed("用户名或密码错误"));
        });
        server.register("report.unbind", call -> {
            bound.remove(call.user().mobile + "/" + call.get("type"));
            return null;
        });
    }

    /** The login types of the report type's site. */
    private JsonArray loginTypes(String type) throws StubServer.Fail {
        JsonArray types = reports.getAsJsonObject("login_types").getAsJsonArray(type);
        if (types == null) throw new StubServer.Fail("没有该查询");
        return types;
    }

    /** The captcha last shown to the user, as the server's log gives it. */
    public String lastCaptcha(String mobile) {
        return captchas.get(mobile);
    }

    /** 0 unbound, 1 pending (the answer to the binding itself when the site is slow), 9 bound with the report. */
    private JsonObject status(Accounts.User user, String type) {
        JsonObject status = new JsonObject();
        JsonObject binding = bound.get(user.mobile + "/" + type);
        if (binding == null) {
            status.addProperty("status", 0);
        } else if (binding.get("pending").getAsBoolean()) {
            status.addProperty("status", 1);
            // Pending lasts for exactly one answer, unlike a slow site, which stays pending until
            // it finishes. report.submit itself calls status, so that reply gives 1 and clears the
            // flag, and the next report.status already gives 9 with the report.
            binding.addProperty("pending", false);
        } else {
            status.addProperty("status", 9);
            status.add("result", binding.get("report"));
        }
        return status;
    }

    private static JsonObject failed(String message) {
        JsonObject status = new JsonObject();
        status.addProperty("status", 2);
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        status.add("result", result);
        return status;
    }

    /** The house loan: the down payment, then the fund and commercial parts repaid over term years. */
    Map<String, Object> house(int loanType, int repayment, double price, double ratio, double years, double fundAmount,
                              double rate, double discount) throws StubServer.Fail {
        if (loanType < 1 || loanType > 3 || price <= 0 || ratio <= 0 || ratio >= 1 || years <= 0) throw new StubServer.Fail("请输入正确的数字");
        JsonObject rates = calc.getAsJsonObject("rates");
        double principal = price * (1 - ratio);
        double commercialRate = commercialRate(rates, rate, discount);
        List<double[]> parts = new ArrayList<>();  // principal, yearly rate
        if (loanType == 1) parts.add(new double[]{principal, rates.get("fund").getAsDouble()});
        if (loanType == 2) parts.add(new double[]{principal, commercialRate});
        if (loanType == 3) {
            if (fundAmount <= 0 || fundAmount >= principal) throw new StubServer.Fail("请输入正确的公积金贷款金额");
            parts.add(new double[]{fundAmount, rates.get("fund").getAsDouble()});
            parts.add(new double[]{principal - fundAmount, commercialRate});
        }
        int months = (int) Math.round(years * 12);
        double[] pays = new double[months];
        for (double[] part : parts) {
            double monthly = part[1] / 12;
            for (int m = 0; m < months; m++) {
                pays[m] += repayment == 1 ? annuity(part[0], monthly, months)
                        : part[0] / months + (part[0] - part[0] * m / months) * monthly;
            }
        }
        double total = 0;
        List<Map<String, String>> list = new ArrayList<>();
        for (int m = 0; m < months; m++) total += pays[m];
        double remain = total;
        for (int m = 0; m < months; m++) {
            remain -= pays[m];
            Map<String, String> row = new LinkedHashMap<>();
            row.put("tag", "第" + (m + 1) + "期");
            row.put("pay", money(pays[m]));
            row.put("remain", money(Math.max(0, remain)));
            list.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("first_pay", money(price * ratio));
        data.put("total_pay", money(total));
        data.put("interest", money(total - principal));
        if (repayment == 1) data.put("month_pay", money(pays[0]));
        else data.put("month_pays", list);
        return data;
    }

    /** A commercial loan's yearly rate: the fixed rate, else the base rate times the discount. */
    static double commercialRate(JsonObject rates, double rate, double discount) {
        return rate > 0 ? rate : rates.get("commercial").getAsDouble() * (discount > 0 ? discount : 1);
    }

    /** The fixed monthly payment that repays principal over months at the monthly rate. */
    static double annuity(double principal, double monthlyRate, int months) {
        if (monthlyRate == 0) return principal / months;
        double f = Math.pow(1 + monthlyRate, months);
        return principal * monthlyRate * f / (f - 1);
    }

    static double tax(double taxable) {
        double over = taxable - 5000;
        if (over <= 0) return 0;
        for (double[] bracket : TAX) if (over <= bracket[0]) return over * bracket[1] - bracket[2];
        return 0;
    }

    private JsonObject city(String key) throws StubServer.Fail {
        for (JsonElement c : cities) if (c.getAsJsonObject().get("key").getAsString().equals(key)) return c.getAsJsonObject();
        throw new StubServer.Fail("请选择城市");
    }

    /** The base within the city's lower and upper limits. */
    private static double clamp(double amount, JsonObject limits) throws StubServer.Fail {
        if (amount <= 0) throw new StubServer.Fail("请输入正确的数字");
        return Math.max(limits.get("min").getAsDouble(), Math.min(limits.get("max").getAsDouble(), amount));
    }

    private static double number(StubServer.Call call, String key) throws StubServer.Fail {
        try {
            return Double.parseDouble(call.get(key).trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("请输入正确的数字");
        }
    }

    static String percent(double rate) {
        return rate == 0 ? "0" : BigDecimal.valueOf(rate * 100).stripTrailingZeros().toPlainString() + "%";
    }

    static String money(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
