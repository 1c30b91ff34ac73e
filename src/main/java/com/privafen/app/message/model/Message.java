/*
 * Holds one message or list entry as a Parcelable with defaulted fields, getters and setters.
 * compareTo puts entries with unread messages ahead of fully read ones, and otherwise sorts newest
 * regDate first. writeToParcel and CREATOR must write and read the same seventeen fields in the
 * same order, or every later field would be misread. imgName and imgFile are outside that list and
 * come back null after a parcel round trip.
 */
package com.privafen.app.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;

import java.io.File;

/**
 * 쪽지 객체
 */
public class Message implements Parcelable, Comparable<Message> {

    /**
     * Values for the type field, which defaults to 0, the same as TYPE_SEND.
     */
    public static int TYPE_SEND = 0; // 발신
    public static int TYPE_RECEIVE = 1; // 수신
    public static int TYPE_DATE = 2; // 날짜

    /**
     * Package-private and not written to the parcel.
     */
    String imgName;
    File imgFile;

    /**
     * idx, pIdx and unConfirmCnt all start at -1; compareTo treats an unConfirmCnt of -1 as
     * neither unread nor read.
     */
    private int idx = -1;
    private int pIdx = -1;
    private int type = 0;
    private String userid = "";
    private String nickname = "";
    private String sex = "N";
    private int birthYear = 0;
    private String photoYN = "N";
    private String distance = "";
    private int unConfirmCnt = -1;
    private String msgType = "";
    private String msg = "";
    private String regDate = "0000-00-00 00:00:00";
    private int giftDotori = 0;
    private boolean isUpdatePhotoInfo = false;
    private String photoConfirmYN = "N";
    private String photoDate = "";

    public Message(){

    }


    // 읽지 않은 쪽지가 있는 항목을 먼저, 그 다음 최신순으로 정렬
    public int compareTo(Message compareObject) {
        // The unread checks compare against exactly 0, so a count of -1 skips both and falls
        // through to the date test. For example, 2 against 0 returns -1 and puts the unread entry
        // first, while -1 against 3 is decided by regDate alone.
        if(getUnConfirmCnt()>0 && compareObject.getUnConfirmCnt()==0)
            return -1;
        if(getUnConfirmCnt()==0 && compareObject.getUnConfirmCnt()>0)
            return 1;
        // A later regDate returns -1, so newer entries sort earlier; equal timestamps return 0.
        // Each branch parses both dates again through AppUtils.
        if(AppUtils.getDateFromDateTime(getRegDate()).getTime() > AppUtils.getDateFromDateTime(compareObject.getRegDate()).getTime())
            return -1;
        else if(AppUtils.getDateFromDateTime(getRegDate()).getTime() < AppUtils.getDateFromDateTime(compareObject.getRegDate()).getTime())
            return 1;
        else
            return 0;
    }

    // Parcelable
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here is the wire format and must match createFromParcel field for field.
        parcel.writeInt(idx);
        parcel.writeInt(pIdx);
        parcel.writeInt(type);
        parcel.writeString(userid);
        parcel.writeString(nickname);
        parcel.writeString(sex);
        parcel.writeInt(birthYear);
        parcel.writeString(photoYN);
        parcel.writeString(distance);
        parcel.writeInt(unConfirmCnt);
        parcel.writeString(msgType);
        parcel.writeString(msg);
        parcel.writeString(regDate);
        parcel.writeInt(giftDotori);
        // The boolean is stored as the int 1 or 0.
        parcel.writeInt(isUpdatePhotoInfo ? 1:0);
        parcel.writeString(photoConfirmYN);
        parcel.writeString(photoDate);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>()
    {
        public Message createFromParcel(Parcel in)
        {
            // Starts from the defaults and overwrites each one in the order writeToParcel wrote
            // them.
            Message tmp = new Message();
            tmp.setIdx(in.readInt());
            tmp.setpIdx(in.readInt());
            tmp.setType(in.readInt());
            tmp.setUserid(in.readString());
            tmp.setNickname(in.readString());
            tmp.setSex(in.readString());
            tmp.setBirthYear(in.readInt());
            tmp.setPhotoYN(in.readString());
            tmp.setDistance(in.readString());
            tmp.setUnConfirmCnt(in.readInt());
            tmp.setMsgType(in.readString());
            tmp.setMsg(in.readString());
            tmp.setRegDate(in.readString());
            tmp.setGiftDotori(in.readInt());
            // Any value other than 1 reads back as false.
            tmp.setIsUpdatePhotoInfo(in.readInt()==1 ? true:false);
            tmp.setPhotoConfirmYN(in.readString());
            tmp.setPhotoDate(in.readString());
            return tmp;
        }

        // Required by the Creator contract for arrays of this type; every slot starts as null.
        public Message[] newArray(int size)
        {
            return new Message[size];
        }
    };

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getpIdx() {
        return pIdx;
    }

    public void setpIdx(int pIdx) {
        this.pIdx = pIdx;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public String getPhotoYN() {
        return photoYN;
    }

    public void setPhotoYN(String photoYN) {
        this.photoYN = photoYN;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance){
        this.distance = distance;
    }

    /**
     * Read by compareTo, where a value above 0 marks the entry as unread.
     */
    public int getUnConfirmCnt() {
        return unConfirmCnt;
    }

    public void setUnConfirmCnt(int unConfirmCnt) {
        this.unConfirmCnt = unConfirmCnt;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public int getGiftDotori() {
        return giftDotori;
    }

    public void setGiftDotori(int giftDotori) {
        this.giftDotori = giftDotori;
    }

    public boolean isUpdatePhotoInfo() {
        return isUpdatePhotoInfo;
    }

    public void setIsUpdatePhotoInfo(boolean isUpdatePhotoInfo) {
        this.isUpdatePhotoInfo = isUpdatePhotoInfo;
    }

    public String getPhotoConfirmYN() {
        return photoConfirmYN;
    }

    public void setPhotoConfirmYN(String photoConfirmYN) {
        this.photoConfirmYN = photoConfirmYN;
    }

    public String getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public File getImgFile() {
        return imgFile;
    }

    public void setImgFile(File imgFile) {
        this.imgFile = imgFile;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }



}
