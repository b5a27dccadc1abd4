/*
 * Shows one subcontract as four swipeable tabs. onCreate reads the contract id from the launching
 * intent and starts an asynchronous request for its details, while a spinner shows. A 200 reply
 * with a body builds the pager adapter and tab strip from the response and selects the tab given
 * by the intent's TAB_POS extra. The response is split into a details object for the first tab and
 * bill and payment lists for later tabs. Other status codes and network failures only hide the
 * spinner and show a toast, and the pager stays as the layout left it.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.SubContractDetails;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.SubContractResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleSubContractActivity extends AppCompatActivity {
    /**
     * Loading indicator from the layout; both the reply and the failure callback hide it.
     */
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sub_contract);

        spinKitView = findViewById(R.id.spin_kit_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The launching intent must carry extras with a CONTRACT_ID string; the activities tab
        // uses the same key when it relaunches this screen after a change.
        String contractId = getIntent().getExtras().getString("CONTRACT_ID");

        // The request runs asynchronously, so the tabs are built only later, from its callback.
        getSubcontractDetailsCall(contractId);

    }

    /**
     * Called only from a 200 reply with a body, and the pager and tabs are made visible only here.
     */
    private void setViewPager(SubContractResponse data){
        // Copies the summary fields into one SubContractDetails for the info tab; bills and
        // payments travel separately to their own tabs.
        SubContractDetails details = new SubContractDetails(data.getContractId(),data.getSubWorkName(),data.getContractor(),data.getDescription(),data.getTotalBudget(),data.getContractType(),data.getWorkTypes());

        ViewPager vp = findViewById(R.id.view_pager_sub_contract);
        vp.setAdapter(new SubContractVPAdapter(getSupportFragmentManager(),details,data.getBills(),data.getPayments(),data.getContractId()));

        TabLayout tabs = findViewById(R.id.tab_sub_contract);
        // Linking the tabs to the pager takes each tab label from getPageTitle.
        tabs.setupWithViewPager(vp);
        vp.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);

        // TAB_POS picks the starting tab and defaults to 0 (INFO). The activities fragment passes
        // 1 to come back to ACTIVITIES. It is set after the adapter so the index refers to
        // existing pages.
        vp.setCurrentItem(getIntent().getIntExtra("TAB_POS",0));

    }

    /**
     * Builds each tab's fragment on demand from the data held in its fields.
     * FragmentStatePagerAdapter may destroy off-screen fragments and ask for them again, so
     * getItem must be able to rebuild any page from these fields at any time.
     */
    class SubContractVPAdapter extends FragmentStatePagerAdapter{
        SubContractDetails details;
        List<SubContractResponse.Bill> bills;
        List<SubContractResponse.Payment> payments;
        String contractId;

        private SubContractVPAdapter(@NonNull FragmentManager fm, SubContractDetails details, List<SubContractResponse.Bill> bills, List<SubContractResponse.Payment> payments, String contractId) {
            super(fm);
            this.details = details;
            this.bills = bills;
            this.payments = payments;
            this.contractId = contractId;

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to info, activities, bills and payments, an order that must
            // match getPageTitle and the count of 4. The activities tab receives only the contract
            // id and loads its own list.
            switch (position){
                case 0:
                    return SubContractInfoFragment.newInstance(details);
                case 1:
                    return SubContractActivityFragment.newInstance(contractId);
                case 2:
                    return SubContractBillsFragment.newInstance(bills,contractId);
                case 3:
                    return SubContractPaymentsFragment.newInstance(payments,contractId);

            }
            // Not reached while getCount returns 4, since every position from 0 to 3 returns
            // above.
            return null;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0:
                    return "INFO";
                case 1:
                    return "ACTIVITIES";
                case 2:
                    return "BILLS";
                case 3:
                    return "PAYMENTS";
            }
            // Positions outside 0 to 3 fall back to the superclass title.
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Sends the stored user and project ids with the contract id. Retrofit delivers these
     * callbacks on the Android main thread, so they can update views directly.
     */
    private void getSubcontractDetailsCall(String contractId){
        SharedPrefRepo pref = SharedPrefRepo.getInstance(this);
        ApiClient.getClient().create(ApiInterface.class).getSubcontractDetailsCall(Utils.getApiHeaders(),
                pref.getUserId(),pref.getProjectId(),contractId)
                .enqueue(new Callback<SubContractResponse>() {
                    @Override
                    public void onResponse(Call<SubContractResponse> call, Response<SubContractResponse> response) {
                        spinKitView.setVisibility(View.GONE);
                        SubContractResponse data = response.body();
                        // A 200 with an empty body only hides the spinner, 400 is reported as no
                        // data, and any other code shows the HTTP reason phrase.
                        if (response.code() == 200){
                            if (data != null){
                                setViewPager(data);
                            }
                        }
                        else if (response.code() == 400){
                            Toast.makeText(SingleSubContractActivity.this, " No data", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(SingleSubContractActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SubContractResponse> call, Throwable t) {
                        // Reached when no usable response arrives, such as no connection or a body
                        // that cannot be parsed.
                        spinKitView.setVisibility(View.GONE);
                        Utils.shortToast(SingleSubContractActivity.this," Network failure");
                    }
                });
    }

}
