/*
 * Group query request, number 39, keyed by a group id that is kept as a string.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetGroup extends ReqTokenBase {


    private static final long serialVersionUID = -7095031108677438156L;

    public ReqGetGroup(Context context) {
        super(context);
        pNo = 39;
    }

    private String group_id;

    /**
     * obtainEntity and setgId both write group_id without parsing, so whichever runs last decides
     * the value sent.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        group_id = params[0];
        return this;
    }

    public String getgId() {
        return group_id;
    }

    public void setgId(String gId) {
        this.group_id = gId;
    }

}
