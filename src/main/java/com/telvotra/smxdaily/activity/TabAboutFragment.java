/*
 * Serves the about tab: a list of rows whose clicks each open another screen, with layout
 * inflation, view fields and click binding all done by xUtils injection in onCreateView. The host
 * activity captured in onAttach is the context every handler starts from, and the lifecycle calls
 * onAttach before the view exists. Most rows open their screen with a slide-in-from-right
 * transition. The privacy row passes a title and URL to a web view, and the update row only shows
 * a toast.
 */
package com.telvotra.smxdaily.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvotra.smxdaily.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tab_about)
public class TabAboutFragment extends Fragment {

  @ViewInject(R.id.tab_about_setting)
  private LinearLayout layoutSetting;
  @ViewInject(R.id.tab_about_us)
  private LinearLayout layoutAbout;
  @ViewInject(R.id.tab_about_weather)
  private LinearLayout layoutWeather;
  @ViewInject(R.id.tab_about_tel)
  private LinearLayout layoutTel;
  @ViewInject(R.id.tab_about_update)
  private LinearLayout layoutUpdate;

  private ProgressDialog dialog;

  /**
   * Set in onAttach; used as the context for the dialog, intents, toasts and transitions.
   */
  private Activity mActivity;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // Inflates the @ContentView layout, fills the @ViewInject fields and binds the @Event methods
    // in one call.
    return x.view().inject(this, inflater, container);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initData();
  }

  private void initData() {
    dialog = new ProgressDialog(mActivity);
    dialog.setIndeterminate(true);

  }

  @Override
  public void onAttach(Activity activity) {
    mActivity = activity;
    super.onAttach(activity);
  }

  @Event(value = R.id.tab_about_tel)
  private void clickTel(View v) {
    Intent intent = new Intent(mActivity, TelActivity.class);
    mActivity.startActivity(intent);
    // Must come right after startActivity to replace the default animation with the slide.
    mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Event(value = R.id.tab_about_weather)
  private void clickWeahter(View v) {
    Intent intent = new Intent(mActivity, WeatherActivity.class);
    mActivity.startActivity(intent);
    mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }


  @Event(value = R.id.tab_about_setting)
  private void clickSetting(View v) {
    Intent intent = new Intent(mActivity, SettingsActivity.class);
    mActivity.startActivity(intent);
    mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Event(value = R.id.tab_about_us)
  private void clickAbout(View v) {
    Intent intent = new Intent(mActivity, AboutActivity.class);
    mActivity.startActivity(intent);
    mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Event(value = R.id.tab_about_privacy)
  private void clickPrivacy(View v) {
    // Unlike the other rows, no transition override follows, so the default animation plays.
    Intent intent = new Intent(mActivity, WebViewActivity.class);
    intent.putExtra("title", "示例资讯");
    intent.putExtra("url", "https://www.daily-news.example/client/privacy.htm");
    mActivity.startActivity(intent);
  }




  @Event(value = R.id.tab_about_update)
  private void clickUpdate(View v) {
    Toast.makeText(mActivity, "正在检查更新...", Toast.LENGTH_LONG).show();
  }
}
