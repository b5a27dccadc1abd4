/*
 * Detail screen for one tool. It loads the tool using the TOOL_ID extra and the user and project
 * IDs from SharedPrefRepo. It then fills in the title, description, on-site quantity and a
 * three-tab pager of transfer-in, transfer-out and rent logs. The layout and buttons are made
 * visible only when the request returns 200, so the progress view shows until then. The loaded
 * item stays in singleToolItem and is handed to the transfer and rent screens. TAB_POS picks the
 * tab that opens first.
 */
package com.zallador.smartbuild.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ToolItemResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleToolActivity extends AppCompatActivity {

    private SpinKitView singleToolProgress;
    private ConstraintLayout singleToolLayout;
    private Toolbar activityToolbar;
    /**
     * Null until the tool request returns 200; openWithTool passes whatever it holds at click
     * time.
     */
    private ToolItemResponse.ToolItem singleToolItem;

    private String toolId;
    private String userId;
    private String projectId;
    /**
     * Tab to select after loading: 0 transfer in, 1 transfer out, 2 rented. RentToolActivity sends
     * 2.
     */
    private int tabPos = 0;

    private TextView toolDesc, toolQuantity;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_tool);

        singleToolProgress = findViewById(R.id.single_tool_progress);
        singleToolLayout = findViewById(R.id.single_tool_layout);
        activityToolbar = findViewById(R.id.single_tool_toolbar);

        toolDesc = findViewById(R.id.tool_desc);
        toolQuantity = findViewById(R.id.tool_quantity);

        mViewPager = findViewById(R.id.tab_tool_log_vp);
        TabLayout tabLayout = findViewById(R.id.tab_tool_log);
        // Linked before any adapter exists; TabLayout picks up the titles from getPageTitle once
        // getToolData sets the adapter.
        tabLayout.setupWithViewPager(mViewPager);

        toolId = getIntent().getStringExtra("TOOL_ID");
        // Defaults to the first tab when the extra is absent.
        tabPos = getIntent().getIntExtra("TAB_POS", 0);
        userId = SharedPrefRepo.getInstance(getApplicationContext()).getUserId();
        projectId = SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();

        Log.w("_TAG", "PROJECT USER TOOL : " + projectId + " " + userId + " " + toolId);
        getToolData();

        activityToolbar.setNavigationOnClickListener(view -> onBackPressed());
        findViewById(R.id.transfer_tool_link).setOnClickListener(view -> openWithTool(TransferToolActivity.class));
        findViewById(R.id.rent_tool_link).setOnClickListener(view -> openWithTool(RentToolActivity.class));
    }

    /**
     * Both target screens read the tool from TOOL_DATA; RentToolActivity gets it back with
     * getSerializableExtra.
     */
    private void openWithTool(Class targetClass) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("TOOL_DATA", singleToolItem);
        startActivity(intent);
    }

    private void getToolData() {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        ai.getToolDataCall(Utils.getApiHeaders(), userId, projectId, toolId)
                .enqueue(new Callback<ToolItemResponse>() {
                    @Override
                    public void onResponse(Call<ToolItemResponse> call, Response<ToolItemResponse> response) {
                        Log.w("_TAG", response.code() + " Views changed!");
                        // Only 200 reveals the content. Other codes and failures stop the
                        // progress view and say so.
                        if (response.code() == 200) {
                            // Kept in a field so the transfer and rent buttons can pass it on
                            // later.
                            singleToolItem = response.body().getData();
                            runOnUiThread(() -> {
                                Log.w("_TAG", "Views changed!");
                                singleToolLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.tool_btn_layout).setVisibility(View.VISIBLE);
                                singleToolProgress.setVisibility(View.GONE);

                                activityToolbar.setTitle(singleToolItem.getName());

                                toolDesc.setText(singleToolItem.getDescription());
                                // Adding an empty string makes the value text, so setText gets a
                                // string whatever type the getter returns.
                                toolQuantity.setText(singleToolItem.getPresentQtyAtSite() + "");

                                Bundle transferInBundle = new Bundle();
                                Bundle transferOutBundle = new Bundle();
                                Bundle rentBundle = new Bundle();

                                // One bundle per tab; their order in the list below must match tab
                                // positions 0, 1 and 2, and each log list is cast to Serializable
                                // to fit in the bundle.
                                transferInBundle.putSerializable("LOG_ARRAY", (Serializable) singleToolItem.getTransferInLogs());
                                // LOC_TITLE labels the other site in the transfer fragments: From
                                // for transfers in, To for transfers out.
                                transferInBundle.putSerializable("LOC_TITLE", "From");
                                transferInBundle.putString("TOTAL", singleToolItem.getTotalTransferIn());
                                transferOutBundle.putSerializable("LOG_ARRAY", (Serializable) singleToolItem.getTransferOutLogs());
                                transferOutBundle.putSerializable("LOC_TITLE", "To");
                                transferOutBundle.putString("TOTAL", singleToolItem.getTotalTransferOut());
                                rentBundle.putSerializable("LOG_ARRAY", (Serializable) singleToolItem.getRentLog());
                                // The rent tab gets the tool ID instead of a location title and
                                // total.
                                rentBundle.putSerializable("TOOL_ID",singleToolItem.getToolId());

                                // A new adapter replaces any earlier one, so each successful load
                                // rebuilds all three tabs.
                                mViewPager.setAdapter(new ToolLogTabAdapter(getSupportFragmentManager(), Arrays.asList(transferInBundle, transferOutBundle,rentBundle)));
                                // Set after the adapter so the pager has pages to switch to.
                                mViewPager.setCurrentItem(tabPos);
                            });
                        } else {
                            singleToolProgress.setVisibility(View.GONE);
                            // Utils.errorResponseBuilder turns the failed response into the
                            // message shown.
                            Utils.shortToast(SingleToolActivity.this, Utils.errorResponseBuilder(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ToolItemResponse> call, Throwable t) {
                        Log.w("_TAG", t.getMessage() + " Views changed!");
                        singleToolProgress.setVisibility(View.GONE);
                        Utils.shortToast(SingleToolActivity.this, "Something went wrong");
                    }
                });
    }

    /**
     * Serves one fragment per tab from the bundle at the same index; the bundle list needs at
     * least three entries, since getCount reports 3.
     */
    class ToolLogTabAdapter extends FragmentStatePagerAdapter {

        private final List<Bundle> bundles;

        ToolLogTabAdapter(FragmentManager fm, List<Bundle> bundleList) {
            super(fm);
            this.bundles = bundleList;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 2 builds the rent log fragment, while positions 0 and 1 share the transfer
            // fragment with different bundles.
            if (position == 2) {
                return ToolLogFragmentRent.newInstance(bundles.get(position));
            } else {
                return ToolLogFragmentTransfer.newInstance(bundles.get(position));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Transfer In";

                case 1:
                    return "Transfer Out";

                case 2:
                    return "Rented";

                // Not reached while getCount returns 3.
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
