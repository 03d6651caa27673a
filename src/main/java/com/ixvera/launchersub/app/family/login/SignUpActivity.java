/*
 * Registers a phone number in two steps. The captcha row posts the phone in a ReqInputPhone
 * request; the captcha from the reply is kept in memory and in preferences while a TickTask counts
 * down on a background thread, and its WHAT_TIME messages drive the button text. The complete
 * button checks the typed captcha against the stored one and posts a registration with a generated
 * password. On protocol 4 success, onSucess logs in with that phone and password, and message 5
 * then opens the tab screen. The countdown thread and task are static, so a new instance can take
 * over a running countdown.
 */
package com.ixvera.launchersub.app.family.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.protocol.req.ReqInputPhone;
import com.ixvera.launchersub.framework.protocol.req.ReqLogin;
import com.ixvera.launchersub.framework.protocol.req.ReqRegisterPhone;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.framework.protocol.res.ResInputPhone;
import com.ixvera.launchersub.framework.protocol.res.ResLogin;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.AES;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;

public class SignUpActivity extends BaseActivity {
	/** 输入手机号参数 */
	public static final String INPUT_PHONE = "input_phone";
	/** 验证码控制标志 */
	public static final String FROM_TYPE_KEY = "cap_from_type";
	/** 动态密码参数 */
	public static final String CAPTCHA_CODE = "captcha_code";
	/** sign up mPhone Edit and captcha EditText string */
	public static final String SIGN_UP_PHONE_AND_CAPTHER_STRING = "sign_up_phone_and_capther_string";

	/**
	 * Countdown length in seconds, since TickTask sleeps one second per step.
	 */
	private static final int TICK_TIME = 90;

	/**
	 * Message id for countdown ticks; it must stay distinct from the other ids handled in
	 * handleStateSendMessage (3, 5 and 297).
	 */
	private static final int WHAT_TIME = 144;
	/**
	 * Static so a running countdown outlives this instance; initData points it at the new
	 * instance's handler.
	 */
	private static TickTask tickTask_get_captcha;

	// 手机号码
	private String mPhoneString;
	/** 获取动态码 */
	private TextView mObtainCaptchaTextView;
	/** 获取验证码按钮布局 */
	private RelativeLayout mObtainCaptchatRelativeLayout;
	/** 标题栏 */
	private HxHeadControll mHeadControll;
	/** 手机号码框 */
	private EditText mPhoneEditText;
	/** 验证码框 */
	private EditText mCaptchaEditText;
	/** 完成按钮 */
	private Button mCompleteButton;
	// 验证码
	private String mCaptchaString;
	/** 免责声明CheckBox */
	private CheckBox mStatementBox;

	private static Thread tickThread;

	private TextView mDeclarationTV;

	private PopupWindow mPopupWindow;
	/** 注册请求 */
	private ReqRegisterPhone mReqRegPhone;
	/** 倒计时剩余秒数 */
	private int tickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// launcher_mode 1 selects the standard layout and any other value the child layout; both
		// must provide the view ids that initView looks up.
		if (SPUtil.getInstance().getInteger("launcher_mode", 1) == 1) {
			setContentView(R.layout.activity_sign_up);
			// 标题栏
			mHeadControll = (HxHeadControll) findViewById(R.id.sign_up_head_ly);
			mHeadControll.setCenterTitle("注册");
			mHeadControll.setLeft(this);
		} else {
			setContentView(R.layout.child_activity_sign_up);
			mHeadControll = (HxHeadControll) findViewById(R.id.sign_up_head_ly);
			mHeadControll.setCenterTitle("注册");
			mHeadControll.setLeft(this);
		}

		// The order matters, because initData and setListener use the views that initView finds.
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores a pending sign-up from the "phone,captcha" string saved when a captcha arrived;
		// the string is cleared when the countdown reaches 0, so a restore happens only within
		// that window.
		String temp = SPUtil.getInstance().getString(SIGN_UP_PHONE_AND_CAPTHER_STRING,
				"");
		if (!TextUtils.isEmpty(temp)) {
			String[] sTemp=temp.split(",");
			// Relies on the saved format: index 0 holds the phone and index 1 the captcha.
			mPhoneString = sTemp[0];
			mCaptchaString = sTemp[1];

			// The phone field is filled by message 297 on the handler, not here.
			getHandler().sendEmptyMessage(297);

		}
	}

	private void initView() {
		mPhoneEditText = (EditText) findViewById(R.id.sign_up_phone_et);

		mCaptchaEditText = (EditText) findViewById(R.id.sign_up_captcha_et);

		mObtainCaptchaTextView = (TextView) findViewById(R.id.sign_up_obtain_captcha_tv);
		mObtainCaptchatRelativeLayout = (RelativeLayout) findViewById(R.id.sign_up_obtain_captcha_ly);
		mCompleteButton = (Button) findViewById(R.id.sign_up_complete_btn);

		mStatementBox = (CheckBox) findViewById(R.id.sign_up_declaration_cb);
		mDeclarationTV = (TextView) findViewById(R.id.sign_declare_tv);

	}

	private void initData() {

		// Only a countdown that is still running is taken over: the captcha row stays disabled,
		// and later ticks go to this instance's handler instead of the old one.
		if (tickThread != null) {
			if (tickThread.isAlive()) {
				mObtainCaptchatRelativeLayout.setClickable(false);
				// 倒计时仍在进行，让计时任务改用当前界面的handler
				tickTask_get_captcha.setmHandler(getHandler());
			}
		}

	}

	private void setListener() {
		mObtainCaptchatRelativeLayout.setOnClickListener(this);
		mCompleteButton.setOnClickListener(this);
		mDeclarationTV.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		super.onNewIntent(intent);
		LogUtil.i(TAG, "onNewIntent");
		// setIntent makes getIntent return the new intent, so the captcha extra below is read from
		// it.
		setIntent(intent);
		// 如果验证码自动填充
		String mVerifyCode = null;
		if (getIntent() != null) {
			mVerifyCode = getIntent().getStringExtra(CAPTCHA_CODE);
		}
		// Autofills the captcha field only when the intent carries a non-empty code.
		if (!StringUtil.isEmpty(mVerifyCode)) {
			mCaptchaEditText.setText(mVerifyCode);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.sign_up_obtain_captcha_ly:
			// 获取的为首次的获取验证码
			if (checkPhoneNum()) {
				// 首次匹配
				SPUtil.getInstance().saveBoolean(
						"first_match", true);

				// Requests a captcha for the phone that checkPhoneNum just read; the reply arrives
				// as message 3.
				requestPostShowBar(
						new ReqInputPhone(this).obtainEntity(mPhoneString,
								"1"), ResInputPhone.class, SignUpActivity.this);
			}

			break;
		case R.id.sign_up_complete_btn:
		// Runs the phone and captcha checks and, if both pass, sends the registration request.
		signUpNext();	
			break;

		case R.id.sign_declare_tv:
			Intent intent = new Intent(this, DisclaimerActivity.class);
			startActivity(intent);
			break;

		// 弹出框的直接登录监听
		case R.id.sign_up_login_directly_tv:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra(INPUT_PHONE,
					mPhoneEditText.getText().toString());
			startActivity(loginIntent);
			mPopupWindow.dismiss();
			break;
		// 弹出框的忘记密码监听
		case R.id.sign_up_forget_pwd_tv:
			Intent forgetPwdIntent = new Intent(this, ForgetPwdActivity.class);
			forgetPwdIntent.putExtra(INPUT_PHONE,
					mPhoneEditText.getText().toString());
			startActivity(forgetPwdIntent);
			mPopupWindow.dismiss();
			break;
		// 弹出框的再次输入监听
		case R.id.sign_up_input_again_tv:
			mPopupWindow.dismiss();
			mPhoneEditText.setText("");
			mPopupWindow.dismiss();
			break;

		}
	}

	/**
	 * 检验手机号码
	 */
	private boolean checkPhoneNum() {
		boolean result = false;
		// The keyboard is hidden before any check, so it closes even when validation fails.
		hideKeyBoard();

		// The disclaimer box is checked first; if it is unticked, no phone check runs and the
		// method returns false.
		if (!mStatementBox.isChecked()) {
			showToast("勾选声明才能注册哦");
		} else {

			// Reset errors.
			mPhoneEditText.setError(null);

			// Also refreshes mPhoneString, which both the captcha request and the saved
			// "phone,captcha" string use.
			mPhoneString = mPhoneEditText.getText().toString();

			boolean cancel = false;
			View focusView = null;
			// Check for an empty phone number.
			if (TextUtils.isEmpty(mPhoneString)) {
				mPhoneEditText.setError(ImageUtil
						.setViewError(getString(R.string.error_field_required)));
				focusView = mPhoneEditText;
				cancel = true;
			}

			if (cancel) {
				focusView.requestFocus();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 检验验证码
	 */
	private boolean checkCaptcha() {
		boolean result = false;
		// Checks in this order: empty field, no captcha received yet, mismatch with the captcha
		// from the server reply. For example, a received "4821" against a typed "4812" fails only
		// the last check.
		if (StringUtil.isEmpty(mCaptchaEditText.getText().toString())) {
			mCaptchaEditText.setError(ImageUtil
					.setViewError(getString(R.string.pleace_entry_verify)));
			mCaptchaEditText.requestFocus();
		} else if (mCaptchaString == null) {
			mCaptchaEditText
					.setError(ImageUtil.setViewError("请先获取验证码"));
			mCaptchaEditText.requestFocus();
		} else if (!mCaptchaString
				.equals(mCaptchaEditText.getText().toString())) {
			mCaptchaEditText.setError(ImageUtil
					.setViewError(getString(R.string.entry_verify_error)));
			mCaptchaEditText.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/** 注册流程下一步 */
	private void signUpNext() {
		// 检验电话和验证码
		if (checkPhoneNum() && checkCaptcha()) {
			// Looks the checkbox up again by id; checkPhoneNum has already required it to be
			// ticked.
			CheckBox agreeBox = (CheckBox) findViewById(R.id.sign_up_declaration_cb);
			if (!agreeBox.isChecked()) {
				showToast("勾选声明才能注册哦");
			} else {
				// 有验证码验证码通过进入之后的流程
				String phoneString = mPhoneEditText.getText().toString();
				String captchaString = mCaptchaEditText.getText().toString();
				// The user never types a password: a generated one is sent along with the phone,
				// the captcha and the phone again as the last argument.
				String passWord = StringUtil.generatePwd();
				mReqRegPhone = new ReqRegisterPhone(this);
				requestPostShowBar(mReqRegPhone.obtainEntity(phoneString, passWord,captchaString, phoneString),
						ResBase.class, this);
			}
		}
	}

	@Override
	public void onSucess(int protocol, Object obj) {
		// Protocol 4 gets an automatic login instead of the base handling. The password is taken
		// from the request object through AES.Decrypt, so mReqRegPhone must still hold the request
		// built in signUpNext.
		if (protocol == 4) {
			// 注册成功自动登录
			requestPost(new ReqLogin(this).obtainEntity(mReqRegPhone.getPhone(),
					AES.Decrypt(mReqRegPhone.getPwd())), ResLogin.class, SignUpActivity.this);
		} else {
			super.onSucess(protocol, obj);
		}
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {

		case 3:
			// Message 3 carries the captcha reply: the captcha is kept for checkCaptcha, phone and
			// captcha are saved for onResume, and a new countdown thread is started.
			ResInputPhone resInputPhone = (ResInputPhone) msg.obj;
			mCaptchaString = resInputPhone.getCaptcha();

			SPUtil.getInstance().saveString(SIGN_UP_PHONE_AND_CAPTHER_STRING,
					mPhoneString+","+mCaptchaString);

			// 点击发送验证码的，需要发送去验证码
			tickTask_get_captcha = new TickTask(getHandler(), TICK_TIME,
					WHAT_TIME);
			// Replaces the static thread reference, whose liveness initData checks later.
			tickThread = new Thread(tickTask_get_captcha);
			tickThread.start();

			break;

		case 5:
			showToast("注册成功");
			Intent tabIntent = new Intent(this, HxTabActivity.class);
			startActivity(tabIntent);
			ActivityManager.removeActivityAndFinish(LoginActivity.class);
			finish();
			break;
		case WHAT_TIME:

			// arg1 holds the seconds left; with TICK_TIME 90, TickTask sends 89 down to 1 and then
			// a final 0.
			tickTime = msg.arg1;

			if (tickTime > 0) {
				mObtainCaptchatRelativeLayout.setClickable(false);
				mObtainCaptchaTextView
						.setText(getString(
								R.string.left_time_tip, tickTime+""));
			} else {
				// At 0 the row becomes clickable again and the saved "phone,captcha" string is
				// cleared, so onResume stops restoring it.
				mObtainCaptchatRelativeLayout.setClickable(true);
				mObtainCaptchaTextView
						.setText(getString(
								R.string.obtain_captcha,
								tickTime+""));
				SPUtil.getInstance()
						.saveString(SIGN_UP_PHONE_AND_CAPTHER_STRING,"");
			}

			break;
		case 297:

			if (mPhoneString != null) {
				// Fills the phone field with the value restored in onResume.
				mPhoneEditText.setText(mPhoneString);
			}

			break;
		}

	}

	@Override
	protected void onFailureUI(int protocol, String strMsg) {
		super.onFailureUI(protocol, strMsg);


	}
}
