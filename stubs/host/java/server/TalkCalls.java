// Part of the backend stand-in: the calls of the talk board: talks and replies.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import server.BackendServer.Request;

public class TalkCalls {
    private final Backend backend;

    /** Talk types as TalkTypeTask reads them: id, name, isExtraType (an extra type lists every talk). */
    public final List<JSONObject> talkTypes = new ArrayList<>();
    /**
     * Talks as the server keeps them: idx, talkType, content, photos (JSONArray of served names),
     * latitude, longitude, userid, category, area (idx or -1), viewCnt, regDate, updateDate, noticeYN.
     */
    public final List<JSONObject> talks = new ArrayList<>();
    /** Replies: idx, pIdx (talk), cPIdx (top reply, -1 for one), depth, userid, targetid, content, latitude, longitude, regDate. */
    public final List<JSONObject> replies = new ArrayList<>();
    /** Reports of talks and replies: actionType, reporter, targetid, content. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** Dotori a new reply costs. */
    public int replyDotori = 5;
    private int nextTalk = 1;
    private int nextReply = 1;

    TalkCalls(Backend backend) throws Exception {
        this.backend = backend;
        talkTypes.add(new JSONObject().put("id", "all").put("name", "전체").put("isExtraType", true));
        talkTypes.add(new JSONObject().put("id", "default").put("name", "자유").put("isExtraType", false));
        talkTypes.add(new JSONObject().put("id", "job").put("name", "구인구직").put("isExtraType", false));
        BackendServer server = backend.server;

        server.on("talk", "getTalkType", request -> BackendServer.success().put("items", new JSONArray(talkTypes)));

        server.on("talk", "list", request -> {
            if (backend.caller(request) == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String type = request.json.optString("type");
            String lastUpdateDate = request.json.optString("lastUpdateDate", "");
            boolean extra = true;
            for (JSONObject talkType : talkTypes) {
                if (talkType.getString("id").equals(type)) {
                    extra = talkType.optBoolean("isExtraType", true);
                }
            }
            List<JSONObject> found = new ArrayList<>();
            synchronized (talks) {
                for (JSONObject talk : talks) {
                    if ((extra || type.equals(talk.getString("talkType")))
                            && (lastUpdateDate.isEmpty() || talk.getString("updateDate").compareTo(lastUpdateDate) < 0)) {
                        found.add(talk);
                    }
                }
            }
            found.sort((a, b) -> a.optString("updateDate").equals(b.optString("updateDate"))
                    ? b.optInt("idx") - a.optInt("idx") : b.optString("updateDate").compareTo(a.optString("updateDate")));
            JSONArray items = new JSONArray();
            for (int i = 0; i < found.size() && i < StartCalls.LIST_CNT; i++) {
                items.put(toJson(found.get(i)));
            }
            return BackendServer.success().put("items", items).put("hasMore", found.size() > StartCalls.LIST_CNT);
        });

        server.on("talk", "get", request -> {
            JSONObject talk = talk(request.json.optInt("idx", -1));
            JSONObject reply = BackendServer.success();
            return talk == null ? reply : reply.put("item", toJson(talk));
        });

        server.on("talk", "getLastContent", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject last = null;
            synchronized (talks) {
                for (JSONObject talk : talks) {
                    if (talk.getString("userid").equals(caller.userid())) {
                        last = talk;
                    }
                }
            }
            JSONObject reply = BackendServer.success();
            return last == null ? reply : reply.put("item", toJson(last));
        });

        server.on("talk", "write", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String content = request.text("content").trim();
            if (content.isEmpty()) {
                return BackendServer.failure("내용을 입력해주세요.");
            }
            JSONObject talk;
            if (request.json.has("idx")) {
                talk = talk(request.json.getInt("idx"));
                if (talk == null || !talk.getString("userid").equals(caller.userid())) {
                    return BackendServer.failure("수정할 수 없는 토크입니다.");
                }
            } else {
                talk = new JSONObject().put("userid", caller.userid()).put("viewCnt", 0).put("noticeYN", "N")
                        .put("regDate", Backend.now()).put("updateDate", Backend.now());
                synchronized (talks) {
                    talk.put("idx", nextTalk++);
                    talks.add(talk);
                }
            }
            talk.put("talkType", request.json.optString("talkType", "default"))
                    .put("content", content)
                    .put("latitude", request.json.optDouble("latitude", -1))
                    .put("longitude", request.json.optDouble("longitude", -1))
                    .put("category", request.json.optInt("category", -1))
                    .put("area", request.json.optInt("area", -1))
                    .put("photos", photos(request));
            return BackendServer.success();
        });

        server.on("talk", "rewrite", request -> {
            JSONObject talk = ownTalk(request);
            if (talk == null) {
                return BackendServer.failure("재등록할 수 없는 토크입니다.");
            }
            talk.put("updateDate", Backend.now())
                    .put("latitude", request.json.optDouble("latitude", -1))
                    .put("longitude", request.json.optDouble("longitude", -1));
            return BackendServer.success();
        });

        server.on("talk", "delete", request -> {
            JSONObject talk = ownTalk(request);
            if (talk == null) {
                return BackendServer.failure("삭제할 수 없는 토크입니다.");
            }
            synchronized (talks) {
                talks.remove(talk);
            }
            return BackendServer.success();
        });

        server.on("talk", "updateViewCnt", request -> {
            JSONObject talk = talk(request.json.optInt("idx", -1));
            if (talk == null) {
                return BackendServer.failure("삭제되거나 존재하지 않는 게시물입니다.");
            }
            talk.put("viewCnt", talk.getInt("viewCnt") + 1);
            return BackendServer.success().put("viewCnt", talk.getInt("viewCnt"));
        });

        server.on("talk", "replyList", request -> {
            int talkIdx = request.json.optInt("idx", -1);
            JSONArray items = new JSONArray();
            for (JSONObject reply : replies(talkIdx)) {
                items.put(new JSONObject(reply.toString())
                        .put("user", user(reply.getString("userid")))
                        .put("targetUser", user(reply.optString("targetid"))));
            }
            return BackendServer.success().put("items", items);
        });

        server.on("talk", "replyWrite", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String content = request.text("content").trim();
            if (content.isEmpty()) {
                return BackendServer.failure("내용을 입력해주세요.");
            }
            JSONObject talk = talk(request.json.optInt("pIdx", -1));
            if (talk == null) {
                return BackendServer.failure("삭제되거나 존재하지 않는 게시물입니다.");
            }
            // A new reply gets idx 0 from the client; only a positive idx names the reply to edit.
            int idx = request.json.optInt("idx", 0);
            if (idx > 0) {
                JSONObject reply = reply(idx);
                if (reply == null || !reply.getString("userid").equals(caller.userid())) {
                    return BackendServer.failure("수정할 수 없는 댓글입니다.");
                }
                reply.put("content", content);
                return BackendServer.success().put("msg", "댓글을 수정하였습니다.");
            }
            if (caller.dotori < replyDotori) {
                return new JSONObject().put("result", "charge").put("dotori", caller.dotori);
            }
            JSONObject reply = new JSONObject().put("pIdx", talk.getInt("idx")).put("cPIdx", -1).put("depth", 0)
                    .put("userid", caller.userid()).put("targetid", "").put("content", content)
                    .put("latitude", request.json.optDouble("latitude", -1))
                    .put("longitude", request.json.optDouble("longitude", -1))
                    .put("regDate", Backend.now());
            if (request.json.has("cPIdx")) {
                JSONObject parent = reply(request.json.getInt("cPIdx"));
                if (parent == null) {
                    return BackendServer.failure("삭제되거나 존재하지 않는 댓글입니다.");
                }
                // An answer to an answer joins the thread of the top reply and names whom it answers.
                boolean top = parent.getInt("depth") == 0;
                reply.put("cPIdx", top ? parent.getInt("idx") : parent.getInt("cPIdx"))
                        .put("depth", top ? 1 : 2)
                        .put("targetid", parent.getString("userid"));
            }
            caller.dotori -= replyDotori;
            synchronized (replies) {
                reply.put("idx", nextReply++);
                replies.add(reply);
            }
            return BackendServer.success().put("dotori", caller.dotori);
        });

        server.on("talk", "replyDelete", request -> {
            JSONObject reply = reply(request.json.optInt("idx", -1));
            if (reply == null || !reply.getString("userid").equals(request.userid())) {
                return BackendServer.failure("삭제할 수 없는 댓글입니다.");
            }
            synchronized (replies) {
                replies.remove(reply);
            }
            return BackendServer.success();
        });

        server.on("talk", "replyReport", request -> report(request));
        server.on("talk", "report", request -> report(request));
    }

    /** A talk by the given author, as written from the app, dated now; returns the kept talk. */
    public JSONObject addTalk(Backend.Account author, String talkType, String content) throws Exception {
        JSONObject talk = new JSONObject().put("userid", author.userid()).put("talkType", talkType)
                .put("content", content).put("latitude", 37.5).put("longitude", 127.03)
                .put("category", -1).put("area", -1).put("photos", new JSONArray())
                .put("viewCnt", 0).put("noticeYN", "N").put("regDate", Backend.now()).put("updateDate", Backend.now());
        synchronized (talks) {
            talk.put("idx", nextTalk++);
            talks.add(talk);
        }
        return talk;
    }

    public JSONObject talk(int idx) {
        synchronized (talks) {
            for (JSONObject talk : talks) {
                if (talk.optInt("idx") == idx) {
                    return talk;
                }
            }
        }
        return null;
    }

    public JSONObject reply(int idx) {
        synchronized (replies) {
            for (JSONObject reply : replies) {
                if (reply.optInt("idx") == idx) {
                    return reply;
                }
            }
        }
        return null;
    }

    public List<JSONObject> replies(int talkIdx) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (replies) {
            for (JSONObject reply : replies) {
                if (reply.optInt("pIdx") == talkIdx) {
                    found.add(reply);
                }
            }
        }
        return found;
    }

    private JSONObject ownTalk(Request request) {
        JSONObject talk = talk(request.json.optInt("idx", -1));
        return talk != null && talk.optString("userid").equals(request.userid()) ? talk : null;
    }

    private JSONObject report(Request request) throws Exception {
        Backend.Account caller = backend.caller(request);
        if (caller == null) {
            return BackendServer.failure("로그인이 필요합니다.");
        }
        if (backend.account(request.json.optString("targetid")) == null) {
            return BackendServer.failure("존재하지 않는 회원입니다.");
        }
        synchronized (reports) {
            reports.add(new JSONObject().put("actionType", request.json.getString("actionType"))
                    .put("reporter", caller.userid()).put("targetid", request.json.getString("targetid"))
                    .put("content", request.text("content")));
        }
        return BackendServer.success();
    }

    /** Kept photo names (text fields photoN) in their order, then the uploaded files, kept and named. */
    private JSONArray photos(Request request) {
        Map<Integer, String> kept = new TreeMap<>();
        Map<Integer, String> uploaded = new TreeMap<>();
        for (Map.Entry<String, String> field : request.form.entrySet()) {
            if (field.getKey().matches("photo\\d+")) {
                kept.put(Integer.parseInt(field.getKey().substring(5)), field.getValue());
            }
        }
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            if (file.getKey().matches("photo\\d+")) {
                uploaded.put(Integer.parseInt(file.getKey().substring(5)),
                        backend.server.storeImage(request.fileNames.get(file.getKey()), file.getValue()));
            }
        }
        JSONArray photos = new JSONArray(kept.values());
        for (String name : uploaded.values()) {
            photos.put(name);
        }
        return photos;
    }

    private JSONObject user(String userid) throws Exception {
        Backend.Account account = backend.account(userid);
        return account == null ? new JSONObject() : account.user;
    }

    /** The Talk JSON the app reads. */
    private JSONObject toJson(JSONObject talk) throws Exception {
        JSONArray photos = talk.getJSONArray("photos");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < photos.length(); i++) {
            names.add(photos.getString(i));
        }
        Areas.Node category = Areas.find(backend.areas.categories, talk.optInt("category", -1));
        Areas.Node area = Areas.find(backend.areas.areas, talk.optInt("area", -1));
        JSONObject json = new JSONObject()
                .put("idx", talk.getInt("idx"))
                .put("talkType", talk.getString("talkType"))
                .put("content", talk.getString("content"))
                .put("photoYN", names.isEmpty() ? "N" : "Y")
                .put("photo", String.join("|", names))
                .put("photoConfirmYN", "Y")
                .put("photoDate", talk.getString("updateDate"))
                .put("latitude", talk.optDouble("latitude", -1))
                .put("longitude", talk.optDouble("longitude", -1))
                .put("replyCnt", replies(talk.getInt("idx")).size())
                .put("adultYN", category != null && category.adult ? "Y" : "N")
                .put("noticeYN", talk.optString("noticeYN", "N"))
                .put("recomYN", "N")
                .put("viewCnt", talk.getInt("viewCnt"))
                .put("regDate", talk.getString("regDate"))
                .put("updateDate", talk.getString("updateDate"))
                .put("user", user(talk.getString("userid")));
        if (category != null) {
            json.put("category", category.toJson().put("adultYN", category.adult ? "Y" : "N").put("orderNum", category.idx));
        }
        if (area != null) {
            json.put("area", area.toJson());
        }
        return json;
    }
}
