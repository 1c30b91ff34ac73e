package app.pay;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One express offer: the product id to buy and the text shown for it.
 */
public class ExpressPayInfo implements Serializable {
    public String payCode;
    public String description;

    public ExpressPayInfo(JSONObject jsonObject) {
        payCode = jsonObject.optString("payCode", null);
        description = jsonObject.optString("description", null);
    }
}
