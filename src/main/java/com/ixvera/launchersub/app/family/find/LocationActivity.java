/*
 * Shows on a Baidu map the position carried by a LocationModel in the starting Intent. The marker
 * puts the sender's round head icon into a frame, and the screen plans a walking route from the
 * device's own fix to that position. onCreate first initializes the BMapManager and builds the
 * MKSearch on it, then starts a thread that sleeps 500 ms and posts LOAD_MAP. Only when
 * handleStateSendMessage receives that message is the map view inflated, so mMapView stays null
 * until then and the lifecycle methods check for it. The LOAD_MAP branch starts the
 * LocationClient, whose listener turns each fix into a walking search; the result replaces the
 * map's overlays with the route. If the head icon file is not yet on disk, an image download posts
 * message 0x11111, which builds the marker again.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.LocationModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.FileUtil;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.Util;

/**
 * 定位Activity
 * 
 */
public class LocationActivity extends BaseActivity {

	/** Intent中位置信息的键 */
	public static final String LOCATION_MODEL_KEY = "location_model_key";

	/**
	 * Position being shown, read from the Intent in onCreate; its latitude and longitude strings
	 * are parsed as floats both for the marker and, on every fix, for the route end.
	 */
	LocationModel currLocatModel;

	// 定位相关
	LocationClient mLocClient;
	/**
	 * Marker data at the shared position; set in the LOAD_MAP branch and reused when message
	 * 0x11111 rebuilds the marker.
	 */
	LocationData locData = null;

	// 定位图层
	MyLocationOverlay myLocationOverlay = null;

	private HxHeadControll mHxHeadControll;

	MapView mMapView = null; // 地图View
	private MapController mMapController = null;

	RadioGroup.OnCheckedChangeListener radioButtonListener = null;
	Button requestLocButton = null;
	boolean isRequest = false;
	boolean isFirstLoc = true;
	public BMapManager mBMapManager = null;

	/**
	 * Latest device fix; the listener writes into it, so it must exist before mLocClient.start()
	 * can deliver the first location.
	 */
	LocationData locationData = null;

	MKSearch mKSearch = null;

	RouteOverlay routeOverlay = null;

	// 第一个点地理坐标
	GeoPoint point1 = null;
	// 第二个点地理坐标
	GeoPoint point2 = null;

	// 定位监听
	MyLocationListenner myLocationListener = null;

	/**
	 * Holds the map layout and is inflated only in the LOAD_MAP branch; a ViewStub can be inflated
	 * once, so LOAD_MAP must be handled only once.
	 */
	ViewStub stub;

	private Bitmap mBitmap1;
	private Bitmap mBitmap2;

	private Canvas mCanvas;

	/**
	 * Key of the head icon file to decode: the logged-in member's own icon when they sent the
	 * position, otherwise the sender's.
	 */
	private String key;

	/**
	 * Message id posted by initView's delayed thread to build the map.
	 */
	private static final int LOAD_MAP = 3;

	private TextView mAddTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//initEngineManager方法首先被调用，使用initEngineManager加载创建BMapManager实例
		initEngineManager();

		// The Intent must carry a LocationModel under LOCATION_MODEL_KEY; it is used below without
		// a null check.
		currLocatModel = (LocationModel) getIntent().getSerializableExtra(LOCATION_MODEL_KEY);

		setContentView(R.layout.activity_localtion_layout);

		mHxHeadControll = (HxHeadControll) findViewById(R.id.location_ly);
		stub = (ViewStub) findViewById(R.id.view_stub);
		mAddTV = (TextView) findViewById(R.id.location_add_tv);

		mHxHeadControll.setLeft(this);

		if (currLocatModel.getSendName() != null)
			mHxHeadControll.setCenterTitle(currLocatModel.getSendName() + "的位置");
		else
			mHxHeadControll.setCenterTitle("我的位置");

		mAddTV.setText("地址：" + currLocatModel.getTextAddr());

		initData();

		initView();

		// key is set after initView returns, but it is only read in the LOAD_MAP branch, which
		// runs on the message sent after the 500 ms sleep.
		if (currLocatModel.getSenderId() == KnowApp.getLoginModel().getMemCode())
			key = KnowApp.getLoginModel().getHeadIcon();
		else
			key = currLocatModel.getSendHeadIcon();
	}

	private void initData() {

		// The search is bound to mBMapManager, so initEngineManager must already have run; only
		// the walking-route callback draws anything, the others just show a toast.
		mKSearch = new MKSearch();

		mKSearch.init(mBMapManager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

				if (error == 4) {
					// 起点或终点地址有岐义
					Util.showToast(getApplicationContext(), "定位地址错误");
					return;
				} else if (error == 0 && res != null) {

					// On success the first route of the first plan is drawn; clearing the overlays
					// also removes the head-icon marker, so after each route result only the route
					// is shown.
					routeOverlay = new RouteOverlay(LocationActivity.this, mMapView);

					routeOverlay.setData(res.getPlan(0).getRoute(0));
					routeOverlay.setEnMarker(getResources().getDrawable(R.drawable.red_icon_localtion));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();

					// Fits the route's span, given in microdegrees, and centres on its start,
					// which is the device's own fix.
					mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);

				} else {
					Util.showToast(getApplicationContext(), "抱歉，未找到结果");
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
				Util.showToast(getApplicationContext(), "com on baby");
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				Util.showToast(getApplicationContext(), "com on baby");
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
				Util.showToast(getApplicationContext(), "com on baby");

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				Util.showToast(getApplicationContext(), "com on baby");

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				Util.showToast(getApplicationContext(), "com on baby");

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
				Util.showToast(getApplicationContext(), "com on baby");

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				Util.showToast(getApplicationContext(), "com on baby");

			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				Util.showToast(getApplicationContext(), "com on baby");
			}
		});

		mCanvas = new Canvas();

	}

	private void initView() {

		// The map is built on the handler after a 500 ms delay rather than directly in onCreate;
		// this thread only sleeps and posts, touching no views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getHandler().sendEmptyMessage(LOAD_MAP);
			}
		}).start();

	}

	/**
	 * The manager is created only once, but init runs on every call; a false return shows a toast,
	 * while network and key errors arrive later through MyGeneralListener.
	 */
	public void initEngineManager() {

		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
		}

		if (!mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener())) {
			showToast("地图初始化错误!");
		}

	}

	@Override
	protected void onPause() {
		// mMapView is null until LOAD_MAP has been handled, hence the checks here and in the state
		// methods.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		/**
		 * 退出时，销毁定位
		 */
		if (mLocClient != null) {
			// Location updates stop first so no fix starts a new search during teardown; the
			// manager goes last, since MKSearch was initialized with it.
			mLocClient.stop();
		}
		if (mMapView != null) {
			mMapView.destroy();
		}

		if (mKSearch != null) {
			mKSearch.destory();
		}
		if (mBMapManager != null) {
			mBMapManager.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		case LOAD_MAP:

			stub.inflate();

			mMapView = (MapView) findViewById(R.id.bmapView);

			mMapController = mMapView.getController();
			mMapController.setZoom(14); // 设置地图显示级别
			mMapController.enableClick(true);
			mMapView.setBuiltInZoomControls(false);

			// The zoom buttons sit at absolute positions computed from the display size. Example:
			// with widthPixels 1080, heightPixels 1920 and dip2px giving 180 for 60 and 600 for
			// 200, the minus button sits at (900, 1320).
			DisplayMetrics dm = new DisplayMetrics();
			super.getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams reduceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			MapView.LayoutParams reduceParams2 = new MapView.LayoutParams(reduceParams);
			reduceParams2.mode = 1;
			reduceParams2.x = dm.widthPixels - ImageUtil.dip2px(LocationActivity.this, 60);
			reduceParams2.y = dm.heightPixels - ImageUtil.dip2px(LocationActivity.this, 200);

			ImageView reduceImgView = new ImageView(this);
			reduceImgView.setBackgroundResource(R.drawable.loc_reduce_sel);
			reduceImgView.setLayoutParams(reduceParams2);
			reduceImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapController.zoomOut();
				}
			});

			LinearLayout.LayoutParams plusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			MapView.LayoutParams plusParams2 = new MapView.LayoutParams(plusParams);
			plusParams2.mode = 1;
			plusParams2.x = dm.widthPixels - ImageUtil.dip2px(LocationActivity.this, 60);
			// The plus button sits dip2px(43) above the minus button; if that returns 129 in the
			// same example, its y is 1191.
			plusParams2.y = dm.heightPixels - ImageUtil.dip2px(LocationActivity.this, 200) - ImageUtil.dip2px(LocationActivity.this, 43);

			ImageView plusImgView = new ImageView(this);
			plusImgView.setBackgroundResource(R.drawable.loc_plus_sel);
			plusImgView.setLayoutParams(plusParams2);
			plusImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapController.zoomIn();
				}
			});

			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ImageUtil.dip2px(LocationActivity.this, 58), 1);

			ImageView mDivider = new ImageView(this);

			MapView.LayoutParams dividerParams2 = new MapView.LayoutParams(dividerParams);
			dividerParams2.mode = 1;
			dividerParams2.x = dm.widthPixels - ImageUtil.dip2px(LocationActivity.this, 60);
			// The divider's offset of 64 is in raw pixels, not passed through dip2px, so in the
			// example it lands at y 1256, between the two buttons.
			dividerParams2.y = dm.heightPixels - ImageUtil.dip2px(LocationActivity.this, 200) - 64;

			mDivider.setBackgroundResource(R.color.item_divider);

			mDivider.setLayoutParams(dividerParams2);

			mMapView.addView(plusImgView);
			mMapView.addView(mDivider);
			mMapView.addView(reduceImgView);

			// 定位初始化
			mLocClient = new LocationClient(this);
			myLocationListener = new MyLocationListenner();
			locationData = new LocationData();
			// The listener is registered before start so the first fix reaches it; every fix then
			// triggers a walking search.
			mLocClient.registerLocationListener(myLocationListener);
			mLocClient.start();

			locData = new LocationData();
			locData.latitude = Float.parseFloat(currLocatModel.getLatitude());
			locData.longitude = Float.parseFloat(currLocatModel.getLongitude());
			// GeoPoint takes integer microdegrees: the float is scaled by 1E6 and truncated, so
			// the string 23.13 becomes 23129999, because 23.13 as a float is slightly below 23.13.
			GeoPoint point = new GeoPoint((int) (Float.parseFloat(currLocatModel.getLatitude()) * 1E6), (int) (Float.parseFloat(currLocatModel.getLongitude()) * 1E6));
			mMapController.animateTo(point);

			// 定位图层初始化
			myLocationOverlay = new MyLocationOverlay(mMapView);

			// The marker is the frame resource bitmap1 with the round head icon bitmap2 drawn into
			// it by toConformBitmap.
			Drawable draw1 = getResources().getDrawable(R.drawable.old_assist_map_head_icon);
			Bitmap bitmap1 = ((BitmapDrawable) draw1).getBitmap();
			// Decoding yields null while the head icon file is not on disk.
			Bitmap bitmap2 = BitmapFactory.decodeFile(FileUtil.getLocalDownLoadDir(key));

			if (bitmap2 == null) {
				if (!StringUtil.isEmpty(currLocatModel.getSendHeadIcon())) {
					// 头像未下载，下载完成后再生成标注
					NewImageLoader.getInstance().loadImage(null, currLocatModel.getSendHeadIcon(), 1, new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long tag) {
							// The handler rebuilds the marker on message 0x11111 once loading
							// ends; the loaded bitmap passed here is not used.
							getHandler().sendEmptyMessage(0x11111);
						}
					});

				} else {

					// An empty key means there is no icon to show, so the default portrait is used
					// instead.
					if (StringUtil.isEmpty(key))
						bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.old_chat_with_head_portrait_icon)).getBitmap();
					Bitmap finalBitmap = toConformBitmap(bitmap1, bitmap2);
					myLocationOverlay.setMarker(new BitmapDrawable(getResources(), finalBitmap));
					//定位数据
					myLocationOverlay.setData(locData);
					//添加定位图层
					mMapView.getOverlays().add(myLocationOverlay);
					myLocationOverlay.enableCompass();
					//刷新地图
					mMapView.refresh();
					myLocationListener = new MyLocationListenner();

					locationData = new LocationData();

				}
			} else {

				if (StringUtil.isEmpty(key))
					bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.old_chat_with_head_portrait_icon)).getBitmap();

				Bitmap finalBitmap = toConformBitmap(bitmap1, bitmap2);
				myLocationOverlay.setMarker(new BitmapDrawable(getResources(), finalBitmap));
				//定位数据
				myLocationOverlay.setData(locData);
				//添加定位图层
				mMapView.getOverlays().add(myLocationOverlay);
				myLocationOverlay.enableCompass();
				//刷新地图
				mMapView.refresh();
				myLocationListener = new MyLocationListenner();

				locationData = new LocationData();
			}

			break;

		case 0x11111:
			// Repeats the marker setup from LOAD_MAP with a fresh overlay, decoding the icon file
			// from key's path again after the load callback has fired.
			myLocationOverlay = new MyLocationOverlay(mMapView);
			Drawable draw12 = getResources().getDrawable(R.drawable.old_assist_map_head_icon);
			Bitmap bitmap12 = ((BitmapDrawable) draw12).getBitmap();
			Bitmap bitmap22 = BitmapFactory.decodeFile(FileUtil.getLocalDownLoadDir(key));

			Bitmap finalBitmap2 = toConformBitmap(bitmap12, bitmap22);
			myLocationOverlay.setMarker(new BitmapDrawable(getResources(), finalBitmap2));
			//定位数据
			myLocationOverlay.setData(locData);
			//刷新地图
			mMapView.refresh();
			myLocationOverlay.setMarker(new BitmapDrawable(getResources(), finalBitmap2));

			//定位数据
			myLocationOverlay.setData(locData);
			//添加定位图层
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			//刷新地图
			mMapView.refresh();
			myLocationListener = new MyLocationListenner();

			locationData = new LocationData();
			break;

		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the title's left button is handled here; it leaves the screen as Back does.
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the BMapManager status callbacks registered in initEngineManager and reports
	 * network and key errors in a bar; other codes are ignored.
	 */
	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// 网络连接错误
			if (iError == 2) {
				showBar("您的网络出错啦!");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 授权Key校验失败
			if (iError == 300) {
				showBar("您的授权Key不正确");
			}
		}
	}

	/**
	   * 把两个位图覆盖合并为一个
	   * @param background
	   * @param foreground
	   * @return Bitmap
	   */
	private Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
		// Without a background there is no size for the result, so null is returned.
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);

		// The head icon is resized to a dip2px(68) square, cut round with dip2px(69) and drawn at
		// (5, 5) over the background; if dip2px(68) returns 204, it covers pixels 5 to 208 on each
		// axis.
		Bitmap bitmap = ImageUtil.createCircleImage(ImageUtil.resizeImage(foreground, ImageUtil.dip2px(this, 68), ImageUtil.dip2px(this, 68)), ImageUtil.dip2px(this, 69));
		cv.drawBitmap(background, 0, 0, null);
		cv.drawBitmap(bitmap, 5, 5, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newbmp;
	}

	/**  
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// a failed fix comes at Double.MIN_VALUE, as WeatherManager checks
			if (location == null || location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE){
				LogUtil.i("不行啊", "我去..");
				return;
			}

			// Each valid fix starts a new walking search from the device (point2) to the shared
			// position (point1), so the route is searched again on every update.
			locationData.latitude = location.getLatitude();
			locationData.longitude = location.getLongitude();

			point1 = new GeoPoint((int) (Float.parseFloat(currLocatModel.getLatitude()) * 1E6), (int) (Float.parseFloat(currLocatModel.getLongitude()) * 1E6));

			point2 = new GeoPoint((int) ((float) locationData.latitude * 1e6), (int) ((float) locationData.longitude * 1e6));

			MKPlanNode stNode = new MKPlanNode();
			stNode.pt = point2;

			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = point1;
			// Both ends use the same fixed city name; the actual points come from the nodes'
			// coordinates.
			mKSearch.walkingSearch("广州", stNode, "广州", enNode);

			LogUtil.i("百度返回你的GPS地址point2", locationData.latitude + " " + locationData.longitude + "");
			LogUtil.i("本地GPS地址point1", currLocatModel.getLatitude() + " " + currLocatModel.getLongitude() + "");

		}

		/**
		 * POI callbacks are only logged.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			LogUtil.i("不行啊", "我去..2");
		}
	}

	/**
	 * 继承 ItemizedOverlay实现自己的 Overlayer 
	 */
	public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Itemized overlay whose overrides delegate to the base class; onTap also logs the tapped
		 * item's index.
		 */
		public MyItemizedOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public void addItem(OverlayItem item) {
			super.addItem(item);
		}

		@Override
		protected boolean onTap(int index) {
			LogUtil.i("示例百度API", "Item onTap:" + index);
			return super.onTap(index);
		}

		@Override
		public int size() {
			return super.size();
		}
	}

}
