/*
 * Holds the state of one chat session as plain string fields, plus a member map and two string
 * lists, with getters and setters only. No value is parsed or checked, so counts and times such as
 * visitCnt or chatTimeout stay as the strings they were set to and start as null. The collection
 * getters hand out the live objects, so callers add to them in place rather than through this
 * class.
 */
package com.garvalor.icc.model.vo;

import java.util.ArrayList;

public class ChatGroup {
    // 群组成员
    GroupMemberList chatGroupMemberList = new GroupMemberList();

    /**
     * Fields have package access, so other classes in this package can read and write them without
     * the accessors; a setter is then not the only way a value changes.
     */
    String groupId;
    String snid;
    String CompanyVersion;
    String chatTip;
    String keyword;
    String visitCnt;
    String chatRecordId;
    String maxServiceTime;
    String maxOperWaitTime;
    String visitorWaitTime;
    String chatDeptId;
    String chatTpye;
    String chatTimeout;
    String autoExtendTime;
    String gameId;
    String userId;
    String deptId;
    String area;
    String ip;
    String fromPage;
    String chatPage;

    // 存放语音列表
    ArrayList<String> audioList = new ArrayList<String>();

    /**
     * Created empty with the object, like audioList, so a fresh group returns an empty list rather
     * than null until a setter replaces it.
     */
    ArrayList<String> chatRecordList = new ArrayList<String>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public String getCompanyVersion() {
        return CompanyVersion;
    }

    public void setCompanyVersion(String companyVersion) {
        // The field name starts with a capital letter, so this assignment needs no this prefix and
        // still targets the field rather than the lower-case parameter.
        CompanyVersion = companyVersion;
    }

    public String getChatTip() {
        return chatTip;
    }

    public void setChatTip(String chatTip) {
        this.chatTip = chatTip;
    }

    public String getChatRecordId() {
        return chatRecordId;
    }

    public void setChatRecordId(String chatRecordId) {
        this.chatRecordId = chatRecordId;
    }

    public String getMaxServiceTime() {
        return maxServiceTime;
    }

    public void setMaxServiceTime(String maxServiceTime) {
        this.maxServiceTime = maxServiceTime;
    }

    public String getMaxOperWaitTime() {
        return maxOperWaitTime;
    }

    public void setMaxOperWaitTime(String maxOperWaitTime) {
        this.maxOperWaitTime = maxOperWaitTime;
    }

    public String getChatDeptId() {
        return chatDeptId;
    }

    public void setChatDeptId(String chatDeptId) {
        this.chatDeptId = chatDeptId;
    }

    public String getChatTpye() {
        return chatTpye;
    }

    public void setChatTpye(String chatTpye) {
        this.chatTpye = chatTpye;
    }

    public String getChatTimeout() {
        return chatTimeout;
    }

    public void setChatTimeout(String chatTimeout) {
        this.chatTimeout = chatTimeout;
    }

    public String getAutoExtendTime() {
        return autoExtendTime;
    }

    public void setAutoExtendTime(String autoExtendTime) {
        this.autoExtendTime = autoExtendTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getVisitorWaitTime() {
        return visitorWaitTime;
    }

    public void setVisitorWaitTime(String visitorWaitTime) {
        this.visitorWaitTime = visitorWaitTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getVisitCnt() {
        return visitCnt;
    }

    public void setVisitCnt(String visitCnt) {
        this.visitCnt = visitCnt;
    }

    public String getChatPage() {
        return chatPage;
    }

    public void setChatPage(String chatPage) {
        this.chatPage = chatPage;
    }

    /**
     * There is no setter for the member map, so the same instance lives as long as the group and
     * every caller sees changes made through any reference to it.
     */
    public GroupMemberList getChatGroupMemberList() {
        return chatGroupMemberList;
    }

    public ArrayList<String> getAudioList() {
        return audioList;
    }

    /**
     * Replaces the list reference outright; passing null makes getAudioList return null, and the
     * old list is no longer tied to this group.
     */
    public void setAudioList(ArrayList<String> audioList) {
        this.audioList = audioList;
    }

    public ArrayList<String> getChatRecordList() {
        return chatRecordList;
    }

    /**
     * As with setAudioList, the reference is swapped and the contents are not copied.
     */
    public void setChatRecordList(ArrayList<String> chatRecordList) {
        this.chatRecordList = chatRecordList;
    }

}
