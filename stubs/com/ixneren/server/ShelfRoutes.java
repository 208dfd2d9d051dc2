package com.ixneren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The shelf paths of the server replacement: the books of a new reader's shelf, the shelf sync
 * (new chapters of each book since the update time the app has for it) and the exit promotion.
 * Data: the books under "books" (chapters with "time", "yyyy-MM-dd HH:mm:ss"), "presetShelf"
 * ([{"bid","ntime"}]: the new reader's books and the update time they start from) and "exitAlert".
 */
class ShelfRoutes {

    static void register(final ReaderServer server) {
        server.route("/book/presetShelf", call -> {
            JsonArray books = new JsonArray();
            for (JsonElement e : server.list("presetShelf")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject book = ReadRoutes.findBook(server, entry.get("bid").getAsString());
                if (book != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("bid", book.get("bookId").getAsString());
                    item.addProperty("name", book.get("bookName").getAsString());
                    item.addProperty("author", book.get("author").getAsString());
                    item.addProperty("cover", book.has("cover") ? book.get("cover").getAsString() : "");
                    item.addProperty("ntime", entry.get("ntime").getAsString());
                    books.add(item);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "0");
            reply.add("books", books);
            return new ReaderServer.Raw(reply);
        });
        // New chapters: those later than the time the app sent; an app without a time gets none,
        // only the book's time to start from.
        server.route("/book/sync", call -> {
            String[] bids = call.param("bids", "").split(",", -1);
            String[] ntimes = call.param("ntimes", "").split(",", -1);
            JsonArray books = new JsonArray();
            for (int i = 0; i < bids.length; i++) {
                JsonObject book = ReadRoutes.findBook(server, bids[i]);
                if (book == null) {
                    continue;
                }
                String since = i < ntimes.length ? ntimes[i] : "";
                String ntime = book.has("ntime") ? book.get("ntime").getAsString() : "";
                int newCount = 0;
                for (JsonObject chapter : ReadRoutes.chapters(book)) {
                    String time = chapter.has("time") ? chapter.get("time").getAsString() : "";
                    if (time.compareTo(ntime) > 0) {
                        ntime = time;
                    }
                    if (!since.isEmpty() && time.compareTo(since) > 0) {
                        newCount++;
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("bid", bids[i]);
                item.addProperty("vipFlag", book.has("vipFlag") ? book.get("vipFlag").getAsInt() : 0);
                item.addProperty("copyRightTime", book.has("copyRightTime") ? book.get("copyRightTime").getAsString() : "");
                item.addProperty("ntime", ntime);
                item.addProperty("newCount", newCount);
                books.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "0");
            reply.add("books", books);
            return new ReaderServer.Raw(reply);
        });
        server.route("/user/exitAlert", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("error_code", "0");
            reply.add("data", server.data().getAsJsonObject("exitAlert").deepCopy());
            return new ReaderServer.Raw(reply);
        });
    }
}
