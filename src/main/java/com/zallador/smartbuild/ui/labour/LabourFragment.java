/*
 * Shows the labourers of one project as a list and lets the user open screens to add a labourer or
 * record payments, or edit a labourer's description. onCreate reads the project ID from the
 * fragment arguments, and that ID is sent with every request and passed to each activity this
 * screen starts. onCreateView builds the adapter on the list returned by getLabourListApiCall,
 * which starts an asynchronous request and returns an empty list that the callback later fills
 * before telling the adapter to redraw. Choosing Edit in a row's popup menu opens a full-screen
 * dialog whose submit button posts the description through postUpdateLabourDataApiCall, which
 * closes the dialog only after a successful reply. Both requests read the user ID from the
 * SHARED_PREF_LOGIN preferences.
 */
package com.zallador.smartbuild.ui.labour;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.LabourListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LabourListResponse;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single-screen list of a project's labourers, whose lifecycle methods must run in order: onCreate
 * sets activity and projectID before onCreateView uses them.
 */
public class LabourFragment extends Fragment {
    /**
     * Cached in onCreate and used as the context for preferences, intents, toasts and dialogs, so
     * no method here works before onCreate has run.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private LabourRVAdapter labourRVAdapter;
    /**
     * Name of the preferences file holding "userID"; if that key is missing, both requests send an
     * empty user ID.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * Stays empty when the fragment was created without arguments.
     */
    private String projectID = "";
    /**
     * Loading indicator from the layout, hidden once the list request ends, whether it succeeded
     * or failed.
     */
    private SpinKitView spinKitView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddLabour, fabLabourPayment;

    public LabourFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the ID under "projectID", the same key onCreate reads back; keeping it in the
     * arguments bundle means it is restored when the system recreates the fragment.
     */
    public static LabourFragment newInstance(String projectID) {
        LabourFragment fragment = new LabourFragment();
        Bundle args = new Bundle();
        args.putString("projectID", projectID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG", this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Without arguments only an error is logged and projectID keeps its empty default.
        if (getArguments() != null) {
            projectID = getArguments().getString("projectID");
        } else {
            Log.e("BundleData", "Null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_labour, container, false);
        spinKitView = view.findViewById(R.id.spin_kit);
        fabMenu = view.findViewById(R.id.fab_menu);
        fabAddLabour = view.findViewById(R.id.fab_add_labour);
        fabLabourPayment = view.findViewById(R.id.fab_labour_payment);
        recyclerView = view.findViewById(R.id.rv_labours);
        // The adapter holds the very list object the callback fills later, so the
        // notifyDataSetChanged in the callback is enough to show the rows; the callback arrives
        // after onCreateView has returned, by which time labourRVAdapter is set.
        labourRVAdapter = new LabourRVAdapter(activity, getLabourListApiCall());
        recyclerView.setAdapter(labourRVAdapter);
        // A grid with a span count of 1 lays rows out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        fabAddLabour.setOnClickListener(v -> {
            // Closes the floating menu before leaving so it is not still expanded when the user
            // comes back.
            if (fabMenu.isOpened()) {
                fabMenu.close(true);
            }
            Intent i = new Intent(activity, AddLabourActivity.class);
            i.putExtra("projectID", projectID);
            i.putExtra("activityFor", "addLabour");
            startActivity(i);
        });
        fabLabourPayment.setOnClickListener(v -> {
            if (fabMenu.isOpened()) {
                fabMenu.close(true);
            }
            Intent i = new Intent(activity, LabourWageAndPaymentsActivity.class);
            i.putExtra("context", "payment");
            i.putExtra("projectID", projectID);
            startActivity(i);
        });
        return view;
    }

    /**
     * Starts the list request and returns at once; the returned list is empty at that moment and
     * gains one model per server item when the 200 reply arrives.
     */
    private ArrayList<LabourListModel> getLabourListApiCall() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final ArrayList<LabourListModel> modelArrayList = new ArrayList<>();
        Call<LabourListResponse> labourDetailsResponseCall =
                apiInterface.getLabourListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID);
        // enqueue runs the request in the background and delivers the callback on the main thread,
        // which lets the callback touch views and the adapter directly.
        labourDetailsResponseCall.enqueue(new Callback<LabourListResponse>() {
            @Override
            public void onResponse(Call<LabourListResponse> call, Response<LabourListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                // Only 200 fills the list and 400 shows the server's message; any other code just
                // hides the loader and leaves the list empty.
                if (response.code() == 200) {
                    LabourListResponse labourListResponse = response.body();
                    // The body carries its own status flag; a false status with a 200 code is only
                    // logged.
                    if (labourListResponse.getStatus().equals(true)) {
                        // Copies each server item into a fresh model, field by field; for example,
                        // 3 items in the reply become 3 entries and so 3 rows.
                        for (int i = 0; i < labourListResponse.getData().size(); i++) {
                            LabourListModel model = new LabourListModel();
                            model.setLabourId(labourListResponse.getData().get(i).getLabourId());
                            model.setLabourName(labourListResponse.getData().get(i).getLabourName());
                            model.setContactNo(labourListResponse.getData().get(i).getContactNo());
                            model.setWorkType(labourListResponse.getData().get(i).getWorkType());
                            model.setWorkTypeId(labourListResponse.getData().get(i).getWorkTypeId());
                            model.setOpBalance(labourListResponse.getData().get(i).getOpBalance());
                            model.setFixedWageStatus(labourListResponse.getData().get(i).getFixedWageStatus());
                            model.setDailyWage(labourListResponse.getData().get(i).getDailyWage());
                            model.setLabourType(labourListResponse.getData().get(i).getLabourType());
                            modelArrayList.add(model);
                        }
                        // One full refresh after every item is added, rather than one per row.
                        labourRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // Error replies come in errorBody rather than body, so they are parsed
                    // separately into ErrorResponse to get the message.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(activity, "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LabourListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // Retrofit reports network problems as IOException; any other throwable here comes
                // from turning the reply into objects, so it is only logged.
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return modelArrayList;
    }

    /**
     * Inner adapter, so its menu handler can call the fragment's editLabourDialogPopUp; each row
     * shows only the labourer's name and a more-options icon.
     */
    private class LabourRVAdapter extends RecyclerView.Adapter<LabourRVAdapter.ViewHolder> {
        private Context context;
        private LayoutInflater layoutInflater;
        private ArrayList<LabourListModel> resultArrayList;

        /**
         * Keeps a reference to the caller's list rather than a copy, which is what lets later
         * additions to it appear after a refresh.
         */
        LabourRVAdapter(Context context, ArrayList<LabourListModel> resultArrayList) {
            this.resultArrayList = resultArrayList;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_labour_list, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.tvName.setText(resultArrayList.get(position).getLabourName());
            // Rows are recycled, so the listener is set again on every bind to act on the current
            // row. Delete only shows a toast; Edit opens the report dialog for this row's labourer.
            viewHolder.ivMore.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(context, viewHolder.ivMore);
                popup.inflate(R.menu.menu_more_option);
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_item_delete:
                            Toast.makeText(context, "Delete", Toast.LENGTH_SHORT).show();
                            return true;
                        case R.id.menu_item_edit:
                            // position is captured when the row is bound, so Edit passes the model
                            // bound to that row at that time.
                            editLabourDialogPopUp(resultArrayList.get(position));
                            return true;
                        default:
                            return false;
                    }
                });
                //displaying the popup
                popup.show();
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the list callback has filled the shared list.
            return resultArrayList.size();
        }

        /**
         * Looks up the row's two views once per holder, so binding only sets text and a listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final ImageView ivMore;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                ivMore = itemView.findViewById(R.id.iv_more);
            }
        }
    }

    /**
     * Sends a labourer's new description as a JSON string and shows a progress dialog that cannot
     * be cancelled until a reply or failure arrives; alertDialog is the edit dialog, closed only
     * when the server accepts the update.
     */
    private void postUpdateLabourDataApiCall(String labourId, String description, Dialog alertDialog) {
        ProgressDialog progressDialog = ProgressDialog.show(activity, "Uploading", "Please Wait", false, false);
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The project ID goes out as "work_id" and labour_type is always "labour" for this
            // screen.
            jsonObject.put("work_id", projectID);
            jsonObject.put("user_id", sharedPreferences.getString("userID", ""));
            jsonObject.put("id", labourId);
            jsonObject.put("description", description);
            jsonObject.put("labour_type", "labour");
            Call<ErrorResponse> postUpdateLabourData =
                    apiInterface.postUpdateLabourDataResponseCall(Utils.getApiHeaders(), jsonObject.toString());
            postUpdateLabourData.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Dismissed first in both callbacks so the blocking progress dialog never
                    // outlives the request.
                    progressDialog.dismiss();
                    Log.e("Response", "call");
                    // This update counts as successful on 201, unlike the list request's 200; on
                    // any other result the edit dialog stays open so the user can change the text
                    // and retry.
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();
                        // A false status with a 201 code is only logged, and the edit dialog stays
                        // open.
                        if (errorResponse.getStatus().equals(true)) {
                            Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        } else {
                            Log.e("Posting", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse mError;
                        try {
                            mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(activity, "" + mError.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a full-screen dialog for one labourer, showing the name as a label and an
     * editable description field; submitting hands the text, the labourer's ID and the dialog
     * itself to postUpdateLabourDataApiCall.
     */
    private void editLabourDialogPopUp(LabourListModel labourListModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Reuses a shared pop-up layout, so the work type spinner and its loader are hidden and
        // the name label is made visible for editing.
        View dialogView = getLayoutInflater().inflate(R.layout.pop_up_add_labour_sub_contractor, null, false);
        final Spinner workTypeSpinner = dialogView.findViewById(R.id.spn_work_type);
        final SpinKitView spinKitView = dialogView.findViewById(R.id.spin_kit);
        MaterialButton mbtnSubmit = dialogView.findViewById(R.id.mbtn_submit);
        EditText etDescription = dialogView.findViewById(R.id.et_description);
        TextView tvName = dialogView.findViewById(R.id.tv_name);
        tvName.setVisibility(View.VISIBLE);
        spinKitView.setVisibility(View.GONE);
        workTypeSpinner.setVisibility(View.GONE);
        tvName.setText(labourListModel.getLabourName());
        etDescription.setText(labourListModel.getContactNo());
        builder.setNegativeButton("Close", (dialog, which) -> dialog.dismiss());
        builder.setView(dialogView);
        final Dialog editDialog = builder.create();
        // Copies the window's current attributes before widening them, so only the width and
        // height change; the window exists only after create, which is why this follows
        // builder.create().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(editDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        editDialog.getWindow().setAttributes(lp);
        // Outside taps do not close it; only the Close button or a successful update does.
        editDialog.setCanceledOnTouchOutside(false);
        mbtnSubmit.setOnClickListener(v -> {
            String notes = etDescription.getText().toString().trim();
            String labourID = labourListModel.getLabourId();
            // Trimming first means a description of only spaces is treated as empty and no request
            // is sent.
            if (!notes.isEmpty()) {
                postUpdateLabourDataApiCall(labourID, notes, editDialog);
            } else {
                Toast.makeText(activity, "Please enter description", Toast.LENGTH_SHORT).show();
            }
        });
        editDialog.show();
    }
}
