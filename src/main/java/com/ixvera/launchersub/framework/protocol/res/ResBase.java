package com.ixvera.launchersub.framework.protocol.res;

import java.io.Serializable;

/**
 * <p>基本的返回消息，用于消息传递</p>
 */
public class ResBase implements Serializable {


    /**
     * default serial number
     */
    private static final long serialVersionUID = -6476844323786028256L;

    /**
     * 接口返回结果字符串
     */
    public String message;

    /**
     * 返回消息是否成功（自定义status）
     */
    public boolean success;

    /**
     * json字符串解析返回状态码
     */
    int pNo;


}
