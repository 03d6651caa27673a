/*
 * Request number 36 that carries one phone number.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * <p>
 * 获取非好友
 * </p>
 */
public class ReqGetNonFriends extends ReqTokenBase {

    private static final long serialVersionUID = 1517844391173887355L;

    public ReqGetNonFriends(Context context) {
        super(context);
        pNo = 36;
    }

    private String phone_number;

    /**
     * params[0] is stored as phone_number and is what getShipMemIds returns. No format check is
     * made.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        phone_number = params[0];
        return this;
    }

    public String getShipMemIds() {
        return phone_number;
    }

}
