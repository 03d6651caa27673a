/*
 * Abstract root of the request objects. Subclasses set pNo, their request number, and fill their
 * fields in obtainEntity, which returns the request so calls can be chained.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import java.io.Serializable;

public abstract class ReqBase implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Marked transient, so pNo and sessionId are left out of Java serialization of the request.
     */
    public transient int pNo;
    public transient String sessionId;

    /**
     * The context argument is not used here.
     */
    public ReqBase(Context context) {
    }

    protected ReqBase() {
    }

    public abstract ReqBase obtainEntity(String... params);
}
