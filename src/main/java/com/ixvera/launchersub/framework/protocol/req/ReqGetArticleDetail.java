/*
 * Article detail request, number 52, holding one article id string.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetArticleDetail extends ReqTokenBase {


    private static final long serialVersionUID = 6782693525081391255L;


    public ReqGetArticleDetail(Context context) {
        super(context);
        pNo = 52;
    }


    private String article_id;

    /**
     * Stores params[0] unchanged. An empty params array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ReqBase obtainEntity(String... params) {

        article_id = params[0];

        return this;
    }


}
