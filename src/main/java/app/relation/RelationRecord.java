/*
 * Holds one relation entry (ids, relation, content, date and an attached User) and converts it to
 * and from JSON. Both constructors start from the clearValue defaults, and updateFromJson merges
 * in only the keys that are present.
 */
package app.relation;

import java.io.Serializable;

import app.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationRecord implements Serializable
{

	public int idx;
	public String userid;
	public String targetid;
	public String relation;
	public String content;
	public String regDate;
	public User user;

	public RelationRecord()
	{
		clearValue();
	}

	public void clearValue()
	{
		idx = -1;
		userid = "";
		targetid = "";
		relation = "";
		content = "";
		regDate = "";
		user = new User();
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject jObj = new JSONObject();
		jObj.put("idx", idx);
		jObj.put("userid", userid);
		jObj.put("targetid", targetid);
		jObj.put("relation", relation);
		jObj.put("content", content);
		jObj.put("regDate", regDate);
		jObj.put("user", user.toJson());
		return jObj;
	}

	public void updateFromJson(JSONObject jObj)
	{
		if(jObj != null)
		{
			// Absent keys keep the current value, so an empty object leaves the record unchanged,
			// and idx stays -1 on a fresh record.
			idx = jObj.optInt("idx", idx);
			userid = jObj.optString("userid", userid);
			targetid = jObj.optString("targetid", targetid);
			relation = jObj.optString("relation", relation);
			content = jObj.optString("content", content);
			regDate = jObj.optString("regDate", regDate);
			if(jObj.has("user"))
			{
				// The nested user is reset first, so fields missing from the new user object do
				// not survive from earlier data.
				user.clearValue();
				user.updateFromJson(jObj.optJSONObject("user"));
			}
		}
	}

	public RelationRecord(JSONObject jObj)
	{
		this();
		updateFromJson(jObj);
	}
}
