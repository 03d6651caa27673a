/*
 * Contact backup request, number 21, whose only payload is a file path.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqBackupContact extends ReqTokenBase {

    private static final long serialVersionUID = 6539386163352711029L;


    // 文件地址
    private String bak_path;


    public ReqBackupContact(Context context) {
        super(context);
        pNo = 21;
    }

    public String getFileUrl() {
        return bak_path;
    }

    /**
     * setFileUrl and obtainEntity write the same field, so whichever runs last decides the value.
     */
    public void setFileUrl(String fileUrl) {
        this.bak_path = fileUrl;
    }


    @Override
    public ReqBase obtainEntity(String... params) {
        bak_path = params[0];
        return this;
    }

}
