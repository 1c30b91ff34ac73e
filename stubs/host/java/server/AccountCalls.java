// Part of the backend stand-in: the calls of the join, profiles, phone and company certification, settings.
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.BackendServer.Request;

public class AccountCalls {
    /** A text message the stand-in sent: to which number, and its text. */
    public static class Sms {
        public final String mobile;
        public final String text;

        Sms(String mobile, String text) {
            this.mobile = mobile;
            this.text = text;
        }
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** Every text message sent (phone certification and identity certification codes), oldest first. */
    public final List<Sms> sms = Collections.synchronizedList(new ArrayList<>());
    /** Phone certification (certification2) codes by certification idx, and when each was sent. */
    public final Map<Integer, String> codes = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, Long> sentAt = Collections.synchronizedMap(new HashMap<>());
    /** How long a phone certification code holds. */
    public long codeLifetimeMillis = 3 * 60 * 1000;
    /** Identity certification codes by authNumberIdx: mobile and code. */
    public final Map<Integer, String[]> authNumbers = Collections.synchronizedMap(new HashMap<>());
    private int nextAuthNumber = 1;
    /** Identity (applicant) or business (company) certification by userid: status, name, updateDate, and for companies the papers. */
    public final Map<String, JSONObject> certifications = Collections.synchronizedMap(new HashMap<>());
    /** PC login passwords by userid. */
    private final Map<String, String> pcPasswords = Collections.synchronizedMap(new HashMap<>());

    AccountCalls(Backend backend) throws Exception {
        this.backend = backend;
        BackendServer server = backend.server;

        server.on("profile", "update", this::updateProfile);

        server.on("profile", "updateReceiveInfo", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            account.info().put("emailYN", request.json.optString("emailYN", "Y")).put("mobileYN", request.json.optString("mobileYN", "Y"));
            return BackendServer.success().put("user", backend.self(account));
        });

        // A code that is still "ready" expires after codeLifetimeMillis.
        server.on("certification2", "check", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject certification = account.certification;
            if (certification != null && "success".equals(certification.optString("status"))) {
                return BackendServer.success().put("certification", certification);
            }
            JSONObject reply = new JSONObject().put("result", "request").put("msg", "휴대폰 인증이 필요합니다.")
                    .put("userMobile", account.info().optString("mobile", ""));
            if (certification != null) {
                reply.put("certification", certification.put("isExpire", isExpired(certification.optInt("idx"))));
            }
            return reply;
        });

        server.on("certification2", "send", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String mobile = request.json.optString("mobile", "").trim();
            if (!mobile.matches("01[016789][0-9]{7,8}")) {
                return BackendServer.failure("올바른 핸드폰번호를 입력해주세요.");
            }
            JSONObject certification = backend.newCertification(mobile);
            String code = String.format("%06d", random.nextInt(1000000));
            int idx = certification.getInt("idx");
            codes.put(idx, code);
            sentAt.put(idx, System.currentTimeMillis());
            account.certification = certification;
            sms.add(new Sms(mobile, "<#> [본인확인] 인증번호 [" + code + "] 를 입력해주세요.\n" + request.json.optString("signature", "")));
            return BackendServer.success().put("certification", certification);
        });

        server.on("certification2", "auth", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            int idx = request.json.optInt("idx", -1);
            String otp = request.json.optString("otp", "").trim();
            JSONObject certification = account.certification;
            if (otp.isEmpty()) {
                return new JSONObject().put("result", "empty").put("msg", "인증번호를 입력해주세요.");
            }
            if (certification == null || certification.optInt("idx") != idx || !codes.containsKey(idx)) {
                return new JSONObject().put("result", "invalid").put("msg", "인증 요청 정보가 없습니다. 인증번호를 다시 요청해주세요.");
            }
            if (isExpired(idx)) {
                return new JSONObject().put("result", "invalid").put("msg", "인증시간이 지났습니다. 인증번호를 다시 요청해주세요.");
            }
            if (!codes.get(idx).equals(otp)) {
                return new JSONObject().put("result", "invalid").put("msg", "인증번호가 일치하지 않습니다.");
            }
            codes.remove(idx);
            certification.put("status", "success").put("updateDate", Backend.now()).put("isExpire", false);
            account.info().put("mobile", certification.optString("mobile"));
            return BackendServer.success().put("certification", certification);
        });

        server.on("certification", "status", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONObject certification = certifications.get(account.userid());
            if (certification == null) {
                return BackendServer.success().put("status", "").put("name", "").put("updateDate", "");
            }
            return BackendServer.success().put("status", certification.optString("status"))
                    .put("name", certification.optString("name")).put("updateDate", certification.optString("updateDate"));
        });

        server.on("certification", "companyAuth", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            if (!"company".equals(account.user.optString("type"))) {
                return BackendServer.failure("기업회원만 사업자인증을 할 수 있습니다.");
            }
            String name = request.text("name").trim();
            String president = request.text("president").trim();
            String businessNumber = request.text("businessNumber").trim();
            if (name.isEmpty() || president.isEmpty() || businessNumber.isEmpty()) {
                return BackendServer.failure("사업자 정보를 모두 입력해주세요.");
            }
            if (!request.files.containsKey("img")) {
                return BackendServer.failure("사업자등록증을 첨부해주세요.");
            }
            String image = server.storeImage(request.fileNames.get("img"), request.files.get("img"));
            certifications.put(account.userid(), new JSONObject().put("status", "ready").put("name", name)
                    .put("president", president).put("businessNumber", businessNumber).put("img", image)
                    .put("updateDate", Backend.now()));
            return BackendServer.success();
        });

        server.on("certification", "mobileAuthSend", request -> {
            if (backend.caller(request) == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String mobileCompany = request.json.optString("mobileCompany", "");
            String mobile = request.json.optString("mobile", "").trim();
            if (!mobileCompany.matches("SKT|KT|LGT|ETC")) {
                return BackendServer.failure("통신사를 선택해주세요.");
            }
            if (!mobile.matches("01[016789][0-9]{7,8}")) {
                return BackendServer.failure("올바른 휴대폰 번호를 입력해주세요.");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            int idx;
            synchronized (this) {
                idx = nextAuthNumber++;
            }
            authNumbers.put(idx, new String[]{mobile, code});
            sms.add(new Sms(mobile, "[본인확인] 인증번호 [" + code + "] 를 입력해주세요."));
            return BackendServer.success().put("authNumberIdx", idx);
        });

        server.on("certification", "mobileAuth", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String[] sent = authNumbers.get(request.json.optInt("authNumberIdx", -1));
            String mobile = request.json.optString("mobile", "").trim();
            if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(request.json.optString("authNumber", "").trim())) {
                return new JSONObject().put("result", "invalid").put("msg", "인증번호가 일치하지 않습니다.");
            }
            authNumbers.remove(request.json.optInt("authNumberIdx"));
            account.needCert = false;
            String name = request.text("name").trim();
            certifications.put(account.userid(), new JSONObject().put("status", "success").put("name", name)
                    .put("sex", request.json.optString("sex")).put("mobile", mobile)
                    .put("birthYear", request.json.optString("birthYear")).put("updateDate", Backend.now()));
            return BackendServer.success().put("msg", "본인인증이 완료되었습니다.");
        });

        server.on("user", "pcLoginInfo", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String passwd = pcPasswords.computeIfAbsent(account.userid(), userid -> String.format("%08d", random.nextInt(100000000)));
            return BackendServer.success().put("url", "https://app.example/pc").put("userid", account.userid()).put("passwd", passwd);
        });
    }

    /** The last text message sent to a number, or null. */
    public String lastSms(String mobile) {
        synchronized (sms) {
            for (int i = sms.size() - 1; i >= 0; i--) {
                if (sms.get(i).mobile.equals(mobile)) {
                    return sms.get(i).text;
                }
            }
        }
        return null;
    }

    private boolean isExpired(int idx) {
        Long sent = sentAt.get(idx);
        return sent == null || System.currentTimeMillis() - sent >= codeLifetimeMillis;
    }


    /**
     * Join and profile edits: the values arrive URL-encoded inside the JSON; a device that has
     * not joined yet becomes a new user. Photos: the profile photo as file "profilePhoto", the
     * attached ones as files "photoN" (new) and plain fields "photoN" (names already kept).
     */
    private JSONObject updateProfile(Request request) throws Exception {
        if (request.session == null) {
            return BackendServer.failure("먼저 접속 설정이 필요합니다.");
        }
        Backend.Account account = backend.caller(request);
        String type = request.text("type");
        if (account == null) {
            if (!type.equals("applicant") && !type.equals("company")) {
                return BackendServer.failure("회원 유형을 선택해주세요.");
            }
            if (request.text("name").trim().isEmpty()) {
                return BackendServer.failure("이름을 입력해주세요.");
            }
            account = backend.addUser(type, request.text("name").trim(), request.session.deviceId);
            account.email = request.text("email");
            request.session.userid = account.userid();
        } else if (!type.isEmpty() && !type.equals(account.user.optString("type"))) {
            account.user.put("type", type);
        }
        JSONObject info = account.info();
        for (String key : new String[]{"name", "sex", "mobile", "title", "content", "gosuYN", "emailYN", "mobileYN", "email",
                "president", "visibleYN", "payType", "payDesire", "mobileHideYN", "addressPrimary", "addressSecondary",
                "achievement", "achievementName", "photoHideYN", "businessNumber"}) {
            if (request.json.has(key)) {
                info.put(key, request.text(key));
            }
        }
        if (request.json.has("birthYear")) {
            info.put("birthYear", Integer.parseInt(request.text("birthYear")));
        }
        for (String key : new String[]{"latitude", "longitude"}) {
            if (request.json.has(key) && Double.parseDouble(request.text(key)) > 0) {
                info.put(key, Double.parseDouble(request.text(key)));
            }
        }
        for (String key : new String[]{"areas", "categories", "faqs"}) {
            if (request.json.has(key)) {
                info.put(key, new JSONArray(request.text(key)));
            }
        }
        String userid = account.userid();
        if (request.files.containsKey("profilePhoto")) {
            backend.server.storeProfileImage(Base64.getEncoder().encodeToString(userid.getBytes(StandardCharsets.UTF_8)),
                    request.files.get("profilePhoto"));
            account.user.put("photoYN", "Y").put("photoConfirmYN", "N").put("photoDate", Backend.now());
        }
        List<String> photos = new ArrayList<>();
        for (int i = 0; request.form.containsKey("photo" + i); i++) {
            photos.add(request.form.get("photo" + i));
        }
        for (int i = 0; request.files.containsKey("photo" + i); i++) {
            photos.add(backend.server.storeImage(request.fileNames.get("photo" + i), request.files.get("photo" + i)));
        }
        info.put("photo", String.join("|", photos)).put("photoYN", photos.isEmpty() ? "N" : "Y");
        info.put("updateDate", Backend.now());
        return BackendServer.success().put("user", backend.self(account));
    }
}
