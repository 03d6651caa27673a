/*
 * Cancel-traffic request, number 49, with a single integer type parsed from params[0].
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqCancelTraffic extends ReqTokenBase {

    private static final long serialVersionUID = 6282965322135952149L;

    private int type;

    public ReqCancelTraffic(Context context) {
        super(context);
        pNo = 49;
    }

    /**
     * A non-numeric params[0] throws NumberFormatException before type is changed.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        type = Integer.parseInt(params[0]);
        return this;
    }

    public int getType() {
        return type;
    }
}
