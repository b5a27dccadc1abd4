/*
 * Lists the labour activities of the current project and lets the user add or edit one through
 * dialogs. The user and project IDs come from SharedPrefRepo, not from the intent, so every
 * request here targets the stored project. onCreate loads the list through getAllActivities into
 * RVAdapter. The add dialog fills its spinner through getSpinnerData and posts through
 * addActivity. A row's menu opens updateLabourActivity, whose response is handled by
 * UpdateActivityCallback. After a successful add or update, this activity is started again with
 * NEW_TASK and CLEAR_TOP. Every network call is an asynchronous Retrofit enqueue, and its callback
 * updates the views.
 */
package com.zallador.smartbuild.ui.labour;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LabourActivityResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabourActivitiesActivity extends AppCompatActivity {

    /**
     * Placeholder text; it is shown, and the list hidden, only when the list request returns a
     * code other than 200.
     */
    TextView noTextView;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_activities);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        recyclerView = findViewById(R.id.ala_activities_rv);
        noTextView = findViewById(R.id.no_text);
        // A RecyclerView lays out nothing without a layout manager, so one is set before the
        // adapter arrives from the asynchronous load.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The list stays empty until this request's callback sets an adapter.
        getAllActivities();

        findViewById(R.id.add_labour_activity).setOnClickListener(view -> {
            openAddDialog();
        });
    }

    /**
     * Shows the add dialog at once and then starts the labour request, so the spinner is empty
     * until getSpinnerData's callback fills it. Validation runs again on each tap of the add
     * button, against whatever the spinner holds at that moment.
     */
    private void openAddDialog() {
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_add_labour_activity, null, false);

        // show() creates and displays the dialog in one step; the returned dialog is handed to
        // addActivity so that the success path can dismiss it.
        AlertDialog addLabourDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .show();

        Spinner labourSpinner = dialogView.findViewById(R.id.material_dropdown);
        getSpinnerData(labourSpinner);

        dialogView.findViewById(R.id.add_activity_btn).setOnClickListener(view -> {
            String title = ((TextView) dialogView.findViewById(R.id.data_title)).getText().toString();
            String desc = ((TextView) dialogView.findViewById(R.id.data_desc)).getText().toString();
            // The cast holds because the spinner adapter is built only from getLabours(). Nothing
            // is selected until that list has loaded.
            DropDownListResponse.Labour labour = (DropDownListResponse.Labour) labourSpinner.getSelectedItem();
            // The title and a labour are required. An empty description is sent as an empty string.
            if (title.length() < 1)
                Utils.shortToast(LabourActivitiesActivity.this, "Please enter title");
            else if (labour == null)
                Utils.shortToast(LabourActivitiesActivity.this, "Labour not selected!");
            else {
                // The keyboard is hidden before the request is sent, while the dialog is still
                // open.
                Utils.hideKeyboardFrom(LabourActivitiesActivity.this, dialogView.findViewById(R.id.data_desc));
                addActivity(title, desc, labour.getLabourId(), addLabourDialog);
            }
        });
    }

    /**
     * Posts one activity as a JSON string that combines user_id and work_id from the preferences
     * with the given labour_id, title and description. Example: title "Plastering", an empty
     * description and labour ID "7" produce the fields labour_id "7", title "Plastering" and
     * description "". Only a 201 counts as success; any other code toasts the HTTP reason phrase
     * and leaves the dialog open for another try.
     */
    private void addActivity(String title, String desc, String labourId, AlertDialog dialog) {
        SharedPrefRepo prefRepo = SharedPrefRepo.getInstance(this);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        JSONObject data = new JSONObject();
        try {
            data.put("user_id", prefRepo.getUserId());
            data.put("work_id", prefRepo.getProjectId());
            data.put("labour_id", labourId);
            data.put("title", title);
            data.put("description", desc);

            // The request is built and enqueued inside the try, so if building the JSON throws,
            // nothing is sent and only the stack trace is printed.
            Call<ErrorResponse> call = apiInterface.postLabourActivity(Utils.getApiHeaders(), data.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // A 200 also falls into the else branch; only 201 closes the dialog.
                    if (response.code() == 201) {
                        Utils.shortToast(LabourActivitiesActivity.this, "Activity added successfully");
                        dialog.dismiss();
                        // Starts this activity again with NEW_TASK and CLEAR_TOP after the dialog
                        // is dismissed.
                        Intent i = new Intent(LabourActivitiesActivity.this, LabourActivitiesActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else
                        Utils.shortToast(LabourActivitiesActivity.this, response.message());
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(LabourActivitiesActivity.this, "Network failure");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with the project's labour entries.
     */
    void getSpinnerData(Spinner labourSpinner) {
        // Only a 200 response with a body sets the adapter. Other codes and failures leave the
        // spinner as it was, which is empty on first open. Spinner.getSelectedItem then returns
        // null, so the add button reports "Labour not selected!". The same happens when the labour
        // list is empty.
        SharedPrefRepo prefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<DropDownListResponse> call = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(),
                prefRepo.getUserId(),
                prefRepo.getProjectId()
        );

        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                DropDownListResponse dropDownListResponse = response.body();
                if (response.code() == 200 && dropDownListResponse != null) {
                    // ArrayAdapter shows each Labour entry by its toString() text.
                    labourSpinner.setAdapter(new ArrayAdapter<>(LabourActivitiesActivity.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            dropDownListResponse.getLabours()
                    ));
                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Loads every activity for the stored user and project into the list.
     */
    private void getAllActivities() {
        SharedPrefRepo prefRepo = SharedPrefRepo.getInstance(this);
        ApiClient.getClient().create(ApiInterface.class)
                .getLabourActivitiesCall(Utils.getApiHeaders(), prefRepo.getUserId(), prefRepo.getProjectId())
                .enqueue(new Callback<LabourActivityResponse>() {
                    @Override
                    public void onResponse(Call<LabourActivityResponse> call, Response<LabourActivityResponse> response) {
                        // Any code other than 200 is treated as no result, and the placeholder
                        // replaces the list. A network failure only shows a toast and changes
                        // neither view.
                        if (response.code() == 200) {
                            // A 200 with an empty list sets an adapter with no rows and leaves the
                            // placeholder as the layout defines it.
                            List<LabourActivityResponse.Item> list = response.body().getData();
                            LabourActivitiesActivity.this.recyclerView
                                    .setAdapter(new RVAdapter(list));
                        } else {
                            LabourActivitiesActivity.this.noTextView.setText("No Activities found");
                            LabourActivitiesActivity.this.noTextView.setVisibility(View.VISIBLE);
                            LabourActivitiesActivity.this.recyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<LabourActivityResponse> call, Throwable t) {
                        Utils.shortToast(LabourActivitiesActivity.this, "Network failure");
                    }
                });
    }


    /**
     * Reuses the task-activity dialog layout: the date field is hidden, the heading and button are
     * renamed, and the title and description are prefilled from the item. On a tap with a
     * non-empty title, it sends report_id (the item's ID) with the edited title, the description,
     * and the stored user and project IDs.
     */
    private void updateLabourActivity(LabourActivityResponse.Item item) {
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_task_activity, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.show();

        TextView dateTv = dialogView.findViewById(R.id.data_date);
        EditText titleTv = dialogView.findViewById(R.id.data_title);
        EditText descTv = dialogView.findViewById(R.id.data_desc);
        Button addActivityBtn = dialogView.findViewById(R.id.add_activity_btn);

        dateTv.setVisibility(View.GONE);
        titleTv.setText(item.getTitle());
        descTv.setText(item.getDesc());

        ((TextView) dialogView.findViewById(R.id.data_main_heading)).setText("Update Activity");
        addActivityBtn.setText("Update");
        addActivityBtn.setOnClickListener(view -> {
            if (titleTv.getText().length() < 1)
                Utils.shortToast(this, "Please enter a title");
            else {
                // A disabled view receives no clicks, so further taps cannot send another update
                // from this dialog.
                view.setEnabled(false);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                SharedPrefRepo prefRepo = SharedPrefRepo.getInstance(getApplicationContext());
                JSONObject jsonObject = new JSONObject();
                // Any exception while filling the JSON is ignored, and the request is still sent
                // with whichever fields were put before it.
                try {
                    jsonObject.put("report_id", item.getId());
                    jsonObject.put("title", titleTv.getText().toString());
                    jsonObject.put("description", descTv.getText().toString());
                    jsonObject.put("user_id", prefRepo.getUserId());
                    jsonObject.put("work_id", prefRepo.getProjectId());
                } catch (Exception ignored) {
                }

                Utils.hideKeyboardFrom(this, descTv);
                Call<ErrorResponse> call = apiInterface.updateLabourActivity(Utils.getApiHeaders(), jsonObject.toString());
                // UpdateActivityCallback receives this activity and the dialog, so it can show
                // toasts, dismiss the dialog and start the screen again.
                call.enqueue(new UpdateActivityCallback(this, dialog));
            }
        });
    }

    /**
     * Binds each item's title and date into an rv_item_task_activity row. It keeps the list
     * reference it is given and reads from it on every bind and every count.
     */
    class RVAdapter extends RecyclerView.Adapter<RVAdapter.VH> {

        private List<LabourActivityResponse.Item> items;

        public RVAdapter(List<LabourActivityResponse.Item> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RVAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_task_activity, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            LabourActivityResponse.Item item = this.items.get(position);
            holder.name.setText(item.getTitle());
            holder.date.setText(item.getDate());
            // A tap on a row shows the description in a popup only when the description is
            // non-empty; otherwise it shows a toast.
            holder.itemView.setOnClickListener(view -> {
                if (item.getDesc().length() > 0) {
                    @SuppressLint("InflateParams")
                    View v = getLayoutInflater().inflate(R.layout.popup_material_description, null, false);
                    ((TextView) v.findViewById(R.id.material_desc)).setText(item.getDesc());
                    new AlertDialog.Builder(LabourActivitiesActivity.this)
                            .setView(v)
                            .create()
                            .show();
                } else {
                    Utils.shortToast(LabourActivitiesActivity.this, "No description found!");
                }
            });
            // The overflow menu has a single entry, and clicks are matched by title text, so the
            // string passed to add and the case label must stay identical.
            holder.more.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(LabourActivitiesActivity.this, holder.more);
                popupMenu.getMenu().add("Edit");

                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getTitle().toString()){
                        case "Edit":
                            updateLabourActivity(item);
                            return true;
                    }
                    return false;
                });

                popupMenu.show();
            });

        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Looks up the three row views once per inflated row, so binding does not search the view
         * tree again.
         */
        class VH extends RecyclerView.ViewHolder {

            TextView name, date;
            ImageView more;

            public VH(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.rv_item_activity_name);
                date = itemView.findViewById(R.id.rv_item_activity_date);
                more = itemView.findViewById(R.id.rv_item_activity_options);
            }
        }
    }
}
