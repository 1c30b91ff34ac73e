/*
 * Portfolio items converted to and from JSON arrays: toJson serialises each item in list order,
 * while updateFromJson adds parsed items after any already held, without clearing.
 */
package app.portfolio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PortfolioList extends ArrayList<PortfolioItem> {

    /**
     * Any item's JSONException stops the conversion and propagates.
     */
    public JSONArray toJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < size(); i++) {
            jsonArray.put(get(i).toJson());
        }
        return jsonArray;
    }

    /**
     * Appends one item per object of the array; a null array adds nothing.
     */
    public void updateFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new PortfolioItem(jsonArray.optJSONObject(i)));
        }
    }
}
