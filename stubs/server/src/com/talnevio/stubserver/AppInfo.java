// Stand-in for the app's backend: the version check (the new version's file is served under
// /download/), the bank list, the user's messages with their read state and reminder day, the
// help questions, and the loan products and shortcuts from data files.
package com.talnevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfo {

    /** The newest version; clients older than it get mode 1 (optional) or 2 (forced), 0 turns updates off. */
    public String latest;
    public int mode;
    private final JsonObject version;
    private final Map<String, List<JsonObject>> messages = Collections.synchronizedMap(new HashMap<String, List<JsonObject>>());
    private final JsonArray welcomeMessages;
    private final Map<String, Integer> reminders = Collections.synchronizedMap(new HashMap<String, Integer>());

    AppInfo(final StubServer server) throws IOException {
        version = server.data("version.json").getAsJsonObject();
        latest = version.get("latest").getAsString();
        mode = version.get("mode").getAsInt();
        welcomeMessages = server.data("messages.json").getAsJsonArray();
        final JsonElement banks = server.data("banks.json");
        server.register("app.version", call -> {
            JsonObject info = version.deepCopy();
            int status = compare(call.get("version"), latest) < 0 ? mode : 0;
            info.addProperty("updateStatus", status);
            info.addProperty("mode", status);
            info.addProperty("url", "/download/anteater-" + latest + ".apk");
            return Accounts.data(info);
        });
        server.register("bank.list", call -> Accounts.data(banks));
        for (String[] file : new String[][]{{"help.faq", "help_faq.json"}, {"loan.list", "loans.json"},
                {"act.loan.list", "acts_loan.json"}, {"act.service.list", "acts_service.json"}}) {
            final JsonElement data = server.data(file[1]);
            server.register(file[0], call -> Accounts.data(data));
        }
        server.register("user.remind", call -> Accounts.data(Collections.singletonMap("day", remindDays(call.user()))));
        // 1 to 7 days before a due, or -1 for no reminder
        server.register("user.remind.save", call -> {
            int day = call.getInt("day", 0);
            if (day != -1 && (day < 1 || day > 7)) throw new StubServer.Fail("提醒天数错误");
            reminders.put(call.user().mobile, day);
            return Accounts.data(Collections.singletonMap("day", day));
        });
        server.register("message.list", call -> {
            List<JsonObject> list = messagesOf(call.user());
            JsonArray data = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                data.add(list.get(i).deepCopy());
                list.get(i).addProperty("is_read", 1);
            }
            return Accounts.data(data);
        });
        server.register("message.unread", call -> {
            int unread = 0;
            for (JsonObject message : messagesOf(call.user())) unread += message.get("is_read").getAsInt() == 0 ? 1 : 0;
            Map<String, Object> num = Collections.<String, Object>singletonMap("num", unread);
            return Accounts.data(num);
        });
    }

    /** Days before a due that the user is reminded; 3 until they choose. */
    int remindDays(Accounts.User user) {
        Integer day = reminders.get(user.mobile);
        return day == null ? 3 : day;
    }

    /** A user's messages, oldest first; a new user starts with the welcome messages. */
    List<JsonObject> messagesOf(Accounts.User user) {
        synchronized (messages) {
            List<JsonObject> list = messages.get(user.mobile);
            if (list == null) {
                list = new ArrayList<>();
                for (JsonElement e : welcomeMessages) addMessage(list, e.getAsJsonObject());
                messages.put(user.mobile, list);
            }
            return list;
        }
    }

    /** Adds a message, unread, to the list. */
    static void addMessage(List<JsonObject> list, JsonObject message) {
        JsonObject copy = message.deepCopy();
        copy.addProperty("id", String.valueOf(list.size() + 1));
        copy.addProperty("id_type", 0);
        copy.addProperty("is_read", 0);
        copy.addProperty("time_create", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list.add(copy);
    }

    /** Compares dotted version numbers; a missing or odd part counts as 0. */
    static int compare(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0, y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
