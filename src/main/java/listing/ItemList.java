/*
 * Holds ListItem entries in order and converts them to and from JSON arrays, each element going
 * through ListItem's own JSON form. The lookups match items by their idx field and skip null
 * slots. The summary methods join one label per item with a separator and drop repeated text.
 * isSameItems compares two lists by their idx sequences after both have been deduplicated and
 * sorted, so it changes both lists as it runs.
 */
package listing;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemList extends ArrayList<ListItem> {
    public ItemList() {
        clearValue();
    }
    
    public ItemList(JSONArray jArray) {
        this();
        updateFromJson(jArray);
    }
    
    public void clearValue() {
        clear();
    }
    
    public JSONArray toJson() throws JSONException {
        JSONArray jArray = new JSONArray();
        
        for (int i = 0; i < size(); i++) {
            jArray.put(get(i).toJson());
        }
        
        return jArray;
    }
    
    /**
     * Appends rather than replaces, so existing entries stay and a null array leaves the list
     * unchanged. A non-object element makes optJSONObject return null, which yields a default
     * ListItem with idx -1.
     */
    public void updateFromJson(JSONArray jArray) {
        if (jArray == null) {
            return;
        }
        
        for (int i = 0; i < jArray.length(); i++) {
            add(new ListItem(jArray.optJSONObject(i)));
        }
    }
    
    /**
     * Counts matches with a linear scan: idx values [3, 5, 3] give 2 for target 3 and 0 for target
     * 7.
     */
    public int getCountByIdx(int targetValue) {
        int result = 0;
        
        for (int i = 0; i < size(); i++) {
            ListItem obj = get(i);
            
            if (obj == null) {
                continue;
            }
            
            if (obj.idx == targetValue) {
                result++;
            }
        }
        
        return result;
    }
    
    public int getIndexByIdx(int targetValue) {
        // -1 is the unset idx set by ListItem.clearValue, so it is never searched for. Otherwise
        // the first position whose idx matches is returned.
        if (targetValue == -1) {
            return -1;
        }
        
        for (int i = 0; i < size(); i++) {
            ListItem obj = get(i);
            
            if (obj == null) {
                continue;
            }
            
            if (obj.idx == targetValue) {
                return i;
            }
        }
        
        return -1;
    }
    
    public String getSummary() {
        return getSummary("\n");
    }
    
    public String getSummary(String str) {
        ArrayList summaries = new ArrayList();
        
        for (int i = 0; i < size(); i++) {
            String summary = get(i).getSummary();
            
            // contains uses equals, so the first occurrence of each label fixes its position:
            // labels [A, B, A] joined with ", " give "A, B". An empty list joins to an empty
            // string.
            if (!summaries.contains(summary)) {
                summaries.add(summary);
            }
        }
        
        return StringUtils.join(summaries.toArray(), str);
    }
    
    public String getListSummary() {
        return getListSummary("\n");
    }
    
    public String getListSummary(String str) {
        ArrayList summaries = new ArrayList();
        
        for (int i = 0; i < size(); i++) {
            String summary = get(i).getListSummary();
            
            if (!summaries.contains(summary)) {
                summaries.add(summary);
            }
        }
        
        return StringUtils.join(summaries.toArray(), str);
    }
    
    public String getSimpleListSummary(String str) {
        ArrayList summaries = new ArrayList();
        
        for (int i = 0; i < size(); i++) {
            String summary = get(i).getSimpleListSummary();
            
            if (!summaries.contains(summary)) {
                summaries.add(summary);
            }
        }
        
        return StringUtils.join(summaries.toArray(), str);
    }
    
    public void removeDuplicateItems() {
        Iterator it = iterator();
        
        while (it.hasNext()) {
            ListItem obj = (ListItem)it.next();
            
            // The count is taken over the current list, after earlier removals, so only the last
            // item for each idx survives. For example, [3, 5, 3] first drops the leading 3 (count
            // 2), then keeps 5 and the final 3, leaving [5, 3].
            if (getCountByIdx(obj.idx) > 1) {
                it.remove();
            }
        }
    }
    
    public void sort() {
        // Orders by ListItem.compareTo, that is by depth first and then by idx.
        Collections.sort(this);
    }
    
    public boolean isSameItems(ItemList obj) {
        // Both lists are modified in place before the comparison. Names are ignored: the result is
        // true only when the idx sequences match in length and order. With equal depths, [5, 3, 3]
        // dedups to [5, 3] and sorts to [3, 5], so it equals [3, 5].
        removeDuplicateItems();
        sort();
        obj.removeDuplicateItems();
        obj.sort();
        
        ArrayList oldArr = new ArrayList();
        Iterator it = iterator();
        
        while (it.hasNext()) {
            ListItem newObj = (ListItem)it.next();
            oldArr.add(newObj.idx);
        }
        
        ArrayList newArr = new ArrayList();
        it = obj.iterator();
        
        while (it.hasNext()) {
            ListItem newObj = (ListItem)it.next();
            newArr.add(newObj.idx);
        }
        
        // Arrays.equals compares the boxed Integer idx values pairwise with equals.
        return Arrays.equals(oldArr.toArray(), newArr.toArray());
    }
}
