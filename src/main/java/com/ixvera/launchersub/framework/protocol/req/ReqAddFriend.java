/*
 * Carries an add-friend request with request number 35, filled from four positional string
 * parameters.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqAddFriend extends ReqTokenBase {

    private static final long serialVersionUID = 1L;

    private int friend_id;

    private String friend_pnumber;

    private String friend_name;

    private String friend_headicon;

    public ReqAddFriend(Context context) {
        super(context);
        pNo = 35;
    }

    /**
     * Expects params in the order id, phone number, name, head icon. params[0] must parse as an
     * int, and fewer than four entries throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        friend_id = Integer.parseInt(params[0]);
        friend_pnumber = params[1];
        friend_name = params[2];
        friend_headicon = params[3];
        return this;
    }

    /**
     * Returns the friend id stored by obtainEntity, or 0 before that call.
     */
    public int getShipMemId() {
        return friend_id;
    }
}
