// Part of the backend stand-in: the calls of the points, purchases and express offers, web uploads.
package server;

import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.android.billingclient.api.BillingTestStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayCalls {
    /** Express offers: payCode to the days it adds to the company's express end date. */
    public static final Map<String, Integer> EXPRESS_DAYS = new LinkedHashMap<>();

    static {
        EXPRESS_DAYS.put("express_7", 7);
        EXPRESS_DAYS.put("express_30", 30);
    }

    private final Backend backend;
    /** orderId to the userid it was credited to; a second check of an order is a duplicate. */
    public final Map<String, String> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Company userid to its express end date ("yyyy-MM-dd HH:mm:ss"). */
    public final Map<String, String> expressEndDates = Collections.synchronizedMap(new LinkedHashMap<>());

    PayCalls(Backend backend) throws Exception {
        this.backend = backend;
        BackendServer server = backend.server;

        server.on("point", "", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            return BackendServer.success().put("dotori", account.dotori);
        });

        server.on("googlePay", "", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            String payInfo = request.json.optString("payInfo", "");
            String signature = request.form.get("signature");
            if (signature == null || !signedByStore(payInfo, signature)) {
                return BackendServer.failure("결제 정보를 확인할 수 없습니다.");
            }
            JSONObject purchase = new JSONObject(payInfo);
            String orderId = purchase.optString("orderId", "");
            String productId = purchase.optString("productId", "");
            if (orderId.isEmpty() || purchase.optInt("purchaseState", -1) != 0) {
                return BackendServer.failure("결제가 완료되지 않았습니다.");
            }
            synchronized (this) {
                if (orders.containsKey(orderId)) {
                    return new JSONObject().put("result", "duplicate");
                }
                if (productId.matches("dotori_[0-9]+")) {
                    account.dotori += Integer.parseInt(productId.substring("dotori_".length()));
                } else if (EXPRESS_DAYS.containsKey(productId) && "company".equals(account.user.optString("type"))) {
                    extendExpress(account, EXPRESS_DAYS.get(productId));
                } else {
                    return BackendServer.failure("알 수 없는 상품입니다.");
                }
                orders.put(orderId, account.userid());
            }
            return BackendServer.success();
        });

        server.on("express", "getStatus", request -> {
            Backend.Account account = backend.caller(request);
            if (account == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            if (!"company".equals(account.user.optString("type"))) {
                return BackendServer.failure("기업회원만 이용할 수 있습니다.");
            }
            String endDate = expressEndDates.get(account.userid());
            boolean isExpress = endDate != null && endDate.compareTo(Backend.now()) > 0;
            account.info().put("isExpress", isExpress);
            return BackendServer.success().put("isExpress", isExpress).put("endDate", endDate == null ? "" : endDate);
        });

        server.on("express", "getPayInfo", request -> {
            if (backend.caller(request) == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Integer> offer : EXPRESS_DAYS.entrySet()) {
                items.put(new JSONObject().put("payCode", offer.getKey())
                        .put("description", "급구 구인공고 " + offer.getValue() + "일"));
            }
            return BackendServer.success().put("items", items);
        });

        server.on("upload", "image", request -> {
            if (backend.caller(request) == null) {
                return BackendServer.failure("로그인이 필요합니다.");
            }
            byte[] image = request.files.get("img");
            if (image == null || image.length == 0) {
                return BackendServer.failure("이미지가 없습니다.");
            }
            return BackendServer.success().put("imageName", server.storeImage(request.fileNames.get("img"), image));
        });
    }

    /** Adds days to the express end date, counted from now when express has ended. */
    private void extendExpress(Backend.Account account, int days) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        String endDate = expressEndDates.get(account.userid());
        Date from = endDate != null && endDate.compareTo(Backend.now()) > 0 ? format.parse(endDate) : new Date();
        expressEndDates.put(account.userid(), format.format(new Date(from.getTime() + days * 24L * 60 * 60 * 1000)));
        account.info().put("isExpress", true);
    }

    /** Whether signature is the store's (Base64 SHA256withRSA) signature of the purchase's JSON text. */
    private static boolean signedByStore(String payInfo, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(BillingTestStore.publicKey());
            verifier.update(payInfo.getBytes("UTF-8"));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
