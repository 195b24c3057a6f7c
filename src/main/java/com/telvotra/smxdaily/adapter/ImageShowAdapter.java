/*
 * Pager adapter over a fixed list of pages that were built in advance. instantiateItem attaches
 * the view for a position to the pager, and destroyItem detaches it. The page object is the view
 * itself, so isViewFromObject compares by identity. saveState returns null and restoreState does
 * nothing, so no pager state survives recreation.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageShowAdapter extends PagerAdapter
{

    private ArrayList<View> mViews = new ArrayList<View>();

    private Context context;

    public ImageShowAdapter(Context context, ArrayList<View> mDatas)
    {
        this.context = context;
        // The caller's list replaces the empty initial one, and getCount reads its current size.
        this.mViews = mDatas;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView(mViews.get(position));
    }

    @Override
    public int getCount()
    {
        return this.mViews.size();
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        try
        {
            // Adding a parentless view first guarantees getParent() is non-null for the removeView
            // below. Whatever parent the view had, it ends up at index 0 of the container.
            if (mViews.get(position).getParent() == null)
            {
                ((ViewPager) container).addView(mViews.get(position), 0);
            }

            ((ViewGroup) mViews.get(position).getParent()).removeView(mViews
                    .get(position));

            ((ViewPager) container).addView(mViews.get(position), 0);

            return mViews.get(position);
        }
        catch (Exception ex)
        {
            // Any failure, such as an index out of range, is printed and null is returned as the
            // page object.
            ex.printStackTrace();
            return null;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity works here because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader c)
    {

    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    public void startUpdate(View container)
    {
    }

}
