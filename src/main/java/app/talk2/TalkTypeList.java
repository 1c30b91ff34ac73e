/*
 * Holds a list of TalkType records built from a JSON array, with a lookup by id that returns
 * either the position or the TalkType itself.
 */
package app.talk2;

import java.util.ArrayList;

import org.json.JSONArray;

public class TalkTypeList extends ArrayList<TalkType> {

    public TalkTypeList() {
        clearValue();
    }

    public void clearValue() {
        clear();
    }

    public int getIndexById(String id) {
        for(int i=0; i<size(); i++) {
            TalkType obj = get(i);
            // The first match wins when ids repeat, and a null id argument matches nothing.
            if(obj.id.equals(id)) return i;
        }
        return -1;
    }

    public TalkType getTalkTypeById(String id) {
        // This returns null when no entry has the id.
        TalkType result = null;
        int index = getIndexById(id);
        if(index != -1) {
            result = get(index);
        }
        return result;
    }

    public TalkTypeList(JSONArray jsonArray) {
        this();
        updateFromJson(jsonArray);
    }

    public void updateFromJson(JSONArray jsonArray) {
        if(jsonArray != null) {
            for(int i=0; i<jsonArray.length(); i++) {
                // A non-object element still adds a TalkType with default values, and entries are
                // appended without clearing the list.
                add(new TalkType(jsonArray.optJSONObject(i)));
            }
        }
    }

}
