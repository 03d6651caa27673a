/*
 * Paged article list request whose request number is supplied by the caller rather than by the
 * constructor.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetArticleList extends ReqTokenBase {


    private static final long serialVersionUID = 6782693525081391255L;


    public ReqGetArticleList(Context context) {
        super(context);
    }

    private int start;

    /**
     * Params are the request number, start and limit, all parsed as ints. For example, ("7", "0",
     * "20") sets pNo 7, start 0 and limit 20.
     */
    @Override
    public ReqBase obtainEntity(String... params) {
        pNo = Integer.parseInt(params[0]);
        start = Integer.parseInt(params[1]);
        limit = Integer.parseInt(params[2]);
        return this;
    }

    private int limit;


}
