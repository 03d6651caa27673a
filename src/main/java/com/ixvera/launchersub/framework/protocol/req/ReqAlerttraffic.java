/*
 * Traffic alert request, number 45, holding a type and an amount, both parsed from strings.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqAlerttraffic extends ReqTokenBase {

    private static final long serialVersionUID = 7688916386408647565L;

    private int type;
    private int amount;

    public ReqAlerttraffic(Context context) {
        super(context);
        pNo = 45;
    }

    /**
     * Both params must be decimal integers. For example, ("1", "500") gives type 1 and amount 500.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        type = Integer.parseInt(params[0]);
        amount = Integer.parseInt(params[1]);
        return this;
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

}
