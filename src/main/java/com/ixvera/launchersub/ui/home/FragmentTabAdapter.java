package com.ixvera.launchersub.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Radio-button tabs over fragments in one container: the i-th button shows the i-th fragment and
 * hides the others. Every fragment is added up front, so each tab's views exist before the host
 * refreshes a hidden tab; the first one is shown.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private FragmentActivity mActivity;
	private List<Fragment> mFragments;
	private RadioGroup mRgs;
	private OnRgsExtraCheckedChangedListener mListener;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup rgs) {
		mActivity = activity;
		mFragments = fragments;
		mRgs = rgs;
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			ft.add(containerId, fragments.get(i));
			if (i > 0) {
				ft.hide(fragments.get(i));
			}
		}
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < mRgs.getChildCount() && i < mFragments.size(); i++) {
			if (mRgs.getChildAt(i).getId() == checkedId) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				for (int j = 0; j < mFragments.size(); j++) {
					if (j == i) {
						ft.show(mFragments.get(j));
					} else {
						ft.hide(mFragments.get(j));
					}
				}
				ft.commit();
				if (mListener != null) {
					mListener.OnRgsExtraCheckedChanged(group, checkedId, i);
				}
			}
		}
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
