package com.ixneren.server;

import static com.ixneren.server.ReaderServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The book-mall paths of the server replacement: categories, a category's books (paged), rank
 * titles, a rank's books (paged), and the small web pages the app opens (book store, book detail,
 * user centre, help). Books are the seed's "mallBooks" joined with its "books"; the category
 * tree is "categories", the ranks "ranks", the help page "helpItems".
 */
class MallRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final ReaderServer server) {
        server.route("/v585/bookmall/category", call -> {
            JsonArray categorys = new JsonArray();
            for (JsonElement e : server.list("categories")) {
                JsonObject top = e.getAsJsonObject().deepCopy();
                for (JsonElement s : top.getAsJsonArray("sub")) {
                    JsonObject sub = s.getAsJsonObject();
                    sub.remove("bookIds");
                    sub.addProperty("imgUrl", server.rootUrl() + sub.get("imgUrl").getAsString());
                }
                categorys.add(top);
            }
            JsonObject data = new JsonObject();
            data.add("categorys", categorys);
            return data;
        });
        // One page of a category's books; flid names a sub-category or a top category (all of
        // its sub-categories).
        server.route("/v585/bookmall/category/flphAjax", call -> {
            List<JsonObject> books = new ArrayList<>();
            List<String> subNames = new ArrayList<>();
            String topName = "";
            for (JsonElement e : server.list("categories")) {
                JsonObject top = e.getAsJsonObject();
                boolean wholeTop = top.get("id").getAsString().equals(call.param("flid"));
                for (JsonElement s : top.getAsJsonArray("sub")) {
                    JsonObject sub = s.getAsJsonObject();
                    if (wholeTop || sub.get("id").getAsString().equals(call.param("flid"))) {
                        topName = top.get("name").getAsString();
                        for (JsonElement id : sub.getAsJsonArray("bookIds")) {
                            JsonObject book = findBook(server, id.getAsString());
                            if (book != null) {
                                books.add(book);
                                subNames.add(sub.get("name").getAsString());
                            }
                        }
                    }
                }
            }
            int page = Integer.parseInt(call.param("curpage", "1"));
            int start = Math.min((page - 1) * PAGE_SIZE, books.size());
            int end = Math.min(start + PAGE_SIZE, books.size());
            JsonArray list = new JsonArray();
            for (int i = start; i < end; i++) {
                JsonObject book = books.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("id", text(book, "bookId"));
                item.addProperty("bookid", text(book, "bookId"));
                item.addProperty("name", text(book, "bookName"));
                item.addProperty("author", text(book, "author"));
                item.addProperty("img", server.rootUrl() + text(book, "cover"));
                item.addProperty("bookState", text(book, "status"));
                item.addProperty("count", text(book, "words"));
                item.addProperty("categoryName2", subNames.get(i));
                item.addProperty("category1", topName);
                item.addProperty("i1", text(book, "intro"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("start", String.valueOf(start + 1));
            data.addProperty("end", String.valueOf(end));
            data.addProperty("pageIndex", String.valueOf(page));
            data.addProperty("pageTotal", String.valueOf(pageTotal(books.size())));
            data.addProperty("pageSize", String.valueOf(PAGE_SIZE));
            data.addProperty("total", String.valueOf(books.size()));
            data.add("data", list);
            return data;
        });
        server.route("/bookmall/rankingTitle", call -> {
            JsonArray titles = new JsonArray();
            for (JsonElement e : server.list("ranks")) {
                JsonObject title = new JsonObject();
                title.addProperty("name", e.getAsJsonObject().get("name").getAsString());
                JsonArray ranks = new JsonArray();
                for (JsonElement r : e.getAsJsonObject().getAsJsonArray("ranks")) {
                    JsonObject rank = new JsonObject();
                    rank.addProperty("id", r.getAsJsonObject().get("id").getAsString());
                    rank.addProperty("name", r.getAsJsonObject().get("name").getAsString());
                    ranks.add(rank);
                }
                title.add("ranks", ranks);
                titles.add(title);
            }
            JsonObject data = new JsonObject();
            data.add("titles", titles);
            return data;
        });
        server.route("/bookmall/rankingContent", call -> {
            JsonObject rank = findRank(server, call.param("id"));
            if (rank == null) {
                throw new ReaderServer.Refusal("1", "没有这个排行榜");
            }
            List<JsonObject> books = new ArrayList<>();
            for (JsonElement id : rank.getAsJsonArray("bookIds")) {
                JsonObject book = findBook(server, id.getAsString());
                if (book != null) {
                    books.add(book);
                }
            }
            int page = Integer.parseInt(call.param("curpage", "1"));
            int start = Math.min((page - 1) * PAGE_SIZE, books.size());
            int end = Math.min(start + PAGE_SIZE, books.size());
            JsonArray list = new JsonArray();
            for (int i = start; i < end; i++) {
                JsonObject book = books.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("bid", text(book, "bookId"));
                item.addProperty("n", text(book, "bookName"));
                item.addProperty("a", text(book, "author"));
                item.addProperty("dj", text(book, "hot"));
                item.addProperty("i1", text(book, "intro"));
                item.addProperty("img", text(book, "cover"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("pageTotal", pageTotal(books.size()));
            data.addProperty("pageIndex", page);
            data.add("data", list);
            return data;
        });

        server.route("/h5/bookstore", call -> {
            StringBuilder body = new StringBuilder();
            for (JsonElement e : server.list("ranks")) {
                JsonObject title = e.getAsJsonObject();
                JsonObject rank = title.getAsJsonArray("ranks").get(0).getAsJsonObject();
                body.append("<h2>").append(esc(title.get("name").getAsString())).append(" · ")
                        .append(esc(rank.get("name").getAsString())).append("</h2><ol>");
                JsonArray ids = rank.getAsJsonArray("bookIds");
                for (int i = 0; i < Math.min(5, ids.size()); i++) {
                    JsonObject book = findBook(server, ids.get(i).getAsString());
                    if (book != null) {
                        body.append("<li><a href=\"/h5/book/detail?bookId=")
                                .append(esc(text(book, "bookId"))).append("\">")
                                .append(esc(text(book, "bookName"))).append("</a> ")
                                .append(esc(text(book, "author"))).append("</li>");
                    }
                }
                body.append("</ol>");
            }
            return page("书城", body.toString());
        });
        server.route("/h5/book/detail", call -> {
            JsonObject book = findBook(server, call.param("bookId", ""));
            if (book == null) {
                return page("书籍详情", "<p>没有这本书</p>");
            }
            return page(text(book, "bookName"), "<p>作者：" + esc(text(book, "author")) + "</p>"
                    + "<p>人气：" + esc(text(book, "hot")) + "</p>"
                    + "<p>" + esc(text(book, "intro")) + "</p>");
        });
        server.route("/h5/user/center", call -> {
            JsonObject user = call.user();
            String vipEnd = text(user, "vipEndDate");
            return page("个人中心", "<p>" + esc(text(user, "nickName")) + "</p>"
                    + "<p>铜币：" + esc(text(user, "tbCount")) + "</p>"
                    + "<p>代金券：" + esc(text(user, "cashCouponCount")) + "</p>"
                    + "<p>VIP：" + (AccountRoutes.isVip(user) ? "至" + esc(vipEnd) : "未开通") + "</p>"
                    + "<p><a href=\"/h5/help\">帮助</a></p>");
        });
        server.route("/h5/help", call -> {
            StringBuilder body = new StringBuilder();
            for (JsonElement e : server.list("helpItems")) {
                body.append("<h3>").append(esc(text(e.getAsJsonObject(), "q"))).append("</h3><p>")
                        .append(esc(text(e.getAsJsonObject(), "a"))).append("</p>");
            }
            return page("帮助", body.toString());
        });
    }

    /**
     * A book: its "mallBooks" entry (mall facts: intro, hot, status, words) with the fields of its
     * "books" entry (the readable book) over it; null when neither has it.
     */
    static JsonObject findBook(ReaderServer server, String bookId) {
        JsonObject book = null;
        for (String key : new String[]{"mallBooks", "books"}) {
            for (JsonElement e : server.list(key)) {
                if (text(e.getAsJsonObject(), "bookId").equals(bookId)) {
                    if (book == null) {
                        book = new JsonObject();
                    }
                    for (java.util.Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                        book.add(field.getKey(), field.getValue());
                    }
                }
            }
        }
        return book;
    }

    private static JsonObject findRank(ReaderServer server, String id) {
        for (JsonElement e : server.list("ranks")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("ranks")) {
                if (r.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static int pageTotal(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static ReaderServer.Html page(String title, String body) {
        return new ReaderServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title><script>function onClientResume() {}</script></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
