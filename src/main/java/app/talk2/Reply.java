/*
 * Holds one reply record filled from JSON. The no-arg constructor resets every field through
 * clearValue, and updateFromJson then overwrites only the keys that are present. compareTo puts
 * replies in thread order: depth-zero replies and deeper replies are placed so that each deeper
 * reply lands right after the depth-zero reply whose idx equals its cPIdx.
 */
package app.talk2;

import java.io.Serializable;

import app.model.User;

import org.json.JSONObject;

public class Reply implements Serializable, Comparable {

    public int idx;
    public int pIdx;
    public int cPIdx;
    public int depth;
    public String targetid;
    public String userid;
    public double latitude;
    public double longitude;
    public String content;
    public String regDate;
    public User user;
    public User targetUser;

    public Reply() {
        clearValue();
    }

    public void clearValue() {
        idx = 0;
        pIdx = -1;
        cPIdx = -1;
        depth = 0;
        targetid = "";
        userid = "";
        latitude = 0;
        longitude = 0;
        content = "";
        regDate = "";
        // Fresh User objects are needed because updateFromJson calls clearValue and updateFromJson
        // on them without a null check.
        user = new User();
        targetUser = new User();
    }

    // Orders replies by thread so that nested replies follow the reply they belong to
    public int compareTo(Reply obj) {
        // Depth is reduced to a level flag: 0 for depth 0 and 1 for any other depth, so depths 1
        // and 2 count as the same level. Within a level, replies are ordered by cPIdx and then by
        // idx.
        if(((depth == 0) ? 0 : 1) == ((obj.depth == 0) ? 0 : 1)) {
            if(cPIdx == obj.cPIdx) return (idx <= obj.idx) ? -1 : 1;
            else return (cPIdx <= obj.cPIdx) ? -1 : 1;
        } else if(((depth == 0) ? 0 : 1) > ((obj.depth == 0) ? 0 : 1)) {
            // A nested reply is placed by its cPIdx relative to the top-level reply's idx. On a
            // match the nested reply comes after its top-level reply.
            if(cPIdx != obj.idx) return (cPIdx <= obj.idx) ? -1 : 1;
        } else {
            // A top-level reply is placed against a nested one by comparing its idx with that
            // reply's cPIdx. For example, idx 3 against cPIdx 5 gives -1.
            if(idx != obj.cPIdx) return (idx <= obj.cPIdx) ? -1 : 1;
        }
        // This is reached only for a mixed pair where the nested cPIdx equals the top-level idx.
        // The top-level reply returns -1 and the nested one returns 1, so top idx 5 sorts before a
        // nested reply with cPIdx 5.
        return (depth == 0) ? -1 : 1;
    }

    public Reply(JSONObject jsonObject) {
        this();
        updateFromJson(jsonObject);
    }

    public void updateFromJson(JSONObject jsonObject) {
        // Each opt call falls back to the field's current value, so a missing key leaves that
        // field unchanged.
        idx = jsonObject.optInt("idx", idx);
        pIdx = jsonObject.optInt("pIdx", pIdx);
        cPIdx = jsonObject.optInt("cPIdx", cPIdx);
        depth = jsonObject.optInt("depth", depth);
        targetid = jsonObject.optString("targetid", targetid);
        userid = jsonObject.optString("userid", userid);
        latitude = jsonObject.optDouble("latitude", latitude);
        longitude = jsonObject.optDouble("longitude", longitude);
        content = jsonObject.optString("content", content);
        regDate = jsonObject.optString("regDate", regDate);
        if(jsonObject.has("user")) {
            // The user is reset before the nested object is applied, unlike Talk.updateFromJson,
            // which updates its user in place.
            user.clearValue();
            user.updateFromJson(jsonObject.optJSONObject("user"));
        }
        if(jsonObject.has("targetUser")) {
            targetUser.clearValue();
            targetUser.updateFromJson(jsonObject.optJSONObject("targetUser"));
        }
    }

    @Override
    public int compareTo(Object o) {
        // This bridges raw Comparable to the typed overload. Passing a non-Reply argument throws
        // ClassCastException.
        return compareTo((Reply)o);
    }

}
