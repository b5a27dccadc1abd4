/*
 * Lists the project's subcontracts. onCreate wires the toolbar and the add button, which opens
 * AddSubcontractActivity. It then requests the list for the user and project stored in
 * SharedPrefRepo. A 200 reply with a body fills the RecyclerView as a single column, while a 400
 * shows a toast and hides the list. Other codes and failures only show a toast, and the spinner is
 * hidden on every outcome.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.adapters.SubcontractAdapter;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.SubContractorListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubContractActivity extends AppCompatActivity {
    private SpinKitView spinKitView;
    private RecyclerView rvSubcontract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs the class name under ACTIVITY_TAG each time the screen is created.
        Log.d("ACTIVITY_TAG",this.getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_contract);

        Toolbar toolbar = findViewById(R.id.toolbar);
        FloatingActionButton fab = findViewById(R.id.fab_subcontract);
        spinKitView = findViewById(R.id.spin_kit_main);
        rvSubcontract = findViewById(R.id.rv_sub_contract);

        // The toolbar becomes the action bar, and its navigation icon acts as the back button.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The list is fetched only in onCreate, not again when the user returns from this screen.
        fab.setOnClickListener(view -> {
            startActivity(new Intent(SubContractActivity.this, AddSubcontractActivity.class));
        });

        getSubcontractListCall();

    }

    private void getSubcontractListCall(){
        SharedPrefRepo pref = SharedPrefRepo.getInstance(this);

        ApiClient.getClient().create(ApiInterface.class).getSubcontractsListCall(Utils.getApiHeaders(),
                pref.getUserId(),pref.getProjectId())
                .enqueue(new Callback<SubContractorListResponse>() {
                    @Override
                    public void onResponse(Call<SubContractorListResponse> call, Response<SubContractorListResponse> response) {
                        // Hidden first, so the spinner disappears whatever the status code.
                        spinKitView.setVisibility(View.GONE);
                        SubContractorListResponse data = response.body();
                        if (response.code() == 200 ){
                            if (data != null){
                                rvSubcontract.setAdapter(new SubcontractAdapter(SubContractActivity.this, data.getData()));
                                // A grid with one span lays the items out as a single column.
                                rvSubcontract.setLayoutManager(new GridLayoutManager(SubContractActivity.this,1));
                    }
                }
                else if (response.code() == 400){
                    Toast.makeText(SubContractActivity.this, " No data", Toast.LENGTH_SHORT).show();
                    // INVISIBLE hides the list but keeps its space in the layout.
                    rvSubcontract.setVisibility(View.INVISIBLE);
                }
                else {
                    Toast.makeText(SubContractActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SubContractorListResponse> call, Throwable t) {
                // Leaves the list as it was and only shows a toast.
                spinKitView.setVisibility(View.GONE);
                Utils.shortToast(SubContractActivity.this," Network failure");
            }
        });
    }


}
