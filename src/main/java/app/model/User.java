/*
 * Models a user as a JSON-backed record whose type picks which profile class fills userInfo and
 * which screen opens for it. The constructor resets every field through clearValue, so the JSON
 * constructor lays the received keys over those defaults. toJson and updateFromJson use the same
 * keys as each other. Every openUserActivity overload ends in the four-argument static one, where
 * -1 means no request code or no flags.
 */
package app.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.privafen.app.applicant.ApplicantViewActivity;
import com.privafen.app.company.CompanyViewActivity;

import app.config.AppConfig;
import app.job.JobOffer;
import app.resume.ResumeInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    // 필드
    public String userid; // 유저 아이디 (key)
    public String type; // 유저 타입 (applicant, company)
    public String photoYN; // 유저 프로필사진 등록여부 (Y, N)
    public String photoConfirmYN; // 유저 프로필사진 승인여부 (Y, N)
    public String photoDate; // 유저 프로필사진 등록 및 변경일
    public String loginDate; // 유저 마지막 로그인 일
    public UserInfo userInfo;
    public boolean isBookmark;

    // 메소드
    public User() {
        // clearValue can be overridden, so a subclass's version runs here before the subclass
        // constructor body.
        clearValue();
    }
    public void clearValue() {
        userid = "";
        type = "";
        photoYN = "N";
        photoConfirmYN = "N";
        photoDate = "";
        loginDate = "";
        userInfo = new UserInfo();
        isBookmark = false;
    }
    public String getProfilePhotoUrl() {
        // Encodes the userid bytes, in the platform default charset, with Base64.DEFAULT flags,
        // then appends photoDate so the URL changes whenever the photo date does.
        return AppConfig.PROFILE_IMG_URL + Base64.encodeToString(userid.getBytes(), Base64.DEFAULT) + "&photoDate=" + photoDate;
    }
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("userid", userid);
        jsonObject.put("type", type);
        jsonObject.put("photoYN", photoYN);
        jsonObject.put("photoConfirmYN", photoConfirmYN);
        jsonObject.put("photoDate", photoDate);
        jsonObject.put("loginDate", loginDate);
        jsonObject.put("userInfo", userInfo.toJson());
        jsonObject.put("isBookmark", isBookmark);

        return jsonObject;
    }

    public void updateFromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        // Each opt call falls back to the current value, so keys missing from the payload leave
        // fields as they are instead of resetting them.
        userid = jsonObject.optString("userid", userid);
        type = jsonObject.optString("type", type);
        photoYN = jsonObject.optString("photoYN", photoYN);
        photoConfirmYN = jsonObject.optString("photoConfirmYN", photoConfirmYN);
        photoDate = jsonObject.optString("photoDate", photoDate);
        loginDate = jsonObject.optString("loginDate", loginDate);
        // type is read above first, so a payload that changes the type also picks the matching
        // profile class here.
        if (jsonObject.has("userInfo") == true) {
            if (userInfo == null) {
                if (type.equals("applicant"))
                    userInfo = new ResumeInfo(jsonObject.optJSONObject("userInfo"));
                else if (type.equals("company"))
                    userInfo = new JobOffer(jsonObject.optJSONObject("userInfo"));
                else
                    userInfo = new UserInfo(jsonObject.optJSONObject("userInfo"));
            } else {
                // When the held profile is not the subclass the type needs, it is replaced rather
                // than updated; a company record holding a plain UserInfo gets a fresh JobOffer
                // built only from the payload.
                if (type.equals("applicant") && !(userInfo instanceof ResumeInfo)) {
                    userInfo = new ResumeInfo(jsonObject.optJSONObject("userInfo"));
                } else if (type.equals("company") && !(userInfo instanceof JobOffer)) {
                    userInfo = new JobOffer(jsonObject.optJSONObject("userInfo"));
                } else {
                    // Reached for a matching subclass or for any other type, so an unknown type
                    // keeps whatever profile class is already held and merges the payload into it.
                    userInfo.updateFromJson(jsonObject.optJSONObject("userInfo"));
                }
            }
        }
        isBookmark = jsonObject.optBoolean("isBookmark", isBookmark);
    }
    public User(JSONObject jsonObject) {
        this();
        updateFromJson(jsonObject);
    }

    public void openUserActivity(Activity activity) {
        openUserActivity(activity, this, -1, -1);
    }
    public void openUserActivity(Activity activity, int requestCode) {
        openUserActivity(activity, this, requestCode, -1);
    }
    public void openUserActivity(Activity activity, int requestCode, int intentFlag) {
        openUserActivity(activity, this, requestCode, intentFlag);
    }

    // 스태틱 메소드
    public static void openUserActivity(Activity activity, User user) {
        openUserActivity(activity, user, -1, -1);
    }
    public static void openUserActivity(Activity activity, User user, int requestCode) {
        openUserActivity(activity, user, requestCode, -1);
    }
    public static void openUserActivity(Activity activity, User user, int requestCode, int intentFlag) {
        // A null user or type, or a type other than the two below, starts nothing.
        if (user != null && user.type != null) {
            if(user.type.equals("applicant")) {
                Intent intent = new Intent(activity, ApplicantViewActivity.class);
                // Only the userid goes into the intent; the opened screen gets nothing else from
                // this object.
                intent.putExtra("userid", user.userid);
                // setFlags replaces the intent's flags instead of adding to them.
                if (intentFlag != -1)
                    intent.setFlags(intentFlag);
                // Any value other than -1 counts as a request code, so the result comes back to
                // the calling activity.
                if (requestCode != -1) {
                    activity.startActivityForResult(intent, requestCode);
                    return;
                }
                activity.startActivity(intent);
            } else if(user.type.equals("company")) {
                Intent intent = new Intent(activity, CompanyViewActivity.class);
                intent.putExtra("userid", user.userid);
                if (intentFlag != -1)
                    intent.setFlags(intentFlag);
                if (requestCode != -1) {
                    activity.startActivityForResult(intent, requestCode);
                    return;
                }
                activity.startActivity(intent);
            }
        }
    }
}
