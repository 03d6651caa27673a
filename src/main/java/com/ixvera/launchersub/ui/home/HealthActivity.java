/*
 * Shows seven health shortcuts, each an icon scaled to the screen with a caption; a tap opens an
 * activity or a web address, or places a call. Taps are detected by hand in onTouch rather than
 * through click listeners. ACTION_DOWN records the point and tints the icon, and ACTION_MOVE
 * cancels the tap once the finger drifts more than 20 pixels. ACTION_UP clears the tint and, if
 * the tap still holds, builds and starts the intent.
 */
package com.ixvera.launchersub.ui.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.find.ForumActivity;
import com.ixvera.launchersub.app.family.find.HealthArticleListActivity;
import com.ixvera.launchersub.app.family.find.NewsSplashActivity;
import com.ixvera.launchersub.app.health.WalkActivity;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.Util;

public class HealthActivity extends BaseActivity implements View.OnTouchListener {

	private ImageView mSoupIV;
	private ImageView mTakeWalkIV;
	private ImageView mYiJianIV;
	private ImageView mRegisterIV;
	private ImageView mHealthConsuIV;
	private ImageView mNewsIV;
	private ImageView mForumIV;
	private HeadControll mHeadControll;

	/**
	 * Side of each square icon in pixels: a third of the screen width less 47 dp. For example,
	 * 1080 px wide at 3x density gives 360 - 141 = 219 px.
	 */
	private int mIconWidth;

	Bitmap mSoupBmp;
	Bitmap mTakeWalkBmp;
	Bitmap mYiJianBmp;
	Bitmap mRegisterBmp;
	Bitmap mHealthConsuBmp;
	Bitmap mNewsBmp;
	Bitmap mForumBitmap;

	/**
	 * Where the current touch went down; each move event is compared against it.
	 */
	private Point mTouchPoint = new Point();
	/**
	 * True from ACTION_DOWN until a move passes the 20-pixel slop; ACTION_UP reads it to decide
	 * whether to launch.
	 */
	private boolean canTouch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int width = DeviceInfo.getWidth(this);
		// Computed before setView because setView scales every icon bitmap to it.
		mIconWidth = width / 3 - ImageUtil.dip2px(this, 47);

		setContentView(R.layout.activity_health_layout);
		setView();
	}

	private void setView() {
        Resources res = getResources();
        // Each icon repeats the same steps: decode the resource, scale it to an mIconWidth square,
        // set it on its view and attach this touch listener. bmp is reused, while the scaled
        // bitmaps are kept in fields.
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.soup_icon);
        mSoupBmp = ImageUtil.resizeImage(bmp, mIconWidth, mIconWidth);

		mSoupIV = (ImageView) findViewById(R.id.soup_icon);
		mSoupIV.setImageBitmap(mSoupBmp);
		mSoupIV.setOnTouchListener(this);

        bmp = BitmapFactory.decodeResource(res, R.drawable.take_a_walk_icon);
        mTakeWalkBmp = ImageUtil.resizeImage(bmp, mIconWidth, mIconWidth);

		mTakeWalkIV = (ImageView) findViewById(R.id.walk_icon);
		mTakeWalkIV.setImageBitmap(mTakeWalkBmp);
		mTakeWalkIV.setOnTouchListener(this);

        bmp = BitmapFactory.decodeResource(res, R.drawable.old_home_content_telephone_call);
        mYiJianBmp = ImageUtil.resizeImage(bmp, mIconWidth, mIconWidth);

		mYiJianIV = (ImageView) findViewById(R.id.yi_health_icon);
		mYiJianIV.setImageBitmap(mYiJianBmp);
		mYiJianIV.setOnTouchListener(this);

        bmp = BitmapFactory.decodeResource(res, R.drawable.registericon);
        mRegisterBmp = ImageUtil.resizeImage(bmp, mIconWidth, mIconWidth);

		mRegisterIV = (ImageView) findViewById(R.id.registration_icon);
		mRegisterIV.setImageBitmap(mRegisterBmp);
		mRegisterIV.setOnTouchListener(this);

        bmp = BitmapFactory.decodeResource(res, R.drawable.health_consultation_icon);
        mHealthConsuBmp = ImageUtil.resizeImage(bmp, mIconWidth, mIconWidth);

		mHealthConsuIV = (ImageView) findViewById(R.id.health_cons_icon);
		mHealthConsuIV.setImageBitmap(mHealthConsuBmp);
		mHealthConsuIV.setOnTouchListener(this);

        bmp = BitmapFactory.decodeResource(res, R.drawable.listen_to_the_news_icon);

        mNewsBmp = ImageUtil.resizeImage(bmp, mIconWidth, mIconWidth);
		mNewsIV = (ImageView) findViewById(R.id.news_cons_icon);
		mNewsIV.setImageBitmap(mNewsBmp);
		mNewsIV.setOnTouchListener(this);

        bmp = BitmapFactory.decodeResource(res, R.drawable.new_home_bbs_icon);
        mForumBitmap = ImageUtil.resizeImage(bmp, mIconWidth, mIconWidth);

		mForumIV = (ImageView) findViewById(R.id.forum_icon);
		mForumIV.setImageBitmap(mForumBitmap);
		mForumIV.setOnTouchListener(this);

		((TextView) findViewById(R.id.soup_name))
				.setText(R.string.daily_soup);
		((TextView) findViewById(R.id.walk_name))
				.setText(R.string.wolk_together);
		((TextView) findViewById(R.id.yi_health_name))
				.setText(R.string.yi_health);
		((TextView) findViewById(R.id.registration_name))
				.setText(R.string.registericon);
		((TextView) findViewById(R.id.health_cons_name))
				.setText(R.string.health_cons);
		((TextView) findViewById(R.id.news_cons_name))
				.setText(R.string.listen_news);
		((TextView) findViewById(R.id.forum_name))
				.setText(R.string.forum);

		mHeadControll = (HeadControll) findViewById(R.id.health_head_controll);
	 // Passes this activity to the head bar; onClick below handles the title_left_btn id by going
	 // back.
	 mHeadControll.setLeftBtnClickAndIcon(this);
	 mHeadControll.setLeftTitle("汇心健康");

		// The row layouts share the same listener, but onTouch has no branch for their ids. On
		// these it only records the touch, and on release the empty intent is not started.
		findViewById(R.id.soup_layout).setOnTouchListener(this);
		findViewById(R.id.walk_layout).setOnTouchListener(this);
		findViewById(R.id.yi_health_layout).setOnTouchListener(this);
		findViewById(R.id.registration_layout).setOnTouchListener(this);
		findViewById(R.id.health_cons_layout).setOnTouchListener(this);
		findViewById(R.id.news_layout).setOnTouchListener(this);
		findViewById(R.id.forum_layout).setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first, then the head bar's left button goes back.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning true at the end consumes every event, so the same view keeps receiving the
		// gesture's move and up events.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			mTouchPoint.set((int) event.getX(), (int) event.getY());
			canTouch = true;

			switch (v.getId()) {
            case R.id.soup_icon:
                // Darkens the pressed icon with a multiply tint until ACTION_UP clears it.
                mSoupIV.setColorFilter(0x9acecece, PorterDuff.Mode.MULTIPLY);
                break;

			case R.id.walk_icon:
				mTakeWalkIV.setColorFilter(0x9acecece, PorterDuff.Mode.MULTIPLY);
				break;

			case R.id.yi_health_icon:
				mYiJianIV.setColorFilter(0x9acecece, PorterDuff.Mode.MULTIPLY);
				break;

			case R.id.registration_icon:
				mRegisterIV.setColorFilter(0x9acecece, PorterDuff.Mode.MULTIPLY);
				break;

			case R.id.health_cons_icon:
				mHealthConsuIV.setColorFilter(0x9acecece,
						PorterDuff.Mode.MULTIPLY);
				break;

			case R.id.news_cons_icon:
				mNewsIV.setColorFilter(0x9acecece, PorterDuff.Mode.MULTIPLY);
				break;

			case R.id.forum_icon:
				mForumIV.setColorFilter(0x9acecece, PorterDuff.Mode.MULTIPLY);
				break;

			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Drifting more than 20 pixels on either axis cancels the tap. For example, down at
			// (100,100) then a move to (100,125) sets canTouch false, while the tint stays until
			// the finger lifts.
			if (Math.abs(mTouchPoint.x - event.getX()) > 20 ||
					Math.abs(mTouchPoint.y - event.getY()) > 20) {
				canTouch = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Starts empty, and a branch sets a class or action only if canTouch holds. A
			// cancelled tap, or a view with no branch, therefore leaves it empty and nothing
			// starts.
			Intent intent = new Intent();
			switch (v.getId()) {
            case R.id.soup_icon:
                mSoupIV.clearColorFilter();
                if (canTouch) {
                    intent.setClass(HealthActivity.this, SoupActivity2.class);
                }
                break;

			case R.id.walk_icon:
				mTakeWalkIV.clearColorFilter();
				if (canTouch) {
					intent.setClass(HealthActivity.this,
							WalkActivity.class);
				}
				break;

			case R.id.yi_health_icon:
				mYiJianIV.clearColorFilter();
				if (canTouch) {
					intent.setAction("android.intent.action.VIEW");
					Uri contentUrl = Uri.parse("http://www.189jk.cn");
					intent.setData(contentUrl);
				}
				break;

			case R.id.registration_icon:
				mRegisterIV.clearColorFilter();
				if (canTouch) {
					// Places the call directly and leaves the intent empty, so the launch check
					// below skips it.
					Util.callPhone(this, "4000000000");
				}
				break;

			case R.id.health_cons_icon:
				mHealthConsuIV.clearColorFilter();
				if (canTouch) {
					intent.setClass(HealthActivity.this,
							HealthArticleListActivity.class);
				}
				break;

			case R.id.news_cons_icon:
				mNewsIV.clearColorFilter();
				if (canTouch) {
					intent.setClass(HealthActivity.this,
							NewsSplashActivity.class);
				}
				break;

			case R.id.forum_icon:
				mForumIV.clearColorFilter();
				if (canTouch) {
					intent.setClass(HealthActivity.this, ForumActivity.class);
				}
				break;

			default:
				break;
			}

			// Launches only when a branch gave the intent a component or an action.
			if (intent.getComponent() != null
					|| !TextUtils.isEmpty(intent.getAction())) {
				startActivity(intent);
			}
		}

		return true;
	}

}
