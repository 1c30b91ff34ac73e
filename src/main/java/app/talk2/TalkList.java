/*
 * Holds a list of Talk records that converts to and from a JSON array, finds a talk's position by
 * idx, and drops talks whose author id is in a given list.
 */
package app.talk2;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkList extends ArrayList<Talk> {

    public TalkList() {
        clearValue();
    }

    public void clearValue() {
        clear();
    }

    /**
     * This returns the position of the first talk with a matching idx, or -1.
     */
    public int getIndexByIdx(int idx) {
        int result = -1;
        int listSize = size();
        for(int i=0; i<listSize; i++) {
            Talk target = get(i);
            if(target.idx == idx) {
                result = i;
                break;
            }
        }
        return result;
    }

    public void removeUsers(ArrayList<String> users) {
        // A null users list is a no-op. Removal goes through the iterator so the list can shrink
        // during the walk without a ConcurrentModificationException.
        if(users == null) return;
        Iterator<Talk> iterator = iterator();
        while(iterator.hasNext()) {
            Talk talk = iterator.next();
            // Talks with a null user or a null userid are always kept.
            if(talk.user != null && talk.user.userid != null && users.contains(talk.user.userid)) {
                iterator.remove();
            }
        }
    }

    public TalkList(JSONArray jsonArray) {
        this();
        updateFromJson(jsonArray);
    }

    public JSONArray toJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for(int i=0; i<size(); i++) {
            Talk talk = get(i);
            jsonArray.put(talk.toJson());
        }
        return jsonArray;
    }

    /**
     * Entries are appended without clearing, so calling this on a filled list adds to what is
     * already there.
     */
    public void updateFromJson(JSONArray jsonArray) {
        if(jsonArray != null) {
            for(int i=0; i<jsonArray.length(); i++) {
                // A non-object element gives null, and Talk(null) keeps the clearValue defaults,
                // so the list still gains an entry whose idx is -1.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                add(new Talk(jsonObject));
            }
        }
    }

}
