package com.ixneren.server;

import static com.ixneren.server.ReaderServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter-buying paths of the server replacement: the price of one chapter or a whole book,
 * the batch options, the purchase itself (coins first, then vouchers; a consumption record) and
 * the user's balance. Books and chapters are the seed's "books" (see ReadRoutes); the seed's
 * "wholeBookPrices" ({bookId: coins}) marks the books sold whole, and "batchOptions" the batch
 * sizes with their discounts.
 */
class PayChapterRoutes {

    static void register(final ReaderServer server) {
        server.route("/v585/user/account", call -> {
            JsonObject user = call.user();
            JsonObject body = new JsonObject();
            body.addProperty("tbCount", coins(user) + "");
            body.addProperty("cashCouponCount", vouchers(user) + "");
            body.addProperty("vipFlag", AccountRoutes.isVip(user) ? "1" : "0");
            return body;
        });

        // The price of an unbought chapter, or of the whole book when the book is sold whole.
        server.route("/v585/pay/paySingle", call -> {
            JsonObject user = call.user();
            String bookId = call.param("bookid");
            JsonObject book = book(server, bookId);
            String chapterId = call.param("chapterid");
            boolean whole = wholePrice(server, bookId) > 0;
            int price = whole ? wholePrice(server, bookId) : ReadRoutes.price(book, chapterId);
            JsonObject body = bookInfo(book, bookId);
            body.addProperty("chapterId", chapterId);
            body.addProperty("payType", whole ? "1" : "0");
            body.addProperty("payCount", price + "");
            body.addProperty("tbCount", coins(user) + "");
            body.addProperty("cashCouponCount", vouchers(user) + "");
            body.addProperty("needRecharge", coins(user) + vouchers(user) < price ? "1" : "0");
            return body;
        });

        // The batch options, from the first unbought chapter on.
        server.route("/v585/pay/toPayBatch", call -> {
            JsonObject user = call.user();
            String bookId = call.param("bookid");
            JsonObject book = book(server, bookId);
            JsonObject body = bookInfo(book, bookId);
            body.addProperty("author", body.get("authorName").getAsString());
            body.addProperty("authorid", body.get("authorId").getAsString());
            body.addProperty("vipFlag", AccountRoutes.isVip(user) ? "1" : "0");
            body.addProperty("tbCount", coins(user) + "");
            body.addProperty("cashCouponCount", vouchers(user) + "");
            body.addProperty("totalCount", ReadRoutes.chapters(book).size() + "");
            JsonArray options = new JsonArray();
            for (Batch batch : batches(server, user, bookId, book)) {
                options.add(batch.vo);
            }
            body.add("batchVoList", options);
            return body;
        });

        // A purchase: logtype "dz" one chapter, "qb" the whole book, "pl" the batch option that
        // runs from startcpid to endcpid at discount zk. The price is the server's own, not the
        // client's amount.
        server.route("/v585/pay/orderPay", call -> {
            JsonObject user = call.user();
            String bookId = call.param("bookid");
            JsonObject book = book(server, bookId);
            String type = call.param("logtype", "dz");
            String start = call.param("startcpid");
            List<String> ids = new ArrayList<>();
            int price;
            String flag;
            if ("qb".equals(type)) {
                price = wholePrice(server, bookId);
                if (price <= 0) {
                    return result("0", "本书不支持整本购买");
                }
                ids.add("*");
                flag = "1";
            } else if ("pl".equals(type)) {
                Batch chosen = null;
                for (Batch batch : batches(server, user, bookId, book)) {
                    if (batch.vo.get("startChapterId").getAsString().equals(start)
                            && batch.vo.get("endChapterId").getAsString().equals(call.param("endcpid"))
                            && batch.vo.get("discount").getAsString().equals(call.param("zk", ""))) {
                        chosen = batch;
                    }
                }
                if (chosen == null) {
                    return result("0", "章节已购买，请刷新后再试");
                }
                ids.addAll(chosen.ids);
                price = chosen.vo.get("realPrice").getAsInt();
                flag = "2";
            } else {
                if (ReadRoutes.hasBought(user, bookId, start)) {
                    return result("1", "已购买");
                }
                ids.add(start);
                price = ReadRoutes.price(book, start);
                flag = "0";
            }
            int coins = coins(user);
            int vouchers = vouchers(user);
            if (coins + vouchers < price) {
                return result("0", "余额不足，请充值");
            }
            int takeCoins = Math.min(coins, price);
            int takeVouchers = price - takeCoins;
            user.addProperty("tbCount", coins - takeCoins);
            user.addProperty("cashCouponCount", vouchers - takeVouchers);
            ReadRoutes.markBought(user, bookId, ids);
            if ("dz".equals(type) && call.param("autoflag") != null) {
                if (!user.has("autoBuy")) {
                    user.add("autoBuy", new JsonObject());
                }
                user.getAsJsonObject("autoBuy").addProperty(bookId, "1".equals(call.param("autoflag")) ? 1 : 0);
            }
            JsonObject record = new JsonObject();
            record.addProperty("bookId", bookId);
            record.addProperty("bookName", bookInfo(book, bookId).get("bookName").getAsString());
            record.addProperty("bookBuyTypeFlag", flag);
            record.addProperty("vipFlag", "0");
            record.addProperty("charge", takeCoins + "");
            record.addProperty("cashCoupon", takeVouchers + "");
            record.addProperty("cpNum", "qb".equals(type) ? "" : ids.size() + "");
            record.addProperty("startId", "qb".equals(type) ? "" : ids.get(0));
            record.addProperty("endId", "qb".equals(type) ? "" : ids.get(ids.size() - 1));
            record.addProperty("flag", "1");
            record.addProperty("remark", "");
            RechargeRoutes.addConsumeRecord(server, user, record);
            return result("1", "购买成功");
        });
    }

    private static JsonObject book(ReaderServer server, String bookId) {
        JsonObject book = ReadRoutes.findBook(server, bookId);
        if (book == null) {
            throw new ReaderServer.Refusal("1", "书籍不存在");
        }
        return book;
    }

    private static JsonObject bookInfo(JsonObject book, String bookId) {
        JsonObject body = new JsonObject();
        body.addProperty("bookId", bookId);
        body.addProperty("bookName", text(book, "bookName"));
        body.addProperty("authorName", text(book, "author"));
        body.addProperty("authorId", text(book, "authorId"));
        body.addProperty("coverUrl", text(book, "cover"));
        return body;
    }

    /**
     * One batch option and the chapters it buys.
     */
    private static class Batch {
        final JsonObject vo = new JsonObject();
        final List<String> ids = new ArrayList<>();
    }

    /**
     * The seed's batch options over the paid chapters not yet bought, in book order: the next
     * "count" of them, or all of them; options larger than what is left are left out.
     */
    private static List<Batch> batches(ReaderServer server, JsonObject user, String bookId, JsonObject book) {
        List<JsonObject> unbought = new ArrayList<>();
        for (JsonObject c : ReadRoutes.chapters(book)) {
            if (c.get("price").getAsInt() > 0 && !ReadRoutes.hasBought(user, bookId, c.get("id").getAsString())) {
                unbought.add(c);
            }
        }
        List<Batch> batches = new ArrayList<>();
        for (JsonElement e : server.list("batchOptions")) {
            JsonObject option = e.getAsJsonObject();
            boolean all = option.has("all") && option.get("all").getAsBoolean();
            int count = all ? unbought.size() : option.get("count").getAsInt();
            if (count == 0 || count > unbought.size()) {
                continue;
            }
            List<JsonObject> range = unbought.subList(0, count);
            int price = sum(range);
            String discount = option.get("discount").getAsString();
            Batch batch = new Batch();
            for (JsonObject c : range) {
                batch.ids.add(c.get("id").getAsString());
            }
            batch.vo.addProperty("allbuy", all ? "1" : "0");
            batch.vo.addProperty("chapterNum", count + "");
            batch.vo.addProperty("startChapterId", batch.ids.get(0));
            batch.vo.addProperty("endChapterId", batch.ids.get(count - 1));
            batch.vo.addProperty("chapterName", range.get(0).get("n").getAsString());
            batch.vo.addProperty("price", price + "");
            batch.vo.addProperty("realPrice", discounted(price, discount) + "");
            batch.vo.addProperty("discount", discount);
            batches.add(batch);
        }
        return batches;
    }

    private static int sum(List<JsonObject> chapters) {
        int sum = 0;
        for (JsonObject c : chapters) {
            sum += c.get("price").getAsInt();
        }
        return sum;
    }

    /**
     * discount "8" is 8折 (80%); an empty one is the full price. Rounded down to whole coins.
     */
    private static int discounted(int price, String discount) {
        return discount == null || discount.isEmpty() ? price : (int) (price * Double.parseDouble(discount) / 10);
    }

    private static int wholePrice(ReaderServer server, String bookId) {
        JsonObject prices = server.data().getAsJsonObject("wholeBookPrices");
        return prices != null && prices.has(bookId) ? prices.get(bookId).getAsInt() : 0;
    }

    private static int coins(JsonObject user) {
        return user.get("tbCount").getAsInt();
    }

    private static int vouchers(JsonObject user) {
        return user.get("cashCouponCount").getAsInt();
    }

    private static JsonObject result(String success, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.addProperty("message", message);
        return body;
    }
}
