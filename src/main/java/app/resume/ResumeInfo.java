/*
 * Holds a job seeker's resume fields on top of the inherited user data. It resets them to
 * defaults, turns coded values into Korean display text for list and detail views, and round-trips
 * every field through JSON. The JSON constructor runs clearValue first through this() and then
 * overlays whatever keys the object carries, so any absent key keeps its default.
 */
package app.resume;

import app.model.UserInfo;

import org.apache.commons.lang3.StringUtils;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeInfo extends UserInfo {

	public String sex;
	public int birthYear;
	public int birthMonth;
	public int birthDay;
	public String photoHideYN;
	public String jobType;
	public String payType;
	public String payDesire;
	public String achievement;
	public String achievementName;
	public int careerYears;
	public String careers;
	public String licenses;
	public String gosuYN;
	public boolean isContactPaid;

	public ResumeInfo() {
		// Resetting here gives every field a defined starting value; the JSON constructor relies
		// on this through this().
		clearValue();
	}
	
	@Override
	public void clearValue() {
		// The parent is reset first so inherited fields are cleared too. The "default" codes for
		// payType and achievement match no specific branch, so they fall through to the final
		// cases of getPayInfo and getAchievementInfo.
		super.clearValue();
		sex = "N";
		birthYear = 0;
		birthMonth = 0;
		birthDay = 0;
		photoHideYN = "N";
		jobType = "";
		payType = "default";
		payDesire = "";
		achievement = "default";
		achievementName = "";
		careerYears = 0;
		careers = "";
		licenses = "";
		gosuYN = "N";
		isContactPaid = false;
	}
	
	/**
	 * Matching is exact, so any unlisted code, including the "default" set by clearValue, returns
	 * the final fallback label.
	 */
	public CharSequence getAchievementInfo() {
		if (achievement.equals("highschool-ing"))
			return "고등학교 재학";
		if (achievement.equals("highschool"))
			return "고등학교 졸업";
		if (achievement.equals("college-ing"))
			return "대학(2,3년) 재학";
		if (achievement.equals("college"))
			return "대학(2,3년) 졸업";
		if (achievement.equals("college-leave"))
			return "대학(2,3년) 휴학";
		if (achievement.equals("college-stop"))
			return "대학(2,3년) 중퇴";
		if (achievement.equals("university-ing"))
			return "대학교 재학";
		if (achievement.equals("university"))
			return "대학교 졸업";
		if (achievement.equals("university-leave"))
			return "대학교 휴학";
		if (achievement.equals("university-stop"))
			return "대학교 중퇴";
		if (achievement.equals("master-ing"))
			return "대학원 재학";
		if (achievement.equals("master"))
			return "대학원(석사) 졸업";
		if (achievement.equals("doctor"))
			return "대학원(박사) 졸업";
		if (achievement.equals("etc"))
			return "기타";
		return "무관";
	}
	
	public CharSequence getCareerInfo() {
		// A zero or negative count gives an empty string; for example, 3 gives "3년".
		if (careerYears > 0)
			return "" + careerYears + "년";
		return "";
	}
	
	public CharSequence getJobTypeInfo() {
		if (jobType.equals("regular"))
			return "정규직";
		if (jobType.equals("contract"))
			return "계약직";
		if (jobType.equals("part-time"))
			return "아르바이트";
		if (jobType.equals("freelancer"))
			return "프리랜서";
		if (jobType.equals("etc"))
			return "기타";
		// Unknown codes, including the empty default, produce an empty string.
		return "";
	}

	@Override
	public CharSequence getListInfo() {
		// With careerYears 5, achievementName "X" and achievement "university-leave", the result
		// is "경력 5년, X 휴학"; the comma is added only when the career part is non-empty.
		String info = "";
		info += careerYears == 0 ? "" : "경력 " + careerYears + "년";
		if (!StringUtils.isEmpty(achievementName)) {
			if (!StringUtils.isEmpty(info))
				info += ", ";
			info += achievementName;
			// A status suffix is appended only when a name is present, and it is chosen by the
			// code's ending, so any "-ing" code gets the enrolled suffix.
			if (!StringUtils.isEmpty(achievement)) {
				if (achievement.endsWith("-ing")) {
					info += " 재학";
				} else if (achievement.endsWith("-leave")) {
					info += " 휴학";
				} else if (achievement.endsWith("-stop")) {
					info += " 중퇴";
				} else if (achievement.equals("etc")) {
					// "etc" gets no status suffix
				} else {
					// Every remaining code, including "default", "master" and "doctor", is treated
					// as graduated.
					info += " 졸업";
				}
			}
		}
		return info;
	}
	
	@Override
	public CharSequence getListName() {
		// Any sex value other than "M", including the default "N", shows the female label. The age
		// slot is formatted with %d, so toggleAgeBirthYear must return an integral type or
		// String.format throws.
		return String.format("%s (%s, %d세)", name, sex.equals("M") ? "남" : "여", AppUtils.toggleAgeBirthYear(birthYear));
	}

	public CharSequence getPayInfo() {
		String info = "";
		// Each known type adds its label plus a trailing space before the amount, while unknown
		// types add the negotiable label with no space. For example, "monthly" with payDesire
		// "200" gives "월급 200".
		if (payType.equals("hourly"))
			info += "시급 ";
		else if (payType.equals("daily"))
			info += "일당 ";
		else if (payType.equals("weekly"))
			info += "주급 ";
		else if (payType.equals("monthly"))
			info += "월급 ";
		else if (payType.equals("yearly"))
			info += "연봉 ";
		else if (payType.equals("each"))
			info += "건당 ";
		else
			info += "협의";
		info += payDesire;
		return info;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		// Building on the parent's object keeps every key in one JSON. These key names must stay
		// in step with updateFromJson.
		JSONObject json = super.toJson();
		
		json.put("sex", sex);
		json.put("birthYear", birthYear);
		json.put("birthMonth", birthMonth);
		json.put("birthDay", birthDay);
		json.put("photoHideYN", photoHideYN);
		json.put("jobType", jobType);
		json.put("payType", payType);
		json.put("payDesire", payDesire);
		json.put("achievement", achievement);
		json.put("achievementName", achievementName);
		json.put("careerYears", careerYears);
		json.put("careers", careers);
		json.put("licenses", licenses);
		json.put("gosuYN", gosuYN);
		json.put("isContactPaid", isContactPaid);
		
		return json;
	}

	@Override
	public void updateFromJson(JSONObject json) {
		// Each opt call falls back to the field's current value, so a missing key leaves that
		// field unchanged instead of resetting it.
		super.updateFromJson(json);
		sex = json.optString("sex", sex);
		birthYear = json.optInt("birthYear", birthYear);
		birthMonth = json.optInt("birthMonth", birthMonth);
		birthDay = json.optInt("birthDay", birthDay);
		photoHideYN = json.optString("photoHideYN", photoHideYN);
		jobType = json.optString("jobType", jobType);
		payType = json.optString("payType", payType);
		payDesire = json.optString("payDesire", payDesire);
		achievement = json.optString("achievement", achievement);
		achievementName = json.optString("achievementName", achievementName);
		careerYears = json.optInt("careerYears", careerYears);
		careers = json.optString("careers", careers);
		licenses = json.optString("licenses", licenses);
		gosuYN = json.optString("gosuYN", gosuYN);
		isContactPaid = json.optBoolean("isContactPaid", isContactPaid);
	}
	
	public ResumeInfo(JSONObject json) {
		this();
		updateFromJson(json);
	}
	
}
