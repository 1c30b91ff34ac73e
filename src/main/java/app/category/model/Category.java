/*
 * Holds one category node read from or written to JSON, with its child nodes kept in a
 * CategoryList, and builds simple TextView widgets that show it. The Category(JSONObject)
 * constructor first resets every field through clearValue and then applies whatever keys the JSON
 * carries, so any key that is absent keeps its default. A nested "categories" array recurses
 * through CategoryList.updateFromJson back into this constructor. Sorting and summaries in
 * CategoryList depend on compareTo and on the two summary getters here.
 */
package app.category.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.privafen.app.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable, Comparable<Category> {
    /**
     * -1 means no id; CategoryList.getIndexByIdx never searches for it.
     */
    public int idx;
    public int pIdx;
    public int depth;
    public String name;
    public String visibleName;
    public String listName;
    public CategoryList categoryArrayList;

    public String adultYN;
    public double orderNum;

    public Category(JSONObject jsonObject) {
        this();
        updateFromJson(jsonObject);
    }

    public Category() {
        clearValue();
    }

    /**
     * These defaults are the fallbacks that updateFromJson keeps for missing keys: ids -1, depth
     * 0, empty strings, adultYN "N" and orderNum -1. A new empty child list is also created, so
     * children from an earlier parse are dropped.
     */
    public void clearValue() {
        idx = -1;
        pIdx = -1;
        depth = 0;
        name = "";
        visibleName = "";
        listName = "";
        adultYN = "N";
        orderNum = -1;
        categoryArrayList = new CategoryList();
    }

    public View getView(final Context context) {
        TextView textView = new TextView(context);
        textView.setBackground(context.getResources().getDrawable(R.drawable.checkbox_category_multiple_on));
        textView.setText(name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public View getListItemView(final Context context) {
        return getListItemView(context, Color.parseColor("#EEEEEE"));
    }

    public View getListItemView(final Context context, int bgColor) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(bgColor);
        textView.setText(getListSummary());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public JSONObject toJson() throws JSONException {
        return toJson(true);
    }

    /**
     * With simple true only the scalar fields are written. With false the children are nested too,
     * each also with false, so the whole subtree is serialized.
     */
    public JSONObject toJson(boolean simple) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idx", idx);
        jsonObject.put("pIdx", pIdx);
        jsonObject.put("depth", depth);
        jsonObject.put("name", name);
        jsonObject.put("visibleName", visibleName);
        jsonObject.put("listName", listName);
        jsonObject.put("adultYN", adultYN);
        jsonObject.put("orderNum", orderNum);
        if (!simple) {
            jsonObject.put("categories", categoryArrayList.toJson(false));
        }
        return jsonObject;
    }

    /**
     * Each optX call falls back to the field's current value, so a missing key leaves that field
     * unchanged, and null input changes nothing. Children are appended to the existing list, not
     * replaced.
     */
    public void updateFromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            idx = jsonObject.optInt("idx", idx);
            pIdx = jsonObject.optInt("pIdx", pIdx);
            depth = jsonObject.optInt("depth", depth);
            name = jsonObject.optString("name", name);
            visibleName = jsonObject.optString("visibleName", visibleName);
            listName = jsonObject.optString("listName", listName);
            adultYN = jsonObject.optString("adultYN", adultYN);
            orderNum = jsonObject.optDouble("orderNum", orderNum);
            if (jsonObject.has("categories")) {
                categoryArrayList.updateFromJson(jsonObject.optJSONArray("categories"));
            }
        }
    }

    /**
     * Resets both ids to -1 and, for depth 0 or 1, fills the three name fields with a fixed label.
     * Any other depth only updates depth and leaves the names as they were.
     */
    public void setHintValue(int depth){
        this.idx = -1;
        this.pIdx = -1;
        this.depth = depth;

        switch (depth){
            case 0:
                this.name = "대분류";
                this.visibleName = "대분류";
                this.listName = "대분류";
                break;
            case 1:
                this.name = "소분류";
                this.visibleName = "소분류";
                this.listName = "소분류";
                break;
        }
    }

    // Orders by orderNum, then depth, then idx.
    @Override
    public int compareTo(final Category o) {
        if (orderNum < o.orderNum) {
            return -1;
        } else if (orderNum > o.orderNum) {
            return 1;
        } else {
            if (depth < o.depth) {
                return -1;
            } else if (depth > o.depth) {
                return 1;
            } else {
                // Example: two items with orderNum 2.0 and depth 1 but idx 7 and idx 3 compare as
                // 1, so idx 3 sorts first. Items equal on all three fields give 0.
                if (idx < o.idx) {
                    return -1;
                } else if (idx > o.idx) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * CategoryList.getSummary reads this value, while getListSummary feeds getListItemView and
     * CategoryList.getListSummary.
     */
    public String getSummary() {
        return visibleName;
    }

    public String getListSummary() {
        return listName;
    }

}
