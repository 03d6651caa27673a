/*
 * Signs a user in with phone number and password. The phone field is filled from the LOGIN_PHONE
 * extra or else from saved credentials, and an "input_phone" extra overrides both. Any edit to the
 * phone field empties the password field. attemptLogin validates the input locally and posts a
 * ReqLogin. Responses return through handleStateSendMessage and onFailureUI, both keyed by
 * protocol 5 here. On success the tab screen opens, and this screen and the pattern selection
 * screen close. Header buttons lead back or to sign-up, and an underlined link leads to password
 * recovery.
 */
package com.ixvera.launchersub.app.family.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.pushagent.api.PushManager;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.SelectPatternActivity;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.SkinManager;
import com.ixvera.launchersub.framework.protocol.req.ReqLogin;
import com.ixvera.launchersub.framework.protocol.res.ResLogin;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.ErrorCode;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;

/**
 * @Description 登陆
 */
public class LoginActivity extends BaseActivity{
	public static final String INTENT_RESULT = "login_code";
	public static final String LOGIN_PHONE = "login_phone";
	/**
	 * Read from INTENT_RESULT, default 0, and compared with ErrorCode.PWD_ERR to show a
	 * wrong-password toast on arrival.
	 */
	private int code; // 错误码
	private ImageView eyeIv;
	private EditText loginPhoneEt, loginPwdEt;
	private TextView mForgetPwTv;
	private HxHeadControll mHeadControll;
	/**
	 * mLoginPhone takes precedence over the saved phone_no in initData.
	 */
	private String mPhone = "", mPassword = "", mLoginPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//LAYOUT
		setContentView(SkinManager.getInstance().getLayout("activity_login"));
		// The child branch replaces the skin layout with its own, and its header gets no left
		// button, only the sign-up button on the right.
		if (isParent) {
			mHeadControll = (HxHeadControll) findViewById(R.id.login_head_ly);
			mHeadControll.setCenterTitle("登录");
			mHeadControll.setLeft(this);
			mHeadControll.setRight(this, "注册");
		} else {
			setContentView(R.layout.child_activity_login);
			mHeadControll = (HxHeadControll) findViewById(R.id.login_head_ly);
			mHeadControll.setCenterTitle("登录");
			mHeadControll.setRight(this, "注册");
		}
		if (getIntent() != null) {
			code = getIntent().getIntExtra(INTENT_RESULT, 0);
			mLoginPhone = getIntent().getStringExtra(LOGIN_PHONE);
		}
		// 密码错误
		if (ErrorCode.PWD_ERR == code) {
			showToast(R.string.pwd_err);
		}

		//INIT
		initView();
		//LISTENER
		setListener();
		//DATA
		initData();
		// Stops any speech still playing when the login screen opens.
		if(TTSManager.getInstance().isSpeaking()){
			TTSManager.getInstance().stop();
		}
	}

	
	private void initView() {
		loginPhoneEt = (EditText) findViewById(R.id.login_phone_et);
		loginPwdEt = (EditText) findViewById(R.id.login_password_et);
		mForgetPwTv = (TextView) findViewById(R.id.forget_pw);
		// The underline is set twice: once with HTML markup and once with the paint flag.
		mForgetPwTv.setText(Html.fromHtml("<u>找回密码</u>"));
		mForgetPwTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		eyeIv = (ImageView) findViewById(R.id.login_eye_iv);
	}

	private void initData() {
		// Saved credentials are used only when no LOGIN_PHONE extra was given, and the saved
		// password is filled only if a saved phone exists.
		if (StringUtil.isEmpty(mLoginPhone)) {
			String phoneNo = SPUtil.getInstance().getString(
					"phone_no", "");
			String pwd = SPUtil.getInstance().getString("phone_pwd",
					"");
			if (!StringUtil.isEmpty(phoneNo)) {
				// Order matters: setListener has already run, so setting the phone fires the
				// watcher that empties the password. The password must therefore be set
				// afterwards, and the cursor is placed at the end of the number.
				loginPhoneEt.setText(phoneNo);
				loginPhoneEt.setSelection(phoneNo.length());
				loginPwdEt.setText(pwd);
			}else {
				loginPhoneEt.requestFocus();
			}
		} else {
			loginPhoneEt.setText(mLoginPhone);
		}
		//验证成功后，输入手机号
		if (getIntent() != null) {
			String phoneNum = getIntent().getStringExtra(
					"input_phone");
			if (!StringUtil.isEmpty(phoneNum)) {
				// This override also fires the watcher and empties any password restored above.
				loginPhoneEt.setText(phoneNum);
			}
		}
	}

	private void setListener() {
		eyeIv.setOnClickListener(this);
		mForgetPwTv.setOnClickListener(this);
		loginPhoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the phone number, typed or set in code, wipes the password so a
				// stale one is never sent with another number.
				loginPwdEt.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		loginPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Pressing the keyboard's Go action submits the form. Returning false leaves the
				// default editor handling in place.
				if (id == EditorInfo.IME_ACTION_GO) {
					attemptLogin();
				}
				return false;
			}
		});
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {

		case 5:
			// On login success (message 5), a push token is requested and the random-password flag
			// is reset before the tab screen opens.
			PushManager.requestToken(this);
			
			// 登录成功后，保存账号随机密码的状态为false
			SPUtil.getInstance().saveBoolean("register_random_pwd", false);
			Intent intent = new Intent(this, HxTabActivity.class);
			startActivity(intent);
			// Finishes the pattern selection screen as well as this one, so back navigation skips
			// both.
			ActivityManager.removeActivityAndFinish(SelectPatternActivity.class);
			finish();
			break;
		}
	}

	@Override
	protected void onFailureUI(int protocol, String strMsg) {
		switch (protocol) {
		case 5:
			// Only protocol 5 failures are shown, using the message text as given.
			showToast(strMsg);
			break;

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_eye_iv:
			// Flips the password field between input types 145 and 129 and swaps the eye icon to
			// match.
			String digits = getResources().getString(R.string.password_digits);
			if (loginPwdEt.getInputType() == 145) {
				loginPwdEt.setInputType(129);
				eyeIv.setImageResource(R.drawable.old_registration_no_display_cipher);
			} else {
				loginPwdEt.setInputType(145);
				eyeIv.setImageResource(R.drawable.old_registration_display_cipher);
			}
			
			// After every toggle, the field gets a PwdFilter built from password_digits plus a
			// 20-character cap.
			InputFilter[] filters = {new PwdFilter(digits),new InputFilter.LengthFilter(20)};
			loginPwdEt.setFilters(filters);
			break;
		case R.id.login_btn:
			attemptLogin();
			break;
		case R.id.forget_pw:
			// Opens password recovery with FROM_TYPE_KEY set to 770.
			Intent regIntent=new Intent(this,ForgetPwdActivity.class);
			regIntent.putExtra(ForgetPwdActivity.FROM_TYPE_KEY, 770);
			startActivity(regIntent);
			break;
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.title_right_btn:
			
			startActivity(new Intent(this,SignUpActivity.class));
			break;
		}
	}

	// 登陆尝试
	public void attemptLogin() {
		// Checks run in order and stop at the first failure, so only one field shows an error.
		// Passwords of 6 to 20 characters pass; for example, 5 characters fail with
		// pwd_six_invalid and 21 fail with pwd_sixteen_invalid.
		hideKeyBoard();
		// Reset errors.
		loginPhoneEt.setError(null);
		loginPwdEt.setError(null);

		// Store values at the time of the login attempt.
		mPhone = loginPhoneEt.getText().toString();
		mPassword = loginPwdEt.getText().toString();

		boolean cancel = false;
		View focusView = null;
		if (TextUtils.isEmpty(mPhone)) {
			loginPhoneEt.setError(ImageUtil.setViewError(getString(R.string.error_field_required)));
			focusView = loginPhoneEt;
			cancel = true;
		} else if (TextUtils.isEmpty(mPassword)) {
			loginPwdEt.setError(ImageUtil.setViewError(getString(R.string.error_field_required)));
			focusView = loginPwdEt;
			cancel = true;
		} else if (mPassword.length() < 6) {
			// Check for a valid password, if the user entered one.
			loginPwdEt.setError(ImageUtil.setViewError(getString(R.string.pwd_six_invalid)));
			focusView = loginPwdEt;
			cancel = true;
		}else if (mPassword.length() > 20) {
			// Check for a valid password, if the user entered one.
			loginPwdEt.setError(ImageUtil.setViewError(getString(R.string.pwd_sixteen_invalid)));
			focusView = loginPwdEt;
			cancel = true;
		}
		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// attempt login and show a progress spinner.
			showBar();
			ReqLogin req = new ReqLogin(this);
			requestPost(req.obtainEntity(mPhone, mPassword), ResLogin.class, this);
		}
	}

}
