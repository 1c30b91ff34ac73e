/*
 * Holds a talk type read from JSON: an id, a name that toString returns, and an isExtraType flag
 * that stays true when the key is missing.
 */
package app.talk2;

import org.json.JSONObject;

public class TalkType {

    public String id;
    public String name;
    public boolean isExtraType;

    public TalkType() {
        clearValue();
    }

    public void clearValue() {
        id = "";
        name = "";
        isExtraType = true;
    }

    @Override
    public String toString() {
        return name;
    }

    public TalkType(JSONObject jsonObject) {
        this();
        updateFromJson(jsonObject);
    }

    public void updateFromJson(JSONObject jsonObject) {
        // A null object leaves the defaults: empty id and name, and isExtraType true.
        if(jsonObject != null) {
            id = jsonObject.optString("id", id);
            name = jsonObject.optString("name", name);
            isExtraType = jsonObject.optBoolean("isExtraType", isExtraType);
        }
    }

}
