package com.ixneren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;

/**
 * The sign-in, gift, ad and version paths of the server replacement. Seed keys: "signIn" (packs,
 * the pack of each day, the double days, the price of a paid retroactive sign), "registGift",
 * "ads", "appVersion". A user's sign-in state is its field "signIn": {"days":{date:status},
 * "reservations":{date:pack}}; rewards go to tbCount (coins), cashCouponCount (vouchers) and
 * vipEndDate.
 */
class SignInRoutes {

    // The statuses of SignInManager.EnumSignInStatus.
    static final String NO = "0", YES = "1", RESERVED = "2", RESERVED_YES = "3",
            CHARGE = "4", VIP = "5", RESERVED_CHARGE = "6", RESERVED_VIP = "7";

    static void register(final ReaderServer server) {
        server.route("/v585/sign/month", call -> month(server, call.user(), 0));
        server.route("/v585/sign/sign", call -> {
            JsonObject user = call.user();
            String today = today(server).toString();
            String status = status(user, today);
            if (!NO.equals(status) && !RESERVED.equals(status)) {
                return refuse("今日已签到");
            }
            days(user).addProperty(today, RESERVED.equals(status) ? RESERVED_YES : YES);
            reward(server, user, today(server));
            return month(server, user, 0);
        });
        server.route("/v585/sign/reservation", call -> {
            JsonObject user = call.user();
            LocalDate today = today(server);
            String status = status(user, today.toString());
            if (NO.equals(status) || RESERVED.equals(status)) {
                return refuse("请先完成今日签到");
            }
            String tomorrow = today.plusDays(1).toString();
            if (reservations(user).has(tomorrow)) {
                return refuse("明日礼包已预约");
            }
            int pack = scheduledPack(server, today.plusDays(1));
            reservations(user).addProperty(tomorrow, pack);
            return month(server, user, pack);
        });
        server.route("/v585/sign/retroactive", call -> {
            JsonObject user = call.user();
            LocalDate today = today(server);
            LocalDate day;
            try {
                day = LocalDate.parse(call.param("date", ""));
            } catch (RuntimeException e) {
                return refuse("日期有误");
            }
            String status = status(user, day.toString());
            if (!day.isBefore(today) || day.getMonthValue() != today.getMonthValue()
                    || day.getYear() != today.getYear() || !(NO.equals(status) || RESERVED.equals(status))) {
                return refuse("这一天无需补签");
            }
            boolean reserved = RESERVED.equals(status);
            if ("2".equals(call.param("type"))) {
                if (!AccountRoutes.isVip(user)) {
                    return refuse("开通VIP可免费补签");
                }
                days(user).addProperty(day.toString(), reserved ? RESERVED_VIP : VIP);
            } else {
                JsonObject order = unusedPaidOrder(server, user);
                if (order == null) {
                    return refuse("请先完成补签支付");
                }
                order.addProperty("signDate", day.toString());
                days(user).addProperty(day.toString(), reserved ? RESERVED_CHARGE : CHARGE);
            }
            reward(server, user, day);
            return month(server, user, 0);
        });

        server.route("/v585/gift", call -> {
            JsonObject user = call.user();
            if (user.has("registGiftClaimed")) {
                throw new ReaderServer.Refusal("1", "没有可领取的礼包");
            }
            JsonObject gift = server.data().getAsJsonObject("registGift");
            JsonObject body = new JsonObject();
            for (String name : new String[]{"giftId", "giftType", "nextGiftTime", "popMsg", "giftDesc"}) {
                body.add(name, gift.get(name));
            }
            return body;
        });
        server.route("/v585/gift/award", call -> {
            JsonObject user = call.user();
            JsonObject gift = server.data().getAsJsonObject("registGift");
            if (user.has("registGiftClaimed") || !gift.get("giftId").getAsString().equals(call.param("giftId"))) {
                throw new ReaderServer.Refusal("1", "礼包已领取或不存在");
            }
            user.addProperty("registGiftClaimed", true);
            int amount = gift.get("money").getAsInt();
            if ("0".equals(gift.get("giftType").getAsString())) {
                addVipDays(user, amount);
            } else {
                add(user, "cashCouponCount", amount);
            }
            JsonObject body = gift.getAsJsonObject("award").deepCopy();
            body.add("giftType", gift.get("giftType"));
            body.addProperty("popUrl", server.rootUrl() + body.get("popUrl").getAsString());
            return body;
        });

        server.route("/v585/ad/list", call -> {
            String types = "," + call.param("types", "") + ",";
            JsonArray ads = new JsonArray();
            for (JsonElement e : server.list("ads")) {
                if (types.contains("," + e.getAsJsonObject().get("position").getAsString() + ",")) {
                    ads.add(e);
                }
            }
            JsonObject body = new JsonObject();
            body.add("ads", ads);
            return body;
        });
        server.route("/v585/version", call -> server.data().getAsJsonObject("appVersion"));
    }

    /** The month of today as the sign-in screen shows it, in the "error_code"/"data" layout. */
    static ReaderServer.Raw month(ReaderServer server, JsonObject user, int reservationIndex) {
        JsonObject config = server.data().getAsJsonObject("signIn");
        LocalDate today = today(server);
        LocalDate first = today.withDayOfMonth(1);
        LocalDate last = today.withDayOfMonth(today.lengthOfMonth());
        // Whole weeks, Sunday first, up to the week of the day after the month (so tomorrow is in).
        LocalDate start = first.minusDays(first.getDayOfWeek().getValue() % 7);
        LocalDate end = last.plusDays(1);
        while (end.getDayOfWeek() != DayOfWeek.SATURDAY) {
            end = end.plusDays(1);
        }
        boolean vip = AccountRoutes.isVip(user);
        int unSigned = 0;
        JsonArray calendar = new JsonArray();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            String status = status(user, d.toString());
            boolean missed = d.getMonth() == today.getMonth() && d.isBefore(today)
                    && (NO.equals(status) || RESERVED.equals(status));
            if (missed) {
                unSigned++;
            }
            JsonObject pack = pack(server, user, d);
            JsonObject cell = new JsonObject();
            cell.addProperty("day", String.valueOf(d.getDayOfMonth()));
            cell.addProperty("dateKey", d.toString());
            cell.addProperty("currentMonth", d.getMonth() == today.getMonth());
            cell.addProperty("signStatus", status);
            cell.addProperty("gitfbagName", pack.get("name").getAsString());
            cell.addProperty("gitfbagMoney", pack.get("money").getAsInt());
            cell.addProperty("gitfMultiple", multiple(server, d));
            cell.addProperty("vipSign", vip && missed);
            calendar.add(cell);
        }
        // Days signed in a row, up to today (or yesterday while today is still open).
        int row = 0;
        LocalDate d = signed(status(user, today.toString())) ? today : today.minusDays(1);
        while (signed(status(user, d.toString()))) {
            row++;
            d = d.minusDays(1);
        }
        JsonArray bags = new JsonArray();
        for (JsonElement e : config.getAsJsonArray("packs")) {
            JsonObject bag = new JsonObject();
            bag.add("name", e.getAsJsonObject().get("name"));
            bag.add("items", e.getAsJsonObject().get("items"));
            bags.add(bag);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalSignDay", String.valueOf(row));
        data.addProperty("unSignDay", String.valueOf(unSigned));
        data.addProperty("currentDateKey", today.toString());
        data.addProperty("signStatus", status(user, today.toString()));
        data.addProperty("reservationStatus", status(user, today.plusDays(1).toString()));
        data.add("calendar", calendar);
        data.add("giftBags", bags);
        data.add("chargePrice", config.get("chargePrice"));
        data.add("chargeAmount", config.get("chargeAmount"));
        data.addProperty("reservationIndex", reservationIndex);
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", "0");
        reply.add("data", data);
        return new ReaderServer.Raw(reply);
    }

    /** The server's day: today, or the seed's "signIn"."today" (yyyy-MM-dd) when one is set. */
    static LocalDate today(ReaderServer server) {
        JsonObject config = server.data().getAsJsonObject("signIn");
        return config.has("today") ? LocalDate.parse(config.get("today").getAsString()) : LocalDate.now();
    }

    static ReaderServer.Raw refuse(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", "1");
        reply.addProperty("error_msg", msg);
        return new ReaderServer.Raw(reply);
    }

    static boolean signed(String status) {
        return !NO.equals(status) && !RESERVED.equals(status);
    }

    static JsonObject state(JsonObject user) {
        if (!user.has("signIn")) {
            JsonObject state = new JsonObject();
            state.add("days", new JsonObject());
            state.add("reservations", new JsonObject());
            user.add("signIn", state);
        }
        return user.getAsJsonObject("signIn");
    }

    static JsonObject days(JsonObject user) {
        return state(user).getAsJsonObject("days");
    }

    static JsonObject reservations(JsonObject user) {
        return state(user).getAsJsonObject("reservations");
    }

    static String status(JsonObject user, String date) {
        if (days(user).has(date)) {
            return days(user).get(date).getAsString();
        }
        return reservations(user).has(date) ? RESERVED : NO;
    }

    /** The pack of a day: the one booked for it, else the day's pack of the seed's cycle. */
    static JsonObject pack(ReaderServer server, JsonObject user, LocalDate day) {
        JsonArray packs = server.data().getAsJsonObject("signIn").getAsJsonArray("packs");
        int index = reservations(user).has(day.toString())
                ? reservations(user).get(day.toString()).getAsInt() : scheduledPack(server, day);
        return packs.get(index).getAsJsonObject();
    }

    static int scheduledPack(ReaderServer server, LocalDate day) {
        JsonArray cycle = server.data().getAsJsonObject("signIn").getAsJsonArray("cycle");
        return cycle.get((day.getDayOfMonth() - 1) % cycle.size()).getAsInt();
    }

    static int multiple(ReaderServer server, LocalDate day) {
        int every = server.data().getAsJsonObject("signIn").get("doubleEvery").getAsInt();
        return day.getDayOfMonth() % every == 0 ? 2 : 1;
    }

    /** Gives the day's pack: its money times the day's multiple, of the unit its name tells. */
    static void reward(ReaderServer server, JsonObject user, LocalDate day) {
        JsonObject pack = pack(server, user, day);
        String name = pack.get("name").getAsString();
        int amount = pack.get("money").getAsInt() * multiple(server, day);
        if (name.contains("代金券")) {
            add(user, "cashCouponCount", amount);
        } else if (name.contains("铜币")) {
            add(user, "tbCount", amount);
        } else if (name.contains("VIP")) {
            addVipDays(user, amount);
        }
    }

    static void add(JsonObject user, String field, int amount) {
        user.addProperty(field, user.get(field).getAsInt() + amount);
    }

    static void addVipDays(JsonObject user, int days) {
        LocalDate from = LocalDate.now();
        String end = user.has("vipEndDate") ? user.get("vipEndDate").getAsString() : "";
        if (!end.isEmpty() && LocalDate.parse(end).isAfter(from)) {
            from = LocalDate.parse(end);
        }
        user.addProperty("vipEndDate", from.plusDays(days).toString());
    }

    /** A paid order of the user that no retroactive sign has used yet. */
    static JsonObject unusedPaidOrder(ReaderServer server, JsonObject user) {
        for (JsonElement e : server.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("uid").getAsString().equals(user.get("uid").getAsString())
                    && order.get("paid").getAsBoolean() && !order.has("signDate")) {
                return order;
            }
        }
        return null;
    }
}
