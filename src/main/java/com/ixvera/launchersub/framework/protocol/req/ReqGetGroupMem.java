/*
 * Group member query, number 40, with an integer group id parsed from params[0].
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetGroupMem extends ReqTokenBase {


    private static final long serialVersionUID = 8997705563594613240L;

    public ReqGetGroupMem(Context context) {
        super(context);
        pNo = 40;
    }

    private int group_id;

    /**
     * A non-numeric params[0] throws NumberFormatException.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        group_id = Integer.parseInt(params[0]);
        return this;
    }

    /**
     * Returns 0 until obtainEntity has run.
     */
    public int getgId() {
        return group_id;
    }

}
