package app.expresspay;

import java.util.ArrayList;

import org.json.JSONArray;

import app.pay.ExpressPayInfo;

public class ExpressPayInfoList extends ArrayList<ExpressPayInfo> {

    /**
     * Replaces the offers with those of the array; a null array leaves the list empty.
     */
    public void updateFromJson(JSONArray jsonArray) {
        clear();
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.optJSONObject(i) != null) {
                add(new ExpressPayInfo(jsonArray.optJSONObject(i)));
            }
        }
    }
}
