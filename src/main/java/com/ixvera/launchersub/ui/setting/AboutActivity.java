/*
 * Shows the app's current version, asks the server for the latest one on create, and lets the user
 * download and install a newer package. doCheck posts a ReqCheckVersion with this activity as the
 * callback. handleStateSendMessage passes the ResUpgrade to checkUpdate, which stores version and
 * updateUrl and sets the update button's label. onClick picks its action from that label.
 * startDownLoad builds the progress dialog whose mProBar and mTitleTV the DownManager listener
 * updates before the finished file is handed to the package installer.
 */
package com.ixvera.launchersub.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.file.DownManager;
import com.ixvera.launchersub.framework.file.UploadListener;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.protocol.req.ReqCheckVersion;
import com.ixvera.launchersub.framework.protocol.res.ResUpgrade;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.SPUtil;

import java.io.File;

public class AboutActivity extends BaseActivity {
	private HxHeadControll headControll;
    private TextView mCurrVersionTV;
    private Button mUpdateBtn;
    private TextView mExitsTextView;
	
	private ProgressBar mProBar;
	/**
	 * Shared by startDownLoad, the cancel button and the download listener; onDestroy sets it to
	 * null so later listener calls skip dismissing it.
	 */
	Dialog mDownDialog;
	private TextView mTitleTV;
	/**
	 * Both are set only by checkUpdate when the server version is newer; until then they stay null
	 * and the download branch in onClick starts nothing.
	 */
	private String updateUrl;
	private String version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		headControll = (HxHeadControll) findViewById(R.id.suggest_head_controll);
		mUpdateBtn = (Button) findViewById(R.id.update_btn);
		mCurrVersionTV = (TextView) findViewById(R.id.version_tv);
		mExitsTextView = (TextView) findViewById(R.id.new_version_tv);
		// Kept hidden until checkUpdate fills in the result of the check.
		mExitsTextView.setVisibility(View.GONE);
		mCurrVersionTV.setText(String.format("当前版本  V%s", DeviceInfo.getAppVersionName(this)));
		headControll.setCenterTitle("关于汇心");
		headControll.setLeft(this);
		doCheck();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.update_btn:
			// The label doubles as state: checkUpdate sets it once the check returns, and any text
			// other than the three matched here does nothing.
			String updateText = mUpdateBtn.getText().toString();
			if (updateText.equals("正在检查")) {
				showToast("正在检查");
			} else if (updateText.equals("知道了")) {
				showToast("当前已是最新版本");
			} else if (updateText.equals("立即更新")) {
				startDownLoad();
				if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(updateUrl)) {
					DownManager.getInstance().startDown(version, updateUrl, new UploadListener() {

						@Override
						public void process(final long total, final long current) {
							// The view updates are posted to the UI thread with runOnUiThread.
							runOnUiThread(new Runnable() {
								int tot = (int) total;
								int cur = (int) current;

								@Override
								public void run() {
									// The bar's max follows the reported total, so setProgress
									// takes the raw current count rather than a percentage.
									if (mProBar.getMax() != tot) {
										mProBar.setMax(tot);
									}
                                    mProBar.setProgress(cur);
									// The percentage is computed in long arithmetic before the
									// cast: total 2000 and current 500 give 500*100/2000 = 25,
									// shown with a literal percent sign from %%.
									mTitleTV.setText(String.format("已下载%d%%", (int) (current * 100L / total)));
								}
							});
						}

						@Override
						public void finish(int state, String uploadUri) {
							if (state == UploadListener.OK) {
								System.err.println("finish 下载文件最后状态=" + state + "uploadUri:" + uploadUri);
								if (mDownDialog != null)
									mDownDialog.dismiss();
								// Clears the "is_exits_app" flag before handing off to the
								// installer.
								SPUtil.getInstance().saveBoolean("is_exits_app", false);
								Uri uri = Uri.fromFile(new File(uploadUri));
								Intent loIntent = new Intent(Intent.ACTION_VIEW);
								// NEW_TASK starts the installer in its own task, and the APK MIME
								// type marks the downloaded file as a package to install.
								loIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								loIntent.setDataAndType(uri, "application/vnd.android.package-archive");

								startActivity(loIntent);
							} else if (state == UploadListener.CANCEL) {
								if (mDownDialog != null)
									mDownDialog.dismiss();
								showToast("取消下载");
							} else {
								if (mDownDialog != null)
									mDownDialog.dismiss();
								showToast("下载失败");
							}
						}
					});
				}
			}
			break;
		}
	}

	private void startDownLoad() {
		View view = LayoutInflater.from(this).inflate( R.layout.dialog_download_layout, null);
		mDownDialog = new Dialog(this, R.style.dialog);
		
		mTitleTV = (TextView) view.findViewById(R.id.tv_title);
		mProBar = (ProgressBar) view.findViewById(R.id.pb);
		mProBar.setMax(100);
		Button mButton = (Button) view.findViewById(R.id.cancel_btn);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mDownDialog != null) {
					mDownDialog.dismiss();
				}
				// Cancels by updateUrl, the same URL that startDown was given.
				DownManager.getInstance().cancelDownload(updateUrl);
				
			}
		});
		mDownDialog.setContentView(view);
		// Only the cancel button closes the dialog from inside; touches outside it are ignored.
		mDownDialog.setCanceledOnTouchOutside(false);
		mDownDialog.show();
	}
	
	private void doCheck(){
		ReqCheckVersion req = new ReqCheckVersion(KnowApp.getContext());
		HttpCohesion.getInstance().post(req, ResUpgrade.class, this);
		
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		// Only what 6 is handled; its obj is cast to ResUpgrade, so any other object type sent
		// under 6 would throw ClassCastException.
		case 6:
			ResUpgrade obj= (ResUpgrade) msg.obj;
			checkUpdate(obj);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		mDownDialog = null;
		super.onDestroy();
	}
	/** Compares dotted version names part by part, as numbers where both parts are numbers. */
	public static int compareVersion(String a, String b) {
		// Missing parts count as "0": comparing "1.2" with "1.2.0" pits 0 against 0 at the third
		// part and returns 0.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try {
				// Numeric parts compare as numbers, so "1.10" beats "1.9" (10 > 9). If either part
				// fails to parse, the strings themselves are compared, so "2a" against "2b" gives
				// a negative result.
				c = Long.valueOf(sa.trim()).compareTo(Long.valueOf(sb.trim()));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	private void checkUpdate(final ResUpgrade obj) {
		// An update is offered only when the server version is strictly greater; an equal or older
		// one gets the up-to-date label.
		if (compareVersion(obj.getVersion(), DeviceInfo.getAppVersionName(this)) > 0) {
        	version=obj.getVersion();
        	updateUrl=obj.getPackUrl();
        	mExitsTextView.setText("发现有可更新的版本");
        	mUpdateBtn.setText("立即更新");
        } else {
         	mExitsTextView.setText("当前是最新版本");
         	mUpdateBtn.setText("知道了");
        }
		mExitsTextView.setVisibility(View.VISIBLE);
	}
}
