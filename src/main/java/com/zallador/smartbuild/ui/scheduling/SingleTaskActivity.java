/*
 * Loads one schedule task by the id in the launching intent, shows it on a three-page ViewPager,
 * and posts new sub tasks and task activities for it. onCreate reads the intent extras and wires
 * up the pager listener and both floating menu buttons. onResume calls getSingleTask, which stores
 * the task's planned dates and rebuilds the pager from three argument bundles. Both add dialogs
 * reuse those stored dates in their date pickers. The tabPos field ties together the intent, the
 * pager listener and each reload, so that a refresh returns to the current page.
 */
package com.zallador.smartbuild.ui.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.TaskInfo;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ScheduleTaskResponse;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one schedule task in three tabs: info, sub tasks and activities. The user can add a sub
 * task or an activity from here, and the task is fetched again on every resume.
 */
public class SingleTaskActivity extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * taskId comes from the TASK_ID extra and never changes. startDate and endDate are the planned
     * dates set by getSingleTask, and they stay null until its first successful load, so a dialog
     * opened before then passes null dates to the pickers.
     */
    String taskId, startDate, endDate;

    private ViewPager mViewPager;
    /**
     * The page to show after a load. It starts as the TAB_POS extra, which is 0 when absent (as
     * when opened from the task list), and then follows whatever page the user selects.
     */
    int tabPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_task);

        toolbar = findViewById(R.id.ast_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // getExtras() is used without a null check, so the launching intent must carry extras.
        // TASK_ID is needed by every request in this class.
        taskId = getIntent().getExtras().getString("TASK_ID");
        tabPos = getIntent().getExtras().getInt("TAB_POS");
        mViewPager = findViewById(R.id.ast_vp);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recording the selection here lets getSingleTask restore this page when onResume
                // reloads the task.
                tabPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        FloatingActionMenu fab = findViewById(R.id.single_task_fab);
        findViewById(R.id.fab_add_sub_task).setOnClickListener(v->{
            // The floating menu is closed without animation before the dialog opens.
            fab.close(false);
            postSubTask();
        });
        findViewById(R.id.fab_add_task_activity).setOnClickListener(v -> {
            fab.close(false);
            postTaskActivity();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSingleTask();
    }

    /**
     * Shows a dialog for a new sub task of this task. The button checks the title, the start date
     * and the end date in that order, reports only the first problem, and then posts the fields as
     * a JSON string.
     */
    void postSubTask() {
        View view = LayoutInflater.from(SingleTaskActivity.this).inflate(R.layout.dialog_add_sub_task, null, false);

        AlertDialog dialog = new AlertDialog.Builder(SingleTaskActivity.this).setView(view).create();
        dialog.show();

        TextView sd = view.findViewById(R.id.dask_sd);
        TextView ed = view.findViewById(R.id.dask_ed);
        EditText titleET = view.findViewById(R.id.dask_title);
        EditText descET = view.findViewById(R.id.dask_desc);
        // Both pickers get this task's planned dates as loaded by getSingleTask.
        sd.setOnClickListener(v -> Utils.showDatePicker(this, sd, startDate, endDate));
        ed.setOnClickListener(v -> Utils.showDatePicker(this, ed, startDate, endDate));

        view.findViewById(R.id.add_task_btn).setOnClickListener(v -> {

            // An empty title is rejected. A title made only of spaces passes, because the length
            // is taken as typed.
            if (titleET.getText().length() < 1) {
                Utils.shortToast(this, "Please enter title");
            } else if(!Utils.dateMatcher(sd.getText().toString())){
                Utils.shortToast(this, "Please select start date");
            } else if(!Utils.dateMatcher(ed.getText().toString())){
                Utils.shortToast(this, "Please select end date");
            } else {
                // The button stays disabled while the request is in flight, so repeated taps send
                // no second request. The non-success and failure paths enable it again.
                v.setEnabled(false);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                JSONObject object = new JSONObject();
                try {
                    object.put("title", titleET.getText().toString());
                    object.put("description", descET.getText().toString());
                    object.put("start_date", sd.getText().toString());
                    object.put("end_date", ed.getText().toString());
                    // work_id is the stored project id, and parent_id links the new sub task to
                    // the task shown here.
                    object.put("work_id", SharedPrefRepo.getInstance(getApplicationContext()).getProjectId());
                    object.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
                    object.put("parent_id", taskId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                apiInterface.postSubTaskCall(Utils.getApiHeaders(), object.toString())
                        .enqueue(new Callback<ErrorResponse>() {
                            @Override
                            public void onResponse(@NotNull Call<ErrorResponse> call, @NotNull Response<ErrorResponse> response) {
                                // Success needs both a 201 and a true status in the body; anything
                                // else leaves the dialog open, with the button enabled for a retry.
                                if (response.code() == 201 && response.body().getStatus().equals(true)) {
                                    runOnUiThread(() -> {
                                        Utils.shortToast(SingleTaskActivity.this, "Subtask added successfully");
                                        dialog.dismiss();

                                        // Asks for this activity again for the same task with
                                        // TAB_POS 1, the Sub Tasks page, so the screen loads the
                                        // task again and shows that page. CLEAR_TOP drops any
                                        // activities above an existing instance of this activity
                                        // in the task.
                                        startActivity(new Intent(SingleTaskActivity.this, SingleTaskActivity.class)
                                                .putExtra("TASK_ID", taskId)
                                                .putExtra("TAB_POS", 1)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                    });
                                } else {
                                    v.setEnabled(true);
                                    Utils.shortToast(SingleTaskActivity.this, Utils.errorResponseBuilder(response));
                                }
                            }

                            @Override
                            public void onFailure(@NotNull Call<ErrorResponse> call, @NotNull Throwable t) {
                                v.setEnabled(true);
                                Utils.shortToast(SingleTaskActivity.this, "Something went wrong");
                            }
                        });
            }
        });
    }

    /**
     * Follows the same steps as postSubTask, but with a single date field. The button checks the
     * title and then that date, and success reopens the screen on the Activities page.
     */
    void postTaskActivity() {

        View view = LayoutInflater.from(SingleTaskActivity.this).inflate(R.layout.dialog_add_task_activity, null, false);

        AlertDialog dialog = new AlertDialog.Builder(SingleTaskActivity.this).setView(view).create();
        dialog.show();

        TextView date = view.findViewById(R.id.data_date);
        EditText titleET = view.findViewById(R.id.data_title);
        EditText descET = view.findViewById(R.id.data_desc);

        date.setOnClickListener(v -> Utils.showDatePicker(this, date, startDate, endDate));

        view.findViewById(R.id.add_activity_btn).setOnClickListener(v -> {

            if (titleET.getText().length() < 1) {
                Utils.shortToast(this, "Please enter a title");
            } else if(!Utils.dateMatcher(date.getText().toString())){
                Utils.shortToast(this, "Please select a date");
            } else {
                v.setEnabled(false);

                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                JSONObject object = new JSONObject();
                // This body carries task_id instead of work_id and parent_id. An exception while
                // filling it is ignored, and the request is still sent with whatever was put.
                try {
                    object.put("title", titleET.getText().toString());
                    object.put("description", descET.getText().toString());
                    object.put("date", date.getText().toString());
                    object.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
                    object.put("task_id", taskId);
                } catch (Exception e) {

                }
                apiInterface.postTaskActivityCall(Utils.getApiHeaders(), object.toString())
                        .enqueue(new Callback<ErrorResponse>() {
                            @Override
                            public void onResponse(@NotNull Call<ErrorResponse> call, @NotNull Response<ErrorResponse> response) {
                                if (response.code() == 201 && response.body().getStatus().equals(true)) {
                                    runOnUiThread(() -> {
                                        Utils.shortToast(SingleTaskActivity.this, "Activity added successfully");
                                        dialog.dismiss();
                                        // TAB_POS 2 reopens the screen on the Activities page once
                                        // the new activity is saved.
                                        startActivity(new Intent(SingleTaskActivity.this, SingleTaskActivity.class)
                                                .putExtra("TASK_ID", taskId)
                                                .putExtra("TAB_POS", 2)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                    });
                                } else {
                                    v.setEnabled(true);
                                    Utils.shortToast(SingleTaskActivity.this, Utils.errorResponseBuilder(response));
                                }
                            }

                            @Override
                            public void onFailure(@NotNull Call<ErrorResponse> call, @NotNull Throwable t) {
                                v.setEnabled(true);
                                Utils.shortToast(SingleTaskActivity.this, "Something went wrong");
                            }
                        });
            }
        });
    }

    /**
     * Fetches the task for the stored user and, on a 200 with a body, rebuilds the whole pager.
     * The progress view is hidden on every outcome. A 200 with no body leaves the pager as it was.
     */
    void getSingleTask() {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getScheduleSingleTask(
                Utils.getApiHeaders(),
                SharedPrefRepo.getInstance(getApplicationContext()).getUserId(),
                taskId)
                .enqueue(new Callback<ScheduleTaskResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<ScheduleTaskResponse> call, @NotNull Response<ScheduleTaskResponse> response) {
                        if (response.code() == 200) {

                            findViewById(R.id.single_task_progress).setVisibility(View.GONE);
                            ScheduleTaskResponse taskResponse = response.body();

                            if(taskResponse != null) {
                                // Packs the fields for the Info page into a TaskInfo, which
                                // reaches TaskInfoFragment as a serializable entry of the first
                                // bundle.
                                TaskInfo taskInfo = new TaskInfo(
                                        taskResponse.getTaskId(),
                                        taskResponse.getTaskTitle(),
                                        taskResponse.getTaskDescription(),
                                        taskResponse.getPlannedStartDate(),
                                        taskResponse.getPlannedEndDate(),
                                        taskResponse.getActualStartDate(),
                                        taskResponse.getActualEndDate(),
                                        taskResponse.getProgress(),
                                        taskResponse.getTaskStatusText());

                                // These planned dates are handed both to the date pickers in the
                                // add dialogs and to the Sub Tasks and Activities pages.
                                startDate = taskResponse.getPlannedStartDate();
                                endDate = taskResponse.getPlannedEndDate();

                                TabLayout tabLayout = findViewById(R.id.ast_tabs);
                                // Linking the tabs to the pager makes them take their labels from
                                // the adapter's getPageTitle once the adapter is set below.
                                tabLayout.setupWithViewPager(mViewPager);

                                Bundle taskInfoBundle = new Bundle();
                                taskInfoBundle.putSerializable("TASK_INFO", taskInfo);

                                Bundle subTasksBundle = new Bundle();
                                subTasksBundle.putString("PARENT_TID", taskId);
                                subTasksBundle.putString("PARENT_SD", startDate);
                                subTasksBundle.putString("PARENT_ED", endDate);
                                // Both Serializable casts need the lists in the response to be
                                // Serializable at runtime, such as an ArrayList, or they throw
                                // ClassCastException.
                                subTasksBundle.putSerializable("SUB_TASKS", (Serializable) taskResponse.getSubTasks());

                                Bundle activitiesBundle = new Bundle();
                                activitiesBundle.putString("TASK_ID", taskId);
                                activitiesBundle.putString("START_DATE", startDate);
                                activitiesBundle.putString("END_DATE", endDate);
                                activitiesBundle.putString("TASK_CONTEXT", "MAIN_TASK");
                                activitiesBundle.putSerializable("ACTIVITIES", (Serializable) taskResponse.getTaskActivities());

                                // The order of this list is the page order: getItem reads bundles
                                // 0, 1 and 2 for the Info, Sub Tasks and Activities pages.
                                List<Bundle> bundleList = new ArrayList<>();
                                bundleList.add(taskInfoBundle);
                                bundleList.add(subTasksBundle);
                                bundleList.add(activitiesBundle);

                                // Each load gives the pager a new adapter built from the fresh
                                // bundles, so every resume shows current data.
                                MainTaskVPAdapter adapter = new MainTaskVPAdapter(getSupportFragmentManager(), bundleList);
                                mViewPager.setAdapter(adapter);
                                mViewPager.setCurrentItem(tabPos);
                                // Turning off the pager's own saved state leaves page restoration
                                // to tabPos.
                                mViewPager.setSaveEnabled(false);
                                // A later refresh opens the page shown now unless a page selection
                                // is reported first, so the TAB_POS extra only governs the first
                                // load of this instance.
                                tabPos = mViewPager.getCurrentItem();
                            }
                        } else {
                            // A reply other than 200 keeps whatever pages were set before and
                            // reports the error.
                            findViewById(R.id.single_task_progress).setVisibility(View.GONE);
                            Utils.shortToast(SingleTaskActivity.this, Utils.errorResponseBuilder(response));
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ScheduleTaskResponse> call, @NotNull Throwable t) {
                        Utils.shortToast(SingleTaskActivity.this, t.getMessage());
                        findViewById(R.id.single_task_progress).setVisibility(View.GONE);
                    }
                });
    }

    // VP Adapter
    class MainTaskVPAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds one argument bundle per page, indexed by page position.
         */
        List<Bundle> bundle;

        MainTaskVPAdapter(@NonNull FragmentManager fm, List<Bundle> bundle) {
            // With this behavior, only the page on screen is resumed, and the pages kept beside it
            // stop at the started state.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.bundle = bundle;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 would leave this null, but the pager only asks for
            // positions below getCount, which is three.
            Fragment fragment = null;
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {

                case 0:
                    fragment = TaskInfoFragment.newInstance(bundle.get(position));
                    break;
                case 1:
                    fragment = ViewSubTaskFragment.newInstance(bundle.get(position));
                    break;
                case 2:
                    fragment = ViewActivitiesFragment.newInstance(bundle.get(position));
                    break;
            }

            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These labels appear on the tabs that getSingleTask links to the pager.
            switch (position) {

                case 0:
                    return "Info";
                case 1:
                    return "Sub Tasks";
                case 2:
                    return "Activities";
            }

            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // This must stay equal to the number of bundles built in getSingleTask and to the
            // cases handled in getItem.
            return 3;
        }
    }
}
