// Stand-in for the app's backend: users, tokens and the SMS gateway (a verify code is written to
// the server's log; register and forgot-password accept only that code).
package com.talnevio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    /** Field names as the app's UserModel reads them. */
    public static class User {
        public String token;
        public String nickname;
        public String avatar;
        public String mobile;
        public String email;
        transient String password;
        transient boolean demo;
    }

    private final Map<String, User> users = Collections.synchronizedMap(new HashMap<String, User>());
    private final Map<String, User> tokens = Collections.synchronizedMap(new HashMap<String, User>());
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    private final SecureRandom random = new SecureRandom();

    Accounts(StubServer server) throws IOException {
        for (JsonElement e : server.data("users.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            User user = add(o.get("mobile").getAsString(), o.get("password").getAsString());
            user.nickname = o.get("nickname").getAsString();
            user.demo = true;
        }
        server.register("sms.code.send", call -> {
            String mobile = mobile(call);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            StubServer.LOG.info("SMS to " + mobile + ": verify code " + code);
            return null;
        });
        server.register("user.register", call -> {
            String mobile = mobile(call);
            String password = call.require("password", "密码");
            checkCode(call, mobile);
            if (users.containsKey(mobile)) throw new StubServer.Fail("该手机号已注册");
            return data(login(add(mobile, password)));
        });
        server.register("user.login", call -> {
            User user = users.get(mobile(call));
            if (user == null || !user.password.equals(call.get("password"))) throw new StubServer.Fail("手机号或密码错误");
            return data(login(user));
        });
        server.register("user.password.reset", call -> {
            String mobile = mobile(call);
            String password = call.require("password", "新密码");
            checkCode(call, mobile);
            User user = users.get(mobile);
            if (user == null) throw new StubServer.Fail("该手机号未注册");
            user.password = password;
            return data(login(user));
        });
        server.register("user.token.check", call -> {
            call.user();
            return null;
        });
        server.register("user.info", call -> data(call.user()));
        server.register("user.password.edit", call -> {
            User user = call.user();
            if (!user.password.equals(call.get("old_password"))) throw new StubServer.Fail("原密码错误");
            user.password = call.require("password", "新密码");
            return data(login(user));
        });
        server.register("user.avatar.save", call -> {
            User user = call.user();
            user.avatar = server.saveImage(call);
            return data(Collections.singletonMap("url", user.avatar));
        });
        server.register("user.profile.save", call -> {
            User user = call.user();
            user.nickname = call.get("nickname");
            user.email = call.get("email");
            return data(user);
        });
    }

    private User add(String mobile, String password) {
        User user = new User();
        user.mobile = mobile;
        user.password = password;
        user.nickname = "";
        user.email = "";
        users.put(mobile, user);
        return user;
    }

    /** A new token for the user; earlier tokens stop working. */
    private User login(User user) {
        if (user.token != null) tokens.remove(user.token);
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user);
        return user;
    }

    public User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private static String mobile(StubServer.Call call) throws StubServer.Fail {
        String mobile = call.require("mobile", "手机号");
        if (!mobile.matches("1\\d{10}")) throw new StubServer.Fail("请输入正确的手机号");
        return mobile;
    }

    private void checkCode(StubServer.Call call, String mobile) throws StubServer.Fail {
        String code = codes.get(mobile);
        if (code == null || !code.equals(call.get("code"))) throw new StubServer.Fail("验证码错误");
        codes.remove(mobile);
    }

    /** The verify code last sent to the mobile, as the gateway's log shows it. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    static Map<String, Object> data(Object data) {
        return Collections.singletonMap("data", data);
    }
}
