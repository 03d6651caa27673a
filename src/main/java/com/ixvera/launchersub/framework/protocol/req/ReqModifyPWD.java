/*
 * Password change request, number 19, holding the old and new passwords.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.util.AES;

public class ReqModifyPWD extends ReqTokenBase {


    private static final long serialVersionUID = 5511358326596083872L;

    public ReqModifyPWD(Context context) {
        super(context);
        pNo = 19;
    }

    private String old_pwd;

    private String new_pwd;


    public String getOldPwd() {
        return old_pwd;
    }

    /**
     * The setters store their argument as given, without passing it through AES.Encrypt.
     */
    public void setOldPwd(String oldPwd) {
        this.old_pwd = oldPwd;
    }

    public String getNewPwd() {
        return new_pwd;
    }

    public void setNewPwd(String newPwd) {
        this.new_pwd = newPwd;
    }

    /**
     * Both params pass through AES.Encrypt before being stored, so after this call the getters
     * return the encrypted form.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        old_pwd = AES.Encrypt(params[0]);
        new_pwd = AES.Encrypt(params[1]);
        return this;
    }

}
