/*
 * Shows the signed-in user's notifications in a single-column list and opens the related screen
 * when one is tapped. onCreate points the API client at the stored web app URL and then asks
 * getNotificationsApiCall for the list. That method returns an empty list at once and starts the
 * request. The adapter keeps that same list object, and the request callback later fills it and
 * tells the adapter to redraw. A tap on a "daily_task" notification opens the daily task screen
 * with its reference id. A tap on any other notification opens the purchase slip screen for its
 * work id.
 */
package com.zallador.smartbuild.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.NotificationsResponse;
import com.zallador.smartbuild.ui.dailytask.DailyTaskActivity;
import com.zallador.smartbuild.ui.purchaseslip.PurchaseSlipActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private SpinKitView spinKitView;
    private RecyclerView rvNotifications;
    private NotificationsRVAdapter notificationsRVAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Runs before getNotificationsApiCall calls ApiClient.getClient(), so the stored base URL
        // is set before the service for this request is built.
        ApiClient.changeApiBaseUrl(SharedPrefRepo.getInstance(getApplicationContext()).getWebAppUrl());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        spinKitView = findViewById(R.id.spin_kit);
        rvNotifications = findViewById(R.id.rv_notifications);
        // The list passed here is still empty; the adapter stores this exact reference, so the
        // later clear/addAll in the callback is what fills the screen.
        notificationsRVAdapter = new NotificationsRVAdapter(this, getNotificationsApiCall());
        rvNotifications.setAdapter(notificationsRVAdapter);
        // A grid with a span count of 1 in the vertical direction behaves as a plain one-column
        // list.
        rvNotifications.setLayoutManager(new GridLayoutManager( this, 1, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Returns the list before the request finishes. Retrofit delivers the callback on the main
     * thread after onCreate returns, so notificationsRVAdapter is already assigned when the
     * callback uses it.
     */
    private ArrayList<NotificationsResponse.NotificationItem> getNotificationsApiCall() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final ArrayList<NotificationsResponse.NotificationItem> notificationItemList = new ArrayList<>();
        apiInterface.getNotificationsResponseCall(Utils.getApiHeaders(), SharedPrefRepo.getInstance(getApplicationContext()).getUserId())
                .enqueue(new Callback<NotificationsResponse>() {
                    @Override
                    public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                        // The spinner is hidden on every response code; codes other than 200 and
                        // 400 then show nothing else.
                        spinKitView.setVisibility(View.GONE);
                        if (response.code() == 200) {
                            NotificationsResponse notificationsResponse = response.body();
                            if (notificationsResponse != null) {
                                // Clearing first means a repeated delivery replaces the list
                                // instead of appending duplicates.
                                notificationItemList.clear();
                                notificationItemList.addAll(notificationsResponse.getData());
                                notificationsRVAdapter.notifyDataSetChanged();
                            }
                        } else if (response.code() == 400) {
                            // A 400 error body is parsed as ErrorResponse and its message is
                            // shown; if reading the body throws IOException, it is only printed
                            // and no toast appears.
                            Gson gson = new GsonBuilder().create();
                            ErrorResponse errorResponse;
                            try {
                                errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                                Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                        spinKitView.setVisibility(View.GONE);
                        // Retrofit reports transport errors as IOException; any other Throwable,
                        // such as a body conversion error, is only logged.
                        if (t instanceof IOException) {
                            Toast.makeText(NotificationActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Big Problems", "conversion issue!");
                        }
                    }
                });
        return notificationItemList;
    }


    /**
     * Inner (non-static) class, so the click handler can start activities through
     * NotificationActivity.this.
     */
    public class NotificationsRVAdapter extends RecyclerView.Adapter<NotificationsRVAdapter.ViewHolder> {

        private final ArrayList<NotificationsResponse.NotificationItem> resultArrayList;
        private final LayoutInflater layoutInflater;

        NotificationsRVAdapter(Context context, ArrayList<NotificationsResponse.NotificationItem> resultArrayList) {
            this.resultArrayList = resultArrayList;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_notification, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.tvDate.setText(resultArrayList.get(position).getNotificationDate());
            holder.tvMessage.setText(resultArrayList.get(position).getMessage());
            holder.itemView.setOnClickListener(view -> {
                Intent intent;
                // Only the exact type string "daily_task" goes to DailyTaskActivity; every other
                // type, including unknown ones, goes to PurchaseSlipActivity.
                if (resultArrayList.get(position).getNotificationType().equals("daily_task")) {
                    intent = new Intent(NotificationActivity.this, DailyTaskActivity.class);
                    intent.putExtra("taskID", resultArrayList.get(position).getReferenceId());
                } else {
                    // Opens the purchase slip screen on tab index 2 with a single "REQUESTS" icon
                    // entry and the item's work id as PROJECT_ID.
                    intent = new Intent(NotificationActivity.this, PurchaseSlipActivity.class)
                            .putExtra("TAB_POS", 2)
                            .putStringArrayListExtra("ICONS", new ArrayList<>(Arrays.asList("REQUESTS")))
                            .putExtra("PROJECT_ID", resultArrayList.get(position).getWorkId());
                }
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count is 0 until the request callback fills it.
            return resultArrayList.size();
        }


        /**
         * Holds the two text views looked up once per inflated card, so binding does not search
         * the view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView tvDate;
            final TextView tvMessage;


            ViewHolder(View v) {
                super(v);
                tvDate = v.findViewById(R.id.tv_date);
                tvMessage = v.findViewById(R.id.tv_message);
            }
        }
    }
}
