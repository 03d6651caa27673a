/*
 * Shows a password form in one of three modes chosen by the SET_PWD_TYPE extra (772, 773 or 774),
 * and hides the old-password row for 772 and 774. The title-bar right button validates the fields
 * through the checkPwd overloads. If they pass, it posts a captcha-based request for 772 or a
 * modify request for 773 and 774; for 774 the old password is taken from the stored "phone_pwd"
 * preference instead of the form. Replies come back through handleStateSendMessage: message 18
 * sends a 772 user to the login screen, and message 19 stores the new password and opens a
 * completion dialog whose confirm button leaves the screen.
 */
package com.ixvera.launchersub.app.family.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.framework.protocol.req.ReqModifyPWD;
import com.ixvera.launchersub.framework.protocol.req.ReqSetPwdByCaptcha;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;

public class SetPwdActivity extends BaseActivity{
	/** 输入手机号参数 */
	public static final String INPUT_PHONE="input_phone";
	/** 动态密码参数 */
	public static final String CAPTCHA_CODE = "captcha_code";
	/** 设置密码类型参数 */
	public static final String SET_PWD_TYPE = "set_pwd_type";
	/** 标题栏 */
	private HxHeadControll mHxHeadControll;
	/** 原密码输入框 */
	private EditText mOldPwdET;
	/** 原密码输入框布局 */
	private RelativeLayout mOldPwdly;
	/** 密码输入框 */
	private EditText mPwdET;
	/** 确认密码输入框 */
	private EditText mRePwdET;
	/** 密码框明文图片 */
	private ImageView mOldPwdIV, mPwdIV, mRePwdIV;
	/** 设置/修改密码提示框 */
	private Dialog completeDialog;
	/** 设置密码的类型 */
	private int mType; 
	/** 电话号码、动态密码 */
	private String phone, captcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra yields 1, which no case in initView and no submit branch handles, so the
		// screen then shows no title and the complete button sends nothing.
		mType = getIntent().getIntExtra(SET_PWD_TYPE, 1);
		// phone and captcha are used only by the 772 reset request and the login redirect;
		// getStringExtra gives null when a mode does not pass them.
		phone = getIntent().getStringExtra(INPUT_PHONE);
		captcha = getIntent().getStringExtra(CAPTCHA_CODE);
		// The layout must be set before initView, since every findViewById there reads from it.
		setContentView(R.layout.activity_set_password);	
		initView();
	}
	
	private void initView(){
		mHxHeadControll  = (HxHeadControll)findViewById(R.id.passwd_head_ly);
		mOldPwdly = (RelativeLayout)findViewById(R.id.old_password_ly);
		mOldPwdET = (EditText)findViewById(R.id.old_password_et);
		mPwdET  = (EditText)findViewById(R.id.password_et);
		mRePwdET  = (EditText)findViewById(R.id.re_password_et);
		mOldPwdIV = (ImageView)findViewById(R.id.old_password_iv);
		mPwdIV = (ImageView)findViewById(R.id.password_iv);
		mRePwdIV = (ImageView)findViewById(R.id.re_password_iv);
		// The activity listens to both title buttons and all three eye icons; onClick tells them
		// apart by view id.
		mHxHeadControll.setLeft(this);
		mHxHeadControll.setRight(this,R.string.complete);
		mOldPwdIV.setOnClickListener(this);
		mPwdIV.setOnClickListener(this);
		mRePwdIV.setOnClickListener(this);
		// Only 773 keeps the old-password row visible, because it is the only mode whose submit
		// validates a typed old password.
		switch (mType) {
		case 774:/** 设置密码 */
			mOldPwdly.setVisibility(View.GONE);
			mHxHeadControll.setCenterTitle(R.string.set_password);
			break;
		case 773:/** 修改密码 */
			mHxHeadControll.setCenterTitle(R.string.modify_password);
			break;
		case 772:/** 重置密码 */
			mOldPwdly.setVisibility(View.GONE);
			mHxHeadControll.setCenterTitle(R.string.resetPwd);
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onClick(View view){
		super.onClick(view);
		// The allowed-character list is read on every click and handed to PwdFilter when an eye
		// icon is pressed.
		String digits = getResources().getString(R.string.password_digits);
		switch(view.getId()){
			case R.id.title_left_btn:
				onBackPressed();
				break;
			case R.id.title_right_btn:
				String oldPwd = mOldPwdET.getText().toString();
				String newPwd = mPwdET.getText().toString();
				String reNewPwd = mRePwdET.getText().toString();
				// Each branch validates only the fields its mode shows, and sends a request only
				// when validation passes; the reply arrives later through handleStateSendMessage.
				if (772 == mType) {/** 重置密码 */
					if (checkPwd(newPwd, reNewPwd)) {
						requestPostShowBar(new ReqSetPwdByCaptcha(this).obtainEntity(phone, captcha, newPwd), ResBase.class, this);
					}
				}else if (774 == mType) {/** 设置密码 */
					if (checkPwd(newPwd, reNewPwd)) {
						// For 774 the old password is the value saved under "phone_pwd", which
						// message 19 writes after each successful change, not the hidden
						// old-password field.
						oldPwd = SPUtil.getInstance().getString("phone_pwd", "");
						requestPostShowBar(new ReqModifyPWD(this).obtainEntity(oldPwd, newPwd), ResBase.class, this);
					}
				}else if (773 == mType) {/** 修改密码 */
					if (checkPwd(oldPwd, newPwd, reNewPwd)) {
						requestPostShowBar(new ReqModifyPWD(this).obtainEntity(oldPwd, newPwd),ResBase.class, this);
					}
				}
				break;
			case R.id.old_password_iv:
				// Toggles by comparing against the exact visible-password combination; any other
				// current type, such as the layout's starting one, falls into the else branch and
				// becomes visible.
				if (mOldPwdET.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					mOldPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mOldPwdIV.setImageResource(R.drawable.old_registration_no_display_cipher);
              	} else {
              		mOldPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              		mOldPwdIV.setImageResource(R.drawable.old_registration_display_cipher);
				}
              	// After each toggle the field gets a new filter pair: PwdFilter with the allowed
              	// characters, plus a 20-character cap.
              	InputFilter[] oldPwdFilters = {new PwdFilter(digits),new InputFilter.LengthFilter(20)};
              	mOldPwdET.setFilters(oldPwdFilters);
				break;
			case R.id.password_iv:
				// Same show/hide toggle and filter setup as the old-password icon, applied to the
				// new-password field.
				if (mPwdET.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					mPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPwdIV.setImageResource(R.drawable.old_registration_no_display_cipher);
              	} else {
              		mPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              		mPwdIV.setImageResource(R.drawable.old_registration_display_cipher);
				}
              	InputFilter[] pwdFilters = {new PwdFilter(digits),new InputFilter.LengthFilter(20)};
              	mPwdET.setFilters(pwdFilters);
				break;
			case R.id.re_password_iv:
				// Same toggle again, applied to the confirm field.
				if (mRePwdET.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					mRePwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mRePwdIV.setImageResource(R.drawable.old_registration_no_display_cipher);
              	} else {
              		mRePwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              		mRePwdIV.setImageResource(R.drawable.old_registration_display_cipher);
				}
              	InputFilter[] rePwdFilters = {new PwdFilter(digits),new InputFilter.LengthFilter(20)};
              	mRePwdET.setFilters(rePwdFilters);
				break;
		}
	}
	/**
	 * 修改密码
	 * @param oldPwd
	 * @param newPwd
	 * @param reNewPwd
	 */
	private boolean checkPwd(String oldPwd,String newPwd, String reNewPwd){
		// Checks the old password first (non-empty, at least 6 characters), then hands over to the
		// two-argument overload. For example, "12345" stops here with an error on the old field,
		// and the new fields are not checked.
		boolean result = false;// 请输入原密码 
		if (StringUtil.isEmpty(oldPwd)) {
			mOldPwdET.setError(ImageUtil.setViewError(getString(R.string.error_field_required)));
			mOldPwdET.requestFocus();
		}else if(oldPwd.length() < 6) {
			mOldPwdET.setError(ImageUtil.setViewError(getString(R.string.pwd_six_invalid)));
			mOldPwdET.requestFocus();
		}else{
			result = checkPwd(newPwd, reNewPwd);
		}
		return result;
	}
	/**
	 * 设置密码
	 * @param newPwd
	 * @param reNewPwd
	 */
	private boolean checkPwd(String newPwd, String reNewPwd){
		// Shows one error per call, checked in the order empty, shorter than 6, mismatch; the
		// first failing field gets the error and the focus. For example, "abcdef" and "abcdeg"
		// pass the length checks but fail equality, so the error lands on the confirm field.
		boolean result = false;// 请输入密码
		if (StringUtil.isEmpty(newPwd)) {
			mPwdET.setError(ImageUtil.setViewError(getString(R.string.error_field_required)));
			mPwdET.requestFocus();
		}else if(newPwd.length() < 6) {
			mPwdET.setError(ImageUtil.setViewError(getString(R.string.pwd_six_invalid)));
			mPwdET.requestFocus();
		// 两次输入密码不一致
		}else if(!newPwd.equals(reNewPwd)){
			mRePwdET.setError(ImageUtil.setViewError(getString(R.string.error_field_pwd_inconformity)));
			mRePwdET.requestFocus();
		}else{
			result = true;
		}
		return result;
	}
	@Override
	public void handleStateSendMessage(Message msg) {
		// Only 18 and 19 are acted on; any other what value is ignored.
		switch (msg.what){
		case 18:/** 重置密码 */
			// Message 18 navigates only in mode 772; in the other modes it does nothing.
			if (772 == mType) {
				showToast("重置密码成功，请重新登录");
				// 跳转到登录界面
				Intent intentLogin = new Intent(this, LoginActivity.class);
				// Passing the phone lets the login screen prefill it; FLAG_ACTIVITY_CLEAR_TOP
				// closes the screens stacked above an existing LoginActivity in the task.
				intentLogin.putExtra("login_phone", phone);
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentLogin);
				finish();
			}
			break;
		case 19:
			// Saves the new password in every mode that reaches message 19, so a later 774 submit
			// sends it as the old password.
			SPUtil.getInstance().saveString("phone_pwd", mPwdET.getText().toString());
			if (774 == mType) {/** 设置密码 */
				// Only 774 clears register_random_pwd before its dialog; 773 just shows its own
				// message.
				SPUtil.getInstance().saveBoolean("register_random_pwd", false);
				completeDialog(R.string.set_pwd_suc);
			}else if (773 == mType) {
				completeDialog(R.string.modify_pwd_suc);
			}
			break;
		}
	}
	/** 完成后对话框 */
	private void completeDialog(int tips){
		// 加载提示框
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
		// 确认按钮
		final TextView confirmTextView = (TextView) view.findViewById(R.id.logout_confirm);
		// 取消按钮
		TextView cancelTextView = (TextView) view.findViewById(R.id.logout_cancel);
		/** 提示内容 */
		TextView contentTextView = (TextView) view.findViewById(R.id.dialog_logout_text);
		// 分割线
		ImageView dividerImageView = (ImageView) view.findViewById(R.id.logout_divider_iv);
		// Reuses the logout dialog layout as a one-button notice: the divider and cancel button
		// are hidden, and confirm gets the single-button background.
		dividerImageView.setVisibility(View.GONE);
		confirmTextView.setBackgroundResource(R.drawable.dialog_logout_single_btn_sel);
		contentTextView.setGravity(Gravity.CENTER);
		contentTextView.setText(tips);
		cancelTextView.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		// The dialog is 271 dp wide, converted to pixels, and its height wraps the content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ImageUtil.dip2px(this,271.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view, params);
		// 设置监听
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
				// Confirm closes the dialog and then leaves this screen through the normal back
				// handling.
				onBackPressed();
			}
		});
		// A touch outside cancels only the dialog and stays on this screen, unlike the confirm
		// button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
