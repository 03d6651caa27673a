/*
 * Carries a friend lookup keyed by a uid string, which is taken from params[0] and returned by
 * getUid.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetFriendInfo extends ReqTokenBase {


    private static final long serialVersionUID = 3903508283536348708L;

    public ReqGetFriendInfo(Context context) {
        super(context);
    }

    private String uid;

    /**
     * params[0] is stored as uid without parsing, so any string is accepted.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        uid = params[0];
        return this;
    }

    public String getUid() {
        return uid;
    }

}
