/*
 * Location request, number 15, for one friend id given as a numeric string or set directly.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetLocation extends ReqTokenBase {


    private static final long serialVersionUID = 9090156155946756319L;

    public int getShipMemId() {
        return friend_id;
    }

    /**
     * setShipMemId and obtainEntity both write friend_id, so the last call decides the value sent.
     */
    public void setShipMemId(int shipMemId) {
        this.friend_id = shipMemId;
    }

    public ReqGetLocation(Context context) {
        super(context);
        pNo = 15;
    }

    private int friend_id;

    @Override
    public ReqBase obtainEntity(String... params) {
        friend_id = Integer.parseInt(params[0]);
        return this;
    }


}
