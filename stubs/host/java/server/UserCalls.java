// Part of the backend stand-in: the calls of the user lists and detail screens, bookmarks, interviews, recommends, reports, contacts, shares, area and category pickers.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import server.BackendServer.Request;

public class UserCalls {
    private final Backend backend;
    /** Recommends (comments on a user): idx, userid (writer), targetid, relation, content, regDate. */
    public final List<JSONObject> recommends = Collections.synchronizedList(new ArrayList<>());
    /** Reports: userid (reporter), targetid, content, regDate. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** "viewer/target" pairs whose contact the viewer paid for. */
    public final Set<String> contactPaid = Collections.synchronizedSet(new HashSet<>());
    /** Userids of the external companies asked for, one entry per request. */
    public final List<String> externalRequests = Collections.synchronizedList(new ArrayList<>());
    private int nextRecommend = 1;

    UserCalls(Backend backend) throws Exception {
        this.backend = backend;
        BackendServer server = backend.server;

        server.on("user", "list", request -> userCall(request, caller -> BackendServer.success().put("users", list(caller, request.json))));

        server.on("user", "getUser", request -> userCall(request, caller -> {
            Backend.Account target = backend.account(request.json.optString("userid"));
            if (target == null) {
                return BackendServer.failure("존재하지 않는 회원입니다.");
            }
            return BackendServer.success().put("user", view(caller, target));
        }));

        server.on("user", "bookmark", request -> userCall(request, caller -> {
            Backend.Account target = backend.account(request.json.optString("targetid"));
            if (target == null) {
                return BackendServer.failure("존재하지 않는 회원입니다.");
            }
            if (request.json.optBoolean("isBookmark")) {
                caller.bookmarks.add(target.userid());
            } else {
                caller.bookmarks.remove(target.userid());
            }
            return BackendServer.success();
        }));

        server.on("user", "bookmarkCnt", request -> userCall(request, caller -> {
            int applicant = 0;
            int company = 0;
            int gosu = 0;
            synchronized (caller.bookmarks) {
                for (String userid : caller.bookmarks) {
                    Backend.Account target = backend.account(userid);
                    if (target == null) {
                        continue;
                    }
                    if ("company".equals(target.user.optString("type"))) {
                        company++;
                    } else if ("Y".equals(target.info().optString("gosuYN"))) {
                        gosu++;
                    } else {
                        applicant++;
                    }
                }
            }
            return BackendServer.success().put("bookmarkApplicantCnt", applicant).put("bookmarkCompanyCnt", company)
                    .put("bookmarkApplicantGosuCnt", gosu);
        }));

        server.on("user", "isContactPaid", request -> userCall(request, caller -> BackendServer.success()
                .put("isContactPaid", contactPaid.contains(caller.userid() + "/" + request.json.optString("targetid")))));

        server.on("user", "contactPaid", request -> userCall(request, caller -> {
            String targetid = request.json.optString("targetid");
            if (backend.account(targetid) == null) {
                return BackendServer.failure("존재하지 않는 회원입니다.");
            }
            if (!contactPaid.contains(caller.userid() + "/" + targetid)) {
                int cost = isAdultCompany(caller) ? 20 : 10;
                if (caller.dotori < cost) {
                    return new JSONObject().put("result", "charge").put("dotori", caller.dotori);
                }
                caller.dotori -= cost;
                contactPaid.add(caller.userid() + "/" + targetid);
            }
            return BackendServer.success().put("dotori", caller.dotori);
        }));

        server.on("user", "externalRequest", request -> userCall(request, caller -> {
            Backend.Account target = backend.account(request.json.optString("targetid"));
            if (target == null || !"Y".equals(target.info().optString("externalUserYN"))) {
                return BackendServer.failure("외부 채용 정보가 아닙니다.");
            }
            externalRequests.add(target.userid());
            return BackendServer.success();
        }));

        server.on("user", "interview", request -> userCall(request, caller -> {
            Backend.Account company = backend.account(request.json.optString("targetid"));
            if (company == null || !"company".equals(company.user.optString("type")) || !"applicant".equals(caller.user.optString("type"))) {
                return BackendServer.failure("지원할 수 없는 회원입니다.");
            }
            synchronized (backend.interviews) {
                JSONObject interview = backend.interview(caller.userid(), company.userid());
                if (request.json.optBoolean("isInterview")) {
                    if (interview == null) {
                        backend.interviews.add(new JSONObject().put("applicant", caller.userid()).put("company", company.userid())
                                .put("status", "default").put("interviewDate", Backend.now()).put("confirmYN", "N").put("confirmDate", ""));
                    }
                } else if (interview != null) {
                    backend.interviews.remove(interview);
                }
            }
            return BackendServer.success();
        }));

        server.on("user", "interviewConfirm", request -> userCall(request, caller -> {
            JSONObject reply = BackendServer.success();
            synchronized (backend.interviews) {
                JSONObject interview = backend.interview(request.json.optString("targetid"), caller.userid());
                if (interview != null) {
                    if (!"Y".equals(interview.optString("confirmYN"))) {
                        interview.put("confirmYN", "Y").put("confirmDate", Backend.now());
                    }
                    reply.put("confirmYN", "Y").put("confirmDate", interview.optString("confirmDate"));
                }
            }
            return reply;
        }));

        server.on("user", "interviewCnt", request -> userCall(request, caller -> {
            JSONObject reply = BackendServer.success().put("defaultCnt", 0).put("confirmCnt", 0).put("skipCnt", 0);
            synchronized (backend.interviews) {
                for (JSONObject interview : backend.interviews) {
                    if (caller.userid().equals(interview.optString(side(caller)))) {
                        String key = interview.optString("status") + "Cnt";
                        reply.put(key, reply.optInt(key) + 1);
                    }
                }
            }
            return reply;
        }));

        server.on("user", "interviewStatus", request -> userCall(request, caller -> {
            String status = request.json.optString("status");
            if (!status.equals("default") && !status.equals("confirm") && !status.equals("skip")) {
                return BackendServer.failure("알 수 없는 상태입니다.");
            }
            synchronized (backend.interviews) {
                JSONObject interview = backend.interview(request.json.optString("targetid"), caller.userid());
                if (interview == null) {
                    return BackendServer.failure("지원 내역이 없습니다.");
                }
                interview.put("status", status);
            }
            return BackendServer.success();
        }));

        server.on("user", "interviewUnConfirmCnt", request -> userCall(request, caller -> {
            int count = 0;
            synchronized (backend.interviews) {
                for (JSONObject interview : backend.interviews) {
                    if (caller.userid().equals(interview.optString("company")) && !"Y".equals(interview.optString("confirmYN"))) {
                        count++;
                    }
                }
            }
            return BackendServer.success().put("unConfirmCnt", count);
        }));

        server.on("user", "report", request -> userCall(request, caller -> {
            String content = request.text("content").trim();
            if (content.isEmpty()) {
                return BackendServer.failure("신고 내용을 입력해주세요.");
            }
            reports.add(new JSONObject().put("userid", caller.userid()).put("targetid", request.json.optString("targetid"))
                    .put("content", content).put("regDate", Backend.now()));
            return BackendServer.success();
        }));

        server.on("user", "getShare", request -> userCall(request, caller -> {
            Backend.Account target = backend.account(request.json.optString("userid"));
            if (target == null) {
                return BackendServer.failure("존재하지 않는 회원입니다.");
            }
            JSONObject info = target.info();
            String title = info.optString("title").isEmpty() ? info.optString("content") : info.optString("title");
            return BackendServer.success().put("share", info.optString("name") + "\n" + title + "\n"
                    + backend.server.baseUrl() + "/share?userid=" + target.userid());
        }));

        server.on("user", "recommendList", request -> userCall(request, caller -> {
            JSONArray items = new JSONArray();
            synchronized (recommends) {
                for (JSONObject recommend : recommends) {
                    if (recommend.optString("targetid").equals(request.json.optString("targetid"))) {
                        Backend.Account writer = backend.account(recommend.optString("userid"));
                        items.put(new JSONObject(recommend.toString()).put("user", writer == null ? new JSONObject() : view(caller, writer)));
                    }
                }
            }
            return BackendServer.success().put("items", items);
        }));

        server.on("user", "recommendWrite", request -> userCall(request, caller -> {
            Backend.Account target = backend.account(request.json.optString("targetid"));
            String content = request.text("content").trim();
            if (target == null) {
                return BackendServer.failure("존재하지 않는 회원입니다.");
            }
            if (content.isEmpty()) {
                return BackendServer.failure("내용을 입력해주세요.");
            }
            synchronized (recommends) {
                // One recommend per writer and target: writing again modifies it, free of charge.
                for (JSONObject recommend : recommends) {
                    if (recommend.optString("userid").equals(caller.userid()) && recommend.optString("targetid").equals(target.userid())) {
                        recommend.put("content", content).put("relation", request.text("relation"));
                        return BackendServer.success().put("dotori", caller.dotori);
                    }
                }
                int cost = isAdultCompany(caller) ? 20
                        : caller.user.optString("type").equals("company") || caller.user.optString("type").equals(target.user.optString("type")) ? 10 : 0;
                if (caller.dotori < cost) {
                    return new JSONObject().put("result", "charge").put("dotori", caller.dotori);
                }
                caller.dotori -= cost;
                recommends.add(new JSONObject().put("idx", nextRecommend++).put("userid", caller.userid()).put("targetid", target.userid())
                        .put("relation", request.text("relation")).put("content", content).put("regDate", Backend.now()));
            }
            return BackendServer.success().put("dotori", caller.dotori);
        }));

        server.on("user", "recommendDelete", request -> userCall(request, caller -> {
            int idx = Integer.parseInt(request.json.optString("idx", "-1"));
            synchronized (recommends) {
                for (JSONObject recommend : recommends) {
                    if (recommend.optInt("idx") == idx) {
                        if (!caller.isAdmin && !caller.userid().equals(recommend.optString("userid"))
                                && !caller.userid().equals(recommend.optString("targetid"))) {
                            return BackendServer.failure("삭제할 권한이 없습니다.");
                        }
                        recommends.remove(recommend);
                        return BackendServer.success();
                    }
                }
            }
            return BackendServer.failure("이미 삭제된 댓글입니다.");
        }));

        Areas areas = backend.areas;
        server.on("area", "getParents", request -> BackendServer.success().put("areas",
                Areas.toJson(Areas.parents(areas.areas, request.json.optInt("idx", -1)))));
        server.on("area", "search", request -> BackendServer.success().put("areas",
                Areas.toJson(Areas.search(areas.areas, request.text("query").trim()))));
        server.on("category", "getParents", request -> BackendServer.success().put("categories",
                categories(Areas.parents(areas.categories, request.json.optInt("idx", -1)))));
        server.on("category", "search", request -> BackendServer.success().put("categories",
                categories(Areas.search(areas.categories, request.text("query").trim()))));
        server.on("category", "all", request -> {
            JSONArray all = new JSONArray();
            for (Areas.Node node : Areas.list(areas.categories, 0, -1)) {
                all.put(areas.categoryTree(node));
            }
            return BackendServer.success().put("categories", all);
        });
        // The deepest area whose every name step stands in the address, else a 동 it names.
        server.on("address", "search", request -> {
            String query = request.text("query").trim();
            Areas.Node found = null;
            for (Areas.Node node : areas.areas) {
                boolean all = !query.isEmpty();
                for (Areas.Node step : Areas.parents(areas.areas, node.idx)) {
                    all &= query.contains(step.name);
                }
                if (all && (found == null || node.depth > found.depth)) {
                    found = node;
                }
            }
            for (Areas.Node node : areas.areas) {
                if (found == null && !query.isEmpty() && node.depth == 2 && query.contains(node.name)) {
                    found = node;
                }
            }
            if (found == null) {
                return BackendServer.failure("주소를 찾을 수 없습니다.");
            }
            return BackendServer.success().put("latitude", found.latitude).put("longitude", found.longitude);
        });
    }

    private interface UserCall {
        JSONObject handle(Backend.Account caller) throws Exception;
    }

    private JSONObject userCall(Request request, UserCall call) throws Exception {
        Backend.Account caller = backend.caller(request);
        if (caller == null) {
            return BackendServer.failure("로그인이 필요합니다.");
        }
        return call.handle(caller);
    }

    private static JSONArray categories(List<Areas.Node> nodes) throws Exception {
        JSONArray array = new JSONArray();
        for (Areas.Node node : nodes) {
            array.put(node.toJson().put("adultYN", node.adult ? "Y" : "N").put("orderNum", node.idx));
        }
        return array;
    }

    private static boolean isAdultCompany(Backend.Account account) {
        return "company".equals(account.user.optString("type")) && "Y".equals(account.info().optString("adultYN"));
    }

    /** Which side of an interview request the account is on. */
    private static String side(Backend.Account account) {
        return "company".equals(account.user.optString("type")) ? "company" : "applicant";
    }

    /** A copy of target's User JSON with what the caller sees of it: bookmark, interview, paid contact, recommend count. */
    JSONObject view(Backend.Account caller, Backend.Account target) throws Exception {
        JSONObject user = new JSONObject(target.user.toString());
        JSONObject info = user.getJSONObject("userInfo");
        user.put("isBookmark", caller.bookmarks.contains(target.userid()));
        boolean callerIsCompany = "company".equals(caller.user.optString("type"));
        JSONObject interview;
        synchronized (backend.interviews) {
            interview = callerIsCompany ? backend.interview(target.userid(), caller.userid()) : backend.interview(caller.userid(), target.userid());
        }
        info.put("isInterview", interview != null);
        if (interview != null) {
            info.put("interviewDate", interview.optString("interviewDate"))
                    .put("interviewConfirmYN", interview.optString("confirmYN"))
                    .put("interviewConfirmDate", interview.optString("confirmDate"));
        }
        if ("applicant".equals(target.user.optString("type"))) {
            info.put("isContactPaid", contactPaid.contains(caller.userid() + "/" + target.userid()));
        }
        int count = 0;
        synchronized (recommends) {
            for (JSONObject recommend : recommends) {
                if (recommend.optString("targetid").equals(target.userid())) {
                    count++;
                }
            }
        }
        return user.put("userInfo", info.put("recommendCnt", count));
    }

    /**
     * The user list: visible users of the asked type in the chosen areas and categories (an empty
     * filter takes all) or within the distance; only the caller's bookmarks, interview requests
     * (of the asked status) or express offers when asked; newest first by the order's date, the
     * page after the last row's date.
     */
    JSONArray list(Backend.Account caller, JSONObject json) throws Exception {
        String type = json.optString("type", "applicant");
        String order = json.optString("order", "updateDate").equals("loginDate") ? "loginDate" : "updateDate";
        String last = json.optString(order.equals("loginDate") ? "lastLoginDate" : "lastUpdateDate", "");
        boolean isInterview = json.optBoolean("isInterview");
        String status = json.optString("status", "default");
        List<Integer> areaIds = isInterview ? new ArrayList<>() : StartCalls.ids(json.optString("areas", ""));
        List<Integer> categoryIds = isInterview ? new ArrayList<>() : StartCalls.ids(json.optString("categories", ""));
        double distance = json.has("distance") ? Double.parseDouble(json.optString("distance").replace("km", "")) : -1;
        List<JSONObject> users = new ArrayList<>();
        synchronized (backend.accounts) {
            for (Backend.Account account : new ArrayList<>(backend.accounts.values())) {
                JSONObject info = account.info();
                if (!type.equals(account.user.optString("type")) || !"Y".equals(info.optString("visibleYN", "Y"))) {
                    continue;
                }
                if (json.optBoolean("isGosu") && !"Y".equals(info.optString("gosuYN"))
                        || json.optBoolean("isExpress") && !info.optBoolean("isExpress")
                        || json.optBoolean("isForceSafeMode") && "Y".equals(info.optString("adultYN"))
                        || json.optBoolean("isBookmark") && !caller.bookmarks.contains(account.userid())) {
                    continue;
                }
                if (distance >= 0 && km(caller.info(), info) > distance
                        || !areaIds.isEmpty() && !StartCalls.matches(info.optJSONArray("areas"), areaIds, backend.areas.areas)
                        || !categoryIds.isEmpty() && !StartCalls.matches(info.optJSONArray("categories"), categoryIds, backend.areas.categories)) {
                    continue;
                }
                JSONObject user = view(caller, account);
                if (isInterview && !status.equals(interviewStatus(caller, account))) {
                    continue;
                }
                if (!last.isEmpty() && user.getJSONObject("userInfo").optString(order).compareTo(last) >= 0) {
                    continue;
                }
                users.add(user);
            }
        }
        users.sort((a, b) -> b.optJSONObject("userInfo").optString(order).compareTo(a.optJSONObject("userInfo").optString(order)));
        JSONArray result = new JSONArray();
        for (int i = 0; i < users.size() && i < StartCalls.LIST_CNT; i++) {
            result.put(users.get(i));
        }
        return result;
    }

    /** The status of the interview request between caller and account, or null when there is none. */
    private String interviewStatus(Backend.Account caller, Backend.Account account) {
        boolean callerIsCompany = "company".equals(caller.user.optString("type"));
        synchronized (backend.interviews) {
            JSONObject interview = callerIsCompany ? backend.interview(account.userid(), caller.userid()) : backend.interview(caller.userid(), account.userid());
            return interview == null ? null : interview.optString("status");
        }
    }

    /** Great-circle distance in km between two users' coordinates. */
    private static double km(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.optDouble("latitude", 0));
        double lat2 = Math.toRadians(b.optDouble("latitude", 0));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.optDouble("longitude", 0) - a.optDouble("longitude", 0));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
