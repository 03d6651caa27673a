/*
 * Shows one of several soups fetched from the server and can read the selected soup aloud.
 * onCreate builds the views and sends request 50, and handleStateSendMessage stores the returned
 * list and shows entry 1. The three header buttons restyle themselves and call setSoup with index
 * 0, 1 or 2, which fills the views and rebuilds mContent. The title's right button splits mContent
 * into chunks held in mbodyList, and SoupTTSListener speaks them one after another. Switching
 * soups, pausing or pressing the button again empties that queue and stops speech.
 */
package com.ixvera.launchersub.ui.home;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.TTSListener;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.model.SoupModel;
import com.ixvera.launchersub.framework.protocol.req.ReqTokenBase;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SoupActivity2 extends BaseActivity {
	
	private HxHeadControll mHeadControll;
	private ScrollView mScrollView;
	private Button mYesBtn, mTodayBtn, mTomorBtn;
	private ImageView mSoupImgIv;
	private TextView mTitleTv, mMaterialTv, mMethodTv, mEfficacyTv;

	/**
	 * Server list read by index, with 0, 1 and 2 matching the yesterday, today and tomorrow
	 * buttons; null until the response arrives.
	 */
	private List<SoupModel> mSoupModels;
	/**
	 * Text that is read aloud, set only by setSoup; while it is empty the play button does
	 * nothing.
	 */
	private String mContent;
	
	/**
	 * Queue of chunks not yet spoken, null until the first play; emptying it ends the chain
	 * because the listener finds nothing left to speak.
	 */
	private Vector<String> mbodyList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soup_layout2);
		
		initView();
		
		// The request is built with the value 50, and the reply is handled under the same code in
		// handleStateSendMessage; the TypeToken lets the result be parsed as an ArrayList of
		// SoupModel.
		requestPost(new ReqTokenBase(this).obtainEntity(String.valueOf(50)), new TypeToken<ArrayList<SoupModel>>(){}.getType(), this);
	}
	
	private void initView() {
		mHeadControll = (HxHeadControll) this.findViewById(R.id.soup_head_controll);
		mHeadControll.setCenterTitle("每日一汤");
		mHeadControll.setLeft(this);
		// The right title button toggles between play and stop, and its label is switched between
		// the two strings.
		mHeadControll.setRight(this, R.string._play_str);

		mScrollView = (ScrollView) this.findViewById(R.id.soup_sv);
		
		mYesBtn = (Button) this.findViewById(R.id.soup_header_yesterday);
		mTodayBtn = (Button) this.findViewById(R.id.soup_header_today);
		mTomorBtn = (Button) this.findViewById(R.id.soup_header_tomorrow);

		mSoupImgIv = (ImageView) this.findViewById(R.id.soup_img_iv);
		mTitleTv = (TextView) this.findViewById(R.id.soup_title_tv);
		mMaterialTv = (TextView) this.findViewById(R.id.soup_material_content_tv);
		
		mMethodTv = (TextView) this.findViewById(R.id.soup_method_content_tv);
		mEfficacyTv = (TextView) this.findViewById(R.id.soup_efficacy_content_tv);

		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.soup_header_yesterday:
			// Speech is stopped before switching soups so the old text is not read over the new
			// one; the queue is emptied first so no completion callback starts another chunk.
			if(TTSManager.getInstance().isSpeaking()) {
				mbodyList.removeAllElements();
				TTSManager.getInstance().stop();
				mHeadControll.setRightTextView(R.string._play_str);
			}
			
			mYesBtn.setBackgroundResource(R.drawable.soup_yesterday_sel);
			mYesBtn.setTextColor(0xFFFFFFFF);
			
			mTodayBtn.setBackgroundResource(R.drawable.soup_today_nor);
			mTodayBtn.setTextColor(0xFF0DC905);
			
			mTomorBtn.setBackgroundResource(R.drawable.soup_tomorrow_nor);
			mTomorBtn.setTextColor(0xFF0DC905);
			
			setSoup(0);
			break;
		case R.id.soup_header_today:
			if(TTSManager.getInstance().isSpeaking()) {
				mbodyList.removeAllElements();
				TTSManager.getInstance().stop();
				mHeadControll.setRightTextView(R.string._play_str);
			}
			mYesBtn.setBackgroundResource(R.drawable.soup_yesterday_nor);
			mYesBtn.setTextColor(0xFF0DC905);
			
			mTodayBtn.setBackgroundResource(R.drawable.soup_today_sel);
			mTodayBtn.setTextColor(0xFFFFFFFF);

			mTomorBtn.setBackgroundResource(R.drawable.soup_tomorrow_nor);
			mTomorBtn.setTextColor(0xFF0DC905);

			setSoup(1);
			break;
		case R.id.soup_header_tomorrow:
			if(TTSManager.getInstance().isSpeaking()) {
				mbodyList.removeAllElements();
				TTSManager.getInstance().stop();
				mHeadControll.setRightTextView(R.string._play_str);
			}
			mYesBtn.setBackgroundResource(R.drawable.soup_yesterday_nor);
			mYesBtn.setTextColor(0xFF0DC905);
			
			mTodayBtn.setBackgroundResource(R.drawable.soup_today_nor);
			mTodayBtn.setTextColor(0xFF0DC905);
			
			mTomorBtn.setBackgroundResource(R.drawable.soup_tomorrow_sel);
			mTomorBtn.setTextColor(0xFFFFFFFF);
			
			setSoup(2);
			break;
		case R.id.title_left_btn:

			onBackPressed();
			break;
		case R.id.title_right_btn:
			// A press while speaking acts as stop and leaves through break; otherwise it relabels
			// the button to stop and starts reading.
			if(!TextUtils.isEmpty(mContent)){
				if(TTSManager.getInstance().isSpeaking()){
					if(mbodyList!=null)mbodyList.removeAllElements();
					TTSManager.getInstance().stop();
					mHeadControll.setRightTextView(R.string._play_str);
					break;
				}else{
					mHeadControll.setRightTextView(R.string.stop);
				}
				
				// split the text into chunks of at most 200 characters for TTS
				String body = mContent;
				mbodyList = new Vector<String>();

				// Cuts off 200 characters at a time, then adds the remainder: 450 characters give
				// chunks of 200, 200 and 50, and exactly 200 gives one chunk, so the list is never
				// empty.
				while (body.length()>200) {
					String temp = body.substring(0, 200);
					mbodyList.add(temp);
					body = body.substring(200);
				}
				mbodyList.add(body);
				
				if (mbodyList.size() > 0) {
					// Only the first chunk is spoken here; each completion callback dequeues and
					// speaks the next.
					TTSManager.getInstance().speak(this, mbodyList.get(0), new SoupTTSListener());
					mbodyList.remove(0);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Clearing the queue before stopping keeps a late completion callback from starting the
		// next chunk after the activity pauses.
		if(mbodyList!=null)mbodyList.removeAllElements();
		
		if(TTSManager.getInstance().isSpeaking()){
			TTSManager.getInstance().stop();
		}
		super.onPause();
	}
	
	private void setSoup(int position) {
		// Positions the list does not cover are ignored and the previous soup stays on screen; for
		// example, with two entries the tomorrow button changes only the button styles.
		if(mSoupModels!=null && mSoupModels.size()>position) {
			mScrollView.scrollTo(0, 0);
			SoupModel model = mSoupModels.get(position);
			
			setSoupImageVie(model.getImgPath(), position);
			mTitleTv.setText(model.getSoupName(true));
			mMaterialTv.setText(model.getMaterial());
			mMethodTv.setText(model.getMake());
			mEfficacyTv.setText(model.getEfficacy());
			// Joins the name and the three sections, each preceded by a spoken label, into the
			// single string that the play button splits and reads.
			mContent = model.getSoupName(true)+" 原料。 "+model.getMaterial()+"做法。"+model.getMake()+" 功效。 "+model.getEfficacy();
		}
	}
	
	private void setSoupImageVie(String imagePath, int position) {
		mSoupImgIv.setImageResource(R.drawable.load_the_image_icon_a);
		// A placeholder is shown first, and the view is tagged with the position that is also
		// passed to the loader.
		mSoupImgIv.setTag(position);
		NewImageLoader.getInstance().loadImage(mSoupImgIv, imagePath, position);
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch (msg.what) {
		case 50:
			if(msg.obj!=null) {
				mSoupModels = (List<SoupModel>) msg.obj;
				// The check is size>=1, but setSoup(1) needs at least two entries, so a one-item
				// list shows nothing.
				if(mSoupModels.size()>=1) {
					setSoup(1);
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Chains the chunks: each CODE_DONE either speaks the next queued chunk with a fresh listener
	 * or, when the queue is empty, resets the button to play.
	 */
	class SoupTTSListener implements TTSListener {

		@Override
		public void callback(int code, String error) {
			// The current chunk has finished speaking
			if(TTSManager.CODE_DONE==code){
				if (mbodyList != null && mbodyList.size() > 0) {
					String body = mbodyList.get(0);
					TTSManager.getInstance().speak(SoupActivity2.this, body, new SoupTTSListener());
					mbodyList.remove(0);
				}else{
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// The label change is posted to the UI thread because it runs from the
							// speech callback.
							mHeadControll.setRightTextView(R.string._play_str);
						}});
				}
			}
		}
		
	}

}
