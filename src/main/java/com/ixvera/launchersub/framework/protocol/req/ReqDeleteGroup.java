/*
 * Delete-group request, number 58, carrying only a group id.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqDeleteGroup extends ReqTokenBase {

    public ReqDeleteGroup(Context context) {
        super(context);
        pNo = 58;
    }

    private static final long serialVersionUID = 1570735731157868966L;
    private int group_id;



    /**
     * params[0] must parse as an int. No getter exposes the id afterwards.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        group_id = Integer.parseInt(params[0]);
        return this;
    }
}
