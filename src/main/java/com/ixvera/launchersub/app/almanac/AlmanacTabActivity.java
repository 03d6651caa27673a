/*
 * Hosts a three-page ViewPager kept in step with a TabHost. Pages sit at calendar 0, almanac 1 and
 * remind 2, in the order initTab adds them. Tab changes move the pager and swipes move the tab;
 * each listener checks the other's position first, so they do not keep calling each other. A
 * ContentObserver on the alarm URI tells the calendar and remind pages to refresh.
 * handleStateSendMessage relays a date to the almanac page, and a successful AddAlmanacActivity
 * result switches to the remind page. Text-to-speech output is stopped on back and when the user
 * leaves.
 */
package com.ixvera.launchersub.app.almanac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.base.BaseFragmentActivity;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;

public class AlmanacTabActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
  /**
   * Request code for AddAlmanacActivity, checked in onActivityResult.
   */
  private static final int REQ_ADD_ALMANAC = 257;
  /**
   * Incoming message code whose obj, a Calendar, is forwarded to the almanac page.
   */
  public static final int REFRESH_ALMANC_DATA = 258;
  private HeadControll mHeadControll;

  private TabHost mTabHost;
  private ViewPager mViewPager;
  private MainTabAdapter mTabAdapter;

  public interface MainTabAction {
    String TAG_CALEN = "calen";
    String TAG_ALMANAC = "almanac";
    String TAG_REMIND = "remind";
  }

  /**
   * 初始显示的标签页
   */
  public static final String INIT_ALMANAC_TABE_ITEM = "init_almanac_tabe_item";
  /**
   * Tab index to open first, read from the INIT_ALMANAC_TABE_ITEM extra; it defaults to 1, the
   * almanac page.
   */
  private int initTabItem;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_almanac_layout);

    if (getIntent() != null) {
      initTabItem = getIntent().getIntExtra(INIT_ALMANAC_TABE_ITEM, 1);
    } else {
      initTabItem = 1;
    }

    initView();

    // 注册闹钟修改通知
    getContentResolver().registerContentObserver(LocalUriField.ALARM_URI, true, mAlarmCob);

    // Must run after initView so the tabs exist; when this changes the tab, onTabChanged moves the
    // pager to match.
    mTabHost.setCurrentTab(initTabItem);

  }

  private void initView() {
    mViewPager = (ViewPager) findViewById(R.id.pager);
    initTab();
  }

  private void initTab() {

    mHeadControll = (HeadControll) findViewById(R.id.alam_title_ly);
    mHeadControll.setLeftTitle("我的日历");
    mHeadControll.setBackgroundResource(R.drawable.huangli_bg);
    mHeadControll.setLeftLayoutBackgroundResource(R.drawable.huangli_title_left_bg);
    mHeadControll.setRightLayoutBackgroundResource(R.drawable.huangli_title_left_bg);

    mHeadControll.setRightBtnClickAndTextView(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivityForResult(new Intent(AlmanacTabActivity.this, AddAlmanacActivity.class), REQ_ADD_ALMANAC);
      }
    }, R.string.add_alman);

    mHeadControll.setLeftBtnClickAndIcon(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    mTabHost.setup();
    mTabHost.setOnTabChangedListener(this);
    // The adapter adds each page and its tab together, so pager positions and tab indices stay
    // equal.
    mTabAdapter = new MainTabAdapter(this, mTabHost, mViewPager);
    mViewPager.setAdapter(mTabAdapter);
    mViewPager.setOnPageChangeListener(this);
    // The order of these addTab calls fixes positions 0, 1 and 2, which handleStateSendMessage,
    // mAlarmCob and onActivityResult use as literal indices.
    mTabAdapter.addTab(
        mTabHost.newTabSpec(MainTabAction.TAG_CALEN).setIndicator(
            initTabIndicator(R.string.tab_alman_calendar, R.drawable.alarm_calander_sel)), CalendarFragment.class,
        null);

    mTabAdapter.addTab(mTabHost.newTabSpec(MainTabAction.TAG_ALMANAC).setIndicator(
        initTabIndicator(R.string.tab_alman_almanac, R.drawable.alarm_alarmac_sel)), AlmanacFragment.class, null);

    mTabAdapter.addTab(mTabHost.newTabSpec(MainTabAction.TAG_REMIND).setIndicator(
        initTabIndicator(R.string.tab_alman_remind, R.drawable.alarm_remind_sel)), RemindFragment.class, null);
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    // onUserLeaveHint runs when the user sends the activity to the background, for example with
    // Home, so speech does not carry on afterwards.
    if (TTSManager.getInstance().isSpeaking()) {
      TTSManager.getInstance().stopByListener();
    }
  }

  /**
   * 初始化标签
   */
  private View initTabIndicator(int tabLable, int imgId) {
    View alarmTabView = getLayoutInflater().inflate(R.layout.alarm_tab_view, null);

    ImageView iv = (ImageView) alarmTabView.findViewById(R.id.tab_img_view);
    iv.setImageResource(imgId);
    TextView lable = (TextView) alarmTabView.findViewById(R.id.tab_btn_view);
    lable.setText(tabLable);
    return alarmTabView;
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {

  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    if (TTSManager.getInstance().isSpeaking()) {
      TTSManager.getInstance().stopByListener();
    }
    super.onBackPressed();
  }

  @Override
  public void onTabChanged(String tag) {
    int position = mTabHost.getCurrentTab();
    // Skipped when the pager is already at this position, which is the case after a swipe sets the
    // tab through onPageSelected, so swipes give no feedback.
    if (mViewPager.getCurrentItem() != position) {
      mViewPager.setCurrentItem(position);
      // Vibration and click sound depend on the sound_effect preference, which is on by default;
      // FLAG_IGNORE_GLOBAL_SETTING makes the vibration ignore the system haptic setting.
      if (SPUtil.getInstance().getBoolean("sound_effect", true)) {
        mTabHost.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        mTabHost.playSoundEffect(SoundEffectConstants.CLICK);
      }
    }

  }

  @Override
  protected void onDestroy() {
    // Pairs with the registration in onCreate; the observer is an inner object holding the
    // activity, so it has to be removed here.
    getContentResolver().unregisterContentObserver(mAlarmCob);
    super.onDestroy();
  }

  @Override
  public void onPageSelected(int position) {
    // Mirrors the guard in onTabChanged, so one change settles after a single round between the
    // two listeners.
    if (mTabHost.getCurrentTab() != position) {
      mTabHost.setCurrentTab(position);
    }

  }

  /**
   * Adapter
   */
  public static class MainTabAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final TabHost mTabHost;
    private ViewPager mViewPager;
    private FragmentManager mFragmentManager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<MainTabAdapter.TabInfo>();

    /**
     * Class and arguments used to create one page's fragment on demand.
     */
    private static final class TabInfo {
      private final String tag;
      private final Class<?> clss;
      private final Bundle bundle;

      private TabInfo(String tag, Class<?> clss, Bundle bundle) {
        this.tag = tag;
        this.clss = clss;
        this.bundle = bundle;
      }
    }

    /**
     * TabHost needs content for each tab, but the pages live in the ViewPager, so every tab gets
     * an empty zero-size view.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
      private final Context mContext;

      public DummyTabFactory(Context context) {
        mContext = context;
      }

      @Override
      public View createTabContent(String tag) {
        View v = new View(mContext);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
      }
    }

    public MainTabAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
      super(activity.getSupportFragmentManager());
      mFragmentManager = activity.getSupportFragmentManager();
      mContext = activity;
      mTabHost = tabHost;
      mViewPager = viewPager;
    }

    /**
     * Because super is not called, a fragment is never detached, so every page created stays
     * attached with its view while off screen.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // 不移除Fragment，保留页面
    }

    /**
     * Adds the page and its tab together, keeping mTabs and TabHost indices equal;
     * notifyDataSetChanged lets the pager see the new count.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
      tabSpec.setContent(new DummyTabFactory(mContext));
      String tag = tabSpec.getTag();
      TabInfo info = new TabInfo(tag, clss, args);
      mTabs.add(info);
      mTabHost.addTab(tabSpec);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mTabs.size();
    }

    /**
     * Returns the fragment the pager already added at this position, so messages reach the live
     * page; otherwise it builds a new instance from TabInfo, which is not added to the
     * FragmentManager here.
     */
    @Override
    public Fragment getItem(int position) {
      // Make up a tag to look for the fragment
      Fragment f = mFragmentManager
          .findFragmentByTag(makeFragmentName(mViewPager.getId(), position));
      if (f == null) {
        TabInfo info = mTabs.get(position);
        f = Fragment.instantiate(mContext, info.clss.getName(), info.bundle);
      }

      LogUtil.d("sys.out", " getItem position = " + position + " fragment= " + f + " fragment.getTag:" + f.getTag());
      return f;

    }

    /**
     * Matches the tag FragmentPagerAdapter gives the fragments it adds, so pager id 5 and position
     * 1 give android:switcher:5:1.
     */
    private String makeFragmentName(int viewId, long id) {
      return "android:switcher:" + viewId + ":" + id;
    }

  }

  @Override
  public void handleStateSendMessage(Message msg) {
    switch (msg.what) {
      case REFRESH_ALMANC_DATA:
        // Position 1 is the almanac page; if its handler is null, the message is dropped and the
        // tab is left unchanged.
        BaseFragment fragment = (BaseFragment) mTabAdapter.getItem(1);
        Handler mHandler = fragment.getmHandler();
        if (mHandler != null) {
          Message newMsg = mHandler.obtainMessage(AlmanacFragment.REFRESH_ALMANAC);
          newMsg.obj = msg.obj;
          mHandler.sendMessage(newMsg);
          mTabHost.setCurrentTab(1);
        }
        break;

      default:
        break;
    }

  }

  /**
   * 闹钟数据变化时刷新提醒和日历页面
   */
  ContentObserver mAlarmCob = new ContentObserver(new Handler()) {
    // The observer's Handler is created with the activity on the main thread, so onChange runs
    // there; it sends code 258 to the remind page at 2 and the calendar page at 0.
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      LogUtil.d("sys.out", "mAlarmCob.cob");
      BaseFragment fragment = (BaseFragment) mTabAdapter.getItem(2);
      Handler mHandler = fragment.getmHandler();
      mHandler.sendEmptyMessage(258);

      fragment = (BaseFragment) mTabAdapter.getItem(0);
      mHandler = fragment.getmHandler();
      mHandler.sendEmptyMessage(258);
    }

  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    // Back while speech is playing only stops the speech and consumes the key, so the activity
    // stays open.
    if (keyCode == KeyEvent.KEYCODE_BACK
        && TTSManager.getInstance().isSpeaking()) {
      TTSManager.getInstance().stop();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQ_ADD_ALMANAC:
        if (resultCode == Activity.RESULT_OK) {
          // A successful add switches to the remind page at position 2.
          mTabHost.setCurrentTab(2);
        }
        break;

      default:
        break;
    }
  }

}
