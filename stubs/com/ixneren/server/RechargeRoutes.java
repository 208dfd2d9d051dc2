package com.ixneren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * The recharge, VIP and record paths of the server replacement: the pay center, orders (created
 * unpaid; only markPaid, which tests call, pays one), the order checks, the VIP packages and their
 * coin purchase, and the paged recharge and consumption records.
 */
public class RechargeRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final ReaderServer server) {
        // The pay ways of one group ("1" online, "2" phone bill) with the user's balance.
        server.route("/v585/paycenter", call -> {
            JsonObject user = call.user();
            JsonArray ways = new JsonArray();
            for (JsonElement e : server.list("payWays")) {
                if (e.getAsJsonObject().get("payGroup").getAsString().equals(call.param("payType", "1"))) {
                    ways.add(e);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("money", user.get("tbCount").getAsString());
            body.add("rechargeList", ways);
            return body;
        });
        server.route("/alipay/orderSdk", call -> {
            JsonObject order = newOrder(server, call, call.param("quickPayType"), call.param("fee"));
            // The order string holds only the trade number, subject and fee, without the partner,
            // seller and sign fields that an Alipay mobile payment string carries, so here it only
            // hands back the order id and fee.
            order.addProperty("orderInfo", "out_trade_no=\"" + order.get("orderId").getAsString()
                    + "\"&subject=\"充值\"&total_fee=\"" + order.get("fee").getAsString() + "\"");
            return reply(order);
        });
        server.route("/wx/orderSdk", call -> {
            JsonObject order = newOrder(server, call, call.param("quickPayType"), call.param("fee"));
            JsonObject info = new JsonObject();
            info.addProperty("appid", server.data().get("wxAppId").getAsString());
            info.addProperty("partnerid", "reader");
            info.addProperty("prepayid", order.get("orderId").getAsString());
            info.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The nonce and sign are random strings here rather than a signature over these fields
            // made with a merchant key, as WeChat Pay's app payment uses; only prepayid, which is
            // the order id, ties this orderInfo to an order.
            info.addProperty("sign", UUID.randomUUID().toString().replace("-", ""));
            order.addProperty("orderInfo", info.toString());
            return reply(order);
        });
        // Phone-bill orders: the carrier asks the phone's owner to confirm by SMS.
        server.route("/ltdx/order_585", call -> {
            if (call.param("mobile", "").isEmpty()) {
                throw new ReaderServer.Refusal("1", "手机号码不正确！");
            }
            JsonObject order = newOrder(server, call, call.param("type"), call.param("key"));
            order.addProperty("mobile", call.param("mobile"));
            order.addProperty("orderInfo", "");
            return reply(order);
        });
        server.route("/alipay/isSuccess", call -> isSuccess(server, call));
        server.route("/wx/isSuccess", call -> isSuccess(server, call));

        server.route("/v585/vip/index", call -> {
            JsonObject user = call.user();
            JsonObject body = new JsonObject();
            body.addProperty("vipEndDate", user.get("vipEndDate").getAsString());
            body.addProperty("tbCount", user.get("tbCount").getAsString());
            body.addProperty("cashCouponCount", user.get("cashCouponCount").getAsString());
            body.addProperty("ifvip", AccountRoutes.isVip(user) ? "1" : "0");
            body.addProperty("totalCount", String.valueOf(server.list("vipPackages").size()));
            body.add("vipList", server.list("vipPackages"));
            return body;
        });
        // A VIP package bought with coins: too few coins are refused.
        server.route("/v585/vip/vipPay", call -> {
            JsonObject user = call.user();
            JsonObject vip = find(server.list("vipPackages"), "id", call.param("vipId"));
            if (vip == null) {
                throw new ReaderServer.Refusal("1", "VIP套餐不存在");
            }
            int price = vip.get("realPrice").getAsInt();
            int coins = user.get("tbCount").getAsInt();
            if (coins < price) {
                throw new ReaderServer.Refusal("3", "铜币不足");
            }
            user.addProperty("tbCount", coins - price);
            int days = vip.get("days").getAsInt();
            Calendar end = Calendar.getInstance();
            if (AccountRoutes.isVip(user)) {
                try {
                    end.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(user.get("vipEndDate").getAsString()));
                } catch (java.text.ParseException e) {
                    throw new IllegalStateException(e);
                }
            }
            end.add(Calendar.DAY_OF_MONTH, days);
            user.addProperty("vipEndDate", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
            JsonObject record = new JsonObject();
            record.addProperty("vipFlag", "1");
            record.addProperty("vipDays", String.valueOf(days));
            record.addProperty("remark", "开通VIP" + days + "天");
            record.addProperty("charge", String.valueOf(price));
            record.addProperty("cashCoupon", "0");
            addConsumeRecord(server, user, record);
            JsonObject body = new JsonObject();
            body.addProperty("success", "1");
            return body;
        });

        server.route("/v585/user/recharge", call -> page(server, call, "rechargeRecords"));
        server.route("/v585/user/consume", call -> page(server, call, "consumeRecords"));
    }

    /**
     * Marks an order paid, as the payment service would tell the real server: the user gets the
     * tier's coins (or fee times the way's rate for a typed amount) and a recharge record. Only
     * tests call this.
     */
    public static void markPaid(ReaderServer server, String orderId) {
        synchronized (server) {
            JsonObject order = find(server.list("orders"), "orderId", orderId);
            if (order == null || order.get("paid").getAsBoolean()) {
                throw new IllegalArgumentException("no unpaid order " + orderId);
            }
            JsonObject user = server.findUser(order.get("uid").getAsString());
            JsonObject way = find(server.list("payWays"), "rechargeType", order.get("payType").getAsString());
            double fee = order.get("fee").getAsDouble();
            int coins = (int) (fee * way.get("rate").getAsDouble());
            for (JsonElement e : way.getAsJsonArray("rechargeAmountList")) {
                JsonObject tier = e.getAsJsonObject();
                if (tier.get("amountRMB").getAsDouble() == fee) {
                    coins = tier.get("amountTB").getAsInt() + tier.get("giveTB").getAsInt();
                }
            }
            order.addProperty("paid", true);
            user.addProperty("tbCount", user.get("tbCount").getAsInt() + coins);
            JsonObject record = new JsonObject();
            record.addProperty("id", orderId);
            record.addProperty("uid", user.get("uid").getAsString());
            record.addProperty("createDate", now());
            record.addProperty("comment", way.get("name").getAsString());
            record.addProperty("sumMoney", order.get("fee").getAsString());
            record.addProperty("sumVirtual", String.valueOf(coins));
            record.addProperty("iconType", way.get("iconType").getAsString());
            record.addProperty("type", "1");
            record.addProperty("cpnum", 1);
            server.list("rechargeRecords").add(record);
        }
    }

    /** The ids of the orders made so far, oldest first (for tests). */
    public static java.util.List<String> orderIds(ReaderServer server) {
        synchronized (server) {
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (JsonElement e : server.list("orders")) {
                ids.add(e.getAsJsonObject().get("orderId").getAsString());
            }
            return ids;
        }
    }

    /** Appends a consumption record of the user, stamped now unless it has a date. */
    public static void addConsumeRecord(ReaderServer server, JsonObject user, JsonObject record) {
        record.addProperty("uid", user.get("uid").getAsString());
        if (!record.has("createDate")) {
            record.addProperty("createDate", now());
        }
        server.list("consumeRecords").add(record);
    }

    private static JsonObject newOrder(ReaderServer server, ReaderServer.Call call, String payType, String fee) {
        JsonObject user = call.user();
        double amount;
        try {
            amount = Double.parseDouble(fee);
        } catch (NumberFormatException | NullPointerException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new ReaderServer.Refusal("1", "充值金额有误");
        }
        if (payType == null || find(server.list("payWays"), "rechargeType", payType) == null) {
            throw new ReaderServer.Refusal("1", "不支持的支付方式");
        }
        int next = server.data().get("nextOrderId").getAsInt();
        server.data().addProperty("nextOrderId", next + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "R" + next);
        order.addProperty("uid", user.get("uid").getAsString());
        order.addProperty("payType", payType);
        order.addProperty("fee", new java.math.BigDecimal(fee.trim()).stripTrailingZeros().toPlainString());
        order.addProperty("paid", false);
        order.addProperty("createDate", now());
        server.list("orders").add(order);
        return order;
    }

    private static JsonObject reply(JsonObject order) {
        JsonObject body = new JsonObject();
        body.addProperty("orderId", order.get("orderId").getAsString());
        body.addProperty("orderInfo", order.get("orderInfo").getAsString());
        body.addProperty("payType", order.get("payType").getAsString());
        return body;
    }

    private static Object isSuccess(ReaderServer server, ReaderServer.Call call) {
        JsonObject user = call.user();
        JsonObject order = find(server.list("orders"), "orderId", call.param("orderId"));
        JsonObject body = new JsonObject();
        body.addProperty("flag", order != null && order.get("paid").getAsBoolean()
                && order.get("uid").getAsString().equals(user.get("uid").getAsString()));
        return body;
    }

    /** One page (pageIndex from 1) of the user's records, newest first. */
    private static Object page(ReaderServer server, ReaderServer.Call call, String list) {
        String uid = call.user().get("uid").getAsString();
        JsonArray mine = new JsonArray();
        JsonArray all = server.list(list);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAsJsonObject().get("uid").getAsString().equals(uid)) {
                mine.add(all.get(i));
            }
        }
        int index = Math.max(1, Integer.parseInt(call.param("pageIndex", "1")));
        int total = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray records = new JsonArray();
        for (int i = (index - 1) * PAGE_SIZE; i < Math.min(mine.size(), index * PAGE_SIZE); i++) {
            records.add(mine.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("pageIndex", String.valueOf(index));
        body.addProperty("pageTotal", String.valueOf(total));
        body.add("records", records);
        return body;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
