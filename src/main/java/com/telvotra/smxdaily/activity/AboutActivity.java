/*
 * Fills the about screen once xUtils has injected the layout and views: a title, the app name and
 * the installed version. The back button closes the screen.
 */
package com.telvotra.smxdaily.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvotra.smxdaily.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The app's name and version.
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.app_name)
    private TextView title;
    @ViewInject(R.id.about_name)
    private TextView name;
    @ViewInject(R.id.about_version)
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the setText calls below, because the three TextView fields
        // stay null until xUtils fills them from the @ContentView layout.
        x.view().inject(this);
        title.setText(R.string.about);
        name.setText(R.string.app_name);
        try {
            // The version comes from the installed package's versionName. If the lookup fails, the
            // view keeps its layout text and only a stack trace is printed.
            version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.app_back)
    private void clickBack(View view) {
        finish();
    }
}
