/*
 * Extends an ArrayList of users with lookups by userid, bulk removal and JSON conversion.
 * updateFromJson adds one User per array entry without clearing, so loading into a list that
 * already has users adds to them.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class UserList extends ArrayList<User> {
    // 프로퍼티
    public int getIndexByUserid(String userid) {
        for(int i=0; i<size(); i++) {
            // Linear scan where the first match wins; getIndicesByUserid below collects every
            // match when a list holds duplicates.
            if(get(i).userid.equals(userid))
                return i;
        }
        return -1;
    }
    public ArrayList<Integer> getIndicesByUserid(String userid) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for(int i=0; i<size(); i++) {
            if(get(i).userid.equals(userid))
                result.add(i);
        }
        return result;
    }
    public User getUserByUserid(String userid) {
        int index = getIndexByUserid(userid);
        if(index != -1)
            return get(index);
        else
            return null;
    }
    // 메소드
    public UserList() {
        clearValue();
    }
    public void clearValue() {
        clear();
    }
    public void removeAfterIndex(int index) {
        // Keeps positions below index and removes the rest. With 5 users, index 2 keeps two; an
        // index equal to the size removes nothing, and one above the size returns early.
        if (this.size() < index)
            return;
        Iterator<User> it = iterator();
        int count = 0;
        while (it.hasNext()) {
            it.next();
            if (count >= index)
                it.remove();
            count++;
        }
    }
    public void removeUsers(ArrayList<String> userids) {
        if (userids == null)
            return;
        Iterator<User> it = iterator();
        while (it.hasNext()) {
            User data = it.next();
            // Compares the userid strings with equals and removes every entry whose id is in the
            // given list.
            if (userids.contains(data.userid))
                it.remove();
        }
    }
    public JSONArray toJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for(int i=0; i<size(); i++) {
            jsonArray.put(get(i).toJson());
        }
        return jsonArray;
    }
    public void updateFromJson(JSONArray jsonArray) {
        if (jsonArray == null)
            return;
        for(int i=0; i<jsonArray.length(); i++) {
            // A non-object entry gives null here, which the User constructor turns into a blank
            // default user.
            add(new User(jsonArray.optJSONObject(i)));
        }
    }
    public UserList(JSONArray jsonArray) {
        this();
        updateFromJson(jsonArray);
    }
}
