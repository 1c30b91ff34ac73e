// Part of the backend stand-in: the calls that the app's start reaches (setup, login, referrer,
// the certification check) and the first calls of the tab screens (filters, default area, area and
// category lists).
package server;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartCalls {
    /** Rows a list call hands out at once; setup tells the app the same number. */
    static final int LIST_CNT = 20;

    private StartCalls() {
    }

    static void register(final Backend backend) throws Exception {
        final BackendServer server = backend.server;

        server.on("setup", "", request -> {
            BackendServer.Session session = server.newSession();
            String base = server.baseUrl() + "/image/";
            return new JSONObject()
                    .put("token", session.token)
                    .put("profileImgUrl", base + "profile?userid=")
                    .put("attachImgUrl", base)
                    .put("portfolioImgUrl", base)
                    .put("chatImgUrl", base)
                    .put("multiChatImgUrl", base)
                    .put("workImgUrl", base)
                    .put("talkImgUrl", base)
                    .put("userListOrder", "updateDate")
                    .put("userListCnt", LIST_CNT)
                    .put("timeInMillis", System.currentTimeMillis())
                    .put("messageSameTypeDotori", 10)
                    .put("messageDiffTypeDotori", 10)
                    .put("messageAdultCompanyDotori", 20)
                    .put("contactPaidDotori", 10)
                    .put("contactPaidAdultCompanyDotori", 20)
                    .put("recommendWriteDotori", 10)
                    .put("recommendWriteAdultCompanyDotori", 20)
                    .put("categoriesMaxSize", 3);
        });

        server.on("login", "", request -> {
            if (request.session == null) {
                return BackendServer.failure("먼저 접속 설정이 필요합니다.");
            }
            JSONObject json = request.json;
            String deviceId = json.optString("deviceId", "");
            String email = json.optString("email", "");
            Backend.Account account = backend.findByDevice(deviceId);
            if (account == null) {
                account = backend.findByEmail(email);
            }
            request.session.deviceId = deviceId;
            if (account == null) {
                // An unknown device or e-mail joins first; the join's profile update creates the user.
                return new JSONObject().put("result", "join");
            }
            if (account.blockMsg != null) {
                return new JSONObject().put("result", "block").put("msg", account.blockMsg);
            }
            account.deviceId = deviceId;
            if (!email.isEmpty()) {
                account.email = email;
            }
            account.registId = request.form.get("registId");
            account.user.put("loginDate", Backend.now());
            account.info().put("loginDate", Backend.now());
            if (json.has("latitude") && json.optDouble("latitude", -1) > 0) {
                account.info().put("latitude", json.optDouble("latitude")).put("longitude", json.optDouble("longitude"));
            }
            request.session.userid = account.userid();
            return backend.self(account).put("result", "success");
        });

        server.on("referrer", "", request -> {
            synchronized (backend.referrers) {
                backend.referrers.add(request.json);
            }
            return BackendServer.success();
        });

        server.on("certification", "check", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            return new JSONObject().put("result", account.needCert ? "cert" : "success");
        });

        final Map<String, JSONObject> filters = new HashMap<>();

        server.on("user", "getFilter", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject filter;
            synchronized (filters) {
                filter = filters.get(account.userid() + "/" + request.json.optString("type"));
            }
            if (filter == null) {
                filter = new JSONObject().put("areas", new JSONArray()).put("categories", new JSONArray());
            }
            return BackendServer.success().put("areas", filter.getJSONArray("areas")).put("categories", filter.getJSONArray("categories"));
        });

        server.on("user", "setFilter", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject filter = new JSONObject()
                    .put("areas", new JSONArray(request.text("areas")))
                    .put("categories", new JSONArray(request.text("categories")));
            synchronized (filters) {
                filters.put(account.userid() + "/" + request.json.optString("type"), filter);
            }
            return BackendServer.success();
        });

        server.on("address", "getDefaultArea", request -> {
            Areas.Node area = backend.areas.nearest(request.json.optDouble("latitude", 0), request.json.optDouble("longitude", 0));
            return BackendServer.success().put("area", area.toJson());
        });

        server.on("area", "list", request -> BackendServer.success().put("areas",
                Areas.toJson(Areas.list(backend.areas.areas, request.json.optInt("depth", -1), request.json.optInt("pIdx", -1)))));

        server.on("category", "list", request -> {
            JSONArray categories = new JSONArray();
            for (Areas.Node node : Areas.list(backend.areas.categories, request.json.optInt("depth", -1), request.json.optInt("pIdx", -1))) {
                categories.put(node.toJson().put("adultYN", node.adult ? "Y" : "N").put("orderNum", node.idx));
            }
            return BackendServer.success().put("categories", categories);
        });
    }

    /** Ids of a URL-encoded JSON array of items. */
    static List<Integer> ids(String encoded) throws Exception {
        List<Integer> ids = new ArrayList<>();
        if (encoded.isEmpty()) {
            return ids;
        }
        JSONArray array = new JSONArray(URLDecoder.decode(encoded, "UTF-8"));
        for (int i = 0; i < array.length(); i++) {
            int idx = array.getJSONObject(i).optInt("idx", -1);
            if (idx >= 0) {
                ids.add(idx);
            }
        }
        return ids;
    }

    /** Whether one of the user's items is a chosen item or lies under one. */
    static boolean matches(JSONArray items, List<Integer> chosen, List<Areas.Node> tree) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length(); i++) {
            if (Areas.under(tree, items.optJSONObject(i).optInt("idx", -1), chosen)) {
                return true;
            }
        }
        return false;
    }
}
