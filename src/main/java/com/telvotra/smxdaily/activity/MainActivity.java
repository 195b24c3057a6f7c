/*
 * Hosts five tab fragments in one container and switches between them from the bottom bar.
 * clickTab maps the tapped view to its index. showTab then, in one transaction, hides the shown
 * fragment and adds or shows the chosen one, and it moves the selected state. current holds the
 * shown index, and fragments caches each tab once created, so a tab keeps its state across
 * switches.
 */
package com.telvotra.smxdaily.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.telvotra.smxdaily.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The five tabs: news, counties, papers, services and about. The bottom bar switches between them; each tab is
 * made when first shown and kept.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {
    @ViewInject(R.id.main_tab_home)
    private TextView tabHome;
    @ViewInject(R.id.main_tab_county)
    private TextView tabCounty;
    @ViewInject(R.id.main_tab_paper)
    private TextView tabPaper;
    @ViewInject(R.id.main_tab_service)
    private TextView tabService;
    @ViewInject(R.id.main_tab_about)
    private TextView tabAbout;

    /**
     * Slot i holds the fragment for tabs[i]; a slot stays null until that tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[5];
    private TextView[] tabs;
    /**
     * -1 means nothing is shown yet, so the first showTab has nothing to hide or deselect.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The order here must match newTab's switch: index 0 is home and index 4 is about.
        tabs = new TextView[]{tabHome, tabCounty, tabPaper, tabService, tabAbout};
        showTab(0);
    }

    @Event({R.id.main_tab_home, R.id.main_tab_county, R.id.main_tab_paper, R.id.main_tab_service, R.id.main_tab_about})
    private void clickTab(View view) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing, so no empty transaction is
        // committed.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        // On the first visit the fragment is added to main_content. Later visits only show it
        // again, so its views and loaded data survive.
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        tabs[index].setSelected(true);
        current = index;
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new TabHomeFragment();
            case 1:
                return new TabCountyFragment();
            case 2:
                return new TabPaperFragment();
            case 3:
                return new TabServiceFragment();
            // Any index other than 0–3 ends up here, which is how index 4 gets the about tab.
            default:
                return new TabAboutFragment();
        }
    }
}
