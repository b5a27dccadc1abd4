/*
 * Shows a tabbed purchase-slip screen for one project. onCreate resolves the project ID and the
 * tab list, then setViewPager attaches a ViewPager and TabLayout to an adapter whose pages follow
 * the icons list. Each tab name picks a fragment: REQUESTS, SLIPS and BILLS share the view
 * fragment with a different type string, and ADD opens the add fragment.
 */
package com.zallador.smartbuild.ui.purchaseslip;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class PurchaseSlipActivity extends AppCompatActivity {
    String projectID;
    int tabPos = 0;
    ArrayList<String> icons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", this.getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_slip);
        Bundle extras = getIntent().getExtras();
        // The stored project ID is the default, and a non-null PROJECT_ID extra replaces it.
        projectID = SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();
        if (extras != null) {
            if (extras.getString("PROJECT_ID") != null) {
                projectID = extras.getString("PROJECT_ID");
            }
            if (extras.getStringArrayList("ICONS") != null) {
                icons = extras.getStringArrayList("ICONS");
            }
            // indexOf gives -1 when the tab name, "ADD" by default, is missing from icons, as
            // happens when no ICONS extra arrives and the list stays empty.
            tabPos = icons.indexOf((extras.getString("TAB_NAME", "ADD")));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setViewPager(projectID);
    }

    private void setViewPager(String projectID) {

        ViewPager viewPager = findViewById(R.id.view_pager_purchase_slip);
        viewPager.setAdapter(new PurchaseSlipVPAdapter(getSupportFragmentManager(), projectID));
        // tabPos is read here, so onCreate must parse the extras before calling setViewPager.
        viewPager.setCurrentItem(tabPos);

        TabLayout tabLayout = findViewById(R.id.tab_purchase_slip);
        tabLayout.setupWithViewPager(viewPager);
    }

    class PurchaseSlipVPAdapter extends FragmentStatePagerAdapter {
        String projectID;

        private PurchaseSlipVPAdapter(FragmentManager fm, String projectID) {
            super(fm);
            this.projectID = projectID;
        }

        @Override
        public Fragment getItem(int position) {
            // Names match case-insensitively, so "Slips" maps to the order view, and an
            // unrecognised name returns null.
            switch (icons.get(position).toUpperCase()) {
                case "REQUESTS":
                    return ViewPurchaseSlipFragment.newInstance(projectID, "request", icons);
                case "SLIPS":
                    return ViewPurchaseSlipFragment.newInstance(projectID, "order", icons);
                case "BILLS":
                    return ViewPurchaseSlipFragment.newInstance(projectID, "bill", icons);
                case "ADD":
                    return AddPurchaseSlipFragment.newInstance(projectID,icons);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Page count and titles both come from icons, so the tab order equals the list order.
            return icons.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return icons.get(position);
        }
    }

}
