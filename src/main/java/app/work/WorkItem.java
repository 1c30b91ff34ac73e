/*
 * Models one work posting: flat public fields plus nested User, Category and ListItem objects,
 * written to and read from JSON under keys that match the field names. clearValue sets default
 * values and fresh nested objects. updateFromJson then overlays only the keys present, so the JSON
 * constructor gives defaults for any missing key. The class formats pay and work date into an HTML
 * list line and serves its pipe-separated photo names as URLs under AppConfig.WORK_IMG_URL. Its
 * natural order is newest updateDate first.
 */
package app.work;

import android.text.Html;

import org.apache.commons.lang3.StringUtils;

import app.util.AppUtils;

import app.config.AppConfig;

import app.category.model.Category;

import app.model.User;

import listing.ListItem;

import app.photo.PhotoSource;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkItem implements Serializable, PhotoSource, Comparable<WorkItem>{
    public int idx;
    public String content;
    public String photoYN;
    public String photo;
    public String photoConfirmYN;
    public String photoDate;

    public String addressPrimary;
    public String addressSecondary;
    public double latitude;
    public double longitude;

    public String workDate;
    public String workHour;
    public int workCount;
    public String workPay;

    public String adultYN;

    public String regDate;
    public String updateDate;

    public User user;
    public Category category;
    public ListItem area;

    /**
     * After clearValue, idx, workCount and the coordinates are -1, strings are empty and the
     * nested objects are non-null.
     */
    public WorkItem() {
        clearValue();
    }

    public WorkItem(JSONObject jsonObj) {
        // Defaults must be set first, because every optX fallback in updateFromJson uses the
        // current field value.
        this();
        updateFromJson(jsonObj);
    }

    public void clearValue() {
        idx = -1;
        content = "";
        photoYN = "";
        photo = "";
        photoConfirmYN = "";
        photoDate = "";

        addressPrimary = "";
        addressSecondary = "";
        latitude = -1;
        longitude = -1;

        workDate = "";
        workHour = "";
        workCount = -1;
        workPay = "";
        adultYN = "";

        regDate = "";
        updateDate = "";

        user = new User();
        category = new Category();
        area = new ListItem();
    }

    @Override
    public int compareTo(WorkItem workItem) {
        // Compares the other item's time against this one's, so sorting puts the later updateDate
        // first. Example: if this item is from 2 Jan and the other from 1 Jan, the result is
        // negative and this item comes first. If either date is null the result is 0.
        return updateDate != null && workItem.updateDate != null ? Long.compare(AppUtils.getDateFromDateTime(workItem.updateDate).getTime(), AppUtils.getDateFromDateTime(updateDate).getTime()) : 0;
    }

    private String formatDate(Calendar cal) {
        String dateStr = "";
        // MONTH is zero-based, hence the +1. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so
        // the leading "" lets it index days directly. Example: Wednesday 5 March formats as "3월 5일
        // 수요일".
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String[] days = new String[] { "","일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일" };
        dateStr = String.format("%d월 %d일 %s", month, day, days[cal.get(Calendar.DAY_OF_WEEK)]);
        return dateStr;
    }

    private String formatTime(Calendar cal) {
        String timeStr = "";
        String amPmStr = cal.get(Calendar.AM_PM) == Calendar.AM ? "오전" : "오후";
        // HOUR is the 0 to 11 field. Example: 3:07 PM gives "오후 3:07", and 12:05 PM gives "오후
        // 0:05".
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        timeStr = String.format("%s %d:%02d", amPmStr, hour, minute);
        return timeStr;
    }

    public String getDateTime() {
        Calendar workCal = Calendar.getInstance();
        workCal.setTime(AppUtils.getDateFromDateTime(workDate));

        String dateTimeStr = "";

        Calendar curCal=Calendar.getInstance();
        // Past times are wrapped in grey. Future times get a blue today or tomorrow label when one
        // applies, and plain text otherwise.
        if (workCal.getTimeInMillis() < curCal.getTimeInMillis()) {
            dateTimeStr += String.format("<font color=\"#AAAAAA\">%s %s</font>", formatDate(workCal), formatTime(workCal));
        }
        else {
            Calendar tomorrowCal=Calendar.getInstance(); tomorrowCal.add(Calendar.DATE, 1);
            String fDate2="";
            // A label needs the same year and month as now. Tomorrow is matched only by day of
            // month, so a work date on the 1st seen on the last day of the month fails the month
            // check and gets no label.
            if (workCal.get(Calendar.YEAR)==curCal.get(Calendar.YEAR) && workCal.get(Calendar.MONTH)==curCal.get(Calendar.MONTH)) {
                fDate2= workCal.get(Calendar.DAY_OF_MONTH) == curCal.get(Calendar.DAY_OF_MONTH) ? "오늘":(workCal.get(Calendar.DAY_OF_MONTH) == tomorrowCal.get(Calendar.DAY_OF_MONTH) ? "내일":"");
            }
            if (!StringUtils.isEmpty(fDate2)) {
                dateTimeStr += String.format("<font color=\"#0022FF\">%s</font>(%s) %s", fDate2, formatDate(workCal), formatTime(workCal));
            }
            else {
                dateTimeStr += String.format("%s %s", formatDate(workCal), formatTime(workCal));
            }
        }

        return dateTimeStr;
    }

    public CharSequence getListInfo() {
        String result = "";

        try {
            // Pay is parsed as an int, divided by 10000 and shown with up to two decimals.
            // Example: "150000" gives "일당 15만원" and "125000" gives "일당 12.5만원". Non-numeric pay
            // throws before anything is appended, so the line stays empty. If getDateTime throws,
            // the pay part is kept.
            result += String.format("일당 %s만원", new DecimalFormat("#.##").format(Integer.parseInt(workPay) / 10000.0));
            result += ", " + getDateTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Converts the font tags from getDateTime into styled text.
        return Html.fromHtml(result);
    }

    /* --------------  Implements : PhotoSource  -------------- */

    @Override
    public int getPhotoSize() {
        try {
            // The pipe is escaped because split takes a regex. Example: "a.jpg|b.jpg" gives 2, and
            // an empty string gives 0.
            return photo.isEmpty() ? 0 : photo.split("\\|").length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getPhotoUri(int index) {
        try {
            String[] photoStrings = photo.split("\\|");
            // An out-of-range index is caught and yields null.
            return AppConfig.WORK_IMG_URL + photoStrings[index];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* ---------------- Convert -------------------------- */

    public JSONObject toJson() throws JSONException {
        // Nested objects are written through their own toJson methods.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("idx", idx);
        jsonObj.put("content", content);
        jsonObj.put("photoYN", photoYN);
        jsonObj.put("photo", photo);
        jsonObj.put("photoConfirmYN", photoConfirmYN);
        jsonObj.put("photoDate", photoDate);

        jsonObj.put("addressPrimary", addressPrimary);
        jsonObj.put("addressSecondary", addressSecondary);
        jsonObj.put("latitude", latitude);
        jsonObj.put("longitude", longitude);

        jsonObj.put("workDate", workDate);
        jsonObj.put("workHour", workHour);
        jsonObj.put("workCount", workCount);
        jsonObj.put("workPay", workPay);
        jsonObj.put("adultYN", adultYN);

        jsonObj.put("regDate", regDate);
        jsonObj.put("updateDate", updateDate);

        jsonObj.put("user", user.toJson());
        jsonObj.put("category", category.toJson(true));
        jsonObj.put("area", area.toJson());

        return jsonObj;
    }

    /**
     * Each optX falls back to the current value, so keys that are missing or can't be converted
     * leave fields unchanged. Nested objects are updated in place, and only when their key is
     * present.
     */
    public void updateFromJson(JSONObject jsonObj) {
        if (jsonObj == null) { return; }

        idx = jsonObj.optInt("idx", idx);
        content = jsonObj.optString("content", content);
        photoYN = jsonObj.optString("photoYN", photoYN);
        photo = jsonObj.optString("photo", photo);
        photoConfirmYN = jsonObj.optString("photoConfirmYN", photoConfirmYN);
        photoDate = jsonObj.optString("photoDate", photoDate);

        addressPrimary = jsonObj.optString("addressPrimary", addressPrimary);
        addressSecondary = jsonObj.optString("addressSecondary", addressSecondary);
        latitude = jsonObj.optDouble("latitude", latitude);
        longitude = jsonObj.optDouble("longitude", longitude);

        workDate = jsonObj.optString("workDate", workDate);
        workHour = jsonObj.optString("workHour", workHour);
        workCount = jsonObj.optInt("workCount", workCount);
        workPay = jsonObj.optString("workPay", workPay);
        adultYN = jsonObj.optString("adultYN", adultYN);

        regDate = jsonObj.optString("regDate", regDate);
        updateDate = jsonObj.optString("updateDate", updateDate);

        if (jsonObj.has("user")) { user.updateFromJson(jsonObj.optJSONObject("user")); }
        if (jsonObj.has("category")) { category.updateFromJson(jsonObj.optJSONObject("category")); }
        if (jsonObj.has("area")) { area.updateFromJson(jsonObj.optJSONObject("area")); }
    }

}
