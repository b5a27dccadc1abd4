/*
 * Shows the stored user's daily tasks for the current project as a single-column list, and opens
 * DailyTaskActivity for a tapped task. onCreate reads the project id, then builds the inner
 * adapter around the list that getDailyTaskApiCall returns at once, still empty. The Retrofit
 * callback later fills that same list object and calls notifyDataSetChanged, so the adapter and
 * the callback share one ArrayList. The spinner is hidden once the request ends, whatever its
 * outcome.
 */
package com.zallador.smartbuild.ui.dailytask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DailyTaskListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DailyTaskListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyTaskListActivity extends AppCompatActivity {

    private DailyTaskRVAdapter dailyTaskRVAdapter;
    private RecyclerView rvDailyTask;
    private SpinKitView spinKitView;
    /**
     * Empty until onCreate reads it from SharedPrefRepo; it has to be set before
     * getDailyTaskApiCall runs, because the request sends it.
     */
    private String projectID = "";
    private Toolbar toolbar;

    /**
     * Name of the preferences file that holds the user id sent with the request.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task_list);

        //init toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        projectID = sharedPrefRepo.getProjectId();

        // Bound before the request starts, because both callback paths hide it.
        spinKitView = findViewById(R.id.spin_kit);
        rvDailyTask = findViewById(R.id.rv_daily_task);
        // getDailyTaskApiCall returns right away with an empty list that the callback fills later;
        // the adapter keeps that same list, so rows appear only after notifyDataSetChanged.
        dailyTaskRVAdapter = new DailyTaskRVAdapter(this, getDailyTaskApiCall());
        rvDailyTask.setAdapter(dailyTaskRVAdapter);

        // A grid with one span and vertical orientation lays rows out like a plain vertical list.
        rvDailyTask.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
    }

    /**
     * Starts the asynchronous task request and returns the list it will fill; the list is empty
     * when this method returns, and it stays empty if the call fails or the status is not true.
     */
    private ArrayList<DailyTaskListModel> getDailyTaskApiCall() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final ArrayList<DailyTaskListModel> modelArrayList = new ArrayList<>();
        // Sends the stored userID, or an empty string if none is saved, together with projectID
        // and the shared API headers.
        Call<DailyTaskListResponse> getDailyTaskListResponseCall = apiInterface.getDailyTaskListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID",""),projectID);
        getDailyTaskListResponseCall.enqueue(new Callback<DailyTaskListResponse>() {
            @Override
            public void onResponse(Call<DailyTaskListResponse> call, Response<DailyTaskListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                // HTTP 200 fills the list and 400 shows the server's message; any other code only
                // hides the spinner.
                if (response.code() == 200) {
                    DailyTaskListResponse dailyTaskListResponse = response.body();
                    if (dailyTaskListResponse.getStatus().equals(Boolean.TRUE)) {
                        // Each returned item is copied field by field into a new
                        // DailyTaskListModel, so three items in data give three rows.
                        for (int i = 0; i < dailyTaskListResponse.getData().size(); i++) {
                            DailyTaskListModel dailyTaskListModel = new DailyTaskListModel();
                            dailyTaskListModel.setTaskId(dailyTaskListResponse.getData().get(i).getTaskId());
                            dailyTaskListModel.setTaskTitle(dailyTaskListResponse.getData().get(i).getTaskTitle());
                            dailyTaskListModel.setTaskStatus(dailyTaskListResponse.getData().get(i).getTaskStatus());
                            dailyTaskListModel.setDueDate(dailyTaskListResponse.getData().get(i).getDueDate());
                            modelArrayList.add(dailyTaskListModel);
                        }
                        // Refreshes the adapter, which holds this same modelArrayList instance;
                        // the callback is delivered after onCreate has finished, so
                        // dailyTaskRVAdapter is already assigned here.
                        dailyTaskRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }

                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        // Parses the error body as ErrorResponse and shows its message; reading
                        // the body can throw IOException, which is only printed.
                        errorResponse = gson.fromJson(response.errorBody().string(),
                                ErrorResponse.class);
                        Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DailyTaskListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the request did not complete over the network, so the user
                // is asked to retry; other throwables, such as response parsing errors, are only
                // logged.
                if (t instanceof IOException) {
                    Toast.makeText(DailyTaskListActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return modelArrayList;
    }

    /**
     * Inner, non-static class, so its click handler can start DailyTaskActivity from the enclosing
     * activity.
     */
    public class DailyTaskRVAdapter extends RecyclerView.Adapter<DailyTaskRVAdapter.ViewHolder> {
        private final ArrayList<DailyTaskListModel> resultArrayList;
        private final LayoutInflater layoutInflater;

        DailyTaskRVAdapter(Context context, ArrayList<DailyTaskListModel> resultArrayList) {
            this.resultArrayList = resultArrayList;
            layoutInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_daily_task_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DailyTaskRVAdapter.ViewHolder holder, int position) {
            holder.tvTaskName.setText(resultArrayList.get(position).getTaskTitle());
            holder.tvTaskStatus.setText(resultArrayList.get(position).getTaskStatus());
            holder.tvTaskDue.setText(resultArrayList.get(position).getDueDate());

            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(DailyTaskListActivity.this, DailyTaskActivity.class);
                // The position is looked up when the row is tapped, not taken from the bound
                // position, so it matches the row's current place; the task id is passed under the
                // key taskID.
                intent.putExtra("taskID", resultArrayList.get(holder.getAdapterPosition()).getTaskId());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list, so it is zero until the request fills it.
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvTaskName;
            final TextView tvTaskStatus;
            final TextView tvTaskDue;

            ViewHolder(View itemView) {
                super(itemView);
                tvTaskName = itemView.findViewById(R.id.tv_task_name);
                tvTaskStatus = itemView.findViewById(R.id.tv_task_status);
                tvTaskDue = itemView.findViewById(R.id.tv_task_due);
            }
        }
    }
}
