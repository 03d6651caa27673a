package com.ixvera.launchersub.app.family.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the tab fragments of HxTabActivity: tab view i shows fragment i in the container. All
 * fragments are added at once, so each keeps its view (and can take forwarded messages) while
 * another tab is shown; the first one is shown at the start.
 */
public class HxTabAdapter implements View.OnClickListener {
	private FragmentActivity mActivity;
	private List<Fragment> mFragments;
	private ArrayList<RelativeLayout> mTabs;
	private int mCurrentTab;
	private OnClickStateChangedListener mListener;

	public HxTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, ArrayList<RelativeLayout> tabs) {
		mActivity = activity;
		mFragments = fragments;
		mTabs = tabs;

		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			ft.add(containerId, fragment, fragment.getClass().getName());
			if (i != 0) {
				ft.hide(fragment);
			}
		}
		ft.commit();

		for (RelativeLayout tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	public void setOnClickStateChangedListener(OnClickStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int index = mTabs.indexOf(v);
		if (index < 0) {
			return;
		}
		if (index != mCurrentTab) {
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			ft.hide(mFragments.get(mCurrentTab));
			ft.show(mFragments.get(index));
			ft.commit();
			mCurrentTab = index;
		}
		if (mListener != null) {
			mListener.OnChanged(index);
		}
	}

	public interface OnClickStateChangedListener {
		void OnChanged(int checkedId);
	}
}
