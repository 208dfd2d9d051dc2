package com.ixneren.server;

import static com.ixneren.server.ReaderServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

/**
 * The task paths of the server replacement: the task-welfare tabs and their tasks, claiming a
 * reward (it adds the task's reward to the user's vouchers, cashCouponCount), the reports that
 * complete tasks (shelf add, setting change, reading time), the side menu's task center, its red
 * dots and the user's balance. Tabs are the seed's "taskMenus", tasks its "tasks", the side menu's
 * rows "taskCenter". A user's task states are kept in the user object under "taskStates"
 * ({taskId: {state, period}}, state "1" = reward waiting, "2" = claimed) and reading minutes under
 * "readTime"; menu "1" (new user) tasks are done once, menu "2" tasks each day, menu "3" tasks
 * each week.
 */
class TaskRoutes {

    static void register(final ReaderServer server) {
        server.route("/task/menu", call -> {
            JsonObject user = call.user();
            JsonArray menus = new JsonArray();
            for (JsonElement e : server.list("taskMenus")) {
                JsonObject menu = e.getAsJsonObject();
                // The new-user tab goes away once all its rewards are claimed.
                if ("0".equals(text(menu, "menuIdx")) && allClaimed(server, user, text(menu, "menuId"))) {
                    continue;
                }
                menus.add(menu.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("menus", menus);
            return data;
        });
        server.route("/task/list", call -> {
            JsonObject user = call.user();
            String menuId = call.param("menuId", "");
            JsonArray tasks = new JsonArray();
            boolean waiting = false;
            for (JsonElement e : server.list("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (!menuId.equals(text(task, "menuId"))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String name : new String[]{"taskId", "taskName", "taskReward", "taskDescrpiton", "completeUrl"}) {
                    row.addProperty(name, text(task, name));
                }
                String state = state(user, task);
                row.addProperty("taskState", state);
                if ("4".equals(state)) {
                    int target = task.get("minutes").getAsInt();
                    int minutes = readMinutes(user, menuId);
                    row.addProperty("taskProcessText", minutes + "/" + target + "分钟");
                    row.addProperty("taskProcess", String.valueOf((float) minutes / target));
                }
                waiting |= "1".equals(state);
                tasks.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("state", waiting ? "1" : "0");
            data.addProperty("completeState", allClaimed(server, user, menuId) ? "1" : "0");
            data.add("tasks", tasks);
            return data;
        });
        server.route("/task/reward", call -> {
            JsonObject user = call.user();
            JsonObject task = findTask(server, call.param("taskId", ""));
            if (task == null) {
                throw new ReaderServer.Refusal("1", "任务不存在");
            }
            String state = state(user, task);
            if ("2".equals(state)) {
                throw new ReaderServer.Refusal("1", "奖励已领取");
            }
            if (!"1".equals(state)) {
                throw new ReaderServer.Refusal("1", "任务未完成");
            }
            setState(user, task, "2");
            int reward = Integer.parseInt(text(task, "taskReward"));
            user.addProperty("cashCouponCount", user.get("cashCouponCount").getAsInt() + reward);
            JsonObject data = new JsonObject();
            data.addProperty("finishTask", allClaimed(server, user, text(task, "menuId")) ? "1" : "0");
            data.addProperty("tasks", text(task, "taskId"));
            return data;
        });
        server.route("/task/bookshelf", call -> {
            complete(server, call.user(), "bookshelf");
            return new JsonObject();
        });
        server.route("/task/changeConfig", call -> {
            complete(server, call.user(), "changeConfig");
            return new JsonObject();
        });
        server.route("/task/readTime", call -> {
            JsonObject user = call.user();
            long start = Long.parseLong(call.param("startTime", "0"));
            long end = Long.parseLong(call.param("endTime", "0"));
            int minutes = (int) Math.max(0, (end - start) / 60000);
            HelpRoutes.addReadRecord(server, user, start, end, call.param("chapterNum"));
            JsonObject read = readTime(user);
            read.addProperty("dayMinutes", read.get("dayMinutes").getAsInt() + minutes);
            read.addProperty("weekMinutes", read.get("weekMinutes").getAsInt() + minutes);
            for (JsonElement e : server.list("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if ("readTime".equals(text(task, "event")) && "4".equals(state(user, task))
                        && readMinutes(user, text(task, "menuId")) >= task.get("minutes").getAsInt()) {
                    setState(user, task, "1");
                }
            }
            return new JsonObject();
        });
        server.route("/task/center", call -> {
            JsonObject user = call.user();
            JsonObject data = server.data().getAsJsonObject("taskCenter").deepCopy();
            // Relative links become the user's own pages on this server.
            String query = "?uid=" + text(user, "uid") + "&idSign=" + text(user, "idSign");
            data.addProperty("userCenter", absolute(server, text(data, "userCenter"), query));
            for (String side : new String[]{"left", "bottom"}) {
                for (JsonElement e : data.getAsJsonArray(side)) {
                    JsonObject row = e.getAsJsonObject();
                    row.addProperty("url", absolute(server, text(row, "url"), query));
                }
            }
            data.addProperty("newTaskComplete", allClaimed(server, user, "1") ? "1" : "0");
            data.addProperty("everyDayTaskComplete", allClaimed(server, user, "2") ? "1" : "0");
            data.addProperty("everyWeekTaskComplete", allClaimed(server, user, "3") ? "1" : "0");
            return data;
        });
        // The side menu's red dots: the task-welfare row is lit while a reward waits; its version
        // names the waiting tasks, so a newly waiting reward lights the dot again.
        server.route("/state/init", call -> {
            JsonObject user = call.user();
            StringBuilder waiting = new StringBuilder();
            for (JsonElement e : server.list("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if ("1".equals(state(user, task))) {
                    waiting.append('_').append(text(task, "taskId"));
                }
            }
            JsonObject dot = new JsonObject();
            dot.addProperty("name", "任务福利");
            dot.addProperty("id", "task_welf");
            dot.addProperty("state", waiting.length() > 0 ? "1" : "0");
            dot.addProperty("version", "task_welf" + (waiting.length() > 0 ? waiting : "_none"));
            dot.addProperty("location", "left");
            JsonArray states = new JsonArray();
            states.add(dot);
            JsonObject data = new JsonObject();
            data.add("states", states);
            return data;
        });
        server.route("/task/refresh", call -> {
            JsonObject user = call.user();
            JsonObject data = new JsonObject();
            data.addProperty("copperCoin", user.get("tbCount").getAsString());
            data.addProperty("cashCoupon", user.get("cashCouponCount").getAsString());
            return data;
        });
    }

    /** Marks the tasks done by an event ("bookshelf", "changeConfig") as waiting for their reward. */
    private static void complete(ReaderServer server, JsonObject user, String event) {
        for (JsonElement e : server.list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (event.equals(text(task, "event")) && "0".equals(state(user, task))) {
                setState(user, task, "1");
            }
        }
    }

    /**
     * A task's state for the user in the current period: the stored "1" or "2", else "4" (in
     * progress) for a reading-time task and "0" (not done) for the others.
     */
    static String state(JsonObject user, JsonObject task) {
        JsonObject states = user.has("taskStates") ? user.getAsJsonObject("taskStates") : null;
        if (states != null && states.has(text(task, "taskId"))) {
            JsonObject s = states.getAsJsonObject(text(task, "taskId"));
            if (period(text(task, "menuId")).equals(text(s, "period"))) {
                return text(s, "state");
            }
        }
        return "readTime".equals(text(task, "event")) ? "4" : "0";
    }

    private static void setState(JsonObject user, JsonObject task, String state) {
        if (!user.has("taskStates")) {
            user.add("taskStates", new JsonObject());
        }
        JsonObject s = new JsonObject();
        s.addProperty("state", state);
        s.addProperty("period", period(text(task, "menuId")));
        user.getAsJsonObject("taskStates").add(text(task, "taskId"), s);
    }

    /** Whether every task of the menu has its reward claimed in the current period. */
    static boolean allClaimed(ReaderServer server, JsonObject user, String menuId) {
        boolean any = false;
        for (JsonElement e : server.list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (menuId.equals(text(task, "menuId"))) {
                any = true;
                if (!"2".equals(state(user, task))) {
                    return false;
                }
            }
        }
        return any;
    }

    /** "once" for the new-user tab, today's date for daily tasks, the week for weekly ones. */
    private static String period(String menuId) {
        LocalDate today = LocalDate.now();
        if ("2".equals(menuId)) {
            return today.toString();
        }
        if ("3".equals(menuId)) {
            return today.get(IsoFields.WEEK_BASED_YEAR) + "-W" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        }
        return "once";
    }

    /** The user's reading minutes of today and of this week, restarted when the period changes. */
    private static JsonObject readTime(JsonObject user) {
        if (!user.has("readTime")) {
            user.add("readTime", new JsonObject());
        }
        JsonObject read = user.getAsJsonObject("readTime");
        if (!period("2").equals(text(read, "day"))) {
            read.addProperty("day", period("2"));
            read.addProperty("dayMinutes", 0);
        }
        if (!period("3").equals(text(read, "week"))) {
            read.addProperty("week", period("3"));
            read.addProperty("weekMinutes", 0);
        }
        return read;
    }

    private static int readMinutes(JsonObject user, String menuId) {
        JsonObject read = readTime(user);
        return "3".equals(menuId) ? read.get("weekMinutes").getAsInt() : read.get("dayMinutes").getAsInt();
    }

    private static String absolute(ReaderServer server, String url, String query) {
        return url.startsWith("/") ? server.rootUrl() + url + query : url;
    }

    private static JsonObject findTask(ReaderServer server, String taskId) {
        for (JsonElement e : server.list("tasks")) {
            if (taskId.equals(text(e.getAsJsonObject(), "taskId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
