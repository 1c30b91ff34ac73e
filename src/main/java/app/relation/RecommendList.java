package app.relation;

import java.util.ArrayList;

import org.json.JSONArray;

public class RecommendList extends ArrayList<RelationRecord> {

    public void clearValue() {
        clear();
    }

    /**
     * Appends one record per object of the array; a null array adds nothing.
     */
    public void updateFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new RelationRecord(jsonArray.optJSONObject(i)));
        }
    }
}
