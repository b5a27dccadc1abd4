/*
 * Shows a single-column list of material consumption entries for one project, fetched from the
 * server when the view is created. newInstance stores the project id in the arguments, onCreate
 * reads it back, and onCreateView builds the adapter around the list that
 * getConsumptionReportListApiCall returns while it is still empty. That list is shared: the
 * Retrofit callback fills it later and then tells the adapter to redraw, and a loading spinner
 * stays visible until a response or failure arrives. The user id sent with the request comes from
 * the login preferences.
 */
package com.zallador.smartbuild.ui.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ConsumptionReportListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ConsumptionReportListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConsumptionReportFragment extends Fragment {
    private Activity activity;
    /**
     * Name of the preferences file the login data is read from; its userID entry identifies the
     * requester to the server.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private ConsumptionReportRVAdapter reportRVAdapter;
    private SpinKitView spinKitView;
    private RecyclerView rvConsumptionReport;
    /**
     * Stays empty until onCreate copies it from the arguments; it is sent as the project filter of
     * the report request.
     */
    private String projectID = "";

    /**
     * Puts the project id under the "projectID" key, which onCreate reads back with the same key,
     * so both strings must change together.
     */
    public static ConsumptionReportFragment newInstance(String projectID) {
        final ConsumptionReportFragment fragment = new ConsumptionReportFragment();
        final Bundle args = new Bundle();
        args.putString("projectID", projectID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG",this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // Kept for the preferences lookup, the adapter's inflater, the layout manager and the
        // toasts shown from the callbacks.
        activity = this.getActivity();
        if (this.getArguments() != null) {
            projectID = this.getArguments().getString("projectID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumption_report, container, false);
        // The spinner must be looked up before the request starts, because both callbacks hide it.
        spinKitView = view.findViewById(R.id.spin_kit);
        rvConsumptionReport = view.findViewById(R.id.rv_consumption_report);
        // The argument is evaluated first, so the request is enqueued before the adapter exists;
        // the callback runs later, and by then reportRVAdapter is assigned. The adapter keeps the
        // very list that the callback fills.
        reportRVAdapter = new ConsumptionReportRVAdapter(activity,getConsumptionReportListApiCall());
        rvConsumptionReport.setAdapter(reportRVAdapter);
        // A grid with one span in vertical orientation lays the cards out as a plain vertical
        // list.
        rvConsumptionReport.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false));
        return view;
    }

    /**
     * Returns at once with an empty list and enqueues the request; rows appear only when
     * onResponse adds them to this same list and calls notifyDataSetChanged. A missing stored
     * userID is sent as an empty string.
     */
    private ArrayList<ConsumptionReportListModel> getConsumptionReportListApiCall() {
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        final ArrayList<ConsumptionReportListModel> modelArrayList = new ArrayList<>();
        ApiClient.getClient().create(ApiInterface.class).getConsumptionReportListResponseCall(Utils.getApiHeaders(),
                sharedPreferences.getString("userID", ""), projectID).enqueue(new Callback<ConsumptionReportListResponse>() {
            @Override
            public void onResponse(Call<ConsumptionReportListResponse> call, Response<ConsumptionReportListResponse> response) {
                // The spinner is hidden for every HTTP status, including codes with no branch
                // below, which leave the list empty and show nothing.
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    ConsumptionReportListResponse consumptionReportListResponse = response.body();
                    // A false status only logs, so the screen shows an empty list with no message
                    // to the user.
                    if (consumptionReportListResponse.getStatus().equals(true)) {
                        // Each server item is copied field by field into a new model; with three
                        // items the list grows from 0 to 3 rows, and a single redraw follows the
                        // loop.
                        for (int i = 0; i < consumptionReportListResponse.getData().size(); i++) {
                            ConsumptionReportListModel listModel = new ConsumptionReportListModel();
                            listModel.setId(consumptionReportListResponse.getData().get(i).getId());
                            listModel.setDate(consumptionReportListResponse.getData().get(i).getDate());
                            listModel.setMaterial(consumptionReportListResponse.getData().get(i).getMaterial());
                            listModel.setUnit(consumptionReportListResponse.getData().get(i).getUnit());
                            listModel.setConsumedQty(consumptionReportListResponse.getData().get(i).getConsumedQty());
                            modelArrayList.add(listModel);
                        }
                        reportRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // A 400 reply carries no parsed body, so the message is read from the raw
                    // error body as JSON into ErrorResponse.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of throwing.
                        Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        // handle failure to read error
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ConsumptionReportListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // IOException marks a transport problem worth retrying; any other throwable, such
                // as a parse error, is only logged.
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
     * Binds each report row to a card_reports view; it holds the list by reference, so its item
     * count follows whatever the request callback has added.
     */
    public class ConsumptionReportRVAdapter extends RecyclerView.Adapter<ConsumptionReportRVAdapter.ViewHolder> {
        private final LayoutInflater layoutInflater;
        private final ArrayList<ConsumptionReportListModel> resultArrayList;

        ConsumptionReportRVAdapter(Context context, ArrayList<ConsumptionReportListModel> items) {
            this.resultArrayList = items;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_reports, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Material, unit, consumed quantity and date fill the four text views of the card at
            // this position.
            holder.tvItemName.setText(resultArrayList.get(position).getMaterial());
            holder.tvUnit.setText(resultArrayList.get(position).getUnit());
            holder.tvQty.setText(resultArrayList.get(position).getConsumedQty());
            holder.tvDate.setText(resultArrayList.get(position).getDate());

        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        /**
         * Looks up the four text views once per inflated card so that binding does not search the
         * view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvItemName, tvUnit, tvQty, tvDate;

            ViewHolder(View itemView) {
                super(itemView);
                tvItemName = itemView.findViewById(R.id.tv_item_name);
                tvUnit = itemView.findViewById(R.id.tv_unit);
                tvQty = itemView.findViewById(R.id.tv_qty);
                tvDate = itemView.findViewById(R.id.tv_date);
            }
        }
    }
}
