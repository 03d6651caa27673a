/*
 * Health article request, number 103, built from the application context rather than one passed in
 * by the caller.
 */
package com.ixvera.launchersub.framework.protocol.req;

import com.ixvera.launchersub.KnowApp;

public class ReqHealthArticle extends ReqTokenBase {

    private static final long serialVersionUID = 7921330695637518262L;

    public ReqHealthArticle() {
        super(KnowApp.getContext());
        pNo = 103;
    }

    /**
     * Returns null instead of this, so callers cannot chain on the result.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        return null;
    }
}
