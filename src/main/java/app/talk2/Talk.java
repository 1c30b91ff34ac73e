/*
 * Holds one talk record, read from JSON by updateFromJson and written back by toJson using the
 * same keys. Display helpers build text from it: getAreaCategoryString joins the area and category
 * summaries, and getInfo and getListInfo render an HTML line with the author's name, age, distance
 * and elapsed time. Through PhotoSource, getPhotoSize and getPhotoUri expose the '|'-separated
 * photo field. compareTo sorts by updateDate, newest first.
 */
package app.talk2;

import android.text.Html;

import app.category.model.Category;
import app.config.AppConfig;
import app.model.User;
import app.resume.ResumeInfo;
import app.util.AppUtils;
import org.apache.commons.lang3.StringUtils;
import listing.ListItem;
import app.photo.PhotoSource;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Talk implements Serializable, PhotoSource, Comparable  {

    public int idx;
    public String talkType;
    public String content;
    public String photoYN;
    public String photo;
    public String photoConfirmYN;
    public String photoDate;
    public double latitude;
    public double longitude;
    public int replyCnt;
    public String adultYN;
    public String noticeYN;
    public String recomYN;
    public int viewCnt;
    public String regDate;
    public String updateDate;
    public User user;
    public Category category;
    public ListItem area;

    public Talk() {
        clearValue();
    }

    public void clearValue() {
        idx = -1;
        talkType = "";
        content = "";
        photoYN = "";
        photo = "";
        photoConfirmYN = "";
        photoDate = "";
        latitude = -1;
        longitude = -1;
        replyCnt = 0;
        adultYN = "";
        noticeYN = "";
        recomYN = "";
        viewCnt = 0;
        regDate = "";
        updateDate = "";
        // The nested objects are created here because updateFromJson and toJson call methods on
        // them without null checks.
        user = new User();
        category = new Category();
        area = new ListItem();
    }

    // A more recently updated talk sorts first
    public int compareTo(Talk obj) {
        int result = 0;
        // If either updateDate is null, result stays 0, so that pair compares as equal.
        if(updateDate != null && obj.updateDate != null) {
            Date myDate = AppUtils.getDateFromDateTime(updateDate);
            Date compareDate = AppUtils.getDateFromDateTime(obj.updateDate);
            // A later time returns -1, so sorting with this order puts the most recently updated
            // talk first.
            if(myDate.getTime() > compareDate.getTime()) result = -1;
            else if(myDate.getTime() < compareDate.getTime()) result = 1;
        }
        return result;
    }

    public String getAreaCategoryString() {
        String result = "";
        // An area or category whose idx is -1 is left out of the result.
        if(area != null && area.idx != -1) {
            result += "@" + area.getSimpleListSummary();
        }
        // The space is added only after a non-empty area part. For example, area "X" and category
        // "Y" give "@X #Y", while a category alone gives "#Y" with no leading space.
        if(!StringUtils.isEmpty(result)) result += " ";
        if(category != null && category.idx != -1) {
            result += "#" + category.getListSummary();
        }
        return result;
    }

    public CharSequence getInfo() {
        // This default accent color is replaced only for an "applicant" user whose userInfo is a
        // ResumeInfo with sex "M" or "F", each of which has its own color.
        String accentColor = "#FF6600";
        if(user != null && !StringUtils.isEmpty(user.type) && user.type.equals("applicant")) {
            ResumeInfo resumeInfo = null;
            if(user.userInfo != null && user.userInfo instanceof ResumeInfo) {
                resumeInfo = (ResumeInfo)user.userInfo;
            }
            if(resumeInfo != null) {
                if(!StringUtils.isEmpty(resumeInfo.sex) && resumeInfo.sex.equals("M")) accentColor = "#1E7CC2";
                else if(!StringUtils.isEmpty(resumeInfo.sex) && resumeInfo.sex.equals("F")) accentColor = "#F85084";
            }
        }
        String userInfo = "";
        String name = "";
        String age = "";
        // The name stays empty when user, userInfo or its name is null.
        if(user != null && user.userInfo != null && user.userInfo.name != null) name = user.userInfo.name;
        if(user != null) {
            if(user.userInfo != null && user.userInfo instanceof ResumeInfo) {
                ResumeInfo resumeInfo = (ResumeInfo)user.userInfo;
                // Age text is added only for ResumeInfo users: the value from toggleAgeBirthYear,
                // then the age suffix and a space.
                age += AppUtils.toggleAgeBirthYear(resumeInfo.birthYear) + "세 ";
            }
        }
        // Distance is taken from the talk's own latitude and longitude, which are -1 unless JSON
        // supplied them.
        String distance = AppUtils.distance(latitude, longitude) + "km";
        userInfo += age + distance;
        // The output order is the bold colored name, then age and distance, then the elapsed time
        // since updateDate.
        return Html.fromHtml(String.format("<font color=\"%s\"><b>%s</b></font> %s %s", accentColor, name, userInfo, AppUtils.getDiffTime(AppUtils.getDateFromDateTime(updateDate))));
    }

    /**
     * This builds the same parts as getInfo, with the elapsed time moved to the front. The color
     * and name logic is duplicated, so a change to one method needs the same change in the other.
     */
    public CharSequence getListInfo() {
        String accentColor = "#FF6600";
        if(user != null && !StringUtils.isEmpty(user.type) && user.type.equals("applicant")) {
            ResumeInfo resumeInfo = null;
            if(user.userInfo != null && user.userInfo instanceof ResumeInfo) {
                resumeInfo = (ResumeInfo)user.userInfo;
            }
            if(resumeInfo != null) {
                if(!StringUtils.isEmpty(resumeInfo.sex) && resumeInfo.sex.equals("M")) accentColor = "#1E7CC2";
                else if(!StringUtils.isEmpty(resumeInfo.sex) && resumeInfo.sex.equals("F")) accentColor = "#F85084";
            }
        }
        String userInfo = "";
        String name = "";
        String age = "";
        if(user != null && user.userInfo != null && user.userInfo.name != null) name = user.userInfo.name;
        if(user != null) {
            if(user.userInfo != null && user.userInfo instanceof ResumeInfo) {
                ResumeInfo resumeInfo = (ResumeInfo)user.userInfo;
                age += AppUtils.toggleAgeBirthYear(resumeInfo.birthYear) + "세 ";
            }
        }
        String distance = AppUtils.distance(latitude, longitude) + "km";
        userInfo += age + distance;
        return Html.fromHtml(String.format("%s <font color=\"%s\"><b>%s</b></font> %s", AppUtils.getDiffTime(AppUtils.getDateFromDateTime(updateDate)), accentColor, name, userInfo));
    }

    // photo holds image file names separated by '|'
    @Override
    public int getPhotoSize() {
        int result = 0;
        try {
            // "a.jpg|b.jpg" gives 2. An empty photo gives 0. A null photo is caught and gives 0.
            String imgs[] = photo.split("\\|");
            // Splitting an empty string yields one empty element, so this isEmpty check is what
            // makes an empty photo count as 0.
            result = photo.isEmpty() ? 0 : imgs.length;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getPhotoUri(int idx) {
        String uri = null;
        try {
            String imgs[] = photo.split("\\|");
            // Here idx is the position in the photo list, not the talk's idx field. A null photo
            // or an out-of-range position is caught, and the method returns null.
            uri = AppConfig.TALK_IMG_URL + imgs[idx];
        } catch(Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public Talk(JSONObject jsonObject) {
        this();
        updateFromJson(jsonObject);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The keys match those read by updateFromJson, so a talk built from this output gets the
        // same field values.
        jsonObject.put("idx", idx);
        jsonObject.put("talkType", talkType);
        jsonObject.put("content", content);
        jsonObject.put("photoYN", photoYN);
        jsonObject.put("photo", photo);
        jsonObject.put("photoConfirmYN", photoConfirmYN);
        jsonObject.put("photoDate", photoDate);
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("replyCnt", replyCnt);
        jsonObject.put("adultYN", adultYN);
        jsonObject.put("noticeYN", noticeYN);
        jsonObject.put("recomYN", recomYN);
        jsonObject.put("viewCnt", viewCnt);
        jsonObject.put("regDate", regDate);
        jsonObject.put("updateDate", updateDate);
        // The nested objects must be non-null here, or a NullPointerException is thrown.
        jsonObject.put("user", user.toJson());
        jsonObject.put("category", category.toJson(true));
        jsonObject.put("area", area.toJson());
        return jsonObject;
    }

    public void updateFromJson(JSONObject jsonObject) {
        // A null object leaves every field as it was.
        if(jsonObject != null) {
            idx = jsonObject.optInt("idx", idx);
            talkType = jsonObject.optString("talkType", talkType);
            content = jsonObject.optString("content", content);
            photoYN = jsonObject.optString("photoYN", photoYN);
            photo = jsonObject.optString("photo", photo);
            photoConfirmYN = jsonObject.optString("photoConfirmYN", photoConfirmYN);
            photoDate = jsonObject.optString("photoDate", photoDate);
            latitude = jsonObject.optDouble("latitude", latitude);
            longitude = jsonObject.optDouble("longitude", longitude);
            replyCnt = jsonObject.optInt("replyCnt", replyCnt);
            adultYN = jsonObject.optString("adultYN", adultYN);
            noticeYN = jsonObject.optString("noticeYN", noticeYN);
            recomYN = jsonObject.optString("recomYN", recomYN);
            viewCnt = jsonObject.optInt("viewCnt", viewCnt);
            regDate = jsonObject.optString("regDate", regDate);
            updateDate = jsonObject.optString("updateDate", updateDate);
            // Nested objects are updated in place without clearValue. If a key holds a non-object
            // value, optJSONObject passes null.
            if(jsonObject.has("user")) user.updateFromJson(jsonObject.optJSONObject("user"));
            if(jsonObject.has("category")) category.updateFromJson(jsonObject.optJSONObject("category"));
            if(jsonObject.has("area")) area.updateFromJson(jsonObject.optJSONObject("area"));
        }
    }

    @Override
    public int compareTo(Object o) {
        // This bridges raw Comparable to the typed overload. A non-Talk argument throws
        // ClassCastException.
        return compareTo((Talk)o);
    }

}
