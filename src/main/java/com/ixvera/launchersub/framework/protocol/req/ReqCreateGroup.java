/*
 * Create-group request, number 38. The icon and name come from obtainEntity or the setters, and
 * the member list is set separately through setMemberList.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.app.family.model.GroupMemberModel;

import java.util.ArrayList;

public class ReqCreateGroup extends ReqTokenBase {

    private static final long serialVersionUID = 1L;

    private String group_icon;

    private String group_name;

    private ArrayList<GroupMemberModel> memberList;

    public void setMemberList(ArrayList<GroupMemberModel> memberList) {
        this.memberList = memberList;
    }

    /**
     * params[0] is the icon and params[1] the name. Both are stored without checks, and memberList
     * is left as it is.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        group_icon = params[0];
        group_name = params[1];
        return this;
    }

    public ReqCreateGroup(Context context) {
        super(context);
        pNo = 38;
    }

    /**
     * The getter and setter pairs touch the same fields as obtainEntity, so the last writer wins.
     */
    public String getgHeadIcon() {
        return group_icon;
    }

    public void setgHeadIcon(String gHeadIcon) {
        this.group_icon = gHeadIcon;
    }

    public String getgName() {
        return group_name;
    }

    public void setgName(String gHame) {
        this.group_name = gHame;
    }

}
