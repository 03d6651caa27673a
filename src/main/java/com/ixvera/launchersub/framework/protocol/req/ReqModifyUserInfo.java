/*
 * Profile update request, number 20. Only non-empty inputs overwrite the stored head icon, name,
 * push id, age and sex, so a caller can change a subset of the profile in one call.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;
import android.text.TextUtils;

public class ReqModifyUserInfo extends ReqTokenBase {


    private static final long serialVersionUID = 5009066024128959514L;

    /**
     * <p>
     * 手机号
     */
    private String phone_number;

    /**
     * <p>
     * 用户名
     */
    private String user_name;

    /**
     * <p>
     * 头像路径
     */
    private String user_headicon;
    /**
     * <p>
     * 年龄
     */
    private String user_age;
    /**
     * <p>
     * 性别
     */
    private String user_sex;

    /**
     * Set either by obtainEntity's third parameter or by setPushId.
     */
    private String push_id;

    public ReqModifyUserInfo(Context context) {
        super(context);
        pNo = 20;
    }

    public String getHeadIcon() {
        return user_headicon;
    }

    public String getUserName() {
        return user_name;
    }

    public String getUser_age() {
        return user_age;
    }

    /**
     * The setters skip the emptiness check that obtainEntity applies, so null or empty values can
     * be stored through them.
     */
    public void setUser_age(String user_age) {
        this.user_age = user_age;
    }

    public String getUserSex() {
        return user_sex;
    }

    public void setUserSex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getPushId() {
        return push_id;
    }

    public void setPushId(String pushId) {
        this.push_id = pushId;
    }

    /**
     * Needs at least five positional params in the order icon, name, push id, age, sex; fewer
     * throws ArrayIndexOutOfBoundsException. TextUtils.isEmpty treats null and an empty string
     * alike, so a skipped field keeps its earlier value. For example, ("", "Tom", null, "60", "")
     * changes only user_name and user_age.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        if(!TextUtils.isEmpty(params[0]))
        	user_headicon = params[0];
        if(!TextUtils.isEmpty(params[1] ))
        	user_name = params[1];
        if(!TextUtils.isEmpty(params[2] ))
        	push_id = params[2];
        if(!TextUtils.isEmpty(params[3] ))
        user_age = params[3];
        if(!TextUtils.isEmpty(params[4] ))
        user_sex = params[4];
        return this;
    }

}
