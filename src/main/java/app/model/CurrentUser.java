/*
 * Provides one shared, lazily created user object, since the constructor is private, and adds a
 * counter, an admin flag and targetid to the User fields. clearValue, toJson and updateFromJson
 * each run the User version first and then handle the extra fields. targetid is reset, but it is
 * never written to or read from JSON.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser extends User {
    // 필드
    private static CurrentUser instance = null;

    public int dotori;
    public boolean isAdmin;
    public String targetid;

    // 프로퍼티
    public static CurrentUser getInstance() {
        if(instance == null) {
            instance = new CurrentUser();
        }
        return instance;
    }
    // 메소드
    private CurrentUser() {
    }
    @Override
    public void clearValue() {
        super.clearValue();
        // This also runs from the User constructor, before this constructor's body.
        dotori = 0;
        isAdmin = false;
        targetid = "";
    }
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();

        jsonObject.put("dotori", dotori);
        jsonObject.put("isAdmin", isAdmin);

        return jsonObject;
    }
    @Override
    public void updateFromJson(JSONObject jsonObject) {
        super.updateFromJson(jsonObject);

        dotori = jsonObject.optInt("dotori", dotori);
        isAdmin = jsonObject.optBoolean("isAdmin", isAdmin);
    }
}
