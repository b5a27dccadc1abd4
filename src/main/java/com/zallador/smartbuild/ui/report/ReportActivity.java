/*
 * Hosts two swipeable report tabs, consumption and transfer, for the project whose id
 * SharedPrefRepo holds. onCreate reads that id once and hands it to the pager adapter, which
 * passes it into each fragment's newInstance, while the tab strip takes its labels from the
 * adapter's page titles.
 */
package com.zallador.smartbuild.ui.report;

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

public class ReportActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private String projectID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", this.getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        projectID = SharedPrefRepo.getInstance(this.getApplicationContext()).getProjectId();
        setViewPager(projectID);
    }

    private void setViewPager(String projectID) {
        ViewPager viewPager = findViewById(R.id.view_pager_report);
        viewPager.setAdapter(new ReportVPAdapter(this.getSupportFragmentManager(), projectID));

        TabLayout tabLayout = findViewById(R.id.tab_report);
        // Links the tabs to the pager; each tab takes its label from getPageTitle, and selecting
        // one switches the page.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Creates pages on demand; the state pager may destroy off-screen fragments and rebuild them
     * later through getItem, which is why the project id travels in each fragment's arguments.
     */
    class ReportVPAdapter extends FragmentStatePagerAdapter {
        private final String projectID;

        ReportVPAdapter(FragmentManager fm, String projectID) {
            super(fm);
            this.projectID = projectID;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getCount limits positions to 0 and 1, so the null starting value is not what the
            // pager receives.
            switch (position) {
                case 0:
                    fragment = ConsumptionReportFragment.newInstance(projectID);
                    break;
                case 1:
                    fragment = TransferReportFragment.newInstance(projectID);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = "Consumption";
                    break;
                case 1:
                    title = "Transfer";
                    break;
                default:
                    title = super.getPageTitle(position);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle; a larger count without a new case
            // would hand the pager a null fragment.
            return 2;
        }
    }
}
