/*
 * Pages a fixed list of prebuilt views in a ViewPager, using each view itself as the page key.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class PaperPageAdapter extends PagerAdapter {
	private ArrayList<View> mViews = new ArrayList<View>();
	private Context mContext;

	public PaperPageAdapter(Context context, ArrayList<View> views) {
		mContext = context;
		mViews = views;
	}

	// 获取当前窗体界面数
	public int getCount() {
		return mViews.size();
	}

	// 判断是否由对象生成界面
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	/**
	 * The view is detached from whatever parent it has before it is added at index 0. A view with
	 * no parent is added, removed and then added again. Any exception is printed and the page key
	 * is null.
	 */
	public Object instantiateItem(View container, int position) {
		try {
			if(mViews.get(position).getParent() == null){   
				((ViewPager) container).addView(mViews.get(position), 0);  
				}   
			((ViewGroup) mViews.get(position).getParent()).removeView(mViews.get(position));   
				((ViewPager) container).addView(mViews.get(position), 0);  
				return mViews.get(position);
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	/**
	 * Returning null saves no pager state, which matches the empty restoreState.
	 */
	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {

	}
}
