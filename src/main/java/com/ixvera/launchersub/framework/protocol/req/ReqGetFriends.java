/*
 * Friend list request, number 8, whose member code is taken from the login model when the object
 * is built.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.KnowApp;

public class ReqGetFriends extends ReqTokenBase {


    private static final long serialVersionUID = -7827832838584372405L;


    private int memCode;

    public ReqGetFriends(Context context) {
        super(context);
        pNo = 8;
        // The member code is read once here. A later login change is not reflected unless
        // setMemCode is called.
        memCode = KnowApp.getLoginModel().getMemCode();
    }

    /**
     * Ignores params and returns the same instance.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        return this;
    }

    public int getMemCode() {
        return memCode;
    }

    public void setMemCode(int memCode) {
        this.memCode = memCode;
    }

}
