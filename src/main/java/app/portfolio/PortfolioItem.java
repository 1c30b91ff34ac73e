/*
 * Holds one portfolio photo record as a Serializable value with JSON conversion both ways. Missing
 * data falls back to -1 or empty-string defaults.
 */
package app.portfolio;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;

public class PortfolioItem implements Serializable {
    public Integer idx;
    public String userid;
    public String photo;
    public String regDate;

    public PortfolioItem() {
        clearValue();
    }

    /**
     * Resets fields to placeholders: idx -1 and empty strings. Both constructors call this first,
     * so no field starts null.
     */
    public void clearValue() {
        idx = -1;
        userid = "";
        photo = "";
        regDate = "";
    }

    public String getPhotoUri() {
        try {
            // Appends the stored photo name to the configured portfolio image base URL; null is
            // returned only if building the string throws.
            return AppConfig.PORTFOLIO_IMG_URL + photo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idx", idx);
        json.put("userid", userid);
        json.put("photo", photo);
        json.put("regDate", regDate);
        return json;
    }

    /**
     * A null object is ignored. Each absent key keeps the current value, so an object built from
     * partial JSON keeps the defaults for the missing fields.
     */
    public void updateFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        idx = jsonObject.optInt("idx", idx);
        userid = jsonObject.optString("userid", userid);
        photo = jsonObject.optString("photo", photo);
        regDate = jsonObject.optString("regDate", regDate);
    }

    public PortfolioItem(final JSONObject jsonObject) {
        this();
        updateFromJson(jsonObject);
    }
}
