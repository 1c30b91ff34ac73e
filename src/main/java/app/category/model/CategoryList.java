/*
 * Keeps an ordered list of Category items that loads from and writes to JSON arrays, compares two
 * lists by their idx values, and joins the item labels into one string. updateFromJson appends
 * rather than replaces, so a fresh load needs clearValue first. isSameItems, removeDuplicateItems
 * and sort all change the list in place.
 */
package app.category.model;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryList extends ArrayList<Category> {

    public CategoryList(JSONArray jsonArray) {
        this();
        updateFromJson(jsonArray);
    }

    public CategoryList() {
        clearValue();
    }

    public void clearValue() {
        clear();
    }

    public JSONArray toJson() throws JSONException {
        return toJson(true);
    }

    public JSONArray toJson(boolean simple) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < size(); i++) {
            jsonArray.put(get(i).toJson(simple));
        }
        return jsonArray;
    }

    public void updateFromJson(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and Category(null)
                // then yields an item holding only the clearValue defaults.
                add(new Category(jsonArray.optJSONObject(i)));
            }
        }
    }

    /**
     * Both lists are deduplicated and sorted in place before the comparison, so this call also
     * shrinks and reorders the argument. Only the resulting idx sequence is compared. For example,
     * idx values [3,1,3] and [1,3] with equal orderNum and depth both become [1,3] and match.
     */
    public boolean isSameItems(CategoryList arrayList) {
        removeDuplicateItems();
        sort();
        arrayList.removeDuplicateItems();
        arrayList.sort();
        ArrayList<Integer> idxList1 = new ArrayList<>();
        for (Category item: this){
            idxList1.add(item.idx);
        }
        ArrayList<Integer> idxList2 = new ArrayList<>();
        for (Category item: arrayList){
            idxList2.add(item.idx);
        }
        return Arrays.equals(idxList1.toArray(), idxList2.toArray());
    }

    public int getIndexByIdx(final int idx) {
        // -1 is the unset idx, so it is never searched for. A result of -1 also means not found.
        if (idx != -1) {
            for (int i = 0; i < size(); i++) {
                Category category = get(i);
                if (category != null) {
                    if (category.idx == idx) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public int getCountByIdx(final int idx) {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            Category category = get(i);
            if (category != null) {
                if (category.idx == idx) {
                    count++;
                }
            }
        }
        return count;
    }

    // Drops items while another item with the same idx is still in the list.
    public void removeDuplicateItems() {
        Iterator<Category> iter = iterator();
        while (iter.hasNext()) {
            Category item = iter.next();
            // The count is taken again for each item, so the last copy survives. For idx values
            // [5,5,9], the first 5 sees a count of 2 and is removed, the second sees 1 and stays,
            // giving [5,9].
            int countByIdx = getCountByIdx(item.idx);
            if (countByIdx > 1) {
                iter.remove();
            }
        }
    }

    public void sort() {
        Collections.sort(this);
    }

    public String getSummary() {
        return getSummary("\n");
    }

    public String getListSummary() {
        return getListSummary("\n");
    }

    /**
     * Repeated labels are skipped and first-appearance order is kept. For example, labels A, B, A
     * with "\n" join to "A\nB", and an empty list gives an empty string.
     */
    public String getSummary(String separator) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            final String summary = get(i).getSummary();
            if (!list.contains(summary)) {
                list.add(summary);
            }
        }
        return StringUtils.join(list.toArray(), separator);
    }

    public String getListSummary(String separator) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            final String summary = get(i).getListSummary();
            if (!list.contains(summary)) {
                list.add(summary);
            }
        }
        return StringUtils.join(list.toArray(), separator);
    }

}
