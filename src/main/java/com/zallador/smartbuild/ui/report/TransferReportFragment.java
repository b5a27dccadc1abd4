/*
 * Shows a single-column list of material transfer entries for one project, each with its
 * transferred quantity and an approval status, loaded from the server when the view is created.
 * The project id travels from newInstance through the arguments to onCreate, and onCreateView
 * wraps the list that getTransferReportListApiCall returns while still empty in the adapter. The
 * Retrofit callback later fills that shared list and asks the adapter to redraw, hiding the
 * loading spinner on any response or failure. The requesting user id is read from the login
 * preferences.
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
import com.zallador.smartbuild.model.TransferReportListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.TransferReportListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferReportFragment extends Fragment {
    private Activity activity;
    /**
     * Name of the preferences file holding login data; its userID entry is sent with the request.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private RecyclerView rvTransferReport;
    private SpinKitView spinKitView;
    private TransferReportRVAdapter reportRVAdapter;
    /**
     * Stays empty until onCreate copies it from the arguments; sent as the project filter of the
     * transfer report request.
     */
    private String projectID = "";

    /**
     * Stores the project id under the "projectID" key that onCreate reads, so both strings must
     * stay identical.
     */
    public static TransferReportFragment newInstance(String projectID) {
        final TransferReportFragment transferReportFragment = new TransferReportFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("projectID", projectID);
        transferReportFragment.setArguments(bundle);
        return transferReportFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG",this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // activity is assigned only inside this check; newInstance always sets arguments, so a
        // fragment built through it gets both the activity and the project id.
        if(this.getArguments()!=null) {
            activity = this.getActivity();
            projectID = this.getArguments().getString("projectID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_report, container, false);
        // Looked up before the request is enqueued, because both callbacks hide this spinner.
        spinKitView = view.findViewById(R.id.spin_kit);
        rvTransferReport = view.findViewById(R.id.rv_transfer_report);
        // The request is enqueued while the argument is evaluated, before reportRVAdapter is
        // assigned; the callback arrives later, when the field is set, and the adapter shares the
        // list the callback fills.
        reportRVAdapter = new TransferReportRVAdapter(activity,getTransferReportListApiCall());
        rvTransferReport.setAdapter(reportRVAdapter);
        // One span in a vertical grid gives a single-column list of cards.
        rvTransferReport.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false));
        return view;
    }

    /**
     * Returns an empty list immediately and enqueues the request; onResponse later appends rows to
     * that same list and triggers a redraw. An absent stored userID goes out as an empty string.
     */
    private ArrayList<TransferReportListModel> getTransferReportListApiCall() {
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        final ArrayList<TransferReportListModel> modelArrayList = new ArrayList<>();
        ApiClient.getClient().create(ApiInterface.class).getTransferReportListResponseCall(Utils.getApiHeaders(),sharedPreferences.getString("userID", ""),
                projectID).enqueue(new Callback<TransferReportListResponse>() {
            @Override
            public void onResponse(Call<TransferReportListResponse> call, Response<TransferReportListResponse> response) {
                // Hidden on every HTTP status, including codes other than 200 and 400, which show
                // nothing and leave the list empty.
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    TransferReportListResponse transferReportListResponse = response.body();
                    // When status is false the failure is only logged and the list stays empty on
                    // screen.
                    if (transferReportListResponse.getStatus().equals(true)) {
                        // Copies each server item into a new model, including its approval status;
                        // for five items the list goes from 0 to 5 rows and one redraw follows the
                        // loop.
                        for (int i = 0; i < transferReportListResponse.getData().size(); i++) {
                            TransferReportListModel listModel = new TransferReportListModel();
                            listModel.setId(transferReportListResponse.getData().get(i).getId());
                            listModel.setDate(transferReportListResponse.getData().get(i).getDate());
                            listModel.setMaterial(transferReportListResponse.getData().get(i).getMaterial());
                            listModel.setUnit(transferReportListResponse.getData().get(i).getUnit());
                            listModel.setTransferredQty(transferReportListResponse.getData().get(i).getTransferredQty());
                            listModel.setEntryApprovalStatus(transferReportListResponse.getData().get(i).getEntryApprovalStatus());
                            modelArrayList.add(listModel);
                        }
                        reportRVAdapter.notifyDataSetChanged();
                    }else
                    {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // A 400 reply has no parsed body, so the error body text is parsed as JSON
                    // into ErrorResponse for its message.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        // Prefixing an empty string shows the text "null" when the message is
                        // absent rather than throwing.
                        Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        // handle failure to read error
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<TransferReportListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // Only IOException, a transport problem, prompts the user to retry; other
                // throwables such as conversion errors are just logged.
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
     * Fills card_reports views from the shared list; since it holds the list by reference,
     * getItemCount reflects the rows the callback has added.
     */
    public class TransferReportRVAdapter extends RecyclerView.Adapter<TransferReportRVAdapter.ViewHolder> {
        private final LayoutInflater layoutInflater;
        private final ArrayList<TransferReportListModel> resultArrayList;

        TransferReportRVAdapter(Context context, ArrayList<TransferReportListModel> items) {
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
            holder.tvItemName.setText(resultArrayList.get(position).getMaterial());
            // Called after setText, so Utils.setApprovalBadge receives the item-name view already
            // holding this row's material, together with the row's entry approval status.
            Utils.setApprovalBadge(holder.tvItemName, resultArrayList.get(position).getEntryApprovalStatus());
            // Unit, transferred quantity and date fill the remaining three text views of the card.
            holder.tvUnit.setText(resultArrayList.get(position).getUnit());
            holder.tvQty.setText(resultArrayList.get(position).getTransferredQty());
            holder.tvDate.setText(resultArrayList.get(position).getDate());

        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        /**
         * Caches the four text views of one card so each bind avoids repeated view lookups.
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
