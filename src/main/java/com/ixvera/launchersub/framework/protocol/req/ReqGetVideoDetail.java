/*
 * Video detail request, number 52, holding one video id string.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetVideoDetail extends ReqTokenBase {


    private static final long serialVersionUID = 6782693525081391255L;


    public ReqGetVideoDetail(Context context) {
        super(context);
        pNo = 52;
    }


    private String video_id;

    /**
     * Copies params[0] into video_id. An empty params array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ReqBase obtainEntity(String... params) {

        video_id = params[0];

        return this;
    }


}
