package com.ixneren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The help paths of the server replacement: the user's reading summary (the reply that
 * ApiResponseParser.parseReadSummary reads), computed from the reading records. Records are the
 * seed's "readRecords" ({uid, chapterId, start "yyyy-MM-dd HH:mm", minutes}) and those added when
 * the app reports reading time (/task/readTime); a record's book is the "books" entry holding its
 * chapter, the book's type the "categories" node listing the book.
 */
class HelpRoutes {

    static void register(final ReaderServer server) {
        server.route("/user/readSummary", call -> {
            JsonObject user = server.findUser(call.param("uid"));
            if (user == null) {
                JsonObject refusal = new JsonObject();
                refusal.addProperty("code", "2");
                refusal.addProperty("error_msg", "用户不存在");
                return new ReaderServer.Raw(refusal);
            }
            String uid = user.get("uid").getAsString();
            Map<String, JsonObject> bookOfChapter = new HashMap<>();
            Map<String, String> lastChapter = new HashMap<>();
            for (JsonElement e : server.list("books")) {
                JsonObject book = e.getAsJsonObject();
                if (!book.has("volumes")) {
                    continue;
                }
                for (JsonObject chapter : ReadRoutes.chapters(book)) {
                    bookOfChapter.put(chapter.get("id").getAsString(), book);
                    lastChapter.put(book.get("bookId").getAsString(), chapter.get("id").getAsString());
                }
            }
            Map<String, Integer> minutesOfUser = new HashMap<>();
            for (JsonElement e : server.list("users")) {
                minutesOfUser.put(e.getAsJsonObject().get("uid").getAsString(), 0);
            }
            int minutes = 0;
            Set<String> days = new HashSet<>();
            Set<String> books = new HashSet<>();
            Set<String> overBooks = new HashSet<>();
            Map<String, Integer> typeMinutes = new LinkedHashMap<>();
            Map<Integer, Integer> hourMinutes = new TreeMap<>();
            for (JsonElement e : server.list("readRecords")) {
                JsonObject record = e.getAsJsonObject();
                String owner = record.get("uid").getAsString();
                int m = record.get("minutes").getAsInt();
                minutesOfUser.put(owner, (minutesOfUser.containsKey(owner) ? minutesOfUser.get(owner) : 0) + m);
                if (!owner.equals(uid)) {
                    continue;
                }
                String start = record.get("start").getAsString();
                String chapterId = record.get("chapterId").getAsString();
                minutes += m;
                days.add(start.substring(0, 10));
                int hour = Integer.parseInt(start.substring(11, 13));
                hourMinutes.put(hour, (hourMinutes.containsKey(hour) ? hourMinutes.get(hour) : 0) + m);
                JsonObject book = bookOfChapter.get(chapterId);
                if (book == null) {
                    continue;
                }
                String bookId = book.get("bookId").getAsString();
                books.add(bookId);
                if (chapterId.equals(lastChapter.get(bookId))) {
                    overBooks.add(bookId);
                }
                String type = typeOf(server.list("categories"), bookId);
                if (type == null) {
                    type = "其他";
                }
                typeMinutes.put(type, (typeMinutes.containsKey(type) ? typeMinutes.get(type) : 0) + m);
            }
            // Readers beaten: the other users and recorded readers with less reading time.
            int others = 0;
            int beaten = 0;
            for (Map.Entry<String, Integer> entry : minutesOfUser.entrySet()) {
                if (!entry.getKey().equals(uid)) {
                    others++;
                    if (entry.getValue() < minutes) {
                        beaten++;
                    }
                }
            }
            List<Map.Entry<String, Integer>> types = new ArrayList<>(typeMinutes.entrySet());
            types.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray typeData = new JsonArray();
            for (Map.Entry<String, Integer> type : types) {
                JsonObject item = new JsonObject();
                item.addProperty("type_name", type.getKey());
                item.addProperty("percent", String.format(Locale.US, "%.1f%%",
                        minutes == 0 ? 0f : type.getValue() * 100f / minutes));
                typeData.add(item);
            }
            JsonArray timeData = new JsonArray();
            for (Map.Entry<Integer, Integer> hour : hourMinutes.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("read_time_hour", hour.getKey());
                item.addProperty("avg_time", (float) hour.getValue() / days.size());
                timeData.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("read_day", days.size());
            data.addProperty("read_hour", minutes / 60);
            data.addProperty("readed_books", books.size());
            data.addProperty("readed_over_books", overBooks.size());
            data.addProperty("total_top_in_percent", (others == 0 ? 0 : beaten * 100 / others) + "%");
            data.add("read_type_data", typeData);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "0");
            reply.add("read_time_data", timeData);
            reply.add("data", data);
            return new ReaderServer.Raw(reply);
        });
    }

    /** Keeps a stretch of reading (times in milliseconds) as the user's record; under a minute is none. */
    static void addReadRecord(ReaderServer server, JsonObject user, long start, long end, String chapterId) {
        int minutes = (int) ((end - start) / 60000);
        if (minutes <= 0 || chapterId == null) {
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("uid", user.get("uid").getAsString());
        record.addProperty("chapterId", chapterId);
        record.addProperty("start", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(start)));
        record.addProperty("minutes", minutes);
        server.list("readRecords").add(record);
    }

    /** The name of the category node that lists the book; null when none does. */
    private static String typeOf(JsonArray nodes, String bookId) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (node.has("bookIds")) {
                for (JsonElement id : node.getAsJsonArray("bookIds")) {
                    if (id.getAsString().equals(bookId)) {
                        return node.get("name").getAsString();
                    }
                }
            }
            if (node.has("sub")) {
                String type = typeOf(node.getAsJsonArray("sub"), bookId);
                if (type != null) {
                    return type;
                }
            }
        }
        return null;
    }
}
