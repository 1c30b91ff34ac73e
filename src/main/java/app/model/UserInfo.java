/*
 * Holds the profile fields shared by the user profile classes: contact data with visibility
 * switches, address and coordinates, text content, photo data, nested lists and interview state.
 * clearValue sets every default, and the constructors start from it, so the JSON constructor only
 * overwrites the keys present. toJson and updateFromJson use the same keys, and the four lists
 * convert through their own classes. Photos are kept in one bar-separated string that the
 * PhotoSource methods split on each call.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.category.model.CategoryList;
import faq.FaqList;
import listing.ItemList;
import app.photo.PhotoSource;
import app.portfolio.PortfolioList;

// 인재&구직공고 공통정보
public class UserInfo implements Serializable, PhotoSource {
    // 필드
    public String name; // 유저 이름
    public double latitude; // 주소위치 위도
    public double longitude; // 주소위치 경도
    public String mobile; // 유저 휴대전화
    public String mobileYN; // 휴대전화 공개여부 (Y, N)
    public String mobileHideYN; // 휴대전화 비노출설정 (Y, N)
    public String email; // 유저 전자우편
    public String emailYN; // 전자우편 공개여부 (Y, N)
    public String addressPrimary; // 유저 주소
    public String addressSecondary; // 유저 상세주소
    public String title; // 제목
    public String content; // 내용
    public String photoYN; // 유저 사진 등록여부 (Y, N)
    public String photo; // 유저 사진 정보 ('|'로 구분)
    public String photoConfirmYN; // 유저 사진 승인여부 (Y, N)
    public String photoDate; // 유저 사진 등록 및 변경일
    public int recommendCnt; // 추천 누적 수
    public String visibleYN; // 노출 여부 (Y, N)
    public String updateDate; // 수정일
    public String loginDate; // 로그인 일자
    public ItemList areas; // 지역 목록
    public CategoryList categories; // 카테고리 목록
    public PortfolioList portfolios; // 포트폴리오 목록
    public FaqList faqs; // 질문답변 목록
    public boolean isInterview; // 면접 여부
    public String interviewDate; // 면접 일시
    public String interviewConfirmYN; // 면접 수락 여부
    public String interviewConfirmDate; // 면접 승인 일시


    // 메소드
    public UserInfo() {
        // Every field gets a value here, so no String or list field is null right after
        // construction.
        clearValue();
    }
    public void clearValue() {
        name = "";
        // Both coordinates default to -1.0 rather than zero, and updateFromJson keeps that value
        // when the key is missing.
        latitude = -1.0;
        longitude = -1.0;
        mobile = "";
        // The Y/N switches default to Y, except the photo and interview confirmation flags, which
        // start at N.
        mobileYN = "Y";
        mobileHideYN = "Y";
        email = "";
        emailYN = "Y";
        addressPrimary = "";
        addressSecondary = "";
        title = "";
        content = "";
        photoYN = "N";
        photo = "";
        photoConfirmYN = "N";
        photoDate = "";
        recommendCnt = 0;
        visibleYN = "Y";
        updateDate = "";
        loginDate = "";
        // New list objects are made on every clear, so a cleared instance shares no list with its
        // earlier state.
        areas = new ItemList();
        categories = new CategoryList();
        portfolios = new PortfolioList();
        faqs = new FaqList();
        isInterview = false;
        interviewDate = "";
        interviewConfirmYN = "N";
        interviewConfirmDate = "";

    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("mobile", mobile);
        jsonObject.put("mobileYN", mobileYN);
        jsonObject.put("mobileHideYN", mobileHideYN);
        jsonObject.put("email", email);
        jsonObject.put("emailYN", emailYN);
        jsonObject.put("addressPrimary", addressPrimary);
        jsonObject.put("addressSecondary", addressSecondary);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("photoYN", photoYN);
        jsonObject.put("photo", photo);
        jsonObject.put("photoConfirmYN", photoConfirmYN);
        jsonObject.put("photoDate", photoDate);
        jsonObject.put("recommendCnt", recommendCnt);
        jsonObject.put("visibleYN", visibleYN);
        jsonObject.put("updateDate", updateDate);
        jsonObject.put("loginDate", loginDate);
        jsonObject.put("areas", areas.toJson());
        jsonObject.put("categories", categories.toJson(true));
        jsonObject.put("portfolios", portfolios.toJson());
        jsonObject.put("faqs", faqs.toJson());
        jsonObject.put("isInterview", isInterview);
        jsonObject.put("interviewDate", interviewDate);
        jsonObject.put("interviewConfirmYN", interviewConfirmYN);
        jsonObject.put("interviewConfirmDate", interviewConfirmDate);
        return jsonObject;
    }

    public void updateFromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        name = jsonObject.optString("name", name);
        // optDouble also falls back when the value is not a number, so an unreadable coordinate
        // keeps the previous one.
        latitude = jsonObject.optDouble("latitude", latitude);
        longitude = jsonObject.optDouble("longitude", longitude);
        mobile = jsonObject.optString("mobile", mobile);
        mobileYN = jsonObject.optString("mobileYN", mobileYN);
        mobileHideYN = jsonObject.optString("mobileHideYN", mobileHideYN);
        email = jsonObject.optString("email", email);
        emailYN = jsonObject.optString("emailYN", emailYN);
        addressPrimary = jsonObject.optString("addressPrimary", addressPrimary);
        addressSecondary = jsonObject.optString("addressSecondary", addressSecondary);
        title = jsonObject.optString("title", title);
        content = jsonObject.optString("content", content);
        photoYN = jsonObject.optString("photoYN", photoYN);
        photo = jsonObject.optString("photo", photo);
        photoConfirmYN = jsonObject.optString("photoConfirmYN", photoConfirmYN);
        photoDate = jsonObject.optString("photoDate", photoDate);
        recommendCnt = jsonObject.optInt("recommendCnt", recommendCnt);
        visibleYN = jsonObject.optString("visibleYN", visibleYN);
        updateDate = jsonObject.optString("updateDate", updateDate);
        loginDate = jsonObject.optString("loginDate", loginDate);
        if(jsonObject.has("areas") == true) {
            // Each list is cleared before loading, so a present key replaces the whole list rather
            // than merging into it, while a missing key keeps the old list.
            areas.clear();
            areas.updateFromJson(jsonObject.optJSONArray("areas"));
        }
        if(jsonObject.has("categories") == true) {
            categories.clear();
            categories.updateFromJson(jsonObject.optJSONArray("categories"));
        }
        if(jsonObject.has("portfolios") == true) {
            portfolios.clear();
            portfolios.updateFromJson(jsonObject.optJSONArray("portfolios"));
        }
        if(jsonObject.has("faqs") == true) {
            faqs.clear();
            faqs.updateFromJson(jsonObject.optJSONArray("faqs"));
        }
        isInterview = jsonObject.optBoolean("isInterview", isInterview);
        interviewDate = jsonObject.optString("interviewDate", interviewDate);
        interviewConfirmYN = jsonObject.optString("interviewConfirmYN", interviewConfirmYN);
        interviewConfirmDate = jsonObject.optString("interviewConfirmDate", interviewConfirmDate);
    }
    /**
     * Starts from the clearValue defaults, so a null payload gives a blank profile.
     */
    public UserInfo(JSONObject jsonObject) {
        this();
        updateFromJson(jsonObject);
    }
    // 인터페이스 구현 ( PhotoSource )
    @Override
    public String getPhotoUri(int num) {
        try {
            // The bar is escaped because split takes a regex. For example, "a.jpg|b.jpg" gives two
            // entries. An out-of-range num or a null photo is caught here and yields null.
            String[] photos = photo.split("\\|");
            // num counts from zero: for "a.jpg|b.jpg", num 1 gives ATTACH_IMG_URL followed by
            // b.jpg.
            return AppConfig.ATTACH_IMG_URL + photos[num];
        } catch (Exception e) {
            // Failures are only printed, and the caller gets null.
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public int getPhotoSize() {
        try {
            // An empty photo gives 0, and a null photo is caught here and yields 0.
            String[] photos = photo.split("\\|");
            // The check is needed because splitting an empty string gives one empty element, which
            // would otherwise count as one photo; "a|b" counts 2.
            return photo.isEmpty() ? 0 : photos.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    // 목록 표시용
    public CharSequence getListName() {
        // The list-row text is just the name, and the secondary text below is empty.
        return name;
    }
    public CharSequence getListInfo() { return ""; }
    // 추가요소
    public String getShortAddressPrimary() { // 주소값 축약
        // Splits on single spaces, so "Seoul Gangnam-gu Yeoksam-dong 12-3" shortens to its first
        // three words, and an address of one or two words, or an empty one, comes back unchanged.
        // Two spaces in a row make an empty token that counts toward the three.
        String[] token = addressPrimary.split(" ");
        if (token.length >= 3)
            return token[0] + " " + token[1] + " " + token[2];
        return addressPrimary;
    }
}
