/*
 * Holds one list entry as numeric idx, pIdx and depth plus three text labels, each label read by a
 * different summary method. It round-trips through JSON under keys named after its fields, builds
 * a centred TextView from the shortened list label, and orders itself by depth and then idx when
 * sorted. A value of -1 in idx and pIdx marks it as unset.
 */
package listing;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItem implements Serializable, Comparable {
    public int idx;
    public int pIdx;
    public int depth;
    
    public String name;
    public String visibleName;
    public String listName;
    
    public ListItem() {
        clearValue();
    }
    
    public ListItem(JSONObject jObject) {
        this();
        updateFromJson(jObject);
    }
    
    /**
     * Sets the defaults that the JSON constructor starts from, so any key absent from the JSON
     * keeps these values.
     */
    public void clearValue() {
        idx = -1;
        pIdx = -1;
        depth = 0;
        name = "";
        visibleName = "";
        listName = "";
    }
    
    public JSONObject toJson() throws JSONException {
        JSONObject jObject = new JSONObject();
        
        jObject.put("idx", idx);
        jObject.put("pIdx", pIdx);
        jObject.put("depth", depth);
        jObject.put("name", name);
        jObject.put("visibleName", visibleName);
        jObject.put("listName", listName);
        
        return jObject;
    }
    
    public void updateFromJson(JSONObject jObject) {
        if (jObject == null) {
            return;
        }
        
        // Each optInt keeps the current value when its key is missing or not numeric, and each
        // optString keeps it when its key is missing. Partial JSON therefore overlays onto the
        // existing values.
        idx = jObject.optInt("idx", idx);
        pIdx = jObject.optInt("pIdx", pIdx);
        depth = jObject.optInt("depth", depth);
        name = jObject.optString("name", name);
        visibleName = jObject.optString("visibleName", visibleName);
        listName = jObject.optString("listName", listName);
    }
    
    public View getListItemView(Context context) {
        // Delegates with a fixed default background colour.
        return getListItemView(context, Color.parseColor("#EEEEEE"));
    }
    
    public View getListItemView(Context context, int bgColor) {
        TextView tv = new TextView(context);
        tv.setBackgroundColor(bgColor);
        // Shows the shortened label from getSimpleListSummary, not name or visibleName.
        tv.setText(getSimpleListSummary());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        tv.setGravity(Gravity.CENTER);
        
        return tv;
    }
    
    public String getSummary() {
        return visibleName;
    }
    
    public String getListSummary() {
        return listName;
    }
    
    public String getSimpleListSummary() {
        // Words are joined without spaces. For example, "ab cde fg" becomes "ab" + "cd" + "fg" =
        // "abcdfg". A single word, including an empty listName, is returned unchanged, and empty
        // pieces from repeated spaces add nothing.
        String[] splitName = listName.split(" ");
        
        if (splitName.length > 1) {
            String result = splitName[0];
            
            // later words longer than two characters lose their last character
            for (int i = 1; i < splitName.length; i++) {
                if (splitName[i].length() <= 2) {
                    result = result + splitName[i];
                }
                else {
                    result = result + splitName[i].substring(0, splitName[i].length() - 1);
                }
            }
            
            return result;
        }
        
        return listName;
    }
    
    /**
     * Turns the item into a placeholder for a depth. Depths 0, 1 and 2 each get a fixed label
     * copied into all three label fields. For any other depth only the ids and depth change, and
     * the labels keep their previous values.
     */
    public void setHintValue(int nowDepth) {
        idx = -1;
        pIdx = -1;
        depth = nowDepth;
        
        if (depth == 0) {
            name = "시도";
        }
        else if (depth == 1) {
            name = "시군구";
        }
        else if (depth == 2) {
            name = "읍면동";
        }
        else {
            return;
        }
        
        visibleName = name;
        listName = name;
    }
    
    @Override
    public int compareTo(Object obj) {
        // The cast means comparing against anything but a ListItem throws ClassCastException.
        // ItemList.sort reaches the typed overload through this method.
        return this.compareTo((ListItem)obj);
    }
    
    /**
     * Orders by depth, then by idx: returns -1 when this item comes first, 1 when it comes later,
     * otherwise 0.
     */
    public int compareTo(ListItem obj) {
        // Uses comparisons instead of subtraction, so extreme int values cannot flip the sign. For
        // example, depth 1 with idx 9 sorts before depth 2 with idx 1.
        if (depth != obj.depth) {
            return depth < obj.depth ? -1 : 1;
        }
        else if (idx != obj.idx) {
            return idx < obj.idx ? -1 : 1;
        }
        else {
            return 0;
        }
    }
}
