/*
 * Lists the top-level schedule tasks of the stored project for the stored user, and opens a task's
 * detail screen when a row is tapped. Views are bound once in onCreate. onResume calls getTasks
 * each time the screen comes back, so the list is fetched again and gets a new adapter after the
 * user returns from a task. getTasks sends the request asynchronously, removes sub tasks from a
 * successful result and hands the rest to RVAdapter. Each row of RVAdapter launches
 * SingleTaskActivity with that row's task id.
 */
package com.zallador.smartbuild.ui.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ScheduleTaskListResponse;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleActivity extends AppCompatActivity {

    RecyclerView tasksListRV;
    Toolbar toolbar;
    TextView noItemsTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        tasksListRV = findViewById(R.id.tasks_rv);

        // Setup Toolbar
        toolbar = findViewById(R.id.schedule_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // This must be bound here in onCreate, because onResume passes this field into getTasks
        // and the callbacks change its visibility.
        noItemsTV = findViewById(R.id.no_items_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTasks(noItemsTV);
    }

    /**
     * The parameter shadows the field of the same name, and onResume passes the field, so both
     * refer to the same view. The request is enqueued, so the list and the empty state change
     * later in the callbacks, not when this method returns.
     */
    void getTasks(TextView noItemsTV) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getScheduleTasks(
                Utils.getApiHeaders(),
                SharedPrefRepo.getInstance(getApplicationContext()).getUserId(),
                SharedPrefRepo.getInstance(getApplicationContext()).getProjectId()).enqueue(new Callback<ScheduleTaskListResponse>() {
            @Override
            public void onResponse(@NotNull Call<ScheduleTaskListResponse> call, @NotNull Response<ScheduleTaskListResponse> response) {
                // Only 200 fills the list and only 400 shows the empty state. Any other code, or a
                // network failure, stops the progress and says so.
                if (response.code() == 200) {
                    findViewById(R.id.schedule_list_progress).setVisibility(View.GONE);
                    tasksListRV.setLayoutManager(new LinearLayoutManager(ScheduleActivity.this, RecyclerView.VERTICAL, false));

                    // Logs the item count as received, before sub tasks are removed.
                    Log.w("_TAG_ITEMS", "" + response.body().getData().size());

                    List<ScheduleTaskListResponse.Item> list = response.body().getData();

                    // Only top-level tasks are listed here
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getTaskType().equals("Sub Task")) {
                            list.remove(list.get(i));
                            i--;
                        }
                    }

                    tasksListRV.setAdapter(new RVAdapter(list));
                    noItemsTV.setVisibility(View.GONE);
                    tasksListRV.setVisibility(View.VISIBLE);
                } else if (response.code() == 400) {
                    findViewById(R.id.schedule_list_progress).setVisibility(View.GONE);
                    noItemsTV.setVisibility(View.VISIBLE);
                    tasksListRV.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.schedule_list_progress).setVisibility(View.GONE);
                    Utils.shortToast(ScheduleActivity.this, Utils.errorResponseBuilder(response));
                }
            }

            @Override
            public void onFailure(@NotNull Call<ScheduleTaskListResponse> call, @NotNull Throwable t) {
                findViewById(R.id.schedule_list_progress).setVisibility(View.GONE);
                Utils.shortToast(ScheduleActivity.this, "Something went wrong");
            }
        });
    }

    // RV Adapter
    class RVAdapter extends RecyclerView.Adapter<RVAdapter.VH> {

        List<ScheduleTaskListResponse.Item> items;

        RVAdapter(List<ScheduleTaskListResponse.Item> items) {
            this.items = items;
        }

        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_project_task, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            ScheduleTaskListResponse.Item item = items.get(position);
            // Upper-cases the first character and lower-cases the rest, so "rOOF SLAB" is shown as
            // "Roof slab".
            String title = item.getTaskTitle().substring(0, 1).toUpperCase() + item.getTaskTitle().substring(1).toLowerCase();
            holder.taskName.setText(title);
            holder.startDate.setText(item.getStartDate() + "  to  " + item.getEndDate());
            holder.status.setText(item.getTaskStatusText());
            // Parses the progress string as a float and shows it with two decimals, so "42.5"
            // becomes "42.50%".
            String progress = String.format("%.02f", Float.parseFloat(item.getProgress()));
            holder.progress.setText(progress + "%");

            // No TAB_POS extra is sent, so the detail screen reads 0 and opens on its first page.
            // The zero transition turns off the switch animation.
            holder.itemView.setOnClickListener(v->{
                // Start single task activity
                Intent singleTask = new Intent(ScheduleActivity.this, SingleTaskActivity.class)
                        .putExtra("TASK_ID", item.getTaskId());
                startActivity(singleTask);
                overridePendingTransition(0,0);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the four text views of a row so that binding does not look them up again.
         */
        class VH extends RecyclerView.ViewHolder {

            TextView taskName, startDate, status, progress;

            public VH(View itemView) {
                super(itemView);
                taskName = itemView.findViewById(R.id.rv_item_task_name);
                startDate = itemView.findViewById(R.id.rv_item_task_date);
                status = itemView.findViewById(R.id.rv_item_task_status);
                progress = itemView.findViewById(R.id.rv_item_task_percent);
            }
        }
    }
}
