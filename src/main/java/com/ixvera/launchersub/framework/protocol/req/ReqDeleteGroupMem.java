/*
 * Removes a member from a group, request number 41, using an integer group id and a user id
 * string.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqDeleteGroupMem extends ReqTokenBase{

    private static final long serialVersionUID = -6975009415142529467L;
    private String user_id;
    private int group_id;

    /**
     * params[0] is parsed as the group id, and params[1] is kept as the user id string.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        group_id = Integer.parseInt(params[0]);
        user_id = params[1];
        return this;
    }

    /**
     * getType and setType read and write user_id, not a type field.
     */
    public String getType() {
        return user_id;
    }
  
    public void setType(String type) {
        this.user_id = type;
    }
  
    public int getgId() {
        return group_id;
    }
  
    public void setgId(int gId) {
        this.group_id = gId;
    }

    public ReqDeleteGroupMem(Context context) {
        super(context);
        pNo = 41;
    }

}
