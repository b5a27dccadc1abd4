/*
 * Shows the labourers of the stored project in a searchable list, loaded from the server, with a
 * per-row popup to edit or delete and a floating menu that opens related labour screens. onCreate
 * starts a settings request and the list request. getLabourListApiCall hands back modelArrayList
 * while it is still empty and fills it later in the callback, so the adapter, which holds that
 * same list, shows the rows once it is notified. allLabourList keeps every loaded row, and the
 * search watcher rebuilds modelArrayList from it on each keystroke. A delete is posted to the
 * server, and the row leaves both lists only after a confirmed response.
 */
package com.zallador.smartbuild.ui.labour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.LabourListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LabourListResponse;
import com.zallador.smartbuild.retrofitResponse.SettingsResponse;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabourListActivity extends AppCompatActivity {
    /**
     * Name of the preference file that the list and delete requests both read the stored "userID"
     * from.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * Values for the "activityFor" extra, telling AddLabourActivity whether it is adding a new
     * labourer or editing an existing one.
     */
    private final String CONTEXT_ADD = "addLabour";
    private final String CONTEXT_EDIT = "editLabour";
    /**
     * Empty until onCreate reads the stored project id, which must happen before the list request
     * because that request sends it.
     */
    private String projectID = "";
    private SpinKitView spinKitView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddLabour, fabAddWageSlip, fabQuickWageSlip, fabLabourActivities, fabScanQr;
    private RecyclerView rvLabours;
    private LabourRVAdapter labourRVAdapter;
    private Toolbar toolbar;
    /**
     * Every row from the last load, and the source that the search filter copies from; rows are
     * taken out only by removeItem.
     */
    private final ArrayList<LabourListModel> allLabourList = new ArrayList<>();
    /**
     * Holds only the rows currently shown (the filtered view) and is the adapter's backing list;
     * allLabourList holds every loaded row. Both hold the same model instances.
     */
    private final ArrayList<LabourListModel> modelArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", this.getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_list);
        // Fetched asynchronously; its result is only written to SharedPrefRepo, and nothing on
        // this screen reads it.
        setWageType();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        EditText searchET = findViewById(R.id.labour_search_et);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The shown list is rebuilt from the full list on every change, so an earlier
                // filter never narrows the next one.
                modelArrayList.clear();
                // Clearing the search text brings back every loaded row.
                if(s.length() == 0)
                    modelArrayList.addAll(allLabourList);
                else {
                    for(LabourListModel data : allLabourList) {
                        // This is a case-insensitive substring match on the name, so each loaded
                        // row needs a non-null name; for example, "ra" keeps "Ravi" and "Bharat"
                        // but drops "Suresh".
                        if(data.getLabourName().toLowerCase().contains(s.toString().toLowerCase()))
                            modelArrayList.add(data);
                    }
                }
                // A full refresh is used because any number of rows may have been added or
                // dropped.
                labourRVAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        spinKitView = findViewById(R.id.spin_kit);
        fabMenu = findViewById(R.id.fab_menu);
        fabAddLabour = findViewById(R.id.fab_add_labour);
        fabAddWageSlip = findViewById(R.id.fab_add_wage_slip);
        fabQuickWageSlip = findViewById(R.id.fab_add_quick_wage_slip);
        fabLabourActivities = findViewById(R.id.add_labour_activity);
        fabScanQr = findViewById(R.id.scan_qr);

        rvLabours = findViewById(R.id.rv_labours);

        // The id is read before the adapter is built, because getLabourListApiCall sends it with
        // the request.
        projectID = SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();
        // The list passed here is modelArrayList itself and is still empty; the callback fills it
        // in place and notifies this adapter.
        labourRVAdapter = new LabourRVAdapter(this, getLabourListApiCall());
        rvLabours.setAdapter(labourRVAdapter);

        // A one-column vertical grid, so the rows lay out as a plain vertical list.
        rvLabours.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        // Each menu button first closes the floating menu with animation and then opens its
        // screen; this one passes the project id and CONTEXT_ADD.
        fabAddLabour.setOnClickListener(v -> {
            fabMenu.close(true);
            Intent intent = new Intent(LabourListActivity.this, AddLabourActivity.class);
            intent.putExtra("projectID", projectID);
            intent.putExtra("activityFor", CONTEXT_ADD);
            startActivity(intent);
        });

        fabAddWageSlip.setOnClickListener(v -> {
            fabMenu.close(true);
            // The wage slip screen gets the context "wageSlip" along with the project id.
            startActivity(new Intent(this, LabourWageAndPaymentsActivity.class).putExtra("context", "wageSlip").putExtra("projectID", projectID));
        });

        fabQuickWageSlip.setOnClickListener(v -> {
            fabMenu.close(true);
            // The quick wage slip, activities and QR scan screens are started without extras.
            startActivity(new Intent(this, QuickWSActivity.class));
        });

        fabLabourActivities.setOnClickListener(v -> {
            fabMenu.close(true);
            startActivity(new Intent(this, LabourActivitiesActivity.class));
        });

        fabScanQr.setOnClickListener(v -> {
            fabMenu.close(true);
            startActivity(new Intent(this, QrScanActivity.class));
        });
    }

    private void setWageType() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getSettingsResponse(Utils.getApiHeaders()).enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                // Only a 200 response stores a value; any other code, or a failure, leaves the
                // stored wage type as it was.
                if(response.code() == 200) {
                    SettingsResponse settingsResponse = response.body();
                    List<SettingsResponse.SettingItem> settings = settingsResponse.getData();
                    // If the settings hold no "wage_calculation_type" item, "day" is stored.
                    String defaultWageValue = "day";
                    for(SettingsResponse.SettingItem settingItem : settings) {
                        // The first matching item wins, and the loop stops there.
                        if(settingItem.getName().equals("wage_calculation_type")) {
                            defaultWageValue = settingItem.getValue();
                            break;
                        }
                    }
                    SharedPrefRepo.getInstance(getApplicationContext()).setLabourWageType(defaultWageValue);
                }
                else {
                    Log.d("_TAG", "No need for client");
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                Log.d("_TAG", "Something went wrong");
            }
        });
    }

    /**
     * Inner class, so it can reach the activity's projectID, allLabourList and delete call.
     */
    private class LabourRVAdapter extends RecyclerView.Adapter<LabourRVAdapter.ViewHolder> {
        /**
         * This is the same list object as modelArrayList, so the activity's changes appear here
         * after a notify call.
         */
        private final ArrayList<LabourListModel> resultArrayList;
        private final LayoutInflater layoutInflater;
        /**
         * Anchor context for the per-row popup menu.
         */
        private final Context context;

        LabourRVAdapter(Context context, ArrayList<LabourListModel> resultArrayList) {
            this.resultArrayList = resultArrayList;
            this.context = context;

            layoutInflater = LayoutInflater.from(context);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName, tvWorkType, tvContact;
            final ImageView ivMore;

            ViewHolder(View itemView) {
                super(itemView);

                tvName = itemView.findViewById(R.id.tv_name);
                tvWorkType = itemView.findViewById(R.id.tv_work_type);
                tvContact = itemView.findViewById(R.id.tv_contact);
                ivMore = itemView.findViewById(R.id.iv_more);

                // The card hides the contact number, which is shown in the detail dialog instead;
                // the visibility of the more icon is set again for each row in onBindViewHolder.
                tvContact.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate( R.layout.card_labour_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The row is captured at bind time, so the detail dialog shows the values of the row
            // that was bound here.
            LabourListModel data = resultArrayList.get(position);
            holder.tvName.setText(data.getLabourName());
            holder.tvWorkType.setText(data.getWorkType());

            holder.itemView.setOnClickListener(v -> {
                // Inflated without a parent because the view becomes the content of the dialog
                // built below.
                View detailView = LayoutInflater.from(LabourListActivity.this).inflate(R.layout.dialog_labour_details, null);
                TextView nameTV = detailView.findViewById(R.id.name);
                nameTV.setText(data.getLabourName());
                TextView wtTV = detailView.findViewById(R.id.wt);
                wtTV.setText(data.getWorkType());
                TextView cnTV = detailView.findViewById(R.id.contact_no);
                cnTV.setText(data.getContactNo());
                TextView wageTV = detailView.findViewById(R.id.wage);
                wageTV.setText(data.getDailyWage());

                AlertDialog.Builder builder = new AlertDialog.Builder(LabourListActivity.this)
                        .setView(detailView);
                AlertDialog dialog = builder.create();
                dialog.show();
            });
            Log.w("_TAG", data.getLabourName() + " " + data.getEditable());
            // An editable value of 0 hides the more icon with INVISIBLE, which keeps its space so
            // cards stay aligned; any other value shows it.
            holder.ivMore.setVisibility(data.getEditable() == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.ivMore.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(context, holder.ivMore);
                popup.inflate(R.menu.menu_more_option);
                popup.setOnMenuItemClickListener(item -> {
                        switch ( item.getItemId() ) {
                            case R.id.menu_item_edit:
                                Intent intent = new Intent(LabourListActivity.this, AddLabourActivity.class);
                                intent.putExtra("projectID", projectID);
                                intent.putExtra("activityFor", CONTEXT_EDIT);
                                //creating bundle
                                Bundle bundle = new Bundle();
                                // The position is read at click time rather than taken from bind
                                // time, so it points at the row's current place after earlier
                                // removals.
                                bundle.putString("labourId", resultArrayList.get(holder.getAdapterPosition()).getLabourId());
                                bundle.putString("labourName", resultArrayList.get(holder.getAdapterPosition()).getLabourName());
                                bundle.putString("contact_no", resultArrayList.get(holder.getAdapterPosition()).getContactNo());
                                bundle.putString("work_type", resultArrayList.get(holder.getAdapterPosition()).getWorkType());
                                bundle.putString("work_type_id", resultArrayList.get(holder.getAdapterPosition()).getWorkTypeId());
                                bundle.putString("fixed_wage", resultArrayList.get(holder.getAdapterPosition()).getFixedWageStatus());
                                bundle.putString("daily_wage", resultArrayList.get(holder.getAdapterPosition()).getDailyWage());
                                bundle.putString("op_balance", resultArrayList.get(holder.getAdapterPosition()).getOpBalance());

                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                                return true;
                            case R.id.menu_item_delete:
                                // The row is captured now and removed only when the delete
                                // response arrives.
                                postDeleteLabourApiCall(resultArrayList.get(holder.getAdapterPosition()));
                                return true;
                            default:
                                return  false;
                        }
                    }
                );
                popup.show();
            });
        }


        @Override
        public int getItemCount() {
            // The count follows the shown, possibly filtered, list and not the full one.
            return resultArrayList.size();
        }

        /**
         * The model is removed from both lists by reference, which works because both lists share
         * the same objects; the shown (possibly filtered) list may no longer hold it.
         */
        private void removeItem(LabourListModel removed) {
            // The index must be taken before removal for the notify calls; it is -1 when the
            // search filter hides the row, and then remove returns false and nothing is notified.
            int position = resultArrayList.indexOf(removed);
            // keep the unfiltered copy in sync so the item does not come back when the search changes
            allLabourList.remove(removed);
            if (resultArrayList.remove(removed)) {
                notifyItemRemoved(position);
                // The rows after the gap are rebound; for example, removing B from A, B, C gives
                // position 1 and a range of 2 - 1 = 1 row, so C is rebound.
                notifyItemRangeChanged(position,getItemCount()-position);
            }
        }
    }

    /**
     * Returns modelArrayList right away, before the response arrives. Loaded rows are appended
     * rather than replacing what is there, so each call adds the full server list again.
     */
    private ArrayList<LabourListModel> getLabourListApiCall() {
        // Sends an empty user id when none was stored at login.
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);

        //getting api interface for making call
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getLabourListResponseCall(Utils.getApiHeaders(), sharedPref.getString("userID", ""), projectID).enqueue(new Callback<LabourListResponse>() {
            @Override
            public void onResponse(@NonNull Call<LabourListResponse> call, @NonNull Response<LabourListResponse> response) {
                // The spinner is hidden on every response, whatever its code.
                spinKitView.setVisibility(View.GONE);

                if (response.code() == 200 ) {
                    LabourListResponse labourListResponse = response.body();

                    // The Boolean status is compared through equals; a false status logs and
                    // leaves both lists untouched.
                    if (labourListResponse.getStatus().equals(true)) {
                        // Each server item is copied field by field into a new model, so the lists
                        // hold only LabourListModel objects.
                        for(int i = 0; i < labourListResponse.getData().size(); i++) {
                            LabourListModel labourListModel = new LabourListModel();
                            labourListModel.setLabourId(labourListResponse.getData().get(i).getLabourId());
                            labourListModel.setLabourName(labourListResponse.getData().get(i).getLabourName());
                            labourListModel.setContactNo(labourListResponse.getData().get(i).getContactNo());
                            labourListModel.setWorkType(labourListResponse.getData().get(i).getWorkType());
                            labourListModel.setWorkTypeId(labourListResponse.getData().get(i).getWorkTypeId());
                            labourListModel.setOpBalance(labourListResponse.getData().get(i).getOpBalance());
                            labourListModel.setFixedWageStatus(labourListResponse.getData().get(i).getFixedWageStatus());
                            labourListModel.setDailyWage(labourListResponse.getData().get(i).getDailyWage());
                            labourListModel.setLabourType(labourListResponse.getData().get(i).getLabourType());
                            labourListModel.setEditable(labourListResponse.getData().get(i).getEditable());
                            modelArrayList.add(labourListModel);

                        }
                        // Copied after the loop so both lists hold the same instances, which
                        // removeItem depends on; the new rows are shown unfiltered even if search
                        // text was typed while loading.
                        allLabourList.addAll(modelArrayList);
                        labourRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }

                } else if(response.code() == 400) {
                    // On a 400 response the error body is parsed as an ErrorResponse so its
                    // message can be toasted; codes other than 200 and 400 are ignored.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(Objects.requireNonNull(response.errorBody()).string(), ErrorResponse.class);
                        Toast.makeText(LabourListActivity.this, (mError.getMessage()) + "", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<LabourListResponse> call, @NonNull Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the network failed; any other throwable is logged as a
                // conversion problem, and in both cases the list stays as it is.
                if (t instanceof IOException) {
                    Toast.makeText(LabourListActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                }
                else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return modelArrayList;
    }

    /**
     * Posts a delete for one labourer, identified by the stored user id and its labour id, and
     * removes that same model object from the lists only on success.
     */
    private void postDeleteLabourApiCall (final LabourListModel labour) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        //getting api interface for making call
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            //creating response format
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", sharedPref.getString("userID", ""));
            jsonObject.put("labour_id", labour.getLabourId());

            apiInterface.postDeleteLabourResponseCall(Utils.getApiHeaders(), jsonObject.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                    Log.e("Response","call");
                    // A delete counts as done only with code 201 and a true status; any other
                    // outcome leaves the row in place.
                    if (response.code() == 201 ) {
                        ErrorResponse errorResponse = response.body();
                        if (errorResponse.getStatus().equals(Boolean.TRUE)) {
                            Toast.makeText(LabourListActivity.this, errorResponse.getMessage() + "", Toast.LENGTH_LONG).show();
                            //removing item from list
                            labourRVAdapter.removeItem(labour);
                        } else {
                            Log.e("PurchaseSlipAddition", "Failed");
                        }
                    } else if(response.code() == 400) {
                        Log.e("Response","400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse mError;
                        try {
                            mError = gson.fromJson(Objects.requireNonNull(response.errorBody()).string(), ErrorResponse.class);
                            // The application context is used for this toast rather than the
                            // activity.
                            Toast.makeText(LabourListActivity.this.getApplicationContext(), (mError.getMessage()) + "", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ErrorResponse> call, @NonNull Throwable t) {
                    Log.e("Response","fail");
                    // Failures keep the row in the list, so the user can retry from the same
                    // popup.
                    if (t instanceof IOException) {
                        Toast.makeText(LabourListActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
