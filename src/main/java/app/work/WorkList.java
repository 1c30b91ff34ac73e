/*
 * Keeps an ordered list of WorkItem, built from a JSONArray and written back to one. It can find
 * an item's position by idx and set the interview flag on every item that belongs to a given user
 * id.
 */
package app.work;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkList extends ArrayList<WorkItem> {

    public WorkList() {
        clearValue();
    }

    /**
     * updateFromJson appends, so reloading an existing list needs clearValue first.
     */
    public WorkList(JSONArray jsonObjArray) {
        this();
        updateFromJson(jsonObjArray);
    }

    public void clearValue() {
        clear();
    }

    /**
     * Returns the position of the first item with this idx, or -1 if none matches.
     */
    public int getIndexByIdx(int idx) {
        for (int i = 0; i < this.size(); i++) {
            if (this.get(i).idx == idx) { return i; }
        }
        return -1;
    }

    /* ---------------- Convert -------------------------- */

    public JSONArray toJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.size(); i++) {
            WorkItem workItem = this.get(i);
            jsonArray.put(workItem.toJson());
        }
        return jsonArray;
    }

    public void updateFromJson(JSONArray jsonArray) {
        if (jsonArray == null) { return; }

        for (int i = 0; i < jsonArray.length(); i++) {
            // A non-object entry gives null, and WorkItem(null) keeps all defaults, so such an
            // entry becomes an item with idx -1.
            this.add(new WorkItem(jsonArray.optJSONObject(i)));
        }

    }

    /**
     * Skips items that lack a user, a userInfo or a non-empty userid; a null userid argument
     * matches no item.
     */
    public void updateInterview(String userid, boolean interview) {
        for (int i = 0; i < this.size(); i++) {
            WorkItem workItem = this.get(i);
            if (workItem.user != null && workItem.user.userInfo != null && !StringUtils.isEmpty(workItem.user.userid) && workItem.user.userid.equals(userid)) {
                workItem.user.userInfo.isInterview = interview;
            }
        }
    }

}
