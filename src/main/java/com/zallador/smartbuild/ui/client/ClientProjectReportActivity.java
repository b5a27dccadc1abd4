/*
 * Shows the report of one project for the signed-in client. On create it sets the toolbar title to
 * the stored project name, wires the buttons and requests the report for the work_id intent extra.
 * A 200 response hides the progress view, reveals the report layout, fills the status, location,
 * budget and payment fields, and copies each payment into items. The payments button hands that
 * same items list to ClientPaymentsReport, so it carries only what a response has added by the
 * time of the tap.
 */
package com.zallador.smartbuild.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ClientPaymentsReportModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ClientProjectReportResponse;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientProjectReportActivity extends AppCompatActivity {
    /**
     * Payment rows from the report response. The list starts empty, is filled on a 200 response,
     * and is then sent whole as an intent extra.
     */
    List<ClientPaymentsReportModel> items;
    Toolbar activityToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_project_report);
        items = new ArrayList<>();
        activityToolbar = findViewById(R.id.client_pr_toolbar);
        activityToolbar.setTitle(SharedPrefRepo.getInstance(getApplicationContext()).getProjectName());
        View paymentBtn = findViewById(R.id.client_pr_payments_btn);
        paymentBtn.setOnClickListener(v -> {
            Intent intent = new Intent(ClientProjectReportActivity.this, ClientPaymentsReport.class);
            // items is always an ArrayList, so the Serializable cast holds. If the report has not
            // arrived yet, the extra is an empty list.
            intent.putExtra("CLIENT_PAYMENTS", (Serializable) items);
            startActivity(intent);
        });
        activityToolbar.setNavigationOnClickListener(v -> onBackPressed());
        View docsBtn = findViewById(R.id.client_pr_docs_btn);
        docsBtn.setOnClickListener(v -> {
            // The documents button has no screen yet and only shows a toast.
            Utils.shortToast(ClientProjectReportActivity.this, "Coming soon");
        });
        // The request starts on every onCreate, so a recreated activity fetches the report again
        // and refills items from its new response.
        getSingleProjectReport();
    }

    /**
     * Builds the report request from the stored user id and the work_id extra, then sends it
     * asynchronously. All screen updates happen in the callback.
     */
    private void getSingleProjectReport(){
        // This runs before getClient and create, so the service is built only after the base URL
        // has been switched to the stored web app URL.
        ApiClient.changeApiBaseUrl(SharedPrefRepo.getInstance(getApplicationContext()).getWebAppUrl());
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ClientProjectReportResponse> call = apiService.getClientProjectReportCall(Utils.getApiHeaders(), SharedPrefRepo.getInstance(getApplicationContext()).getUserId(), getIntent().getStringExtra("work_id"));
        call.enqueue(new Callback<ClientProjectReportResponse>() {
            @Override
            public void onResponse(Call<ClientProjectReportResponse> call, Response<ClientProjectReportResponse> response) {
                Log.w("_TAGCode", response.code()+" ");
                // Only 200 fills the screen; any other code hides the progress and shows a
                // message.
                if (response.code() == 200){
                    ClientProjectReportResponse reportResponse = response.body();
                    Log.w("_TAGWorkName", reportResponse.getData().getWorkName());
                    runOnUiThread(() -> {
                        findViewById(R.id.cpr_progress).setVisibility(View.GONE);
                        findViewById(R.id.cpr_layout).setVisibility(View.VISIBLE);
                        Log.w("_TAG2", reportResponse.getData().getWorkName());
                        // Each payment item becomes a model of receipt number, amount and date,
                        // appended to items in response order; for example, three items give three
                        // rows.
                        for (ClientProjectReportResponse.SingleItem.ClientPaymentItems item: reportResponse.getData().getSinglePaymentItems()){
                            items.add(new ClientPaymentsReportModel(
                                    item.getReceiptNo(),
                                    item.getTrAmount(),
                                    item.getTrDate()
                            ));
                        }
                        ((TextView)findViewById(R.id.client_pr_ws)).setText(reportResponse.getData().getWorkStatus());
                        ((TextView)findViewById(R.id.client_pr_loc)).setText(reportResponse.getData().getWorkLocation());
                        ((TextView)findViewById(R.id.client_pr_doc)).setText(reportResponse.getData().getDoc());
                        ((TextView)findViewById(R.id.client_pr_est)).setText(reportResponse.getData().getEstBudget());
                        ((TextView)findViewById(R.id.client_pr_total)).setText(reportResponse.getData().getPaymentReceived());
                        ((TextView)findViewById(R.id.client_pr_balance)).setText(reportResponse.getData().getBalanceAmount());
                    });
                } else {
                    findViewById(R.id.cpr_progress).setVisibility(View.GONE);
                    Utils.shortToast(ClientProjectReportActivity.this, "Something went wrong!");
                }
            }

            @Override
            public void onFailure(Call<ClientProjectReportResponse> call, Throwable t) {
                // Failure hides the progress view and tells the user; the report is not shown.
                t.printStackTrace();
                Log.w("_TAGErr", t.getMessage()+"\n "+t.getCause());
                findViewById(R.id.cpr_progress).setVisibility(View.GONE);
                // An IOException gets the retry message; any other throwable gets the generic one.
                Utils.shortToast(ClientProjectReportActivity.this, t instanceof IOException ? "Network failure, Retry" : "Something went wrong!");
            }
        });
    }
}
