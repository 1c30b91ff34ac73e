/*
 * A list of Faq entries that appends entries parsed from a JSON array and writes all of them back
 * as one array.
 */
package faq;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FaqList extends ArrayList<Faq> {

    public JSONArray toJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < size(); i++) {
            jsonArray.put(get(i).toJson());
        }
        return jsonArray;
    }

    public void updateFromJson(JSONArray jsonArray) {
        // Appends without clearing, so parsing the same array twice duplicates every entry.
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            // An element that is not an object gives null here and becomes an empty Faq.
            add(new Faq(jsonArray.optJSONObject(i)));
        }
    }

    /**
     * Number of entries with an answer, the ones the profile screens show.
     */
    public int visibleSize() {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            // Checked for null because the fields are public and can be set to null after
            // construction.
            if (get(i).content != null && get(i).content.length() > 0) {
                count++;
            }
        }
        return count;
    }
}
