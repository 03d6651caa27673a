/*
 * Sets a type on one or more friends, request number 13, from two positional parameters.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqAddFriendType extends ReqTokenBase {

    public ReqAddFriendType(Context context) {
        super(context);
        pNo = 13;
    }


    private static final long serialVersionUID = -1365504575584960213L;

    private String friendIds;
    private int friend_type;


    public String getShipMemIds() {
        return friendIds;
    }

    public int getType() {
        return friend_type;
    }

    /**
     * params[0] is stored as the raw id string, without splitting or checking. params[1] must
     * parse as an int or NumberFormatException is thrown.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        friendIds = params[0];
        friend_type = Integer.parseInt(params[1]);
        return this;
    }

}
