/*
 * Loads one task's details from the server and shows them in two tabs. onCreate takes the task ID
 * from the launching intent and requests the details. A 200 reply with a true status is split into
 * a string bundle for the details tab and a bundle carrying the whole parcelled response for the
 * activities tab, and only then is the pager built. Without a task ID, or when the call does not
 * succeed, the pager is never given an adapter.
 */
package com.zallador.smartbuild.ui.dailytask;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.TaskDetailsResponse;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyTaskActivity extends AppCompatActivity {
    /**
     * Name of the preferences file the logged-in user ID is read from.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private String taskID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        // The request is made only when the intent carries a task ID; otherwise the screen stays
        // without tabs.
        if (getIntent().hasExtra("taskID")){
            taskID = getIntent().getStringExtra("taskID");
            getTaskDetailsApiCall();
        }
        else {
            Log.e("GetIntent", "Missing");
        }
    }

    private void setViewPager(Bundle taskDetailsArgs, Bundle activitiesArgs) {
        //Setting ViewPager for the tabs
        ViewPager viewPager = findViewById(R.id.view_pager_daily_task);
        viewPager.setAdapter(new DailyTaskViewVPAdapter(getSupportFragmentManager(), taskDetailsArgs, activitiesArgs));
        TabLayout tabLayout = findViewById(R.id.tab_daily_task);
        tabLayout.setupWithViewPager(viewPager);
    }

    //Task details list
    private void getTaskDetailsApiCall() {
        //Shared Preferences
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface =
                ApiClient.getClient().create(ApiInterface.class);
        // Sends the stored user ID, or an empty one if none is stored, together with the task ID.
        Call<TaskDetailsResponse> call =
                apiInterface.getTaskDetailsResponseCall(Utils.getApiHeaders(),
                        sharedPreferences.getString("userID", ""), taskID);
        call.enqueue(new Callback<TaskDetailsResponse>() {
            @Override
            public void onResponse(@NotNull Call<TaskDetailsResponse> call, @NotNull Response<TaskDetailsResponse> response) {
                // Only a 200 reply whose status is true builds the tabs; a false status is only
                // logged.
                if (response.code() == 200) {
                    TaskDetailsResponse taskInfoResponse = response.body();

                    if (taskInfoResponse.getStatus().equals(Boolean.TRUE)) {
                        Bundle taskDetailsArgs = new Bundle();
                        // The details tab receives individual strings under these keys.
                        taskDetailsArgs.putString("taskId", taskInfoResponse.getTaskId());
                        taskDetailsArgs.putString("title", taskInfoResponse.getTitle());
                        taskDetailsArgs.putString("taskStatus", taskInfoResponse.getTaskStatus());
                        taskDetailsArgs.putString("createdDate", taskInfoResponse.getCreatedDate());
                        taskDetailsArgs.putString("dueDate", taskInfoResponse.getDueDate());
                        taskDetailsArgs.putString("taskDescription", taskInfoResponse.getTaskDescription());

                        Bundle activitiesArgs = new Bundle();
                        // The activities tab receives the whole response under "object", the key
                        // ActivitiesFragment reads back.
                        activitiesArgs.putParcelable("object", taskInfoResponse);
                        setViewPager(taskDetailsArgs, activitiesArgs);
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).string(), ErrorResponse.class);
                        // An empty body parses to null, a non-JSON one throws: no message either way.
                        if (errorResponse != null) Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<TaskDetailsResponse> call, @NotNull Throwable t) {
                // IOException means the request never got a reply; any other throwable is only
                // logged.
                if (t instanceof IOException)
                    Toast.makeText(DailyTaskActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                else Log.e("Big Problems", "conversion issue!");
            }
        });
    }

    //ViewPager adapter class
    class DailyTaskViewVPAdapter extends FragmentStatePagerAdapter {
        private final Bundle taskDetailsArgs, activitiesArgs;

        DailyTaskViewVPAdapter(FragmentManager fm, Bundle taskDetailsArgs, Bundle activitiesArgs) {
            super(fm);
            this.taskDetailsArgs = taskDetailsArgs;
            this.activitiesArgs = activitiesArgs;
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the details tab and position 1 the activities tab, each built from the
            // bundle saved in the constructor.
            switch (position) {
                case 0:
                    return TaskDetailsFragment.newInstance(taskDetailsArgs);
                case 1:
                    return ActivitiesFragment.newInstance(activitiesArgs);
                default:
                    // Not reached while getCount returns 2, since the pager asks only for
                    // positions below the count.
                    return null;
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Task Details";
                case 1:
                    return "Activities";
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
