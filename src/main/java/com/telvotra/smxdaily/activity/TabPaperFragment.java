/*
 * Shows the paper tab: a scrollable row of title tabs above a ViewPager of PaperFragment pages,
 * both built from the string list AppConst.getPaperLists returns, so tab i and page i share a
 * title. onViewCreated calls initData after injection, which builds the tabs and then the pages. A
 * tab click restyles the row and moves the pager. The resulting page change runs selectTab, which
 * restyles again and scrolls the row. columnSelectIndex is written by selectTab and read by
 * initTabColumns to highlight a tab when the row is rebuilt.
 */
package com.telvotra.smxdaily.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.MyFragmentPagerAdapter;
import com.telvotra.smxdaily.app.AppConst;
import com.telvotra.smxdaily.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.tab_paper)
public class TabPaperFragment extends Fragment {

  /**
   * Injected views; setParam hands the row, both shades and the more-columns views to the scroll
   * view.
   */
  @ViewInject(R.id.tab_paper_mColumnHorizontalScrollView)
  private ColumnHorizontalScrollView columnHorizontalScrollView;
  @ViewInject(R.id.tab_paper_mRadioGroup_content)
  private LinearLayout mRadioGroup_content;
  @ViewInject(R.id.tab_paper_ll_more_columns)
  private LinearLayout ll_more_columns;
  @ViewInject(R.id.tab_paper_rl_column)
  private RelativeLayout rl_column;
  @ViewInject(R.id.tab_paper_mViewPager)
  private ViewPager mViewPager;
  @ViewInject(R.id.tab_paper_shade_left)
  private ImageView shade_left;
  @ViewInject(R.id.tab_paper_shade_right)
  private ImageView shade_right;

  private boolean injected = false;
  /**
   * 标题列表Index
   */
  private int columnSelectIndex = 0;
  /**
   * 屏幕分辨率
   */
  private int mScreenWidth = 0;

  /**
   * Fragment集合
   */
  private ArrayList<Fragment> fragments = new ArrayList<>();

  /**
   * Only onPageSelected acts, keeping the tab row in step with the page shown after a swipe or tab
   * click.
   */
  public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
      mViewPager.setCurrentItem(i);
      selectTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
  };

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    injected = true;
    return x.view().inject(this, inflater, container);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs once inject has filled the view fields that initData uses.
    initData();
  }

  private void initData() {
    initTabColumns();
    // Drops pages from an earlier view of this fragment object so a rebuild does not add a second
    // set.
    fragments.clear();
    // An empty list means no tabs and an adapter with no pages.
    List<String> items = AppConst.getPaperLists();
    int count = items.size();

    for (int i = 0; i < count; i++) {
      Bundle data = new Bundle();
      data.putString("name", items.get(i));
      // "index" is the title's position in the list, the same as its page and tab index; "name" is
      // the title itself.
      data.putInt("index", i);
      // Logs each title with its index at debug level as the pages are built.
      LogUtil.d("text:" + items.get(i) + " - ID:" + i);
      PaperFragment paperFragment = new PaperFragment();
      paperFragment.setArguments(data);
      fragments.add(paperFragment);
    }

    // The nested pages belong to this fragment's own child manager, so they follow its view.
    FragmentManager fm = getChildFragmentManager();
    MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(fm, fragments);
    mViewPager.setAdapter(mAdapter);
    // This setter keeps a single listener, so calling initData again replaces it rather than
    // adding one.
    mViewPager.setOnPageChangeListener(pageListener);
  }

  private void initTabColumns() {
    // Clears the row so a rebuild does not repeat tabs.
    mRadioGroup_content.removeAllViews();

    List<String> items = AppConst.getPaperLists();
    int count = items.size();
    // Gives the scroll view its row and side views before tabs are added, with mScreenWidth as the
    // width.
    columnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content,
        shade_left, shade_right, ll_more_columns, rl_column);
    for (int i = 0; i < count; i++) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.leftMargin = 5;
      params.rightMargin = 5;
      TextView tab = new TextView(getContext());
      tab.setTextAppearance(getContext(), R.style.top_category_scroll_view_item_text);
      tab.setBackgroundResource(R.drawable.textview_border_0);
      tab.setGravity(Gravity.CENTER);
      tab.setId(i);
      tab.setText(items.get(i));
      tab.setTextColor(Color.BLACK);
      // The tab at columnSelectIndex starts highlighted: tab 0 on the first build, the last
      // selection on a rebuild.
      if (columnSelectIndex == i) {
        tab.setSelected(true);
        tab.setTextColor(Color.parseColor("#00a5eb"));
        tab.setBackgroundResource(R.drawable.textview_border_bottom_blue);
      } else {
        tab.setSelected(false);
        tab.setTextColor(Color.BLACK);
        tab.setBackgroundResource(R.drawable.textview_border_0);
      }
      // Marks only the clicked tab as selected by comparing each child with v, then moves the
      // pager to its index; the page change then reaches selectTab.
      tab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          /**
           *  当点击后,所有tab全部设置成未点击状态,点击的设置成选中状态
           */
          int current = 0;
          for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            TextView localView = (TextView) mRadioGroup_content.getChildAt(i);
            if (localView != v) {
              localView.setSelected(false);
              localView.setTextColor(Color.BLACK);
              localView.setBackgroundResource(R.drawable.textview_border_0);
            } else {
              localView.setSelected(true);
              localView.setTextColor(Color.parseColor("#00a5eb"));
              localView.setBackgroundResource(R.drawable.textview_border_bottom_blue);
              current = i;
            }
          }
          mViewPager.setCurrentItem(current);
        }
      });
      // Adding at i keeps child order equal to list order, which the click loop and selectTab use
      // as page indexes.
      mRadioGroup_content.addView(tab, i, params);
    }
  }

  /**
   * Saves the selection, scrolls the row toward the tab and restyles all tabs; tab_postion is
   * expected to be an existing tab's index, as page positions are.
   */
  private void selectTab(int tab_postion) {
    columnSelectIndex = tab_postion;
    int location = 0;
    // Each pass reads the same child, so location ends as the scroll that centres that tab, or 0
    // for the first tab. Example: left 300, width 120 in a row 480 wide gives 120.
    for (int j = 0; j < mRadioGroup_content.getChildCount() && j < tab_postion; j++) {
      View checkView = mRadioGroup_content.getChildAt(tab_postion);
      int width = checkView.getMeasuredWidth();
      location = checkView.getLeft() + width / 2 - columnHorizontalScrollView.getWidth() / 2;
    }
    // A negative target, as for tabs near the left edge, leaves the scroll view at 0.
    columnHorizontalScrollView.smoothScrollTo(location, 0);
    // Restyles every tab so only the one at tab_postion is shown as selected.
    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
      TextView checkView = (TextView) mRadioGroup_content.getChildAt(i);
      if (i == tab_postion) {
        checkView.setSelected(true);
        checkView.setTextColor(Color.parseColor("#00a5eb"));
        checkView.setBackgroundResource(R.drawable.textview_border_bottom_blue);
      } else {
        checkView.setSelected(false);
        checkView.setTextColor(Color.BLACK);
        checkView.setBackgroundResource(R.drawable.textview_border_0);
      }
    }
  }
}
