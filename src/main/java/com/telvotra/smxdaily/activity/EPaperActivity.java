/*
 * Hosts three e-paper fragments in one container, picked with a radio group, and a sliding side
 * menu that the header image toggles. xUtils ViewUtils.inject fills the annotated fields and binds
 * the annotated click and checked-change methods, so it must run after setContentView. Each
 * fragment is created on first selection, kept in a field, and swapped in with replace.
 */
package com.telvotra.smxdaily.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.fragment.HhsbFragment;
import com.telvotra.smxdaily.fragment.SmxrbFragment;
import com.telvotra.smxdaily.fragment.XbcfFragment;
import com.telvotra.smxdaily.view.DrawerView;
import com.umeng.analytics.MobclickAgent;

public class EPaperActivity extends FragmentActivity {

	protected SlidingMenu side_drawer;
	@ViewInject(R.id.top_head)
	private ImageView top_head;
	@ViewInject(R.id.rgop_epaper_all)
	private RadioGroup epaper_all;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.rbtn_epaper_smxrb)
	private RadioButton rbSmxrb;
	@ViewInject(R.id.rbtn_epaper_xbcf)
	private RadioButton rbXbcf;
	@ViewInject(R.id.rbtn_epaper_hhsb)
	private RadioButton rbHhsb;
	private FragmentManager manager;
	private SmxrbFragment smxrbFragment;
	private XbcfFragment xbcfFragment;
	private HhsbFragment hhsbFragment;
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epaper);
		ViewUtils.inject(this);
		// The menu returned here is the one clickTopHead shows and hides.
		side_drawer = new DrawerView(this, R.id.paper_btn).initSlidingMenu();
		initData();
	}

	private void initData() {
		title.setText("读报");
		manager = this.getSupportFragmentManager();
		// Shows the first paper at start without waiting for a radio check event.
		ShowFragment(1);
	}

	@OnClick(R.id.top_head)
	private void clickTopHead(View v) {
		if (side_drawer.isMenuShowing()) {
			side_drawer.showContent();
		} else {
			side_drawer.showMenu();
		}
	}

	@OnRadioGroupCheckedChange(R.id.rgop_epaper_all)
	private void clickRadioGroup(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_epaper_xbcf:
			ShowFragment(2);
			break;
		case R.id.rbtn_epaper_hhsb:
			ShowFragment(3);
			break;
		// Unknown ids fall back to the first paper, and so does the default case in ShowFragment.
		case R.id.rbtn_epaper_smxrb:
		default:
			ShowFragment(1);
			break;
		}
	}

	/**
	 * Begins a new transaction on each call. replace takes out whatever fragment is in
	 * fl_epaper_show, and reusing the stored instances keeps one object per paper.
	 */
	private void ShowFragment(int position) {
		transaction = manager.beginTransaction();

		switch (position) {
		case 1:
		default:
			if (smxrbFragment == null) {
				smxrbFragment = new SmxrbFragment();
			}
			transaction.replace(R.id.fl_epaper_show, smxrbFragment);
			break;
		case 2:
			if (xbcfFragment == null) {
				xbcfFragment = new XbcfFragment();
			}
			transaction.replace(R.id.fl_epaper_show, xbcfFragment);
			break;
		case 3:
			if (hhsbFragment == null) {
				hhsbFragment = new HhsbFragment();
			}
			transaction.replace(R.id.fl_epaper_show, hhsbFragment);
			break;

		}
		transaction.commit();
	}

	/**
	 * JPush and MobclickAgent both receive each resume; onPause mirrors this for pauses.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Uses the same slide-right exit animation as DetailsActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
