// Stand-in for the banks' online banking and the mail providers (not reachable here): demo bank
// accounts and mailboxes from imports.json. A right login imports that account's card bills into
// the user's bills; a bank may ask for a verify code first (written to the server's log).
package com.talnevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Imports {

    private static final long QQ = 2001;

    private final JsonObject data;
    private final Bills bills;
    /** Bank logins waiting for their verify code: login id -> user, account, code. */
    private final Map<String, Object[]> pending = Collections.synchronizedMap(new HashMap<String, Object[]>());
    /** Each user's bound mailboxes. */
    private final Map<String, List<JsonObject>> mailboxes = Collections.synchronizedMap(new HashMap<String, List<JsonObject>>());
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Imports(StubServer server, Bills bills) throws IOException {
        this.bills = bills;
        data = server.data("imports.json").getAsJsonObject();
        server.register("bill.bank.list", call -> Accounts.data(data.get("banks")));
        server.register("bill.bank.login", call -> {
            Accounts.User user = call.user();
            for (JsonElement e : data.getAsJsonArray("bank_accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (account.get("site").getAsString().equals(call.get("site")) && account.get("login_type").getAsString().equals(call.get("login_type"))
                        && account.get("username").getAsString().equals(call.get("username"))
                        && account.get("password").getAsString().equals(call.get("password"))) {
                    JsonObject result = new JsonObject();
                    String id = String.valueOf(nextId());
                    if (account.get("second_step").getAsBoolean()) {
                        // logging in again while the verify step is pending sends a new code to that login
                        synchronized (pending) {
                            for (Map.Entry<String, Object[]> p : pending.entrySet()) {
                                if (p.getValue()[0] == user && p.getValue()[1] == account) id = p.getKey();
                            }
                        }
                        String code = String.format("%06d", random.nextInt(1000000));
                        pending.put(id, new Object[]{user, account, code});
                        StubServer.LOG.info("bank verify code for login " + id + ": " + code);
                        result.addProperty("is_second_login", true);
                    } else {
                        importCards(user, account.get("site").getAsInt(), account.getAsJsonArray("cards"), 11000);
                        result.addProperty("is_second_login", false);
                    }
                    result.addProperty("id", id);
                    return Accounts.data(result);
                }
            }
            throw new StubServer.Fail("用户名或密码错误，请重新输入");
        });
        server.register("bill.bank.verify", call -> {
            Object[] login = pending.get(call.get("bank_id"));
            if (login == null || login[0] != call.user()) throw new StubServer.Fail("登录已失效，请重新导入");
            if (!login[2].equals(call.get("code"))) throw new StubServer.Fail("验证码错误");
            pending.remove(call.get("bank_id"));
            JsonObject account = (JsonObject) login[1];
            importCards(call.user(), account.get("site").getAsInt(), account.getAsJsonArray("cards"), 11000);
            return null;
        });
        server.register("site.config", call -> {
            if (!"site-mailbox".equals(call.get("key"))) throw new StubServer.Fail("没有该配置");
            return Accounts.data(data.get("mail_sites"));
        });
        server.register("mailbox.login", call -> {
            Accounts.User user = call.user();
            for (JsonElement e : data.getAsJsonArray("mailboxes")) {
                JsonObject box = e.getAsJsonObject();
                // QQ mail proves the login with the session of its web page instead of the password
                boolean qq = box.get("site").getAsLong() == QQ && box.get("username").getAsString().equals(qqSessions.get(call.get("password")));
                if (box.get("site").getAsString().equals(call.get("key")) && box.get("username").getAsString().equals(call.get("username"))
                        && (qq || box.get("password").getAsString().equals(call.get("password")))) {
                    int imported = importCards(user, 0, box.getAsJsonArray("cards"), 2000);
                    bind(user, box.get("site").getAsLong(), box.get("username").getAsString());
                    return Collections.singletonMap("msg", "导入完成，共导入" + imported + "份信用卡账单");
                }
            }
            throw new StubServer.Fail("邮箱账号或密码（授权码）错误");
        });
        server.register("mailbox.list", call -> Accounts.data(mailboxesOf(call.user())));
        server.register("mailbox.delete", call -> {
            List<JsonObject> list = mailboxesOf(call.user());
            synchronized (list) {
                list.removeIf(box -> box.get("id").getAsString().equals(call.get("id")));
            }
            return Accounts.data(list);
        });
    }

    /** QQ mail's web login: sessions (sid) by user name. */
    private final Map<String, String> qqSessions = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Stand-in for QQ mail's web pages: /qq/login shows the form, /qq/check takes it and sends
     * the browser on to /qq/mail?sid=... (or back with error=1), /qq/logout ends the session.
     */
    void qqPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String location = null;
        String html = "<html><body>QQ邮箱</body></html>";
        if (path.equals("/qq/login")) {
            html = "<html><body><form method=\"post\" action=\"/qq/check\"><input name=\"u\" id=\"u\"><input name=\"p\" id=\"p\" type=\"password\">"
                    + "<input type=\"submit\" value=\"登录\"></form></body></html>";
        } else if (path.equals("/qq/check")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            location = "/qq/login?error=1";
            for (JsonElement e : data.getAsJsonArray("mailboxes")) {
                JsonObject box = e.getAsJsonObject();
                if (box.get("site").getAsLong() == QQ && box.get("username").getAsString().equals(form.get("u"))
                        && box.get("password").getAsString().equals(form.get("p"))) {
                    String sid = Long.toHexString(random.nextLong());
                    qqSessions.put(sid, form.get("u"));
                    location = "/qq/mail?sid=" + sid;
                }
            }
        } else if (path.equals("/qq/logout")) {
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.startsWith("sid=")) qqSessions.remove(query.substring(4));
        }
        if (location != null) exchange.getResponseHeaders().set("Location", location);
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(location != null ? 302 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The verify code sent for a bank login, as the server's log gives it. */
    public String lastBankCode(String loginId) {
        Object[] login = pending.get(loginId);
        return login == null ? null : (String) login[2];
    }

    private synchronized int nextId() {
        return nextId++;
    }

    /** Adds the cards' bills (replacing ones of the same card) with their statements; gives how many. */
    private int importCards(Accounts.User user, int site, JsonArray cards, int type) {
        List<Bills.Bill> list = bills.billsOf(user);
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("id_bank", card.has("id_bank") ? card.get("id_bank").getAsInt() : site);
            for (String key : new String[]{"card_no", "billing_day", "due_day"}) info.add(key, card.get(key));
            info.addProperty("name", "信用卡(" + card.get("card_no").getAsString() + ")");
            synchronized (list) {
                list.removeIf(b -> b.isCard() && b.value("card_no").equals(card.get("card_no").getAsString()));
            }
            Bills.Bill bill = bills.add(list, type, info);
            for (JsonElement s : card.getAsJsonArray("statements")) {
                JsonObject statement = s.getAsJsonObject();
                Bills.addStatement(bill, LocalDate.now().plusDays(statement.get("due_in_days").getAsInt()), statement.get("amount").getAsString());
            }
        }
        return cards.size();
    }

    private List<JsonObject> mailboxesOf(Accounts.User user) {
        synchronized (mailboxes) {
            List<JsonObject> list = mailboxes.get(user.mobile);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<JsonObject>());
                mailboxes.put(user.mobile, list);
                if (user.demo) {
                    for (JsonElement e : data.getAsJsonArray("demo_bound_mailboxes")) {
                        JsonObject seed = e.getAsJsonObject();
                        JsonObject box = bind(list, seed.get("site").getAsLong(), seed.get("username").getAsString());
                        box.addProperty("id_status", seed.get("id_status").getAsInt());
                        box.addProperty("last_time", seed.get("last_time").getAsString());
                    }
                }
            }
            return list;
        }
    }

    private void bind(Accounts.User user, long site, String username) {
        bind(mailboxesOf(user), site, username);
    }

    /** The mailbox bound and valid again, with now as its last import. */
    private JsonObject bind(List<JsonObject> list, long site, String username) {
        JsonObject box = null;
        synchronized (list) {
            for (JsonObject b : list) if (b.get("username").getAsString().equals(username)) box = b;
            if (box == null) {
                box = new JsonObject();
                box.addProperty("id", String.valueOf(nextId()));
                box.addProperty("username", username);
                box.addProperty("id_site", site);
                for (JsonElement s : data.getAsJsonArray("mail_sites")) {
                    if (s.getAsJsonObject().get("key").getAsLong() == site) box.add("site", s);
                }
                list.add(box);
            }
        }
        box.addProperty("id_status", 1);
        box.addProperty("last_time", String.valueOf(System.currentTimeMillis() / 1000));
        return box;
    }
}
