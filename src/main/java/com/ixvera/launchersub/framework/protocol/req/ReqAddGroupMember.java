/*
 * Adds members to an existing group, request number 57. The group id and icon come from
 * obtainEntity, while the member list is supplied separately through setMemberList.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.app.family.model.GroupMemberModel;

import java.util.ArrayList;

public class ReqAddGroupMember extends ReqTokenBase {

    private static final long serialVersionUID = -7044175167202789037L;

    private String group_icon;

    private int group_id;

    private ArrayList<GroupMemberModel> memberList;

    public ReqAddGroupMember(Context context) {
        super(context);
        pNo = 57;
    }

    /**
     * Leaves memberList alone, so it can be set before or after this call. params[0] must be a
     * numeric group id.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        group_id = Integer.parseInt(params[0]);
        group_icon = params[1];
        return this;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in this
     * request.
     */
    public void setMemberList(ArrayList<GroupMemberModel> memberList) {
        this.memberList = memberList;
    }
}
