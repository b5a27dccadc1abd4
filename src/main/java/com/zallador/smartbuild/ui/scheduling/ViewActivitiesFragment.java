/*
 * Shows the task activities passed in through the fragment arguments and lets the user read, edit
 * or delete each one. onViewCreated copies the list and the task fields out of the bundle and
 * gives the list to an inner RecyclerView adapter. A row click opens a description dialog, and the
 * row's overflow menu calls updateTaskActivity or deleteActivity. Both methods send a JSON body,
 * including the stored user id, through the Retrofit API. On HTTP 201 they reopen the task screen
 * named by taskContext, so the fields filled in onViewCreated must be set before any row callback
 * runs.
 */
package com.zallador.smartbuild.ui.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ScheduleTaskResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewActivitiesFragment extends Fragment {

    /**
     * These are copied from the arguments in onViewCreated. taskContext must be "MAIN_TASK" or
     * "SUB_TASK" to pick a screen to reopen; it is dereferenced with equals, so it must not be
     * null.
     */
    String startDate, endDate, taskId, parentTaskId, taskContext;

    /**
     * The bundle supplies ACTIVITIES, START_DATE, END_DATE, TASK_ID, PARENT_TID, TASK_CONTEXT and,
     * for a sub task, PARENT_SD and PARENT_ED.
     * getArguments() is used without a null check, so create instances only through this method.
     */
    public static ViewActivitiesFragment newInstance(Bundle b) {
        ViewActivitiesFragment frag = new ViewActivitiesFragment();
        frag.setArguments(b);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_activities, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unchecked cast: the "ACTIVITIES" entry must be a serialized List of TaskActivity. If the
        // key is missing the result is null, and the screen then shows neither the list nor the
        // empty-state view.
        List<ScheduleTaskResponse.TaskActivity> list = (List<ScheduleTaskResponse.TaskActivity>) getArguments().getSerializable("ACTIVITIES");

        startDate = getArguments().getString("START_DATE");
        endDate = getArguments().getString("END_DATE");
        taskId = getArguments().getString("TASK_ID");
        parentTaskId = getArguments().getString("PARENT_TID");
        taskContext = getArguments().getString("TASK_CONTEXT");

        // Only a non-null list changes the layout. An empty one reveals the fva_no_items
        // placeholder and never attaches an adapter, so the RecyclerView stays blank.
        if(list != null) {
            if (list.isEmpty()) {
                view.findViewById(R.id.fva_no_items).setVisibility(View.VISIBLE);
            } else {
                RecyclerView rv = view.findViewById(R.id.task_activity_rv);
                rv.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
                rv.setAdapter(new RVAdapter(list));
            }
        }

    }

    /**
     * Inner, not static, so rows can reach the fragment's requireActivity, getLayoutInflater and
     * the update and delete methods. It keeps the list it is given and never changes it, so the
     * row count stays fixed for the adapter's lifetime.
     */
    class RVAdapter extends RecyclerView.Adapter<RVAdapter.VH>{
        List<ScheduleTaskResponse.TaskActivity> items;

        RVAdapter(List<ScheduleTaskResponse.TaskActivity> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_task_activity, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            ScheduleTaskResponse.TaskActivity taskActivity = items.get(position);
            String title = taskActivity.getTitle();
            // Upper-cases only the first character, so "pour concrete" becomes "Pour concrete".
            // The title must be non-null and at least one character long, because substring(0, 1)
            // needs that character.
            title = title.substring(0, 1).toUpperCase() + title.substring(1);

            holder.name.setText(title);
            holder.date.setText(taskActivity.getDate());

            holder.itemView.setOnClickListener(v -> {
                // The description must be non-null. An empty one gives a toast instead of the
                // dialog.
                if(taskActivity.getDescription().length() > 0) {
                    // Inflated without a parent because the AlertDialog supplies its own container
                    // through setView.
                    View view = getLayoutInflater().inflate(R.layout.popup_material_description, null, false);
                    ((TextView) view.findViewById(R.id.material_desc)).setText(taskActivity.getDescription());
                    AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).setView(view).create();
                    alertDialog.show();
                } else {
                    Utils.shortToast(requireActivity(), "No description found!");
                }
            });

            // The overflow icon anchors the popup. Edit and delete return true to mark the click
            // as handled, and any other item returns false so the menu's default handling applies.
            holder.more.setOnClickListener(v -> {
                PopupMenu popupMenu = new PopupMenu(requireActivity(), holder.more);
                popupMenu.inflate(R.menu.menu_more_option);

                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_item_edit:
                            updateTaskActivity(taskActivity);
                            return true;
                        case R.id.menu_item_delete:
                            deleteActivity(taskActivity.getId());
                            return true;
                        default:
                            return false;
                    }
                });
                popupMenu.show();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class VH extends RecyclerView.ViewHolder {
            TextView name, date;
            ImageView more;

            public VH(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.rv_item_activity_name);
                date = itemView.findViewById(R.id.rv_item_activity_date);
                more = itemView.findViewById(R.id.rv_item_activity_options);
            }
        }
    }

    /**
     * Reuses the add-activity dialog layout for editing. The fields are pre-filled with the
     * activity's current title, description and date, and the heading and button are relabelled.
     * The dialog is shown before its views are looked up; this works because the lookups go
     * through the inflated view itself. The date field opens a picker limited to the range between
     * startDate and endDate.
     */
    private void updateTaskActivity(ScheduleTaskResponse.TaskActivity taskActivity) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_add_task_activity, null, false);

        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).setView(view).create();
        alertDialog.show();

        TextView date = view.findViewById(R.id.data_date);
        EditText title = view.findViewById(R.id.data_title);
        EditText desc = view.findViewById(R.id.data_desc);
        Button action = view.findViewById(R.id.add_activity_btn);

        title.setText(taskActivity.getTitle());
        desc.setText(taskActivity.getDescription());
        date.setText(taskActivity.getDate());

        ((TextView) view.findViewById(R.id.data_main_heading)).setText("Update Activity");
        action.setText("Update");

        // onClick section
        date.setOnClickListener(v -> Utils.showDatePicker(requireActivity(), date, startDate, endDate));

        action.setOnClickListener(v -> {
            // Checked in order: an empty title is reported first, then a date that
            // Utils.dateMatcher rejects, so only one toast appears per tap.
            if (title.getText().length() < 1) {
                Utils.shortToast(requireActivity(), "Please enter a title");
            } else if (!Utils.dateMatcher(date.getText().toString())) {
                Utils.shortToast(requireActivity(), "Please select a date");
            } else {
                // Disabling the button stops repeated taps from sending duplicate update requests.
                // It is enabled again on a non-201 response or a network failure.
                v.setEnabled(false);
                ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
                JSONObject json = new JSONObject();
                try {
                    json.put("activity_id", taskActivity.getId());
                    json.put("title", title.getText().toString());
                    json.put("description", desc.getText().toString());
                    json.put("date", date.getText().toString());
                    // The user id comes from the SharedPrefRepo singleton, obtained with the
                    // application context rather than the activity.
                    json.put("user_id", SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getUserId());
                } catch (Exception ex) {
                }

                api.updateTaskActivityCall(Utils.getApiHeaders(), json.toString()).enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                        // Nothing is shown once the user has left the screen.
                        if (!isAdded()) return;
                        // Success is HTTP 201 with a TRUE status in the body; any other code shows
                        // the server's message and enables the button again.
                        if (response.code() == 201) {
                            ErrorResponse data = response.body();
                            // The status is compared with Boolean.TRUE. A FALSE status on a 201
                            // response shows a generic toast, and the dialog stays open.
                            if (data.getStatus().equals(Boolean.TRUE)) {
                                requireActivity().runOnUiThread(() -> {
                                    Utils.shortToast(requireActivity(), "Activity updated successfully");
                                    alertDialog.dismiss();
                                    // With "MAIN_TASK", SingleTaskActivity reopens on tab 2 for
                                    // this task. With "SUB_TASK", SubTaskActivity reopens on tab
                                    // 1, and the parent dates and id are passed on from the
                                    // arguments. Any other value only dismisses the dialog.
                                    // CLEAR_TOP brings an existing instance of that screen forward
                                    // and closes the screens above it, which shows the changed
                                    // list.
                                    if(taskContext.equals("MAIN_TASK")) {
                                        startActivity(new Intent(requireActivity(), SingleTaskActivity.class)
                                                .putExtra("TASK_ID", taskId)
                                                .putExtra("TAB_POS", 2)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else if(taskContext.equals("SUB_TASK")) {
                                        startActivity(new Intent(requireActivity(), SubTaskActivity.class)
                                                .putExtra("SUB_TASK_ID", taskId)
                                                .putExtra("TAB_POS", 1)
                                                .putExtra("PARENT_SD", getArguments().getString("PARENT_SD"))
                                                .putExtra("PARENT_ED", getArguments().getString("PARENT_ED"))
                                                .putExtra("PARENT_TID", parentTaskId)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                });
                            } else {
                                Utils.shortToast(requireActivity(), "Something went wrong");
                            }
                        } else {
                            v.setEnabled(true);
                            Utils.shortToast(requireActivity(), Utils.errorResponseBuilder(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable t) {
                        // Like onResponse, this returns early once the fragment is detached,
                        // because requireActivity would otherwise throw.
                        if (!isAdded()) return;
                        v.setEnabled(true);
                        Utils.shortToast(requireActivity(), "Something went wrong");
                    }
                });
            }
        });
    }

    /**
     * Deletes at once from the menu choice, with no confirmation step. Success is judged on HTTP
     * 201 alone, without reading the response body. It then navigates exactly as a successful
     * update does, so the caller's task screen reloads without the deleted row.
     */
    private void deleteActivity(String id) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        JSONObject json = new JSONObject();
        try {
            // The request body pairs the stored user id with the activity id; the update request
            // also sends both fields.
            json.put("user_id", SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getUserId());
            json.put("activity_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        api.deleteTaskActivityCall(Utils.getApiHeaders(), json.toString()).enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                if (!isAdded()) return;
                if (response.code() == 201) {
                    requireActivity().runOnUiThread(() -> {
                        Utils.shortToast(requireActivity(), "Activity deleted successfully");
                        if(taskContext.equals("MAIN_TASK")) {
                            startActivity(new Intent(requireActivity(), SingleTaskActivity.class)
                                    .putExtra("TASK_ID", taskId)
                                    .putExtra("TAB_POS", 2)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } else if(taskContext.equals("SUB_TASK")) {
                            startActivity(new Intent(requireActivity(), SubTaskActivity.class)
                                    .putExtra("SUB_TASK_ID", taskId)
                                    .putExtra("TAB_POS", 1)
                                    .putExtra("PARENT_SD", getArguments().getString("PARENT_SD"))
                                    .putExtra("PARENT_ED", getArguments().getString("PARENT_ED"))
                                    .putExtra("PARENT_TID", parentTaskId)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    });
                } else {
                    // Unlike the update path, a non-201 code shows a fixed message rather than the
                    // text from Utils.errorResponseBuilder.
                    Utils.shortToast(requireActivity(), "Something went wrong");
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                if (!isAdded()) return;
                Utils.shortToast(requireActivity(), "Something went wrong");
            }
        });
    }
}
