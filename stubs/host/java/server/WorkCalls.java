// Part of the backend stand-in: the calls of the day-work posts.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.BackendServer.Request;

public class WorkCalls {
    private final Backend backend;
    /**
     * The posts as the server keeps them: idx, userid (the writer), content, addressPrimary,
     * addressSecondary, latitude, longitude, workDate, workHour, workCount, workPay, category and
     * area (idx), photo ("a.jpg|b.jpg"), regDate, updateDate.
     */
    public final List<JSONObject> posts = new ArrayList<>();
    private int nextPost = 1;

    WorkCalls(Backend backend) throws Exception {
        this.backend = backend;
        BackendServer server = backend.server;

        server.on("work", "list", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            List<Integer> areaIds = StartCalls.ids(request.json.optString("areas", ""));
            List<Integer> categoryIds = StartCalls.ids(request.json.optString("categories", ""));
            String lastUpdateDate = request.json.optString("lastUpdateDate", "");
            boolean myOnly = request.json.optBoolean("isMyOnly", false);
            List<JSONObject> found = new ArrayList<>();
            synchronized (posts) {
                for (JSONObject post : posts) {
                    if (myOnly && !caller.userid().equals(post.optString("userid"))) {
                        continue;
                    }
                    if (!areaIds.isEmpty() && !Areas.under(backend.areas.areas, post.optInt("area"), areaIds)) {
                        continue;
                    }
                    if (!categoryIds.isEmpty() && !Areas.under(backend.areas.categories, post.optInt("category"), categoryIds)) {
                        continue;
                    }
                    if (!lastUpdateDate.isEmpty() && post.optString("updateDate").compareTo(lastUpdateDate) >= 0) {
                        continue;
                    }
                    found.add(post);
                }
            }
            found.sort((a, b) -> {
                int byDate = b.optString("updateDate").compareTo(a.optString("updateDate"));
                return byDate != 0 ? byDate : Integer.compare(b.optInt("idx"), a.optInt("idx"));
            });
            JSONArray items = new JSONArray();
            for (int i = 0; i < found.size() && i < StartCalls.LIST_CNT; i++) {
                items.put(item(found.get(i), caller));
            }
            return BackendServer.success().put("items", items);
        });

        server.on("work", "get", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject post = post(request.json.optInt("idx", -1));
            if (post == null) {
                return BackendServer.failure("삭제되었거나 없는 일당입니다.");
            }
            return BackendServer.success().put("item", item(post, caller));
        });

        server.on("work", "getLastContent", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject last = null;
            synchronized (posts) {
                for (JSONObject post : posts) {
                    if (caller.userid().equals(post.optString("userid"))
                            && (last == null || post.optString("regDate").compareTo(last.optString("regDate")) >= 0)) {
                        last = post;
                    }
                }
            }
            return BackendServer.success().put("item", last == null ? new JSONObject() : item(last, caller));
        });

        server.on("work", "delete", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject post = post(request.json.optInt("idx", -1));
            if (post == null || !caller.userid().equals(post.optString("userid"))) {
                return BackendServer.failure("삭제할 수 없는 일당입니다.");
            }
            synchronized (posts) {
                posts.remove(post);
            }
            return BackendServer.success();
        });

        server.on("work", "write", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            if (!"company".equals(caller.user.optString("type"))) {
                return BackendServer.failure("기업회원만 일당을 등록할 수 있습니다.");
            }
            JSONObject post;
            if (request.json.has("idx")) {
                post = post(request.json.optInt("idx"));
                if (post == null || !caller.userid().equals(post.optString("userid"))) {
                    return BackendServer.failure("수정할 수 없는 일당입니다.");
                }
            } else {
                post = new JSONObject().put("userid", caller.userid()).put("regDate", Backend.now());
            }
            JSONObject json = request.json;
            post.put("content", request.text("content"))
                    .put("addressPrimary", request.text("addressPrimary"))
                    .put("addressSecondary", request.text("addressSecondary"))
                    .put("latitude", json.optDouble("latitude", -1))
                    .put("longitude", json.optDouble("longitude", -1))
                    .put("workDate", json.optString("workDate"))
                    .put("workHour", json.optString("workHour"))
                    .put("workCount", json.optInt("workCount", -1))
                    .put("workPay", json.optString("workPay"))
                    .put("category", json.optInt("category", -1))
                    .put("area", json.optInt("area", -1))
                    .put("photo", photos(request))
                    .put("updateDate", Backend.now());
            if (!post.has("idx")) {
                add(post);
            }
            return BackendServer.success();
        });
    }

    /** Keeps a new post under the next idx, as the write call does; tests seed posts with it. */
    public JSONObject add(JSONObject post) throws Exception {
        synchronized (posts) {
            post.put("idx", nextPost++);
            posts.add(post);
        }
        return post;
    }

    public JSONObject post(int idx) {
        synchronized (posts) {
            for (JSONObject post : posts) {
                if (post.optInt("idx") == idx) {
                    return post;
                }
            }
        }
        return null;
    }

    /** The WorkItem JSON of a post as the caller sees it (the writer's isInterview is the caller's). */
    private JSONObject item(JSONObject post, Backend.Account caller) throws Exception {
        Backend.Account writer = backend.account(post.optString("userid"));
        JSONObject user = new JSONObject(writer.user.toString());
        user.getJSONObject("userInfo").put("isInterview", backend.interview(caller.userid(), writer.userid()) != null);
        Areas.Node category = Areas.find(backend.areas.categories, post.optInt("category"));
        Areas.Node area = Areas.find(backend.areas.areas, post.optInt("area"));
        String photo = post.optString("photo");
        JSONObject item = new JSONObject();
        for (String key : new String[] {"idx", "content", "addressPrimary", "addressSecondary", "latitude", "longitude",
                "workDate", "workHour", "workCount", "workPay", "regDate", "updateDate"}) {
            item.put(key, post.get(key));
        }
        return item.put("photo", photo)
                .put("photoYN", photo.isEmpty() ? "N" : "Y")
                .put("photoConfirmYN", photo.isEmpty() ? "N" : "Y")
                .put("photoDate", post.optString("updateDate"))
                .put("adultYN", category != null && category.adult ? "Y" : "N")
                .put("user", user)
                .put("category", category == null ? new JSONObject() : category.toJson().put("adultYN", category.adult ? "Y" : "N"))
                .put("area", area == null ? new JSONObject() : area.toJson());
    }

    /** Kept photos (text fields "photoN") first, then the uploaded files ("photoN"), stored. */
    private String photos(Request request) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> field : request.form.entrySet()) {
            if (field.getKey().matches("photo\\d+")) {
                names.add(field.getValue());
            }
        }
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            names.add(backend.server.storeImage(request.fileNames.get(file.getKey()), file.getValue()));
        }
        return String.join("|", names);
    }
}
