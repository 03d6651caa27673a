/*
 * Backs a ViewPager with one fragment per tab, creating each fragment when its tab is added. When
 * the pager asks for a page, the adapter adds that fragment to the FragmentManager, runs the
 * transaction at once, and hands the fragment's own view to the pager as the page key. Destroying
 * a page only detaches that view, so the fragment stays added and is reused next time.
 */
package com.ixvera.launchersub.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PagarFragmentAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private FragmentActivity mContext;

    private FragmentManager mFragmentManager;

    private ViewPager mViewPager;

    /**
     * List order is page order: pager index n maps to mTabs.get(n).
     */
    private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    /**
     * Changed only by setCurrentPageIndex; the empty onPageSelected leaves it alone.
     */
    private int currentPageIndex;

    final class TabInfo {
        private Fragment fragment;
        private String tab;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(String tab, Class<?> _class, Bundle _args) {
            clss = _class;
            args = _args;
            this.tab = tab;
        }
    }

    /**
     * The pager is bound to this adapter before mFragmentManager is set; mTabs is still empty at
     * that point, so no page is built yet.
     */
    public PagarFragmentAdapter(FragmentActivity activity, FragmentManager fragmentManager, ViewPager pager) {
        mContext = activity;
        mViewPager = pager;
        mViewPager.setAdapter(this);
        mFragmentManager = fragmentManager;
    }

    public void addTab(String tab, Class<?> clss, Bundle bundle) {
        TabInfo tabInfo = new TabInfo(tab, clss, bundle);
        mTabs.add(tabInfo);
        if (tabInfo.fragment == null) {
            // Each fragment is created here, once per tab, with the bundle as its arguments, so
            // getItem can return it before its page has ever been shown.
            tabInfo.fragment = Fragment.instantiate(mContext, tabInfo.clss.getName(), tabInfo.args);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTabs.size() <= position) {
            return null;
        }
        Fragment mFragment = mTabs.get(position).fragment;
        // attach the fragment immediately so that its view exists before it is put into the pager
        if (!mFragment.isAdded()) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(mFragment, mTabs.get(position).tab);
            ft.commitAllowingStateLoss();
            // Runs the add now rather than later, so the getView calls below see the view the
            // fragment has built.
            mFragmentManager.executePendingTransactions();
        }
        // A view kept from an earlier page is added again only when it has no parent, since adding
        // a view that already has one throws.
        if (mFragment.getView().getParent() == null) {
            container.addView(mFragment.getView());
        }

        // The returned view is the object isViewFromObject compares by identity.
        return mFragment.getView();
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (mTabs.size() > position) {
            TabInfo tabInfo = mTabs.get(position);
            if (tabInfo.fragment != null) {
                fragment = tabInfo.fragment;
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view; the fragment stays added, so the next instantiateItem for this
        // position skips the transaction.
        container.removeView(mTabs.get(position).fragment.getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Fragment getFragments(int postion) {
        return mTabs.size() > postion ? mTabs.get(postion).fragment : null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

}
