// Stand-in for the app's backend: the in-memory state behind BackendServer (users, their devices,
// certifications, areas and categories) and the calls of the start. Other *Calls classes beside it
// add the calls of each part of the app.
package server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

    /** A user as the server keeps it: the User JSON the app reads, plus what only the server knows. */
    public static class Account {
        public final JSONObject user;
        public String deviceId;
        public String email;
        public String registId;
        public int dotori;
        public boolean isAdmin;
        /** Set when the user is blocked; the message the login shows. */
        public String blockMsg;
        /** Phone certification (certification2): idx, status ready|success, mobile, updateDate, isExpire. */
        public JSONObject certification;
        /** Whether screens that need a certified user (CertCheckTask) answer "cert". */
        public boolean needCert;
        /** Userids this user bookmarked. */
        public final java.util.Set<String> bookmarks = Collections.synchronizedSet(new java.util.LinkedHashSet<>());

        Account(JSONObject user) {
            this.user = user;
        }

        public String userid() {
            return user.optString("userid");
        }

        public JSONObject info() {
            return user.optJSONObject("userInfo");
        }
    }

    public final BackendServer server;
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<JSONObject> referrers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Interview requests: applicant (userid), company (userid), status (default|confirm|skip),
     * interviewDate, confirmYN, confirmDate.
     */
    public final List<JSONObject> interviews = Collections.synchronizedList(new ArrayList<>());
    public final Areas areas = new Areas();
    public AccountCalls account;
    public UserCalls users;
    public TalkCalls talk;
    public WorkCalls work;
    public ChatCalls chat;
    public PayCalls pay;
    private int nextUser = 1;
    private int nextCertification = 1;

    public Backend() throws IOException {
        server = new BackendServer();
        try {
            StartCalls.register(this);
            account = new AccountCalls(this);
            users = new UserCalls(this);
            talk = new TalkCalls(this);
            work = new WorkCalls(this);
            chat = new ChatCalls(this);
            pay = new PayCalls(this);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
    }

    /** A new user of the given type ("applicant" or "company") signed in from deviceId. */
    public synchronized Account addUser(String type, String name, String deviceId) throws Exception {
        String userid = "user" + (nextUser++);
        JSONObject info = new JSONObject()
                .put("name", name)
                .put("latitude", 37.5)
                .put("longitude", 127.03)
                .put("mobile", "")
                .put("title", "")
                .put("content", "")
                .put("visibleYN", "Y")
                .put("updateDate", now())
                .put("loginDate", now())
                .put("areas", new JSONArray())
                .put("categories", new JSONArray());
        if (type.equals("applicant")) {
            info.put("sex", "M").put("birthYear", 1990).put("gosuYN", "N");
        } else {
            info.put("president", name).put("adultYN", "N").put("isExpress", false);
        }
        JSONObject user = new JSONObject()
                .put("userid", userid)
                .put("type", type)
                .put("photoYN", "N")
                .put("photoConfirmYN", "N")
                .put("photoDate", "")
                .put("loginDate", now())
                .put("userInfo", info);
        Account account = new Account(user);
        account.deviceId = deviceId;
        account.dotori = 100;
        accounts.put(userid, account);
        return account;
    }

    /** The interview request of applicant to company, or null. */
    public JSONObject interview(String applicant, String company) {
        synchronized (interviews) {
            for (JSONObject interview : interviews) {
                if (applicant.equals(interview.optString("applicant")) && company.equals(interview.optString("company"))) {
                    return interview;
                }
            }
        }
        return null;
    }

    public Account account(String userid) {
        return userid == null ? null : accounts.get(userid);
    }

    /** The account of the device behind a request, or null before it logged in or joined. */
    public Account caller(BackendServer.Request request) {
        return account(request.userid());
    }

    public Account findByDevice(String deviceId) {
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                if (deviceId != null && !deviceId.isEmpty() && deviceId.equals(account.deviceId)) {
                    return account;
                }
            }
        }
        return null;
    }

    public Account findByEmail(String email) {
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                if (email != null && !email.isEmpty() && email.equals(account.email)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The certification record the phone check hands out for a user that has none yet. */
    public synchronized JSONObject newCertification(String mobile) throws Exception {
        return new JSONObject()
                .put("idx", nextCertification++)
                .put("status", "ready")
                .put("mobile", mobile == null ? "" : mobile)
                .put("updateDate", now())
                .put("isExpire", false);
    }

    /** The login reply: the user object merged into CurrentUser, with what only this user sees. */
    public JSONObject self(Account account) throws Exception {
        JSONObject reply = new JSONObject(account.user.toString());
        reply.put("dotori", account.dotori);
        reply.put("isAdmin", account.isAdmin);
        return reply;
    }
}
