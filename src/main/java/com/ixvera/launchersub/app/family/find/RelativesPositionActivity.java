/*
 * Shows the stored position records as a list, lets the user open one, delete or bookmark it by
 * long press, and sends the device's own position to friends or asks one friend for theirs, with
 * friends picked in a separate list screen. initData loads every record on a worker thread and
 * posts message 3585, which handleStateSendMessage turns into an adapter refresh. A content
 * observer on the location URI reruns that load whenever the URI reports a change. It is
 * registered in onCreate and removed in onDestroy. Picker results arrive in onActivityResult and
 * start either a get request or the asynchronous fix handled by FriendGetLocation.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.adapter.RelativesPositionAdapter;
import com.ixvera.launchersub.app.family.chat.FriendListActivity;
import com.ixvera.launchersub.app.family.model.CollectModel;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.LocationModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.db.HXUriField;
import com.ixvera.launchersub.framework.manager.CollectManager;
import com.ixvera.launchersub.framework.manager.LocationManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.framework.protocol.req.ReqGetLocation;
import com.ixvera.launchersub.framework.protocol.req.ReqSendLocation;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.view.DialogBottomView;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.NotifyManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: RelativesPositionActivity
 * @Description: 亲友位置
 * 
 */
public class RelativesPositionActivity extends BaseActivity {

	/** 请求码 */
	public static final int CODE_SEND_LOCATION = 292;

	/**
	 * Request code for the single-choice picker that asks a friend for a position;
	 * CODE_SEND_LOCATION is used for the multi-choice send picker, and both are matched in
	 * onActivityResult.
	 */
	public static final int CODE_GET_LOCATION = 293;

	private HxHeadControll mHeadControll;

	/** 位置列表 **/
	private ArrayList<LocationModel> mLocalList;

	private ListView positionLv;

	private int unReadCount = 0;

	private RelativesPositionAdapter adapter;

	private LocationManager mLocalManager;

    /**
     * Friends chosen in the send picker; FriendGetLocation reads it later, after the asynchronous
     * fix, so it must still hold the selection when that callback runs.
     */
    private ArrayList<FriendModel> mSelectFriendList;

    /**
     * The Handler is created while the activity is constructed, so onChange is delivered to that
     * thread's looper and simply reloads the whole list.
     */
    ContentObserver mLocationCob = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            initData();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relatives_position);
        // The manager must exist before initData, because the worker thread started there calls
        // queryAllLocation on it.
        mLocalManager = new LocationManager();
		initView();
		initData();
		setListener();
        // Registered with notifyForDescendants true, so changes on child URIs of LOCATION_URI also
        // trigger a reload.
        getContentResolver().registerContentObserver(HXUriField.LOCATION_URI, true, mLocationCob);
    }

	private void setListener(){
		// Returning true consumes the long press, so the item click listener set in initView does
		// not also open the detail screen.
		positionLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final LocationModel locationModel = adapter.getItem(position);
				showMenu(locationModel);
				return true;
			}
		});
	}

	private void initView() {
		mHeadControll = (HxHeadControll) findViewById(R.id.relatives_position_head_ly);
		positionLv = (ListView) findViewById(R.id.relatives_position_lv);
		mHeadControll.setLeft(this);
		mHeadControll.setCenterTitle(R.string.relative_position);

		positionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Opens the detail screen with the record, then sets its state to 1 and persists
				// it through the manager.
				LocationModel model = adapter.getItem(position);
				Intent intent = new Intent(RelativesPositionActivity.this, LocationActivity.class);
				intent.putExtra("location_model_key", model);
				startActivity(intent);
				model.setState(1);
				mLocalManager.updateLocation(model);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initData() {
        // Clears the notification on every load, including reloads triggered by the observer.
        NotifyManager.getInstance(KnowApp.getContext()).clearNotify(NotifyManager.NOTIFY_ID);
        // The query runs off the calling thread; the result is stored in mLocalList and only
        // handed to the adapter when message 3585 is handled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mLocalList = (ArrayList<LocationModel>) mLocalManager.queryAllLocation();
                getHandler().sendEmptyMessage(3585);
            }
        }).start();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.relatives_position_get_btn:
			startGetPickContacts();
			break;

		case R.id.title_left_btn:
			onBackPressed();
			break;

		case R.id.relatives_position_send_btn:
			startSendPickContacts();
			break;
		}
	}

	/**
	 * Every message, matched or not, ends in hideBar, so the bar shown before a request or fix is
	 * hidden whichever outcome code arrives.
	 */
	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		case 3585:
			// The first load creates and attaches the adapter; later loads swap its list and
			// notify it.
			if(adapter != null){
				adapter.setLocationModels(mLocalList);
				adapter.notifyDataSetChanged();
			}else {
				adapter = new RelativesPositionAdapter(this, mLocalList);
				positionLv.setAdapter(adapter);
			}
			break;
        case 15:
			showToast("\u83b7\u53d6\u4f4d\u7f6e\u8bf7\u6c42\u5df2\u7ecf\u53d1\u9001\uff0c\u8bf7\u7b49\u5f85\u597d\u53cb\u5b9a\u4f4d\u540e\u63a8\u9001");
			break;
        case 16:
            showToast("\u5730\u7406\u4f4d\u7f6e\u53d1\u9001\u6210\u529f");
            break;
		default:
			break;
		}
		hideBar();
	}

    @Override
    protected void onDestroy() {
        Log.e("sys.out", "onDestroy");
        getContentResolver().unregisterContentObserver(mLocationCob);

        super.onDestroy();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_SEND_LOCATION:
				if (resultCode == RESULT_OK) {
					// A null or empty selection does nothing and shows no bar.
					mSelectFriendList = (ArrayList<FriendModel>) data.getSerializableExtra("friend_list_multi_choice");
					if (null != mSelectFriendList && !mSelectFriendList.isEmpty()) {
						showBar();
						sendLocation();
					}

				}
				break;
			case CODE_GET_LOCATION:
                // The single chosen friend's ship member id is sent as a string, with this
                // activity as the response callback.
                Serializable obj = data.getSerializableExtra("friend_list_single_choice");
                if (null != obj) {
                    FriendModel model = (FriendModel) obj;
                    showBar();
                    requestPost(new ReqGetLocation(this).obtainEntity(String.valueOf(model.getShipMemId())), ResBase.class, this);
                }
				break;
			}
		}
	}

    /**
     * 发送获取的位置信息
     */
    private void sendLocation() {
        // The fix is asynchronous; FriendGetLocation receives it and does the sending.
        FriendGetLocation base = new FriendGetLocation();
        WeatherManager.getInstance(KnowApp.getContext()).getLocationOption(base);
    }

    class FriendGetLocation implements Callback {
        @Override
        public void onSuccess(Object response) {
            // The response object is cast straight to BDLocation.
            BDLocation location = (BDLocation) response;
            // Longitude comes before latitude for both the map centre and the marker; %f prints
            // six decimals, so 116.4 becomes "116.400000", and Locale.CHINA keeps '.' as the
            // decimal separator.
            String url = String.format(Locale.CHINA, "http://api.map.baidu.com/staticimage?center=%f,%f&width=480&height=200&zoom=13&markers=%f,%f&markerStyles=-1,http://static.example/apk/location.png,-1",
                    location.getLongitude(), location.getLatitude(), location.getLongitude(), location.getLatitude());

            // The selection is checked again here because this runs later than onActivityResult.
            if (null == mSelectFriendList || mSelectFriendList.isEmpty()) {
                showToast("\u8bf7\u9009\u62e9\u9700\u8981\u53d1\u9001\u7684\u4eb2\u53cb");
                hideBar();
                return;
            }
            // Ids are joined with a trailing comma that the substring drops, so ids 12 and 34 give
            // "12,34," and then "12,34"; the earlier check guarantees at least one id.
            StringBuilder sb = new StringBuilder();
            for (FriendModel friendModel : mSelectFriendList) {
                sb.append(friendModel.getShipMemId()).append(",");
            }

            requestPost(new ReqSendLocation(RelativesPositionActivity.this).obtainEntity(sb.toString().substring(0, sb.length() - 1),
                    location.getAddrStr(), url, "1", String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())), ResBase.class, RelativesPositionActivity.this);

            // A local record of the sent position is saved with the same map URL and address, the
            // current time and the logged-in member's code as sender.
            LocationModel locationModel = new LocationModel();
            locationModel.setImgAddr(url);
            locationModel.setTextAddr(location.getAddrStr());
            locationModel.setLatitude(String.valueOf(location.getLatitude()));
            locationModel.setLongitude(String.valueOf(location.getLongitude()));
            // The pattern gives the month and day without leading zeros, two spaces, then a
            // 24-hour time.
            SimpleDateFormat locationSimpleDateFormat = new SimpleDateFormat("M月d"+"  HH:mm", Locale.CHINA);
            locationModel.setCreateDate(locationSimpleDateFormat.format(new Date()));
            locationModel.setSenderId(KnowApp.getLoginModel().getMemCode());
            mLocalManager.addLocation(locationModel);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            // Reached when no fix could be obtained; the bar shown in onActivityResult is hidden
            // here.
            showToast("\u65e0\u6cd5\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e");
            hideBar();
        }
    }


    /**
     * @Title: startGetPickContacts
     * @Description: 启动选择联系人界面
     */
	private void startGetPickContacts() {
		Intent proIntent = new Intent(this, FriendListActivity.class);
		// Mode 1 pairs with CODE_GET_LOCATION, whose result is read as a single friend;
		// startSendPickContacts uses mode 2, read as a list.
		proIntent.putExtra("friend_list_mode", 1);
		startActivityForResult(proIntent, CODE_GET_LOCATION);
	}

    private void startSendPickContacts() {
        Intent proIntent = new Intent(this, FriendListActivity.class);
        proIntent.putExtra("friend_list_mode", 2);
        startActivityForResult(proIntent, CODE_SEND_LOCATION);
    }

	/**
	 * Builds a two-item bottom dialog for one record: delete it, or copy its sender, address, map
	 * URL and head icon into a collect entry.
	 */
	private void showMenu(LocationModel model) {
		final DialogBottomView dialogBottomView = new DialogBottomView(this);
		final LocationModel locationModel = model;
		// 删除
		DialogBottomView.DialogItem dialogItem = new DialogBottomView.DialogItem();
		dialogItem.setTitle("\u5220\u9664\u4f4d\u7f6e");
		dialogItem.setResId(0);
		dialogItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBottomView.dismiss();
                // Deletes by id only; the list refreshes only if the observer sees a change on the
                // location URI.
                mLocalManager.delete(locationModel.getId());
			}
		});
		dialogBottomView.addItem(dialogItem);
		// 收藏
		DialogBottomView.DialogItem dialogItem2 = new DialogBottomView.DialogItem();
		dialogItem2.setTitle("\u6536\u85cf\u4f4d\u7f6e");
		dialogItem2.setResId(0);
		dialogItem2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBottomView.dismiss();
				CollectManager collectManager = new CollectManager();
				CollectModel collectModel = new CollectModel();
				collectModel.releId = String.valueOf(locationModel.getId());
				collectModel.name = locationModel.getSendName();
				collectModel.content = locationModel.getTextAddr();
				collectModel.url = locationModel.getImgAddr();
				collectModel.headIcon = locationModel.getSendHeadIcon();
				collectModel.type = CollectModel.LOCATION;
				// The insert result chooses one of three toasts: 0, 1, or any other value.
				int code = collectManager.insertCollectModel(collectModel);
				switch (code){
					case 0:
						showToast("\u6536\u85cf\u5931\u8d25");
						break;
					case 1:
						showToast("\u6536\u85cf\u6210\u529f");
						break;
					default:
						showToast("\u5df2\u7ecf\u6536\u85cf");
						break;
				}
			}
		});
		dialogBottomView.addItem(dialogItem2);

		dialogBottomView.show();
	}
}
