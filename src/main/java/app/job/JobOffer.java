/*
 * Holds a job posting on top of the UserInfo fields, using short string codes for job type, sex,
 * pay, career, education and how to apply. Every field starts from the clearValue defaults.
 * updateFromJson lays JSON keys over the current values, so any missing key keeps its default.
 * toJson writes the same keys back after the superclass's keys. The get…Info methods turn the
 * codes into Korean display text, and externalRequest opens an Android intent chosen by
 * externalUserType, using the mobile and email fields (not declared here) or web.
 */
package app.job;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.model.UserInfo;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JobOffer extends UserInfo {
    public String president;
    public String businessNumber;
    public String manager;
    public String web;

    /**
     * Holds "Y" or "N" and is reset to "N" by clearValue.
     */
    public String adultYN;

    public String externalUserYN;
    public String externalUserType;

    public int jobCount;
    public String jobType;          //regular(정규직),contract(계약직),part-time(아르바이트),freelancer(프리랜서),etc(기타)
    public String jobSex;

    public String hiringDate;

    public String payType;
    public String payDesire;
    public String jobDate;
    public String jobWeekday;
    public String jobTime;

    public String careerType;       //new(신입),career(경력), 그 외(신입+경력)
    public int jobAgeStart;
    public int jobAgeEnd;
    public String achievement;

    public boolean isExpress;       //긴급채용

    /**
     * Every field gets a defined value here, so the JSON constructor and the getters never meet a
     * null from this class.
     */
    public JobOffer() {
        clearValue();
    }
    public JobOffer(JSONObject json) {
        // The defaults must be in place before the JSON is read, because updateFromJson only
        // overwrites keys that are present.
        this();
        updateFromJson(json);
    }

    @Override
    public void clearValue() {
        // The inherited fields are reset first, so one call clears the whole object.
        super.clearValue();

        president = "";
        businessNumber = "";
        manager = "";
        web = "";

        adultYN = "N";

        externalUserYN = "N";
        externalUserType = "default";          //call(전화지원), sms, email, web(웹지원)

        jobCount = 0;
        jobType = "";
        jobSex = "";

        hiringDate = "";

        // "default" matches no known pay code, so getPayInfo shows it as "협의" (negotiable).
        payType = "default";
        payDesire = "";
        jobDate = "";
        jobWeekday = "";
        jobTime = "";

        careerType = "";
        // -1 means no bound on that side of the age range, and getJobAgeInfo leaves that side
        // blank.
        jobAgeStart = -1;
        jobAgeEnd = -1;
        // "default" is not a listed code, so getAchievementInfo shows it as "무관".
        achievement = "default";

        isExpress = false;
    }


    @Override
    public JSONObject toJson() throws JSONException {
        // The keys below are added to the superclass's object, so a key with the same name would
        // replace the inherited value.
        JSONObject json = super.toJson();

        json.put("president", president);
        json.put("businessNumber", businessNumber);
        json.put("manager", manager);
        json.put("web", web);

        json.put("adultYN", adultYN);

        json.put("externalUserYN", externalUserYN);
        json.put("externalUserType", externalUserType);

        json.put("jobCount", jobCount);
        json.put("jobType", jobType);
        json.put("jobSex", jobSex);

        json.put("hiringDate", hiringDate);

        json.put("payType", payType);
        json.put("payDesire", payDesire);
        json.put("jobDate", jobDate);
        json.put("jobWeekday", jobWeekday);
        json.put("jobTime", jobTime);

        json.put("careerType", careerType);
        json.put("jobAgeStart", jobAgeStart);
        json.put("jobAgeEnd", jobAgeEnd);
        json.put("achievement", achievement);

        json.put("isExpress", isExpress);

        return json;
    }

    @Override
    public void updateFromJson(JSONObject json) {
        super.updateFromJson(json);

        // The current value is the fallback, so a key missing from the JSON leaves the field as it
        // was.
        president = json.optString("president", president);
        businessNumber = json.optString("businessNumber", businessNumber);
        manager = json.optString("manager", manager);
        web = json.optString("web", web);

        adultYN = json.optString("adultYN", adultYN);

        externalUserYN = json.optString("externalUserYN", externalUserYN);
        externalUserType = json.optString("externalUserType", externalUserType);

        jobCount = json.optInt("jobCount", jobCount);
        jobType = json.optString("jobType", jobType);
        jobSex = json.optString("jobSex", jobSex);

        hiringDate = json.optString("hiringDate", hiringDate);

        payType = json.optString("payType", payType);
        payDesire = json.optString("payDesire", payDesire);
        jobDate = json.optString("jobDate", jobDate);
        jobWeekday = json.optString("jobWeekday", jobWeekday);
        jobTime = json.optString("jobTime", jobTime);

        careerType = json.optString("careerType", careerType);
        jobAgeStart = json.optInt("jobAgeStart", jobAgeStart);
        jobAgeEnd = json.optInt("jobAgeEnd", jobAgeEnd);
        achievement = json.optString("achievement", achievement);

        isExpress = json.optBoolean("isExpress", isExpress);
    }

    /**
     * Any code that is not listed, including the empty default, gives "", and getJobInfo uses that
     * to drop the job-type prefix.
     */
    public CharSequence getJobTypeInfo() {
        if(jobType.equals("regular"))
            return "정규직";
        else if(jobType.equals("contract"))
            return "계약직";
        else if(jobType.equals("part-time"))
            return "아르바이트";
        else if(jobType.equals("freelancer"))
            return "프리랜서";
        else if(jobType.equals("etc"))
            return "기타";
        else
            return "";
    }

    /**
     * Any value other than "M" or "F", including the empty default, shows as "무관".
     */
    public CharSequence getJobSexInfo() {
        if(jobSex.equals("M"))
            return "남자";
        else if(jobSex.equals("F"))
            return "여자";
        else
            return "무관";
    }

    /**
     * The value is "무관" only when both bounds are -1. Otherwise one side may be blank: start 20
     * and end -1 gives "20세 ~ ".
     */
    public CharSequence getJobAgeInfo() {
        if(jobAgeStart == -1 && jobAgeEnd == -1)
            return "무관";
        else
            return String.format("%s ~ %s", jobAgeStart == -1? "" : String.format("%s세", jobAgeStart),
                    jobAgeEnd == -1? "" : String.format("%s세", jobAgeEnd));
    }

    /**
     * Any value other than "new" or "career", including the empty default, counts as both kinds
     * ("신입+경력").
     */
    public CharSequence getCareerTypeInfo() {
        if(careerType.equals("new"))
            return "신입";
        else if(careerType.equals("career"))
            return "경력";
        else
            return "신입+경력";
    }

    /**
     * Codes are matched exactly. Anything unlisted, including the "default" set by clearValue,
     * shows as "무관".
     */
    public CharSequence getAchievementInfo() {
        if(achievement.equals("highschool-ing"))
            return "고등학교 재학";
        else if(achievement.equals("highschool"))
            return "고등학교 졸업";
        else if(achievement.equals("college-ing"))
            return "대학(2,3년) 재학";
        else if(achievement.equals("college"))
            return "대학(2,3년) 졸업";
        else if(achievement.equals("college-leave"))
            return "대학(2,3년) 휴학";
        else if(achievement.equals("college-stop"))
            return "대학(2,3년) 중퇴";
        else if(achievement.equals("university-ing"))
            return "대학교 재학";
        else if(achievement.equals("university"))
            return "대학교 졸업";
        else if(achievement.equals("university-leave"))
            return "대학교 휴학";
        else if(achievement.equals("university-stop"))
            return "대학교 중퇴";
        else if(achievement.equals("master-ing"))
            return "대학원 재학";
        else if(achievement.equals("master"))
            return "대학원(석사) 졸업";
        else if(achievement.equals("doctor"))
            return "대학원(박사) 졸업";
        else if(achievement.equals("etc"))
            return "기타";
        else
            return "무관";
    }

    /**
     * The value becomes the label of the apply action. Unlisted types such as "default" get the
     * generic "지원하기".
     */
    public CharSequence getExternalUserTypeInfo() {
        if(externalUserType.equals("call"))
            return "전화지원";
        else if(externalUserType.equals("sms"))
            return "문자지원";
        else if(externalUserType.equals("web"))
            return "웹지원";
        else if(externalUserType.equals("email"))
            return "메일지원";
        else
            return "지원하기";
    }

    /**
     * For example, jobType "regular", jobSex "" and jobCount 3 give "정규직, 남녀 3명". Unlike
     * getJobSexInfo, an unspecified sex is shown here as "남녀".
     */
    public CharSequence getJobInfo() {
        String info = "";
        // getJobTypeInfo is called twice, once for the empty check and once for the text.
        info += getJobTypeInfo().length() == 0? "" : getJobTypeInfo() + ", ";
        info += jobSex.equals("M")? "남자 " : jobSex.equals("F")? "여자 " : "남녀 ";
        info += String.format("%d명", jobCount);

        return info;
    }

    /**
     * For example, payType "hourly" with payDesire "9000" gives "시급 9000". Unknown types give the
     * prefix "협의 ", followed by payDesire as it is.
     */
    public CharSequence getPayInfo() {
        String info = "";
        if(payType.equals("hourly"))
            info += "시급 ";
        else if(payType.equals("daily"))
            info += "일당 ";
        else if(payType.equals("weekly"))
            info += "주급 ";
        else if(payType.equals("monthly"))
            info += "월급 ";
        else if(payType.equals("yearly"))
            info += "연봉 ";
        else if(payType.equals("each"))
            info += "건당 ";
        else
            info += "협의 ";

        info += payDesire;

        return info;
    }

    /**
     * Builds one intent from externalUserType and starts it from the given context. Unknown types
     * show a toast and start nothing.
     */
    public void externalRequest(Context context) {
        Intent intent;
        if(externalUserType.equals("call")) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        }
        else if(externalUserType.equals("sms")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + mobile));
        }
        else if(externalUserType.equals("web")) {
            // The web field is parsed as given, so it must hold a full URI with a scheme for a
            // browser to handle it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
        }
        else if(externalUserType.equals("email")) {
            // Uri.fromParts encodes the address as the mailto scheme-specific part.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            intent.putExtra(Intent.EXTRA_EMAIL, email);
        }
        else {
            Toast.makeText(context, "지원되지 않는 외부 회원입니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        context.startActivity(intent);
    }

    /**
     * The list row shows the pay line only when a desired pay is set. StringUtils.isEmpty treats
     * null the same as "".
     */
    @Override
    public CharSequence getListInfo() {
        if(!StringUtils.isEmpty(payDesire))
            return getPayInfo();
        else
            return "";
    }
}
