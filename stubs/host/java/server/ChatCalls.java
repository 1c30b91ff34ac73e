// Part of the backend stand-in: the calls of the messages between users (send, receive, delete,
// deleteAll, report, chatLog), the device confirmation a push's one-time code answers, and what
// the push service would hand a device for a message.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatCalls {
    private final Backend backend;
    /** Every message stored, in order: from, to, msgType, msg (a photo's server name), giftDotori, regDate. */
    public final List<JSONObject> messages = new ArrayList<>();
    /** Reports: from, targetid, msg (the transcript). */
    public final List<JSONObject> reports = new ArrayList<>();
    /** Userids whose device answered the one-time code of a push. */
    public final Set<String> confirmedDevices = new HashSet<>();
    /** Messages each user's receive has not yet handed out, as receive hands them out. */
    private final Map<String, List<JSONObject>> inbox = new HashMap<>();
    /** "from>to" for each user who sent in a conversation still open; deleting one drops both sides. */
    private final Set<String> chatLogs = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();

    ChatCalls(Backend backend) throws Exception {
        this.backend = backend;
        BackendServer server = backend.server;

        server.on("chat", "receive", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return chatFailure("로그인이 필요합니다.");
            }
            JSONArray received = new JSONArray();
            synchronized (this) {
                List<JSONObject> waiting = inbox.remove(caller.userid());
                if (waiting != null) {
                    waiting.forEach(received::put);
                }
            }
            return BackendServer.success().put("messages", received);
        });

        server.on("chat", "send", request -> {
            Backend.Account caller = backend.caller(request);
            Backend.Account target = backend.account(request.json.optString("targetid"));
            if (caller == null) {
                return chatFailure("로그인이 필요합니다.");
            }
            if (target == null || target == caller) {
                return chatFailure("쪽지를 보낼 수 없는 회원입니다.");
            }
            String msgType = request.json.optString("msgType");
            synchronized (this) {
                if ((msgType.equals("text") || msgType.equals("photo")) && !isOpen(caller, target)) {
                    return new JSONObject().put("result", "close");
                }
                int price = hasChatLog(caller, target) ? 0 : price(caller, target);
                if (caller.dotori < price) {
                    return new JSONObject().put("result", "charge").put("dotori", caller.dotori);
                }
                String msg = request.text("msg");
                if (msgType.equals("photo")) {
                    byte[] image = request.files.get("img");
                    if (image == null || image.length == 0) {
                        return chatFailure("사진이 전송되지 않았습니다.");
                    }
                    msg = backend.server.storeImage(request.fileNames.get("img") + ".png", image);
                }
                caller.dotori -= price;
                JSONObject stored = deliver(caller, target, msgType, msg);
                stored.put("giftDotori", request.json.optInt("giftDotori", 0));
                JSONObject reply = BackendServer.success().put("dotori", caller.dotori);
                return msgType.equals("photo") ? reply.put("photo", msg) : reply;
            }
        });

        server.on("chat", "chatLog", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return chatFailure("로그인이 필요합니다.");
            }
            Backend.Account target = backend.account(request.json.optString("targetid"));
            synchronized (this) {
                return BackendServer.success().put("hasChatLog", target != null && hasChatLog(caller, target));
            }
        });

        server.on("chat", "delete", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return chatFailure("로그인이 필요합니다.");
            }
            Backend.Account target = backend.account(request.json.optString("targetid"));
            if (target != null) {
                close(caller, target);
            }
            return BackendServer.success();
        });

        server.on("chat", "deleteAll", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return chatFailure("로그인이 필요합니다.");
            }
            List<String> friends = Arrays.asList(request.json.optString("friendList").split("///"));
            List<Backend.Account> others = new ArrayList<>();
            synchronized (backend.accounts) {
                others.addAll(backend.accounts.values());
            }
            for (Backend.Account other : others) {
                if (!friends.contains(other.userid())) {
                    close(caller, other);
                }
            }
            return BackendServer.success();
        });

        server.on("chat", "report", request -> {
            Backend.Account caller = backend.caller(request);
            if (caller == null) {
                return chatFailure("로그인이 필요합니다.");
            }
            if (backend.account(request.json.optString("targetid")) == null) {
                return chatFailure("신고할 회원이 없습니다.");
            }
            synchronized (this) {
                reports.add(new JSONObject().put("from", caller.userid())
                        .put("targetid", request.json.optString("targetid")).put("msg", request.text("msg")));
            }
            return BackendServer.success();
        });

        // Posted plainly (no "v") by the push of a one-time code.
        server.on("appDeviceConfirm", "", request -> {
            String userid = request.json.optString("userid");
            synchronized (this) {
                String otp = otps.get(userid);
                if (otp == null || !otp.equals(request.json.optString("otp"))) {
                    return BackendServer.failure("인증번호가 올바르지 않습니다.");
                }
                otps.remove(userid);
                confirmedDevices.add(userid);
            }
            return BackendServer.success();
        });
    }

    private static JSONObject chatFailure(String msg) throws Exception {
        return new JSONObject().put("result", "failure").put("errorMsg", msg);
    }

    /**
     * Stores a message from one user to another and queues it for the other's receive, as when
     * from sends it: a test plays the other user with it (the structured kinds come this way).
     */
    public synchronized JSONObject deliver(Backend.Account from, Backend.Account to, String msgType, String msg) throws Exception {
        String now = Backend.now();
        JSONObject info = from.info();
        JSONObject entry = new JSONObject()
                .put("userid", from.userid())
                .put("nickname", info.optString("name"))
                .put("sex", info.optString("sex", "N"))
                .put("birthYear", info.optInt("birthYear", 0))
                .put("photoYN", from.user.optString("photoYN", "N"))
                .put("distance", String.format(Locale.US, "%.1fkm", distance(from, to)))
                .put("msgType", msgType)
                .put("msg", msg)
                .put("regDate", now);
        inbox.computeIfAbsent(to.userid(), key -> new ArrayList<>()).add(entry);
        chatLogs.add(from.userid() + ">" + to.userid());
        JSONObject stored = new JSONObject().put("from", from.userid()).put("to", to.userid())
                .put("msgType", msgType).put("msg", msg).put("giftDotori", 0).put("regDate", now);
        messages.add(stored);
        return stored;
    }

    /** The messages from one user to another, oldest first. */
    public synchronized List<JSONObject> between(Backend.Account from, Backend.Account to) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages) {
            if (message.optString("from").equals(from.userid()) && message.optString("to").equals(to.userid())) {
                found.add(message);
            }
        }
        return found;
    }

    /** Whether a conversation between the two is open (one of them sent, neither deleted it since). */
    public synchronized boolean isOpen(Backend.Account a, Backend.Account b) {
        return chatLogs.contains(a.userid() + ">" + b.userid()) || chatLogs.contains(b.userid() + ">" + a.userid());
    }

    /** Whether from already sent to the other in their open conversation; its next message is free. */
    synchronized boolean hasChatLog(Backend.Account from, Backend.Account to) {
        return chatLogs.contains(from.userid() + ">" + to.userid());
    }

    /** Ends the conversation on the server and tells the other side to delete it (caller deletes it). */
    public synchronized void close(Backend.Account caller, Backend.Account other) throws Exception {
        if (!isOpen(caller, other)) {
            return;
        }
        chatLogs.remove(caller.userid() + ">" + other.userid());
        chatLogs.remove(other.userid() + ">" + caller.userid());
        inbox.computeIfAbsent(other.userid(), key -> new ArrayList<>())
                .add(new JSONObject().put("userid", caller.userid()).put("msgType", "delete"));
    }

    /** The Dotori a first message costs, as setup tells the app. */
    private static int price(Backend.Account from, Backend.Account to) {
        if (from.user.optString("type").equals("company") && "Y".equals(from.info().optString("adultYN"))) {
            return 20;
        }
        return 10;
    }

    private static double distance(Backend.Account a, Backend.Account b) {
        double lat1 = Math.toRadians(a.info().optDouble("latitude", 0));
        double lat2 = Math.toRadians(b.info().optDouble("latitude", 0));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.info().optDouble("longitude", 0) - a.info().optDouble("longitude", 0));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The protocol's encoding of text inside structured messages: every char as "uXXXX". */
    public static String uEscape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            escaped.append(String.format("u%04x", (int) c));
        }
        return escaped.toString();
    }

    /** The msg of a "talkReply": who replied (depth 0 a comment, above 0 a reply) to talk talkIdx. */
    public static String talkReply(Backend.Account replier, int talkIdx, int depth, String content) throws Exception {
        return new JSONObject().put("pIdx", talkIdx).put("depth", depth)
                .put("name", uEscape(replier.info().optString("name"))).put("sex", replier.info().optString("sex", "N"))
                .put("content", uEscape(content)).put("summary", uEscape(content)).toString();
    }

    /** The msg of a "userReply": a comment written on the receiver's profile. */
    public static String userReply(Backend.Account writer, String content) throws Exception {
        return new JSONObject().put("name", uEscape(writer.info().optString("name"))).put("sex", writer.info().optString("sex", "N"))
                .put("content", uEscape(content)).put("summary", uEscape(content)).toString();
    }

    /** The msg of a "notification". */
    public static String notification(String content) throws Exception {
        return new JSONObject().put("payload", new JSONObject().put("content", uEscape(content))).toString();
    }

    /** The data of the push the server sends the receiver of a stored message. */
    public synchronized Map<String, String> push(JSONObject stored) {
        String msgType = stored.optString("msgType");
        Backend.Account from = backend.account(stored.optString("from"));
        List<JSONObject> waiting = inbox.get(stored.optString("to"));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("userid", from.userid());
        data.put("nickname", from.info().optString("name"));
        data.put("msg", msgType.equals("text") || msgType.equals("user") ? stored.optString("msg") : "새 쪽지가 도착했습니다.");
        data.put("pushType", msgType.equals("talkReply") || msgType.equals("userReply") ? msgType : "message");
        data.put("cnt", Integer.toString(waiting == null ? 0 : waiting.size()));
        return data;
    }

    /** The data of the push that asks the user's device to confirm itself with a one-time code. */
    public synchronized Map<String, String> otp(Backend.Account account) {
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(account.userid(), otp);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("userid", account.userid());
        data.put("otp", otp);
        return data;
    }
}
