package com.ixneren.server;

import static com.ixneren.server.ReaderServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading paths of the server replacement: a book's volumes and chapter list, a chapter's
 * text (only for a free chapter, one the user bought, or any chapter for a VIP whose end date has
 * not passed; with auto-buy on, an unbought chapter is bought here when the coins suffice, but not
 * for a VIP, nor for a download's request, which says download=1), and the user's auto-buy flag
 * per book.
 * Data: the books under "books" with their "volumes" (chapters with "id", "n", "price", "text"),
 * the user fields "bought" ({bookId: [chapterId or "*"]}) and "autoBuy" ({bookId: 1}).
 */
class ReadRoutes {

    static void register(final ReaderServer server) {
        server.route("/book/volumes", call -> {
            JsonObject book = findBook(server, call.param("bookId"));
            JsonObject reply = new JsonObject();
            if (book == null) {
                reply.addProperty("code", 1);
                return new ReaderServer.Raw(reply);
            }
            JsonArray volumes = new JsonArray();
            int count = 0;
            for (JsonElement v : book.getAsJsonArray("volumes")) {
                JsonObject volume = v.getAsJsonObject();
                JsonArray chapters = new JsonArray();
                for (JsonElement c : volume.getAsJsonArray("chapters")) {
                    JsonObject chapter = new JsonObject();
                    chapter.addProperty("id", c.getAsJsonObject().get("id").getAsString());
                    chapter.addProperty("n", c.getAsJsonObject().get("n").getAsString());
                    chapters.add(chapter);
                    count++;
                }
                JsonObject out = new JsonObject();
                out.addProperty("vd", volume.get("vd").getAsLong());
                out.addProperty("vn", volume.get("vn").getAsString());
                out.add("chapters", chapters);
                volumes.add(out);
            }
            reply.addProperty("code", 0);
            reply.addProperty("bookId", book.get("bookId").getAsString());
            reply.addProperty("count", String.valueOf(count));
            reply.addProperty("ntime", book.has("ntime") ? book.get("ntime").getAsString() : "");
            reply.add("volumes", volumes);
            return new ReaderServer.Raw(reply);
        });
        server.route("/book/chapter", call -> {
            String bookId = call.param("bookId");
            String chapterId = call.param("chapterId");
            JsonObject book = findBook(server, bookId);
            JsonObject chapter = book == null ? null : findChapter(book, chapterId);
            if (chapter == null) {
                return error("1", "章节不存在");
            }
            JsonObject user = server.findUser(call.param("uid"));
            int price = chapter.get("price").getAsInt();
            if (price > 0 && user == null) {
                return error("2", "用户不存在");
            }
            if (price > 0 && !hasBought(user, bookId, chapterId) && autoBuy(user, bookId)
                    && user.get("tbCount").getAsInt() >= price && !AccountRoutes.isVip(user)
                    && !"1".equals(call.param("download"))) {
                user.addProperty("tbCount", user.get("tbCount").getAsInt() - price);
                List<String> ids = new ArrayList<>();
                ids.add(chapterId);
                markBought(user, bookId, ids);
                JsonObject record = new JsonObject();
                record.addProperty("bookId", bookId);
                record.addProperty("bookName", text(book, "bookName"));
                record.addProperty("bookBuyTypeFlag", "0");
                record.addProperty("vipFlag", "0");
                record.addProperty("charge", String.valueOf(price));
                record.addProperty("cashCoupon", "0");
                record.addProperty("cpNum", "1");
                record.addProperty("startId", chapterId);
                record.addProperty("endId", chapterId);
                record.addProperty("flag", "1");
                record.addProperty("remark", "自动购买");
                RechargeRoutes.addConsumeRecord(server, user, record);
            }
            JsonObject data = new JsonObject();
            data.addProperty("bookName", text(book, "bookName"));
            data.addProperty("author", text(book, "author"));
            data.addProperty("coverUrl", text(book, "cover"));
            data.addProperty("chapterId", chapterId);
            data.addProperty("chapterName", chapter.get("n").getAsString());
            data.addProperty("price", String.valueOf(price));
            if (price == 0 || hasBought(user, bookId, chapterId) || AccountRoutes.isVip(user)) {
                data.addProperty("content", chapter.get("text").getAsString());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("error_code", "0");
            reply.add("data", data);
            return new ReaderServer.Raw(reply);
        });
        server.route("/book/autoBuy", call -> {
            JsonObject user = server.findUser(call.param("uid"));
            if (user == null) {
                return error("2", "用户不存在");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("error_code", "0");
            reply.addProperty("autobuy", autoBuy(user, call.param("bookId")) ? 1 : 0);
            return new ReaderServer.Raw(reply);
        });
        server.route("/book/setAutoBuy", call -> {
            JsonObject user = server.findUser(call.param("uid"));
            if (user == null) {
                return error("2", "用户不存在");
            }
            if (findBook(server, call.param("bookId")) == null) {
                return error("1", "书籍不存在");
            }
            if (!user.has("autoBuy")) {
                user.add("autoBuy", new JsonObject());
            }
            user.getAsJsonObject("autoBuy").addProperty(call.param("bookId"), "1".equals(call.param("autobuy")) ? 1 : 0);
            JsonObject reply = new JsonObject();
            reply.addProperty("error_code", "0");
            return new ReaderServer.Raw(reply);
        });
    }

    private static ReaderServer.Raw error(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", msg);
        return new ReaderServer.Raw(reply);
    }

    /** The book under "books" with this id; null when there is none. */
    public static JsonObject findBook(ReaderServer server, String bookId) {
        for (JsonElement e : server.list("books")) {
            JsonObject book = e.getAsJsonObject();
            if (book.get("bookId").getAsString().equals(bookId) && book.has("volumes")) {
                return book;
            }
        }
        return null;
    }

    /** All chapters of the book, in reading order. */
    public static List<JsonObject> chapters(JsonObject book) {
        List<JsonObject> chapters = new ArrayList<>();
        for (JsonElement v : book.getAsJsonArray("volumes")) {
            for (JsonElement c : v.getAsJsonObject().getAsJsonArray("chapters")) {
                chapters.add(c.getAsJsonObject());
            }
        }
        return chapters;
    }

    private static JsonObject findChapter(JsonObject book, String chapterId) {
        for (JsonObject chapter : chapters(book)) {
            if (chapter.get("id").getAsString().equals(chapterId)) {
                return chapter;
            }
        }
        return null;
    }

    /** The chapter's price in coins; -1 when the book has no such chapter. */
    public static int price(JsonObject book, String chapterId) {
        JsonObject chapter = findChapter(book, chapterId);
        return chapter == null ? -1 : chapter.get("price").getAsInt();
    }

    public static boolean hasBought(JsonObject user, String bookId, String chapterId) {
        if (user == null || !user.has("bought") || !user.getAsJsonObject("bought").has(bookId)) {
            return false;
        }
        for (JsonElement e : user.getAsJsonObject("bought").getAsJsonArray(bookId)) {
            if (e.getAsString().equals(chapterId) || e.getAsString().equals("*")) {
                return true;
            }
        }
        return false;
    }

    /** Records the chapters as bought by the user; "*" stands for the whole book. */
    public static void markBought(JsonObject user, String bookId, List<String> chapterIds) {
        if (!user.has("bought")) {
            user.add("bought", new JsonObject());
        }
        JsonObject bought = user.getAsJsonObject("bought");
        if (!bought.has(bookId)) {
            bought.add(bookId, new JsonArray());
        }
        for (String id : chapterIds) {
            if (!hasBought(user, bookId, id)) {
                bought.getAsJsonArray(bookId).add(id);
            }
        }
    }

    private static boolean autoBuy(JsonObject user, String bookId) {
        return user.has("autoBuy") && user.getAsJsonObject("autoBuy").has(bookId)
                && user.getAsJsonObject("autoBuy").get(bookId).getAsInt() == 1;
    }
}
