/*
 * Result of a login request, carrying a session token, a file server address with a key id and
 * key, the user's profile, and a login time string that getServerTime turns into a long. Apart
 * from that time pair, each getter and setter reads or writes one field, under a name that differs
 * from the field.
 */
package com.ixvera.launchersub.framework.protocol.res;

import com.ixvera.launchersub.util.TimeUtil;

/**
 * <p>登陆返回信息</p>
 */
public class ResLogin extends ResBase {

    /**
     * default serial number
     */
    private static final long serialVersionUID = 3664239459609060491L;

    /**
     * Exposed only through getTokenId and setTokenId, not under its own name.
     */
    private String session_id;

    private String aliyun_fileserverurl;

    private String aliyun_key_id;

    private String aliyun_key_secret;

    /**
     * Raw time string written by setServerTime; serverTime is derived from it and never set
     * directly.
     */
    private String login_time;

    private int user_age;

    private String user_name;


    private String user_headicon;

    private int user_id;

    private int user_sex;
    /**
     * 服务器当前时间
     */
    private long serverTime;

    public String getTokenId() {
        return session_id;
    }

    public void setTokenId(String session_id) {
        this.session_id = session_id;
    }

    public String getFileServerUrl() {
        return aliyun_fileserverurl;
    }

    public void setFileServerUrl(String aliyun_fileserverurl) {
        this.aliyun_fileserverurl = aliyun_fileserverurl;
    }

    public String getKeyId() {
        return aliyun_key_id;
    }

    public void setKeyId(String aliyun_key_id) {
        this.aliyun_key_id = aliyun_key_id;
    }

    public String getKeySecret() {
        return aliyun_key_secret;
    }

    public void setKeySecret(String aliyun_key_secret) {
        this.aliyun_key_secret = aliyun_key_secret;
    }

    public String getHeadIcon() {
        return user_headicon;
    }

    public void setHeadIcon(String user_headicon) {
        this.user_headicon = user_headicon;
    }

    /**
     * Parses login_time through TimeUtil.getTimeLong on every call and overwrites serverTime with
     * the result, so the field holds only the last value read out.
     */
    public long getServerTime() {
        serverTime = TimeUtil.getTimeLong(login_time);
        return serverTime;
    }

    /**
     * Takes the time as a string and stores it in login_time; the conversion to a long waits until
     * getServerTime is called.
     */
    public void setServerTime(String login_time) {
        this.login_time = login_time;
    }

    public int getUserAge() {
        return user_age;
    }

    public void setUserAge(int user_age) {
        this.user_age = user_age;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public int getUserSex() {
        return user_sex;
    }

    public void setUserSex(int user_sex) {
        this.user_sex = user_sex;
    }

}
