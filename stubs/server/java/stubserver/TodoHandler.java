/*
 * Part of the backend stand-in (see StubServer): the todo requests. To-do notices (seed key
 * "todo") belong to one user each and carry read, deal (done), delete and later flags; the list
 * gives a user's undone (deal 0) or done (deal 1) notices, newest first, a page at a time.
 * Focus mode (do-not-disturb, which the notices follow): each user's settings ("working_day":
 * the work days and hours, "meeting_duration") and duty state. Tasks: made by one user for
 * executors with a due date; each executor sees it in the to-do list (undo until finished, then
 * done).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.List;

class TodoHandler extends Handler {

    static class Notice {
        String todosourceid;
        String user;
        String appid = "";
        String title;
        String content = "";
        String createdate;
        String url = "";
        int read;
        int deal;
        int delete;
        int later;
    }

    final List<Notice> notices = new ArrayList<>();

    static class Task {
        String id;
        String creator;
        String content;
        String needFinishDate;
        List<String> executors = new ArrayList<>();
        long createDate;
        long updateDate;
        int status;
        /** the executors who finished it; the task's status is 1 once all have */
        java.util.Set<String> finishedBy = new java.util.LinkedHashSet<>();
        List<JsonObject> comments = new ArrayList<>();
    }

    final List<Task> tasks = new ArrayList<>();
    /** appid to the name of the app that sends its notices. */
    final java.util.Map<String, String> apps = new java.util.LinkedHashMap<>();
    /** user id to (attribute name to value). */
    final java.util.Map<String, java.util.Map<String, String>> focusAttrs = new java.util.HashMap<>();
    /** user id to duty state ("none" when focus mode is off) and since when. */
    final java.util.Map<String, String> dutyState = new java.util.HashMap<>();
    final java.util.Map<String, Long> dutyTime = new java.util.HashMap<>();

    @Override
    void register() {
        on("/openapi/client/v1/newtodo/mobile/list.json", this::list);
        on("/openapi/client/v1/newtodo/mobile/action.json", this::action);
        on("/openapi/client/v1/newtodo/mobile/onekeydeal.json", this::oneKeyDeal);
        on("/openapi/client/v1/newtodo/mobile/newapplistv10.json", call -> categories(call, false));
        on("/openapi/client/v1/newtodo/mobile/newapplist.json", call -> categories(call, true));
        on("/xuntong/ecLite/convers/user/getAttr", this::getAttr);
        on("/xuntong/ecLite/convers/user/setAttr", this::setAttr);
        on("/xuntong/ecLite/convers/user/getDutyState", this::getDutyState);
        on("/xuntong/ecLite/convers/user/switchDutyState", this::switchDutyState);
        for (String eid : CheckinHandler.networks()) {
            on("/snsapi/" + eid + "/task/create.json", this::createTask);
            on("/snsapi/" + eid + "/todo/list.json", this::taskList);
            on("/snsapi/" + eid + "/task/show/*", call -> showTask(call, taskOf(call.path)));
            on("/snsapi/" + eid + "/task/finish/*", call -> finishTask(call, taskOf(call.path)));
            on("/snsapi/" + eid + "/taskNew/comment.json", this::commentTask);
            on("/snsapi/" + eid + "/taskNew/gettaskcomment.json", this::taskComments);
        }
    }

    @Override
    void reset(JsonObject seed) {
        notices.clear();
        tasks.clear();
        apps.clear();
        focusAttrs.clear();
        dutyState.clear();
        dutyTime.clear();
        JsonObject todo = seed.getAsJsonObject("todo");
        if (todo != null) {
            for (JsonElement a : todo.getAsJsonArray("apps")) {
                apps.put(a.getAsJsonObject().get("appid").getAsString(), a.getAsJsonObject().get("appname").getAsString());
            }
            for (JsonElement n : todo.getAsJsonArray("notices")) {
                notices.add(StubServer.GSON.fromJson(n, Notice.class));
            }
        }
    }

    private static int num(Call call, String key) {
        String v = call.str(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /**
     * direction 0: the newest page; 1: the page after todosourceid. appid, when sent, keeps one
     * category.
     */
    private Object list(Call call) {
        int deal = num(call, "deal");
        int size = call.str("pagesize") == null ? 10 : num(call, "pagesize");
        String appid = call.str("appid");
        String after = num(call, "direction") == 1 ? call.str("todosourceid") : null;
        List<Notice> mine = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.user.equals(call.user.id) && n.deal == deal && n.delete == 0
                    && (appid == null || appid.isEmpty() || appid.equals(n.appid))) {
                mine.add(n);
            }
        }
        int start = 0;
        if (after != null) {
            for (int i = 0; i < mine.size(); i++) {
                if (mine.get(i).todosourceid.equals(after)) {
                    start = i + 1;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(mine.size(), start + size); i++) {
            list.add(json(mine.get(i)));
        }
        log("todo list " + call.user.id + " deal " + deal + ": " + list.size());
        JsonObject d = new JsonObject();
        d.addProperty("more", start + size < mine.size() ? 1 : 0);
        d.add("list", list);
        return ok(d);
    }

    /** Sets the flags that the action raises (1); "status" is the later flag the app sends with a read. */
    private Object action(Call call) {
        Notice n = find(call.user, call.str("todosourceid"));
        if (n == null) {
            return fail(404, "no such to-do");
        }
        JsonObject type = call.json.getAsJsonObject("actiontype");
        if (type != null) {
            n.read |= type.get("read").getAsInt();
            n.deal |= type.get("deal").getAsInt();
            n.delete |= type.get("delete").getAsInt();
        }
        if (call.json.has("status")) {
            n.later = call.json.get("status").getAsInt();
        }
        log("todo " + n.todosourceid + " read " + n.read + " deal " + n.deal + " delete " + n.delete + " later " + n.later);
        return ok(null);
    }

    /** Every undone notice of the user becomes done. */
    private Object oneKeyDeal(Call call) {
        int count = 0;
        for (Notice n : notices) {
            if (n.user.equals(call.user.id) && n.deal == 0 && n.delete == 0) {
                n.deal = 1;
                n.read = 1;
                count++;
            }
        }
        log("todo onekeydeal " + call.user.id + " " + count);
        return ok(null);
    }

    /** The apps (categories) of the user's notices; undoneOnly: of the undone ones. */
    private Object categories(Call call, boolean undoneOnly) {
        JsonArray data = new JsonArray();
        for (java.util.Map.Entry<String, String> app : apps.entrySet()) {
            for (Notice n : notices) {
                if (n.user.equals(call.user.id) && n.appid.equals(app.getKey()) && n.delete == 0
                        && (!undoneOnly || n.deal == 0)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("appid", app.getKey());
                    o.addProperty("appname", app.getValue());
                    data.add(o);
                    break;
                }
            }
        }
        return ok(data);
    }

    private Object getAttr(Call call) {
        String name = call.str("name");
        JsonObject d = new JsonObject();
        d.addProperty("name", name);
        String value = focusAttrs.getOrDefault(call.user.id, new java.util.HashMap<>()).get(name);
        if (value != null) {
            d.addProperty("value", value);
        }
        return ok(d);
    }

    private Object setAttr(Call call) {
        String name = call.str("name");
        String value = call.str("value");
        focusAttrs.computeIfAbsent(call.user.id, k -> new java.util.HashMap<>()).put(name, value);
        log("focus " + call.user.id + " " + name + " = " + value);
        JsonObject d = new JsonObject();
        d.addProperty("name", name);
        d.addProperty("value", value);
        return ok(d);
    }

    private JsonObject duty(Store.User user) {
        JsonObject d = new JsonObject();
        d.addProperty("state", dutyState.getOrDefault(user.id, "none"));
        d.addProperty("time", dutyTime.getOrDefault(user.id, 0L));
        return d;
    }

    private Object getDutyState(Call call) {
        return ok(duty(call.user));
    }

    private Object switchDutyState(Call call) {
        dutyState.put(call.user.id, call.str("state"));
        dutyTime.put(call.user.id, System.currentTimeMillis());
        log("focus " + call.user.id + " state " + call.str("state"));
        return ok(duty(call.user));
    }

    /** The sns date form that TodoTask and TodoMessage read. */
    static String snsDate(long time) {
        return new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS z yyyy", java.util.Locale.US).format(new java.util.Date(time));
    }

    private JsonObject user(String id) {
        Store.User u = state().users.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", u == null ? id : u.name);
        o.addProperty("screenName", u == null ? id : u.name);
        return o;
    }

    /** content, needFinishDate and executors (ids, comma separated; the creator when empty). */
    private Object createTask(Call call) {
        Task t = new Task();
        t.id = "task" + (tasks.size() + 1);
        t.creator = call.user.id;
        t.content = call.str("content");
        t.needFinishDate = call.str("needFinishDate");
        String executors = call.str("executors");
        for (String e : String.valueOf(executors == null || executors.isEmpty() ? call.user.id : executors).split(",")) {
            if (!e.trim().isEmpty()) {
                t.executors.add(e.trim());
            }
        }
        t.createDate = System.currentTimeMillis();
        t.updateDate = t.createDate;
        tasks.add(t);
        log("task " + t.id + " by " + t.creator + " for " + t.executors + " due " + t.needFinishDate + ": " + t.content);
        JsonObject task = new JsonObject();
        task.addProperty("taskNewId", t.id);
        task.addProperty("status", t.status);
        task.addProperty("content", t.content);
        task.addProperty("createDate", snsDate(t.createDate));
        task.add("createUser", user(t.creator));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("task", task);
        return answer;
    }

    /** The task of a path that ends in /ID.json, or null. */
    private Task taskOf(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        for (Task t : tasks) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static boolean takesPart(Task t, String user) {
        return t != null && (t.creator.equals(user) || t.executors.contains(user));
    }

    /** A task as TodoTask reads it ("task"): its creator and executors, each with isFinish. */
    private Object showTask(Call call, Task t) {
        if (!takesPart(t, call.user.id)) {
            return fail(404, "no such task");
        }
        JsonObject task = new JsonObject();
        task.addProperty("taskNewId", t.id);
        task.addProperty("statusId", t.id);
        task.addProperty("status", t.status);
        task.addProperty("content", t.content);
        try {
            // sent at creation as "yyyy-MM-dd HH:mm"; TodoTask reads the snsapi date form
            task.addProperty("needFinishDate", snsDate(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t.needFinishDate).getTime()));
        } catch (Exception e) {
            // no due date the app could read: TodoTask takes the creation date
        }
        task.addProperty("createDate", snsDate(t.createDate));
        task.add("createUser", user(t.creator));
        JsonArray executors = new JsonArray();
        for (String e : t.executors) {
            JsonObject x = new JsonObject();
            x.add("user", user(e));
            x.addProperty("isFinish", t.finishedBy.contains(e));
            x.addProperty("isDirector", false);
            executors.add(x);
        }
        task.add("executors", executors);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("task", task);
        return answer;
    }

    /**
     * A refusal on a path that the app reads through SnsPostRequest (task create and finish, a
     * task's comments), which takes any JSON answer for success: an HTTP error status with the
     * reason as plain text, which the request reports to its onError.
     */
    private NanoHTTPD.Response refuse(Call call, NanoHTTPD.Response.Status status, String reason) {
        log("refused " + call.path + " for " + call.user.id + ": " + reason);
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain", reason);
    }

    /**
     * An executor finishes the task: it moves to their done list; the task is done once all have.
     * Its creator, when not an executor (the task page offers Done to whoever opens it), finishes
     * it for all its executors.
     */
    private Object finishTask(Call call, Task t) {
        if (!takesPart(t, call.user.id)) {
            return refuse(call, NanoHTTPD.Response.Status.FORBIDDEN, "Only the creator or an executor can finish the task");
        }
        if (t.executors.contains(call.user.id)) {
            t.finishedBy.add(call.user.id);
        } else {
            t.finishedBy.addAll(t.executors);
        }
        t.status = t.finishedBy.containsAll(t.executors) ? 1 : 0;
        t.updateDate = System.currentTimeMillis();
        log("task " + t.id + " finished by " + call.user.id + ", done " + t.finishedBy + " of " + t.executors);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** A comment (TaskCommentRequest: taskNewId, content) by the task's creator or an executor, answered as "taskComment". */
    private Object commentTask(Call call) {
        Task t = taskOf(String.valueOf(call.str("taskNewId")));
        String content = call.str("content");
        if (!takesPart(t, call.user.id) || content == null || content.trim().isEmpty()) {
            return refuse(call, NanoHTTPD.Response.Status.FORBIDDEN, "No comment can be made on this task");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", t.id + "-c" + (t.comments.size() + 1));
        c.addProperty("content", content);
        c.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        c.addProperty("userId", call.user.id);
        c.addProperty("taskNewUserName", state().users.get(call.user.id).name);
        t.comments.add(c);
        log("task " + t.id + " comment by " + call.user.id + ": " + content);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("taskComment", c);
        return answer;
    }

    /** A page ("page" from 1, "count") of the task's comments, newest first, as "taskComments". */
    private Object taskComments(Call call) {
        Task t = taskOf(String.valueOf(call.str("taskNewId")));
        if (!takesPart(t, call.user.id)) {
            return refuse(call, NanoHTTPD.Response.Status.NOT_FOUND, "no such task");
        }
        int page = call.str("page") == null ? 1 : num(call, "page");
        int count = call.str("count") == null ? 20 : num(call, "count");
        JsonArray out = new JsonArray();
        for (int i = t.comments.size() - 1 - (page - 1) * count; i >= 0 && out.size() < count; i--) {
            out.add(t.comments.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("taskComments", out);
        return answer;
    }

    /** status undo (not finished) or done (finished): the tasks the user executes, newest first. */
    private Object taskList(Call call) {
        int status = "done".equals(call.str("status")) ? 1 : "undo".equals(call.str("status")) ? 0 : -1;
        JsonArray items = new JsonArray();
        int undo = 0;
        int done = 0;
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task t = tasks.get(i);
            if (!t.executors.contains(call.user.id)) {
                continue;
            }
            int mine = t.finishedBy.contains(call.user.id) ? 1 : 0;
            if (mine == 0) {
                undo++;
            } else {
                done++;
            }
            if (mine != status) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("todoId", "todo-" + t.id + "-" + call.user.id);
            o.addProperty("networkId", call.user.eid);
            o.addProperty("fromType", "task");
            o.addProperty("fromId", t.id);
            o.addProperty("title", t.content);
            o.addProperty("content", t.content);
            o.addProperty("createDate", snsDate(t.createDate));
            o.addProperty("updateDate", snsDate(t.updateDate));
            o.addProperty("actDate", snsDate(t.updateDate));
            o.addProperty("fromUserId", t.creator);
            o.addProperty("toUserId", call.user.id);
            o.add("fromUser", user(t.creator));
            o.add("toUser", user(call.user.id));
            items.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("undoCount", undo);
        answer.addProperty("doneCount", done);
        answer.addProperty("ignoreCount", 0);
        answer.addProperty("itemstotal", items.size());
        answer.add("items", items);
        return answer;
    }

    Notice find(Store.User user, String id) {
        for (Notice n : notices) {
            if (n.todosourceid.equals(id) && n.user.equals(user.id)) {
                return n;
            }
        }
        return null;
    }

    /** A notice in the shape TodoNoticeItem reads. */
    static JsonObject json(Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("todosourceid", n.todosourceid);
        o.addProperty("appid", n.appid);
        o.addProperty("title", n.title);
        o.addProperty("content", n.content);
        o.addProperty("createdate", n.createdate);
        o.addProperty("url", n.url);
        o.addProperty("read", n.read);
        o.addProperty("deal", n.deal);
        o.addProperty("delete", n.delete);
        o.addProperty("later", n.later == 1);
        o.addProperty("itemtype", 0);
        return o;
    }
}
