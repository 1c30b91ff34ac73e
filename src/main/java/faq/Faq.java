/*
 * A question with its answer that is read from and written to JSON under the keys "title" and
 * "content".
 */
package faq;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Faq implements Serializable {
    public String title; // 질문
    public String content; // 답변

    public Faq() {
        title = "";
        content = "";
    }

    public Faq(JSONObject jsonObject) {
        this();
        if (jsonObject == null) {
            return;
        }
        // A missing key keeps the empty string set by this(); a null object gives an entry with
        // both fields empty.
        title = jsonObject.optString("title", title);
        content = jsonObject.optString("content", content);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("content", content);
        return json;
    }
}
