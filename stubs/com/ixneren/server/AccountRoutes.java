package com.ixneren.server;

import com.google.gson.JsonObject;

import java.util.UUID;

/** The account paths of the server replacement: quick register, account info, simple info. */
class AccountRoutes {

    static void register(final ReaderServer server) {
        // Quick register makes a new user and answers in the "code"/"userInfo" layout.
        server.route("/user/fastRegister", call -> {
            JsonObject user = newUser(server);
            JsonObject info = new JsonObject();
            info.addProperty("name", user.get("userName").getAsString());
            info.addProperty("password", user.get("password").getAsString());
            info.addProperty("id", user.get("uid").getAsString());
            info.addProperty("idSign", user.get("idSign").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "0");
            reply.add("userInfo", info);
            return new ReaderServer.Raw(reply);
        });
        // Account info answers in the "error_code"/"data"/"user" layout.
        server.route("/user/accountInfo", call -> {
            JsonObject user = call.user();
            JsonObject u = new JsonObject();
            u.addProperty("id", user.get("uid").getAsString());
            u.addProperty("nickName", user.get("nickName").getAsString());
            u.addProperty("logo", user.get("headUrl").getAsString());
            u.addProperty("level", user.get("level").getAsString());
            u.addProperty("idSign", user.get("idSign").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("vipFlag", isVip(user) ? 1 : 0);
            data.add("user", u);
            JsonObject reply = new JsonObject();
            reply.addProperty("error_code", "0");
            reply.add("data", data);
            return new ReaderServer.Raw(reply);
        });
        server.route("/v585/user/simpleInfo", call -> {
            JsonObject user = call.user();
            JsonObject info = new JsonObject();
            info.addProperty("uid", user.get("uid").getAsString());
            info.addProperty("userName", user.get("userName").getAsString());
            info.addProperty("nickName", user.get("nickName").getAsString());
            info.addProperty("headUrl", user.get("headUrl").getAsString());
            info.addProperty("idSign", user.get("idSign").getAsString());
            info.addProperty("level", user.get("level").getAsString());
            info.addProperty("vip", isVip(user) ? "1" : "0");
            info.addProperty("amount", user.get("tbCount").getAsString());
            return info;
        });
    }

    static boolean isVip(JsonObject user) {
        return user.has("vipEndDate") && user.get("vipEndDate").getAsString()
                .compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) >= 0;
    }

    /** A new user with the seed's starting balance, books and sign-in state. */
    static JsonObject newUser(ReaderServer server) {
        JsonObject template = server.data().getAsJsonObject("newUser");
        JsonObject user = template.deepCopy();
        int uid = server.data().get("nextUid").getAsInt();
        server.data().addProperty("nextUid", uid + 1);
        user.addProperty("uid", String.valueOf(uid));
        user.addProperty("userName", "reader" + uid);
        user.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        user.addProperty("idSign", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickName", "读者" + uid);
        server.list("users").add(user);
        return user;
    }
}
