/*
 * Question detail request, number 61, holding one question id string.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetQuestionDetail extends ReqTokenBase {


    private static final long serialVersionUID = 6782693525081391255L;


    public ReqGetQuestionDetail(Context context) {
        super(context);
        pNo = 61;
    }


    private String question_id;

    /**
     * Copies params[0] as it is and returns this, so the call can be chained.
     */
    @Override
    public ReqBase obtainEntity(String... params) {

        question_id = params[0];

        return this;
    }


}
