package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.util.AES;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.SPUtil;

/**
 * Request 5; device and app fields are filled at construction, and phone and password come from
 * obtainEntity.
 */
public class ReqLogin extends ReqBase {

    private static final long serialVersionUID = 5354558252566223207L;
    private String phone_number;//	phoneNumber:string 手机号码 Y
    private String user_pwd;//pwd:string 密码 Y
    private String user_name;//	userName:string 用户名称 Y
    public String app_channel;//	app_channel 应用渠道 Y
    public String app_version;//	app_version app版本号 Y
    public int app_type;//	app_type:integer app应用来源  1:家人守护 Y
    public int platform_type;//	platform_type:integer 平台 1:安卓 Y
    public String phone_model;//	phone_model:string 手机型号 Y
    public String phone_imei;//	phone_imei:string 手机的iemi Y
    public String device_code;//device_code:string 设备标识 Y
    public String push_id;//	push_id:string 推送ID Y
    public String user_id;

    /**
     * Leaves pNo at 0 and every device field unset.
     */
    protected ReqLogin() {
        super();
    }

    public ReqLogin(Context context) {
        super(context);
        pNo = 5;
        app_channel = DeviceInfo.getChannel(context);
        app_version = DeviceInfo.getAppVersionName(context);
        // app_type 1 is the family-guard app and platform_type 1 is Android.
        app_type = 1;//	app_type:integer app应用来源  1:家人守护 Y
        platform_type = 1;
        phone_model = DeviceInfo.getModel();
        phone_imei = DeviceInfo.getIMEI(context);
        device_code = DeviceInfo.getDeviceID(context);
        // The push id and user id are read from preferences once, at construction, and default to
        // "" if absent.
        push_id = SPUtil.getInstance().getString("clientId","");
        user_id = SPUtil.getInstance().getString("user_id", "");

    }

    public String getPhone() {
        return phone_number;
    }

    public String getPwd() {
        return user_pwd;
    }

    public String getUser_name() {
        return user_name;
    }

    @Override
    public ReqBase obtainEntity(String... params) {
        this.phone_number = params[0];
        // The password is stored only in AES-encrypted form; the plaintext param is not kept.
        this.user_pwd = AES.Encrypt(params[1], "YOUR_AES_KEY");
        return this;
    }
}
