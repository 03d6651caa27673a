/*
 * Runs the forgot-password flow. The user ticks the statement box, enters a phone number and
 * requests a verification code, then types the code and moves on to setting a new password. The
 * server reply keeps the code in memory and saves it through SPUtil as "phone,code". The reply
 * also starts a static countdown thread, and the handler messages from that thread drive the
 * obtain-code label. onResume restores the saved pair, so a code fetched earlier still validates
 * after the screen is recreated, until the countdown ends and clears it. The typed code is checked
 * locally against the stored one.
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
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.protocol.req.ReqInputPhone;
import com.ixvera.launchersub.framework.protocol.res.ResInputPhone;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {
	/**
	 * Intent extra keys and the SPUtil key for the saved "phone,code" pair; CAPTCHA_CODE is used
	 * both to pass the typed code onward and to receive one in onNewIntent.
	 */
	public static final String FROM_TYPE_KEY = "from_type_key";//id类型
	public static final String FORGET_PWD_PHONE_AND_CAPTHER_STRING = "forget_pwd_phone_and_capther_string";
	public static final String CAPTCHA_CODE = "captcha_code";//验证码
	private HxHeadControll mHxHeadControll;
	private EditText mPhoneEditText;
	private EditText mCaptchaEditText;
	private TextView mObtainCaptchaTextView;
	private Button mNextButton;
	private String mPhoneNum;
	private String mCaptcha;
	/**
	 * TICK_TIME is handed to TickTask, and WHAT_TIME is the message code that
	 * handleStateSendMessage matches to update the countdown label.
	 */
	private static final int TICK_TIME = 90;
	private static final int WHAT_TIME = 145;
	/**
	 * Static, so a recreated instance can find a countdown that is still running and reattach its
	 * handler in initData.
	 */
	private static Thread tickThread;
	private static TickTask tickRunnable;
	private int tickTime = 0;
	private CheckBox mStatementBox;
	private TextView mDeclarationTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LAYOUT
		int mode = SPUtil.getInstance().getInteger("launcher_mode", 1);
		// The "launcher_mode" setting, default 1, picks the layout. Both layouts must hold the
		// same view ids, because initView looks them up either way.
		if (mode == 1) {
			setContentView(R.layout.activity_forget_pwd);
			mHxHeadControll = (HxHeadControll) findViewById(R.id.forget_pwd_head_ly);
			mHxHeadControll.setCenterTitle("忘记密码");
			mHxHeadControll.setLeft(this);
		} else {
			setContentView(R.layout.child_activity_forget_pwd);
			mHxHeadControll = (HxHeadControll) findViewById(R.id.forget_pwd_head_ly);
			mHxHeadControll.setCenterTitle("忘记密码");
			mHxHeadControll.setLeft(this);
		}

		// INIT
		initView();

		// DATA
		initData();
		// LISTENER
		setListener();

	}

	private void initView() {
		mPhoneEditText = (EditText) findViewById(R.id.forget_phone_et);
		mCaptchaEditText = (EditText) findViewById(R.id.forget_captcha_et);
		mObtainCaptchaTextView = (TextView) findViewById(R.id.obtain_captcha_tv);
		mNextButton = (Button) findViewById(R.id.forget_next_btn);
		mStatementBox = (CheckBox) findViewById(R.id.forget_declaration_cb);
		mDeclarationTV = (TextView) findViewById(R.id.forget_declare_tv);
	}

	private void initData() {
		// While an earlier countdown is still alive, the obtain-code label stays unclickable until
		// a WHAT_TIME message with a count of zero or below re-enables it.
		if (tickThread != null && tickThread.isAlive()) {
			mObtainCaptchaTextView.setClickable(false);
			// 不要重建，以此维持未处理完的handler msg不至于丢失
			// 一旦重建则会导致之前的handler跟tickThread没有任何关联
			tickRunnable.setmHandler(getHandler());
		}
	}

	private void setListener() {
		mObtainCaptchaTextView.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mDeclarationTV.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String tempString = SPUtil.getInstance().getString(
				FORGET_PWD_PHONE_AND_CAPTHER_STRING, "");
		if (!TextUtils.isEmpty(tempString)) {
			// The text is split as written in case 3; for example "123,456" gives phone "123" and
			// code "456", so a code fetched before recreation still passes checkCaptcha.
			String[] phoneAndCaptcha = tempString.split(",");
			mPhoneNum = phoneAndCaptcha[0];
			mCaptcha = phoneAndCaptcha[1];
			// Message 297 is handled below and copies the restored number into the phone field.
			getHandler().sendEmptyMessage(297);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.obtain_captcha_tv:
			mPhoneNum = mPhoneEditText.getText().toString();
			if (checkPhoneNum()) {
				ReqInputPhone req = new ReqInputPhone(this);
				// The reply is read in handleStateSendMessage case 3, which casts msg.obj to
				// ResInputPhone.
				requestPostShowBar(req.obtainEntity(mPhoneNum, "2"), ResInputPhone.class, this);
			}
			break;
		case R.id.forget_next_btn:
			forgetPwdNext();
			break;
		case R.id.forget_declare_tv:
			Intent intent = new Intent(this, DisclaimerActivity.class);
			startActivity(intent);
			break;
		case R.id.title_left_btn:
			onBackPressed();
			finish();
			break;
		}
	}

	private void forgetPwdNext() {
		// Moves on only when the statement, the number and the code all pass. SetPwdActivity
		// receives the typed phone and code, and this screen is removed from ActivityManager as
		// well as finished.
		if (checkPhoneNum()) {
			if (checkCaptcha()) {
				Intent forgetIntent = new Intent(this, SetPwdActivity.class);
				forgetIntent.putExtra("set_pwd_type", 772);
				forgetIntent.putExtra("input_phone",
						mPhoneEditText.getText().toString());
				forgetIntent.putExtra(CAPTCHA_CODE,mCaptchaEditText.getText().toString());
				startActivity(forgetIntent);
				ActivityManager
						.removeActivityAndFinish(ForgetPwdActivity.class);
				finish();
			}
		}
	}

	/**
	 * Returns true only when the statement box is ticked and the number is non-empty; the number's
	 * format is not checked. Also hides the keyboard and refreshes mPhoneNum as a side effect.
	 */
	private boolean checkPhoneNum() {
		boolean valid = false;
		hideKeyBoard();
		if (!mStatementBox.isChecked()) {
			showToast("勾选声明才能取回密码哦");
		} else {
			// Reset errors.
			mPhoneEditText.setError(null);

			mPhoneNum = mPhoneEditText.getText().toString();

			boolean cancel = false;
			View focusView = null;
			// The phone number is required.
			if (TextUtils.isEmpty(mPhoneNum)) {
				mPhoneEditText.setError(ImageUtil.setViewError(getString(R.string.error_field_required)));
				focusView = mPhoneEditText;
				cancel = true;
			}

			if (cancel) {
				// There was an error; focus the form field with the error.
				focusView.requestFocus();
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * 验证验证码
	 */
	private boolean checkCaptcha() {
		// Despite its name, cancel becomes true only on the last branch, so true means the typed
		// code equals the stored one. The checks run in order: empty input, no code fetched yet
		// (mCaptcha null), then mismatch.
		boolean cancel = false;
		if (StringUtil.isEmpty(mCaptchaEditText.getText().toString())) {
			mCaptchaEditText.setError(ImageUtil.setViewError(getString(R.string.pleace_entry_verify)));
			mCaptchaEditText.requestFocus();
		}else if (mCaptcha == null) {
			mCaptchaEditText.setError(ImageUtil.setViewError("请先获取验证码"));
			mCaptchaEditText.requestFocus();
		} else if (!mCaptcha.equals(mCaptchaEditText.getText().toString())) {
			mCaptchaEditText.setError(ImageUtil.setViewError(getString(R.string.entry_verify_error)));
			mCaptchaEditText.requestFocus();
		} else{
			cancel = true;
		}
			return cancel;
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch (msg.what) {
		case 3:
			// Keeps the code for checkCaptcha and saves it with the phone so onResume can restore
			// both.
			ResInputPhone resInputPhone = (ResInputPhone) msg.obj;
			mCaptcha = resInputPhone.getCaptcha();
			SPUtil.getInstance().saveString(FORGET_PWD_PHONE_AND_CAPTHER_STRING,
					mPhoneNum + "," + mCaptcha);
			// Each successful reply replaces the static task and thread, so later WHAT_TIME
			// messages come from the newest countdown.
			tickRunnable = new TickTask(getHandler(),TICK_TIME,
					WHAT_TIME);
			tickThread = new Thread(tickRunnable);
			tickThread.start();
			break;
		case WHAT_TIME:
			// arg1 carries the remaining count. A positive value keeps the label locked and shows
			// the count in left_time_tip.
			tickTime = msg.arg1;
			if (tickTime > 0) {
				mObtainCaptchaTextView.setClickable(false);
				mObtainCaptchaTextView.setText(getString(R.string.left_time_tip,
						String.valueOf(tickTime)));
			} else {
				// At zero or below, the label is unlocked and the saved pair is cleared, so a
				// later onResume no longer restores that code.
				mObtainCaptchaTextView.setClickable(true);
				mObtainCaptchaTextView.setText(getString(R.string.obtain_captcha,
						String.valueOf(tickTime)));
				SPUtil.getInstance().saveString(
						FORGET_PWD_PHONE_AND_CAPTHER_STRING, "");
			}
			break;
		case 297:
			// Guards the case where nothing was restored or entered yet.
			if (mPhoneNum != null) {
				mPhoneEditText.setText(mPhoneNum);
			}
			break;
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		super.onNewIntent(intent);
		LogUtil.i(TAG, "onNewIntent");
		// setIntent makes getIntent return the new intent, so a code delivered later through
		// CAPTCHA_CODE fills the field.
		setIntent(intent);
		String mVerifyCode = null;
		if (getIntent() != null) {
			mVerifyCode = getIntent().getStringExtra(CAPTCHA_CODE);
		}
		if (!StringUtil.isEmpty(mVerifyCode)) {
			mCaptchaEditText.setText(mVerifyCode);
		}
	}

}
