/*
 * Shows one sub task on two swipeable tabs, an info page and an activities page, and lets the user
 * add a dated activity, raise its progress, edit it or delete it. Each time the screen resumes,
 * getSingleSubTask fetches the sub task from the server. It stores the title, planned dates and
 * progress in fields, builds one argument bundle per tab and binds the two toolbar menu items. The
 * dialogs then read those fields. The activity date picker gets the sub task's planned dates, the
 * edit date pickers get the parent task's dates, and the progress dialog takes the fetched
 * progress as its lower limit. After a successful write the screen relaunches itself with the same
 * parent extras, which causes a fresh fetch, while a delete opens the parent task screen on its
 * activities tab.
 */
package com.zallador.smartbuild.ui.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubTaskActivity extends AppCompatActivity {

    /**
     * Pager for the two tabs; it gets a new adapter on every successful fetch.
     */
    ViewPager mViewPager;
    Toolbar toolbar;
    /**
     * Floating menu with the progress and add activity buttons; the progress button is taken out
     * once the sub task is completed.
     */
    FloatingActionMenu fabMenu;
    /**
     * Title from the last fetch, used in the progress dialog heading; it stays empty until the
     * first fetch returns.
     */
    String taskName = "";
    /**
     * taskId picks the sub task to fetch and edit; the three parent values are only passed on,
     * into the activities tab bundle and into every relaunch intent.
     */
    String taskId, parentStartDate, parentEndDate, parentTID;
    /**
     * Planned dates from the last fetch; they bound the date picker when adding an activity.
     */
    String startDate, endDate;
    /**
     * Progress from the last fetch; the progress dialog is prefilled with it and rejects anything
     * lower.
     */
    float minProgress = 0;
    /**
     * Page to show after each fetch. It starts from the TAB_POS extra and follows swipes, so a
     * relaunch after an edit reopens the same page.
     */
    int tabPos = 0;

    /**
     * Reads the launch extras, tracks the selected page and wires the floating menu buttons;
     * loading the data is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task);
        toolbar = findViewById(R.id.ast_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        taskId = getIntent().getExtras().getString("SUB_TASK_ID");
        parentStartDate = getIntent().getExtras().getString("PARENT_SD");
        parentEndDate = getIntent().getExtras().getString("PARENT_ED");
        parentTID = getIntent().getExtras().getString("PARENT_TID");
        // getInt yields 0 when TAB_POS is absent, so the info page is the default.
        tabPos = getIntent().getExtras().getInt("TAB_POS");

        Log.w("_TAG_ST", taskId + " " + parentStartDate + " " + parentEndDate + " " + parentTID + " " + tabPos);

        mViewPager = findViewById(R.id.ast_vp);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept so the next fetch and any relaunch land on the page the user last chose,
                // not on the launch value.
                tabPos = position;
                Log.w("_TAG_TAB_POS", tabPos + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        fabMenu = findViewById(R.id.sub_task_fab);
        findViewById(R.id.fab_st_progress).setOnClickListener(v -> {
            // The menu closes without animation before each dialog opens.
            fabMenu.close(false);
            postTaskProgress();
        });
        findViewById(R.id.fab_add_task_activity).setOnClickListener(v -> {
            fabMenu.close(false);
            postTaskActivity();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate reloads the sub task whenever the screen comes back
        // into view.
        getSingleSubTask();
    }

    /**
     * Loads the sub task for the stored user and rebuilds the tabs and menu bindings from it. A
     * code other than 200, an empty body or a network failure leaves the screen as it was.
     */
    private void getSingleSubTask() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ScheduleTaskResponse> taskCall =
                apiInterface.getScheduleSingleTask(Utils.getApiHeaders(),
                        SharedPrefRepo.getInstance(getApplicationContext()).getUserId(), taskId);
        taskCall.enqueue(new Callback<ScheduleTaskResponse>() {
            @Override
            public void onResponse(Call<ScheduleTaskResponse> call, Response<ScheduleTaskResponse> response) {
                if (response.code() == 200) {
                    ScheduleTaskResponse stResponse = response.body();
                    if (stResponse != null) {
                        TaskInfo taskInfo = new TaskInfo(stResponse.getTaskId(), stResponse.getTaskTitle(),
                                stResponse.getTaskDescription(), stResponse.getPlannedStartDate(),
                                stResponse.getPlannedEndDate(), stResponse.getActualStartDate(),
                                stResponse.getActualEndDate(), stResponse.getProgress(), stResponse.getTaskStatusText());
                        // Status text is compared ignoring case. The null check means a later
                        // fetch does not try to remove a button that is already gone from the
                        // menu.
                        if (stResponse.getTaskStatusText().equalsIgnoreCase("completed") && findViewById(R.id.fab_st_progress) != null) {
                            fabMenu.removeMenuButton(findViewById(R.id.fab_st_progress));
                        }
                        taskName = stResponse.getTaskTitle();
                        startDate = stResponse.getPlannedStartDate();
                        endDate = stResponse.getPlannedEndDate();
                        // The progress arrives as text, for example "40", which becomes 40.0 and
                        // is later shown in the dialog as "40.0".
                        minProgress = Float.parseFloat(stResponse.getProgress());


                        // The info tab gets the whole TaskInfo, while the activities tab gets ids,
                        // both date ranges, the context value "SUB_TASK" and the activity list.
                        Bundle taskInfoBundle = new Bundle();
                        taskInfoBundle.putSerializable("TASK_INFO", taskInfo);
                        //pass task activities
                        Bundle activitiesBundle = new Bundle();
                        activitiesBundle.putString("TASK_ID", taskId);
                        activitiesBundle.putString("START_DATE", startDate);
                        activitiesBundle.putString("END_DATE", endDate);
                        activitiesBundle.putString("PARENT_TID", parentTID);
                        activitiesBundle.putString("PARENT_SD", parentStartDate);
                        activitiesBundle.putString("PARENT_ED", parentEndDate);
                        activitiesBundle.putString("TASK_CONTEXT", "SUB_TASK");
                        activitiesBundle.putSerializable("ACTIVITIES", (Serializable) stResponse.getTaskActivities());

                        // List order is the page order: index 0 feeds the info page and index 1
                        // the activities page, matching the adapter's positions.
                        List<Bundle> bundleList = new ArrayList<>();
                        bundleList.add(taskInfoBundle);
                        bundleList.add(activitiesBundle);

                        TabLayout tabLayout = findViewById(R.id.ast_tabs);
                        tabLayout.setupWithViewPager(mViewPager);
                        // A new adapter is made on each fetch so the pages are built from the
                        // fresh bundles.
                        SubTaskVPAdapter adapter = new SubTaskVPAdapter(getSupportFragmentManager(), bundleList);
                        mViewPager.setAdapter(adapter);

                        // Must come after setAdapter, since the pager has no pages before that.
                        mViewPager.setCurrentItem(tabPos);

                        // Menu item 0 opens the edit dialog and item 1 the delete prompt. They are
                        // bound only after a fetch succeeds because both need the fetched
                        // TaskInfo, and each fetch rebinds them to the newest data.
                        toolbar.getMenu().
                                getItem(0).
                                setOnMenuItemClickListener(menuItem -> {
                                    updateTask(taskInfo);
                                    return true;
                                });
                        toolbar.getMenu().getItem(1)
                                .setOnMenuItemClickListener(menuItem -> {
                                    showDeleteDialog(taskInfo.getTitle(), taskInfo.getId());
                                    return true;
                                });

                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleTaskResponse> call, Throwable t) {

            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations switches off the transition when this screen is left.
        overridePendingTransition(0, 0);
    }


    /**
     * Adds a dated activity to this sub task. A title is required, and the date text must pass
     * Utils.dateMatcher. The date picker receives the sub task's planned dates, not the parent's.
     */
    void postTaskActivity() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_add_task_activity, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.show();

        TextView activityDate = view.findViewById(R.id.data_date);
        EditText title = view.findViewById(R.id.data_title);
        EditText desc = view.findViewById(R.id.data_desc);

        activityDate.setOnClickListener(v -> Utils.showDatePicker(this, activityDate, startDate, endDate));

        view.findViewById(R.id.add_activity_btn).setOnClickListener(v -> {

            if (title.getText().length() < 1) {
                Utils.shortToast(this, "Please enter a title");
            } else if (!Utils.dateMatcher(activityDate.getText().toString())) {
                Utils.shortToast(this, "Please select a date");
            } else {
                // Disabled until the call ends, so repeated taps do not post the same activity
                // twice; the error and failure branches enable it again.
                v.setEnabled(false);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

                JSONObject object = new JSONObject();
                try {
                    object.put("title", title.getText().toString());
                    object.put("description", desc.getText().toString());
                    object.put("date", activityDate.getText().toString());
                    // The body carries the stored user id and this screen's sub task id alongside
                    // the typed fields.
                    object.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
                    object.put("task_id", taskId);
                } catch (Exception e) {
                }

                Call<ErrorResponse> call =
                        apiInterface.postTaskActivityCall(Utils.getApiHeaders(), object.toString());

                call.enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                        Log.e("_TAG", response.isSuccessful() + response.message() + " ");
                        // Success needs both HTTP 201 and status true in the body. For any other
                        // code the dialog stays open, with the button enabled for a retry.
                        if (response.code() == 201) {
                            if (response.body().getStatus().equals(true)) {
                                runOnUiThread(() -> {
                                    Utils.shortToast(SubTaskActivity.this, "Activity added successfully");
                                    dialog.dismiss();
                                    // Relaunches this screen with TAB_POS forced to 1, so the new
                                    // fetch opens on the activities page where the added entry
                                    // appears.
                                    startActivity(new Intent(SubTaskActivity.this,
                                            SubTaskActivity.class)
                                            .putExtra("SUB_TASK_ID", taskId)
                                            .putExtra("TAB_POS", 1)
                                            .putExtra("PARENT_SD", parentStartDate)
                                            .putExtra("PARENT_ED", parentEndDate)
                                            .putExtra("PARENT_TID", parentTID)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                });
                            } else {
                                Log.e("Transfer failed", "Failed");
                            }
                        } else {
                            v.setEnabled(true);
                            Utils.shortToast(SubTaskActivity.this, Utils.errorResponseBuilder(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable t) {
                        v.setEnabled(true);
                        Utils.shortToast(SubTaskActivity.this, "Something went wrong");
                    }
                });
            }
        });
    }

    /**
     * Lets the user set a new progress from minProgress up to 100 inclusive. For example, with
     * minProgress 40 an entry of 35 shows "Min is 40.0", 100 is accepted and 100.5 shows "Max is
     * 100".
     */
    void postTaskProgress() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_task_progress, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        TextView dialogTitle = view.findViewById(R.id.dtp_title);
        // Uses the title from the last fetch.
        dialogTitle.setText("Update " + taskName + " progress");
        EditText progress = view.findViewById(R.id.dtp_progress);
        // Prefills the current value, so an unchanged submit passes the lower check.
        progress.setText(minProgress + "");


        view.findViewById(R.id.update_progress_btn).setOnClickListener(v -> {
            // A lone point or sign holds no digit and is no number.
            if (!progress.getText().toString().matches(".*\\d.*")) {
                Utils.shortToast(this, "Min is " + minProgress);
            } else if (Float.parseFloat(progress.getText().toString()) < minProgress) {
                Utils.shortToast(this, "Min is " + minProgress);
            } else if (Float.parseFloat(progress.getText().toString()) > 100) {
                Utils.shortToast(this, "Max is 100");
            } else {
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

                JSONObject object = new JSONObject();
                try {
                    object.put("task_id", taskId);
                    // Progress is sent as the typed text, not as the parsed number.
                    object.put("progress", progress.getText().toString());
                    object.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
                    Call<ErrorResponse> call =
                            apiInterface.postTaskProgressCall(Utils.getApiHeaders(), object.toString());

                    call.enqueue(new Callback<ErrorResponse>() {
                        @Override
                        public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                            Log.e("_TAG", response.isSuccessful() + response.message() + " ");
                            // Success needs code 201 and status true in the body; other codes show
                            // nothing.
                            if (response.code() == 201) {
                                if (response.body().getStatus().equals(true)) {
                                    runOnUiThread(() -> {
                                        Utils.shortToast(SubTaskActivity.this, "Progress updated successfully");
                                        dialog.dismiss();
                                        // The relaunch keeps the current page through tabPos and
                                        // fetches again, so the new progress and minimum take
                                        // effect.
                                        startActivity(new Intent(SubTaskActivity.this, SubTaskActivity.class)
                                                .putExtra("SUB_TASK_ID", taskId)
                                                .putExtra("TAB_POS", tabPos)
                                                .putExtra("PARENT_SD", parentStartDate)
                                                .putExtra("PARENT_ED", parentEndDate)
                                                .putExtra("PARENT_TID", parentTID)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    });
                                } else {
                                    Log.e("Transfer failed", "Failed");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ErrorResponse> call, Throwable t) {
                            Utils.shortToast(SubTaskActivity.this, "Something went wrong");
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        // Shown only after the button is wired, unlike the other dialogs, which are shown first.
        dialog.show();
    }


    /**
     * Edits the sub task in the add sub task layout with its heading and button relabelled. It is
     * prefilled from the TaskInfo bound at fetch time, and both date pickers receive the parent
     * task's planned dates.
     */
    void updateTask(TaskInfo taskInfo) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_add_sub_task, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.show();

        TextView sd = view.findViewById(R.id.dask_sd);
        TextView ed = view.findViewById(R.id.dask_ed);
        EditText title = view.findViewById(R.id.dask_title);
        EditText desc = view.findViewById(R.id.dask_desc);
        Button addBtn = view.findViewById(R.id.add_task_btn);
        TextView hTitle = view.findViewById(R.id.dask_main_head);
        hTitle.setText("Update Sub Task");
        addBtn.setText("Update");

        title.setText(taskInfo.getTitle());
        desc.setText(taskInfo.getDesc());
        // Planned end and start dates go in as text; the submit checks them with the same
        // Utils.dateMatcher as typed dates.
        ed.setText(taskInfo.getPed());
        sd.setText(taskInfo.getPsd());

        sd.setOnClickListener(v -> Utils.showDatePicker(this, sd, parentStartDate, parentEndDate));
        ed.setOnClickListener(v -> Utils.showDatePicker(this, ed, parentStartDate, parentEndDate));

        addBtn.setOnClickListener(v -> {
            if (title.getText().length() < 1) {
                Utils.shortToast(this, "Please enter title");
            } else if (!Utils.dateMatcher(sd.getText().toString())) {
                Utils.shortToast(this, "Please select start date");
            } else if (!Utils.dateMatcher(ed.getText().toString())) {
                Utils.shortToast(this, "Please select end date");
            } else {
                v.setEnabled(false);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                JSONObject object = new JSONObject();
                try {
                    object.put("title", title.getText().toString());
                    object.put("description", desc.getText().toString());
                    object.put("start_date", sd.getText().toString());
                    object.put("end_date", ed.getText().toString());
                    // work_id comes from the project id stored in shared preferences, not from the
                    // intent.
                    object.put("work_id", SharedPrefRepo.getInstance(getApplicationContext()).getProjectId());
                    object.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
                    object.put("task_id", taskId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Call<ErrorResponse> call =
                        apiInterface.updateSubTaskCall(Utils.getApiHeaders(), object.toString());
                call.enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                        // Only code 201 is checked here; the body's status is not read.
                        if (response.code() == 201) {
                            runOnUiThread(() -> {
                                Utils.shortToast(SubTaskActivity.this, "Subtask updated successfully");
                                dialog.dismiss();
                                // Relaunches on the current page so the info tab shows the edited
                                // fields after the fetch.
                                startActivity(new Intent(SubTaskActivity.this,
                                        SubTaskActivity.class)
                                        .putExtra("SUB_TASK_ID", taskId)
                                        .putExtra("TAB_POS", tabPos)
                                        .putExtra("PARENT_SD", parentStartDate)
                                        .putExtra("PARENT_ED", parentEndDate)
                                        .putExtra("PARENT_TID", parentTID)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            });
                        } else {
                            v.setEnabled(true);
                            Utils.shortToast(SubTaskActivity.this, "Something went wrong");
                        }
                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable t) {
                        v.setEnabled(true);
                        Utils.shortToast(SubTaskActivity.this, "Something went wrong");
                    }
                });
            }
        });
    }

    /**
     * The positive button hands its own dialog, cast to the androidx AlertDialog that this builder
     * creates, to deleteTask.
     */
    void showDeleteDialog(String title, String tid) {
        new AlertDialog.Builder(this)
                .setMessage("Delete " + title + "?")
                .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("CONFIRM", (dialog, which) -> {
                    deleteTask((AlertDialog) dialog, tid);
                }).show();
    }

    /**
     * Deletes the sub task named by the taskId field for the stored user. On code 201 it opens the
     * parent task screen with the parent task id and TAB_POS 1; any other code or a failure shows
     * a toast.
     */
    void deleteTask(AlertDialog dialog, String tid) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
            object.put("task_id", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ErrorResponse> call =
                apiInterface.deleteSubTaskCall(Utils.getApiHeaders(), object.toString());
        call.enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                if (response.code() == 201) {
                    runOnUiThread(() -> {
                        Utils.shortToast(SubTaskActivity.this, "Subtask deleted successfully");
                        dialog.dismiss();
                        // The parent task screen is given TAB_POS 1 so it opens on its second
                        // page.
                        startActivity(new Intent(SubTaskActivity.this,
                                SingleTaskActivity.class)
                                .putExtra("TASK_ID", parentTID)
                                .putExtra("TAB_POS", 1)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    });
                } else {
                    Utils.shortToast(SubTaskActivity.this, "Something went wrong");
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                Utils.shortToast(SubTaskActivity.this, "Something went wrong");
            }
        });

    }

    /**
     * Fixed two-page adapter; each position takes the bundle at the same index of the list built
     * in getSingleSubTask.
     */
    class SubTaskVPAdapter extends FragmentStatePagerAdapter {
        List<Bundle> bundle;

        SubTaskVPAdapter(FragmentManager fm, List<Bundle> bundle) {
            super(fm);
            this.bundle = bundle;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Position 0 is the info page and position 1 the activities page; the list
                    // must hold at least two bundles.
                    return TaskInfoFragment.newInstance(bundle.get(position));
                case 1:
                    return ViewActivitiesFragment.newInstance(bundle.get(position));
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at 2, matching the two switch cases and the two bundles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // These titles become the tab labels through setupWithViewPager.
            switch (position) {
                case 0:
                    return "Info";
                case 1:
                    return "Activities";
            }
            return super.getPageTitle(position);
        }
    }

}
