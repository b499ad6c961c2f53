// Stand-in for the app's backend: each user's bills (credit cards 2000/11000, house loans 9200,
// car loans 9100, income 8000, instalments 9000), their monthly dues with the paid state, and
// the home page's summary, dues list and shortcuts. A bill's own values are its info_create JSON.
package com.talnevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bills {

    static final List<Integer> TYPES = Arrays.asList(2000, 11000, 9200, 9100, 8000, 9000);
    static final int PAGE = 20;
    /** Parameters that are the request's, not the bill's. */
    private static final Set<String> NOT_INFO = new HashSet<>(Arrays.asList("api_version", "service", "token", "dev_id",
            "channel", "appVersion", "osVersion", "id", "type"));

    /** One bill. Credit cards carry their statements; the other kinds fall due monthly on due_day. */
    public static class Bill {
        public String id;
        public int type;
        public JsonObject info;
        public LocalDate created;
        public int status;
        final List<JsonObject> statements = new ArrayList<>();
        final Set<LocalDate> paid = new HashSet<>();
        /** The calculators' yearly rates, for a house loan entered by its total. */
        JsonObject rates;

        boolean isCard() {
            return type == 2000 || type == 11000;
        }

        public String value(String key) {
            JsonElement e = info.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        BigDecimal amount(String key) {
            try {
                return new BigDecimal(value(key).trim());
            } catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }

        int dueDay() {
            try {
                return Math.max(1, Math.min(31, Integer.parseInt(value("due_day").trim())));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /**
         * A loan's monthly payment: both parts for a combined house loan. A house loan entered by
         * its total (calc_type 2) repays each part in equal instalments over period_all, the fund
         * part at the fund rate and the commercial part at its own, as the house loan calculator does.
         */
        BigDecimal monthPay() {
            int months = parseInt(value("period_all"));
            if (type == 9200 && "2".equals(value("calc_type")) && months > 0) {
                // loan_type 1 is all fund, 2 all commercial, 3 both: the fund part in total_pay_1
                String loanType = value("loan_type");
                BigDecimal fundPart = amount(loanType.equals("1") ? "total_pay" : "total_pay_1");
                BigDecimal commercialPart = amount(loanType.equals("2") ? "total_pay" : "total_pay_2");
                double commercial = Calculators.commercialRate(rates, amount("interest_rate").doubleValue(), amount("discount_rate").doubleValue());
                return new BigDecimal(Calculators.money(Calculators.annuity(fundPart.doubleValue(), rates.get("fund").getAsDouble() / 12, months)
                        + Calculators.annuity(commercialPart.doubleValue(), commercial / 12, months)));
            }
            BigDecimal pay = amount("month_pay");
            return pay.signum() == 0 ? amount("month_pay_1").add(amount("month_pay_2")) : pay;
        }

        /** The monthly due dates from the first after the bill was made up to one month ahead of today. */
        List<LocalDate> dues(LocalDate today) {
            List<LocalDate> dues = new ArrayList<>();
            LocalDate month = created;
            if (dayIn(month, dueDay()).isBefore(created)) month = month.plusMonths(1);
            for (; !dayIn(month, dueDay()).isAfter(today.plusMonths(1)); month = month.plusMonths(1)) dues.add(dayIn(month, dueDay()));
            return dues;
        }
    }

    /** The day of the date's month, or the month's last day when the month is shorter. */
    static LocalDate dayIn(LocalDate month, int day) {
        return month.withDayOfMonth(Math.min(day, month.lengthOfMonth()));
    }

    private final Map<String, List<Bill>> bills = Collections.synchronizedMap(new HashMap<String, List<Bill>>());
    private final JsonArray demoBills;
    private final JsonObject rates;
    private int nextId = 1;

    Bills(StubServer server) throws IOException {
        demoBills = server.data("bills.json").getAsJsonArray();
        rates = server.data("calc.json").getAsJsonObject().getAsJsonObject("rates");
        final JsonElement acts = server.data("acts_home.json");
        final JsonElement products = server.data("profit_products.json");
        server.register("bill.save", call -> {
            List<Bill> list = billsOf(call.user());
            Bill bill = find(list, call.get("id"));
            if (bill == null) {
                int type = call.getInt("type", 0);
                if (!TYPES.contains(type)) throw new StubServer.Fail("账单类型错误");
                bill = newBill(type, LocalDate.now());
                list.add(bill);
            }
            JsonObject info = new JsonObject();
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                if (!NOT_INFO.contains(e.getKey())) info.addProperty(e.getKey(), e.getValue());
            }
            if (info.get("name") == null || info.get("name").getAsString().trim().isEmpty()) throw new StubServer.Fail("请输入名称");
            bill.info = info;
            return null;
        });
        server.register("bill.delete", call -> {
            List<Bill> list = billsOf(call.user());
            Bill bill = find(list, call.get("id"));
            if (bill == null) throw new StubServer.Fail("账单不存在");
            list.remove(bill);
            return Accounts.data(Collections.singletonList(bill.id));
        });
        server.register("bill.list", call -> {
            List<Bill> list = billsOf(call.user());
            int page = call.getInt("page", 0);
            int type = call.getInt("id", 0);
            if (TYPES.contains(type)) {
                List<JsonObject> rows = new ArrayList<>();
                for (Bill bill : list) if (bill.type == type) rows.add(row(bill, LocalDate.now()));
                return Accounts.data(page(rows, page));
            }
            Bill bill = find(list, call.get("id"));
            if (bill == null) throw new StubServer.Fail("账单不存在");
            return Accounts.data(page(history(bill, LocalDate.now()), page));
        });
        server.register("bill.all.list", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Bill bill : billsOf(call.user())) if (bill.type != 8000) rows.add(row(bill, LocalDate.now()));
            return Accounts.data(page(rows, call.getInt("page", 0)));
        });
        server.register("bill.notice.list", call -> {
            List<JsonObject> notices = notices(billsOf(call.user()), LocalDate.now());
            JsonObject data = new JsonObject();
            data.addProperty("count", notices.size());
            data.add("list", StubServer.GSON.toJsonTree(notices));
            return Accounts.data(data);
        });
        // id: a due (from the home list) or a bill (from its detail screen, for its current due)
        server.register("bill.status.save", call -> {
            for (Bill bill : billsOf(call.user())) {
                for (JsonObject notice : notices(Collections.singletonList(bill), LocalDate.now())) {
                    if (notice.get("id").getAsString().equals(call.get("id")) || bill.id.equals(call.get("id"))) {
                        bill.paid.add(LocalDate.parse(notice.get("due_date").getAsString()));
                        return null;
                    }
                }
            }
            throw new StubServer.Fail("账单不存在");
        });
        server.register("bill.index", call -> Accounts.data(index(billsOf(call.user()), LocalDate.now())));
        server.register("bill.profit.products", call -> Accounts.data(products));
        server.register("act.home.list", call -> {
            call.user();
            return Accounts.data(acts);
        });
    }

    private Bill newBill(int type, LocalDate created) {
        Bill bill = new Bill();
        synchronized (this) {
            bill.id = String.valueOf(nextId++);
        }
        bill.type = type;
        bill.created = created;
        bill.rates = rates;
        return bill;
    }

    /** Adds a bill of the type with these values, made today. */
    Bill add(List<Bill> list, int type, JsonObject info) {
        Bill bill = newBill(type, LocalDate.now());
        bill.info = info;
        list.add(bill);
        return bill;
    }

    /** A user's bills; the demo account starts with the demo bills. */
    public List<Bill> billsOf(Accounts.User user) {
        synchronized (bills) {
            List<Bill> list = bills.get(user.mobile);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<Bill>());
                if (user.demo) {
                    LocalDate today = LocalDate.now();
                    for (JsonElement e : demoBills) {
                        JsonObject o = e.getAsJsonObject();
                        Bill bill = newBill(o.get("type").getAsInt(), today.minusMonths(o.get("months_ago").getAsInt()));
                        bill.info = o.getAsJsonObject("info");
                        // the demo loans are paid up to today
                        for (LocalDate due : bill.dues(today)) if (due.isBefore(today)) bill.paid.add(due);
                        if (o.has("statements")) {
                            for (JsonElement s : o.getAsJsonArray("statements")) {
                                JsonObject statement = s.getAsJsonObject();
                                addStatement(bill, today.plusDays(statement.get("due_in_days").getAsInt()), statement.get("amount").getAsString());
                            }
                        }
                        list.add(bill);
                    }
                }
                bills.put(user.mobile, list);
            }
            return list;
        }
    }

    /** Adds a card statement: the amount due on the date. */
    public static void addStatement(Bill bill, LocalDate due, String amount) {
        JsonObject statement = new JsonObject();
        statement.addProperty("due_date", due.toString());
        statement.addProperty("amount", amount);
        bill.statements.add(statement);
    }

    private static Bill find(List<Bill> list, String id) {
        synchronized (list) {
            for (Bill bill : list) if (bill.id.equals(id)) return bill;
        }
        return null;
    }

    private static <T> List<T> page(List<T> rows, int page) {
        int from = Math.min(rows.size(), Math.max(0, page) * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    /** The due that is current for the bill: the oldest unpaid one, else the next; null when none. */
    static JsonObject currentNotice(Bill bill, LocalDate today) {
        LocalDate due = null;
        String amount = null;
        if (bill.isCard()) {
            for (JsonObject s : bill.statements) {
                LocalDate d = LocalDate.parse(s.get("due_date").getAsString());
                if (due == null || d.isAfter(due)) {
                    due = d;
                    amount = s.get("amount").getAsString();
                }
            }
        } else if (bill.type != 8000) {
            for (LocalDate d : bill.dues(today)) {
                due = d;
                if (!bill.paid.contains(d)) break;
            }
            amount = bill.monthPay().toPlainString();
        }
        if (due == null) return null;
        JsonObject notice = new JsonObject();
        notice.addProperty("id", bill.id + "-" + due);
        notice.addProperty("id_record", bill.id);
        notice.addProperty("name", bill.value("name"));
        notice.addProperty("amount", amount);
        notice.addProperty("currency", "CNY");
        notice.addProperty("due_date", due.toString());
        notice.addProperty("day_limit", ChronoUnit.DAYS.between(today, due));
        notice.addProperty("is_paid", bill.paid.contains(due) ? 1 : 0);
        notice.addProperty("max_free_days", maxFreeDays(bill, today));
        return notice;
    }

    /** For a card with billing_day and due_day: days from today to the due date of what is bought today; else -1. */
    static int maxFreeDays(Bill bill, LocalDate today) {
        if (!bill.isCard()) return -1;
        try {
            int billingDay = Integer.parseInt(bill.value("billing_day").trim());
            LocalDate billing = dayIn(today, billingDay);
            if (billing.isBefore(today)) billing = dayIn(today.plusMonths(1), billingDay);
            LocalDate due = dayIn(billing, bill.dueDay());
            if (!due.isAfter(billing)) due = dayIn(billing.plusMonths(1), bill.dueDay());
            return (int) ChronoUnit.DAYS.between(today, due);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A bill as the list screens read it: its values, what is left of it and its current due. */
    static JsonObject row(Bill bill, LocalDate today) {
        JsonObject row = new JsonObject();
        row.addProperty("id", bill.id);
        row.addProperty("id_record", bill.id);
        row.addProperty("id_type", bill.type);
        row.addProperty("status", bill.status);
        row.addProperty("name", bill.value("name"));
        row.addProperty("info_create", bill.info.toString());
        JsonObject record = record(bill, today);
        row.add("record", record);
        JsonObject notice = currentNotice(bill, today);
        if (record.has("info_update")) row.add("info_update", record.get("info_update"));
        if (notice != null) {
            row.add("notice", notice);
            for (String key : new String[]{"due_date", "day_limit", "is_paid", "max_free_days", "amount"}) row.add(key, notice.get(key));
        }
        return row;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A bill's past dues, newest first: card statements, or the loan's monthly payments so far. */
    static List<JsonObject> history(Bill bill, LocalDate today) {
        List<JsonObject> rows = new ArrayList<>();
        if (bill.isCard()) {
            for (JsonObject s : bill.statements) rows.add(s.deepCopy());
        } else {
            for (LocalDate d : bill.dues(today)) {
                if (d.isAfter(today)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("due_date", d.toString());
                row.addProperty("amount", bill.monthPay().toPlainString());
                row.addProperty("is_paid", bill.paid.contains(d) ? 1 : 0);
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("due_date").getAsString()).reversed());
        return rows;
    }

    /** The bill's values, and for a loan what is left of it: periods, amount and this month's payment. */
    private static JsonObject record(Bill bill, LocalDate today) {
        JsonObject record = new JsonObject();
        record.addProperty("id", bill.id);
        record.addProperty("id_type", bill.type);
        record.addProperty("info_create", bill.info.toString());
        if (!bill.isCard() && bill.type != 8000) {
            int elapsed = 0;
            for (LocalDate d : bill.dues(today)) if (!d.isAfter(today)) elapsed++;
            int remain = Math.max(0, parseInt(bill.value("period_remain")) - elapsed);
            JsonObject update = new JsonObject();
            update.addProperty("period_remain", String.valueOf(remain));
            update.addProperty("amount_remain", bill.monthPay().multiply(BigDecimal.valueOf(remain)).toPlainString());
            update.addProperty("amount_curmonth", bill.monthPay().toPlainString());
            record.addProperty("info_update", update.toString());
        }
        return record;
    }

    /** The home page's dues: each bill's current one, soonest first, with the bill as its record. */
    static List<JsonObject> notices(List<Bill> list, LocalDate today) {
        List<JsonObject> notices = new ArrayList<>();
        synchronized (list) {
            for (Bill bill : list) {
                JsonObject notice = currentNotice(bill, today);
                if (notice == null) continue;
                notice.addProperty("index_type", 0);
                notice.add("record", record(bill, today));
                notice.add("notice", notice.deepCopy());
                notices.add(notice);
            }
        }
        notices.sort(Comparator.comparingLong(n -> n.get("day_limit").getAsLong()));
        return notices;
    }

    /** The home header: how many bills, what falls due within 30 days, the card with the longest free period. */
    static JsonObject index(List<Bill> list, LocalDate today) {
        BigDecimal days30 = BigDecimal.ZERO;
        JsonObject which = new JsonObject();
        which.addProperty("max_free_days", -1);
        for (JsonObject notice : notices(list, today)) {
            long limit = notice.get("day_limit").getAsLong();
            if (limit >= 0 && limit <= 30 && notice.get("is_paid").getAsInt() == 0) {
                days30 = days30.add(new BigDecimal(notice.get("amount").getAsString()));
            }
        }
        synchronized (list) {
            for (Bill bill : list) {
                int free = maxFreeDays(bill, today);
                if (free > which.get("max_free_days").getAsInt()) {
                    which.addProperty("max_free_days", free);
                    which.addProperty("id_bank", parseInt(bill.value("id_bank")));
                    which.addProperty("card_no", bill.value("card_no"));
                }
            }
        }
        JsonObject index = new JsonObject();
        index.addProperty("count_record", list.size());
        index.addProperty("days30", days30.toPlainString());
        index.add("whichinfo", which);
        return index;
    }
}
