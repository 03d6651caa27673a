/*
 * Request number 33 carrying a friend id, a type and a contact URL, given as three positional
 * parameters.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqAssistContact extends ReqTokenBase {

    private static final long serialVersionUID = -1009461746128421035L;

    //好友ID
    private int friend_id;

    //类型
    private int type;

    //备份地址
    private String contactUrl;

    public ReqAssistContact(Context context) {
        super(context);
        pNo = 33;
    }


    public int getShipMemId() {
        return friend_id;
    }


    public int getType() {
        return type;
    }


    public String getContactUrl() {
        return contactUrl;
    }


    /**
     * The first two params are parsed as ints and the third is stored unchanged. A non-numeric id
     * or type throws NumberFormatException, and getShipMemId then returns the parsed id.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        friend_id = Integer.parseInt(params[0]);
        type = Integer.parseInt(params[1]);
        contactUrl = params[2];
        return this;
    }

}
