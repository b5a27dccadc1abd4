/*
 * Shows one project's purchase slips, bills or purchase requests, chosen by the "type" argument,
 * as an expandable list whose rows load their materials on demand. onCreate reads the arguments.
 * onCreateView hands the adapter the list returned by getPurchaseSlipApiCall: that list is empty
 * at first, and the callback fills it and refreshes the adapter. Tapping a row toggles its detail
 * panel and starts a material fetch into a nested adapter. openPositions, shared by binding and
 * click handling, keeps expanded rows open when they are rebound. postRequestApproval posts an
 * approval decision and reopens PurchaseSlipActivity on success.
 */
package com.zallador.smartbuild.ui.purchaseslip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.MaterialListModel;
import com.zallador.smartbuild.model.PurchaseSlipModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.PurchaseSlipListResponse;
import com.zallador.smartbuild.retrofitResponse.PurchaseSlipMaterialListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The two adapters are inner classes, so they read the fragment's type, icons and openPositions
 * directly and call the material fetch of the enclosing fragment.
 */
public class  ViewPurchaseSlipFragment extends Fragment {

    private final boolean isStarted = true;
    private static final String PROJECT_ID = "projectID";
    /**
     * Host activity captured in onCreate; it is used for SharedPreferences, toasts and adapter
     * contexts, so it is null until onCreate has run.
     */
    private Activity activity;
    private String projectID;
    /**
     * One of "order", "bill" or "request"; it filters server rows client-side, relabels the header
     * columns and picks the empty-list message.
     */
    String type;
    private PurchaseSlipRVAdapter purchaseSlipRVAdapter;
    private SlipMaterialRVAdapter slipMaterialRVAdapter;
    /**
     * Not used for display here; it is passed through unchanged to EditSlipActivity from request
     * rows.
     */
    private ArrayList<String> icons;
    private RecyclerView rvPurchaseSlip;
    private SpinKitView spinKitView;
    /**
     * Positions of expanded rows, written by row clicks and read on every bind so a rebound row
     * reopens; values are boxed Integers, which is why removal casts.
     */
    List<Integer> openPositions = new ArrayList<>();
    /**
     * Preference file that holds "userID"; when the key is absent, "" is sent to the server as the
     * user.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * Assigned in onCreateView; the slip-list callback writes the per-type empty message into it.
     */
    TextView noText = null;
    private int openItemId = 0;

    public ViewPurchaseSlipFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle so they survive fragment recreation; the keys "projectID", "type"
     * and "ICONS" must match the reads in onCreate.
     */
    public static ViewPurchaseSlipFragment newInstance(String projectID, String type, ArrayList<String> iconArrayList) {
        ViewPurchaseSlipFragment fragment = new ViewPurchaseSlipFragment();
        Bundle args = new Bundle();
        args.putString("projectID", projectID);
        args.putString("type", type);
        args.putStringArrayList("ICONS", iconArrayList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // onCreate runs once the fragment is attached, so getActivity returns the host here.
        activity = getActivity();
        // Without arguments the fields stay null, and onCreateView calls type.equals, so the
        // fragment is expected to be built through newInstance.
        if (getArguments() != null) {
            projectID = getArguments().getString("projectID");
            type = getArguments().getString("type");
            openItemId = getArguments().getInt("OPE");
            icons = getArguments().getStringArrayList("ICONS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_purchase_slip, container, false);
        // These lookups must happen before the slip call is enqueued, because its callbacks use
        // spinKitView and noText.
        spinKitView = view.findViewById(R.id.spin_kit);
        rvPurchaseSlip = view.findViewById(R.id.rv_purchase_slip);
        noText = view.findViewById(R.id.no_text);
        // For requests the row binding puts order date and approval status in the first two
        // columns, so the headers are renamed to match.
        if (type.equals("request")) {
            TextView title1 = view.findViewById(R.id.title_one);
            TextView title2 = view.findViewById(R.id.title_two);
            title1.setText("Date");
            title2.setText("Status");
        }
        Log.w("_TAG_T", type);
        // The adapter keeps the reference to the still-empty list; when the response fills that
        // same list and calls notifyDataSetChanged, the rows appear. Each onCreateView starts a
        // fresh request.
        purchaseSlipRVAdapter = new PurchaseSlipRVAdapter(activity, getPurchaseSlipApiCall(view));
        rvPurchaseSlip.setAdapter(purchaseSlipRVAdapter);
        rvPurchaseSlip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        return view;
    }

    /**
     * Same pattern as the slip list: the returned list is empty when handed to the adapter and is
     * filled when the response arrives. The callback refreshes the adapter of the row's own
     * material list.
     */
    private ArrayList<MaterialListModel> getPurchaseSlipMaterialsApiCall(String orderID, SpinKitView spinKitView, RecyclerView rvSlipMaterial) {
        // userID comes from the login preferences, with "" when missing.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final ArrayList<MaterialListModel> materialListModelList = new ArrayList<>();
        // The server is asked for one order's materials, scoped by user, project and the
        // fragment's type.
        Call<PurchaseSlipMaterialListResponse> call = apiInterface.getPurchaseSlipMaterialListResponseCall(Utils.getApiHeaders(),
                sharedPreferences.getString("userID", ""), projectID, orderID, type);
        call.enqueue(new Callback<PurchaseSlipMaterialListResponse>() {
            @Override
            public void onResponse(Call<PurchaseSlipMaterialListResponse> call, Response<PurchaseSlipMaterialListResponse> response) {
                // The row's own spinner is hidden for every response code, including those neither
                // branch below handles.
                spinKitView.setVisibility(View.GONE);
                // Only 200 and 400 are handled; any other code leaves the nested list empty with
                // no message.
                if (response.code() == 200) {
                    PurchaseSlipMaterialListResponse materialListResponse = response.body();
                    if (materialListResponse.getStatus().equals(true)) {
                        // Each server item is copied field by field into a MaterialListModel in
                        // response order; the list needs no clearing because every call creates
                        // its own.
                        for (int i = 0; i < materialListResponse.getItems().size(); i++) {
                            MaterialListModel materialListModel = new MaterialListModel();
                            materialListModel.setItemId(materialListResponse.getItems().get(i).getItemId());
                            materialListModel.setMaterialId(materialListResponse.getItems().get(i).getMaterialId());
                            materialListModel.setUnitId(materialListResponse.getItems().get(i).getUnitId());
                            materialListModel.setMaterialName(materialListResponse.getItems().get(i).getMaterialName());
                            materialListModel.setUnitName(materialListResponse.getItems().get(i).getUnitName());
                            materialListModel.setQty(materialListResponse.getItems().get(i).getQuantity());
                            materialListModel.setDescription(materialListResponse.getItems().get(i).getDescription());
                            materialListModelList.add(materialListModel);
                        }
                        // This is the adapter the binding code set on rvSlipMaterial just after
                        // this method returned, and it wraps the list filled above.
                        rvSlipMaterial.getAdapter().notifyDataSetChanged();
                    } else {
                        Log.e("PurchaseSlip", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // A 400 body is parsed as ErrorResponse and its message is shown; reading
                    // errorBody can throw IOException, which is only printed.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse pojo;
                    try {
                        pojo = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(activity, "" + pojo.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<PurchaseSlipMaterialListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // IOException marks a network problem and is the only case that reaches the user;
                // other throwables, such as parse failures, are only logged.
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return materialListModelList;
    }

    /**
     * Fetches every slip of the project for this user and keeps those whose type matches; the
     * returned list is filled asynchronously. The view is used to swap the list container for the
     * empty message.
     */
    private ArrayList<PurchaseSlipModel> getPurchaseSlipApiCall(View view) {
        Log.w("_TAG_X", "GET_CALL");
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final ArrayList<PurchaseSlipModel> purchaseSlipModelList = new ArrayList<>();
        // The request carries no type, so filtering happens in the loop below.
        Call<PurchaseSlipListResponse> call = apiInterface.getPurchaseSlipListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID);
        call.enqueue(new Callback<PurchaseSlipListResponse>() {
            @Override
            public void onResponse(Call<PurchaseSlipListResponse> call, Response<PurchaseSlipListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                Log.w("_TAG_X", response.code() + " " + response.message());
                if (response.code() == 200) {
                    PurchaseSlipListResponse purchaseSlipListResponse = response.body();
                    if (purchaseSlipListResponse.getStatus().equals(true)) {
                        // Cleared before refilling so the adapter's shared list holds only this
                        // response's rows.
                        purchaseSlipModelList.clear();
                        for (int i = 0; i < purchaseSlipListResponse.getData().size(); i++) {
                            PurchaseSlipModel purchaseSlipModel = new PurchaseSlipModel();
                            purchaseSlipModel.setOrderId(purchaseSlipListResponse.getData().get(i).getOrderId());
                            purchaseSlipModel.setSupplierId(purchaseSlipListResponse.getData().get(i).getSupplierId());
                            purchaseSlipModel.setSupplierName(purchaseSlipListResponse.getData().get(i).getSupplierName());
                            purchaseSlipModel.setVehicleNo(purchaseSlipListResponse.getData().get(i).getVehicleNo());
                            purchaseSlipModel.setOrderDate(purchaseSlipListResponse.getData().get(i).getOrderDate());
                            purchaseSlipModel.setApprovalStatus(purchaseSlipListResponse.getData().get(i).getApprovalStatus());
                            purchaseSlipModel.setApprovalEnabled(purchaseSlipListResponse.getData().get(i).getApprovalEnabled());
                            purchaseSlipModel.setShowCreatedUser(purchaseSlipListResponse.getData().get(i).getShowCreatedUser());
                            purchaseSlipModel.setCreatedBy(purchaseSlipListResponse.getData().get(i).getCreatedBy());
                            purchaseSlipModel.setEntryApprovalStatus(purchaseSlipListResponse.getData().get(i).getEntryApprovalStatus());
                            Log.i("_TAG_VIS",purchaseSlipListResponse.getData().size()+"   "+purchaseSlipListResponse.getData().get(i).getShowCreatedUser());
                            // Client-side filter: for example, if the server returns 5 rows and 2
                            // have type "bill", the bills fragment shows 2 rows.
                            if (purchaseSlipListResponse.getData().get(i).getType().equals(type))
                                purchaseSlipModelList.add(purchaseSlipModel);
                        }
                        Log.i("_TAG_OID", type + "   " + purchaseSlipModelList.size() + " XXX");

                        // An empty result after filtering hides the list container and shows
                        // no_text. Example: 3 rows all of type "order" in the "request" fragment
                        // give "No purchase requests found"; any other type keeps the layout's own
                        // text.
                        if (purchaseSlipModelList.size() == 0) {
                            view.findViewById(R.id.layout).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.no_text).setVisibility(View.VISIBLE);
                            switch (type) {
                                case "order":
                                    noText.setText("No purchase slips found");
                                    break;
                                case "bill":
                                    noText.setText("No bills found");
                                    break;
                                case "request":
                                    noText.setText("No purchase requests found");
                                    break;
                            }
                        } else {
                            // The adapter is notified only when there are rows, since an empty
                            // list stays hidden anyway.
                            purchaseSlipRVAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A false status only logs; the spinner is already gone, and the empty
                        // list stays in a visible container.
                        Log.e("PurchaseSlip", "can't fetch");
                    }
                } else if (response.code() == 400) {

                    // The list is filled only in the 200 branch, so at this point it is still
                    // empty and a 400 is shown as "nothing found".
                    if (purchaseSlipModelList.size() == 0) {
                        view.findViewById(R.id.layout).setVisibility(View.INVISIBLE);
                        noText.setVisibility(View.VISIBLE);
                        switch (type) {
                            case "order":
                                noText.setText("No purchase slips found");
                                break;
                            case "bill":
                                noText.setText("No bills found");
                                break;
                            case "request":
                                noText.setText("No purchase requests found");
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PurchaseSlipListResponse> call, Throwable t) {
                // On failure the spinner is hidden as well; network errors show a toast and
                // anything else prints its stack trace.
                spinKitView.setVisibility(View.GONE);
                Log.w("_TAG_X", "" + t.getMessage());
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    t.printStackTrace();
                }
            }
        });
        return purchaseSlipModelList;
    }

    public class PurchaseSlipRVAdapter extends RecyclerView.Adapter<PurchaseSlipRVAdapter.ViewHolder> {

        private final ArrayList<PurchaseSlipModel> resultArrayList;
        private final LayoutInflater layoutInflater;
        private final boolean isOpen = false;
        private final int itemId = 0;

        PurchaseSlipRVAdapter(Context context, ArrayList<PurchaseSlipModel> purchaseSlipModels) {
            // The list is kept by reference, not copied, so fills made later by the fragment's
            // callback show up through getItemCount.
            this.resultArrayList = purchaseSlipModels;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_purchase_slip_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Holders are kept out of the recycle pool, so a holder's expanded panel and nested
            // adapter are never reused for another row; each row that scrolls into view is
            // inflated anew.
            holder.setIsRecyclable(false);
            // The approval badge is applied to the first column's view, whatever text that column
            // then shows.
            Utils.setApprovalBadge(holder.tvSupplierName,resultArrayList.get(position).getEntryApprovalStatus());
            // Request rows show order date, approval status and creator; the edit button appears
            // only when approvalEnabled is 1 and otherwise keeps its layout visibility.
            if (type.equals("request")) {
                PurchaseSlipModel listItem = resultArrayList.get(position);
                holder.tvSupplierName.setText(listItem.getOrderDate());
                holder.tvVehicleNumber.setText(listItem.getApprovalStatus());
                holder.requestBy.setText(listItem.getCreatedBy());
                if (listItem.getApprovalEnabled() == 1) {
                    holder.editBtn.setVisibility(View.VISIBLE);
                    holder.editBtn.setOnClickListener(v -> {
                        // The editor gets the slip's id, date, status, supplier, vehicle and type,
                        // plus the icon list passed through from the arguments.
                        Intent intent = new Intent(requireActivity(), EditSlipActivity.class);
                        intent.putExtra("SLIP_ID", listItem.getOrderId());
                        intent.putExtra("SLIP_DATE", listItem.getOrderDate());
                        intent.putExtra("SLIP_STATUS", listItem.getApprovalStatus());
                        intent.putExtra("SUPPLIER", listItem.getSupplierId());
                        intent.putExtra("VEHICLE_NO", listItem.getVehicleNo());
                        intent.putExtra("SLIP_TYPE", type);
                        intent.putStringArrayListExtra("ICONS", icons);
                        startActivity(intent);
                    });
                }
            } else {
                // Order and bill rows show supplier, date and vehicle number, and the third
                // field's label is changed to "Vehicle No : ".
                holder.tvSupplierName.setText(resultArrayList.get(position).getSupplierName());
                holder.tvVehicleNumber.setText(resultArrayList.get(position).getOrderDate());
                holder.requestBy.setText(resultArrayList.get(position).getVehicleNo());
                holder.requestByTitle.setText("Vehicle No : ");
            }
            // A row expanded before is reopened on rebind and its materials are fetched again, so
            // each rebind of an open row makes another network call. createdByLayout is flipped
            // from its inflated state rather than set.
            if (openPositions.contains(position)) {
                holder.llSlipDetails.setVisibility(View.VISIBLE);
                holder.createdByLayout.setVisibility(holder.createdByLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // slipMaterialRVAdapter holds only the most recently created nested adapter; each
                // row's RecyclerView keeps its own adapter.
                slipMaterialRVAdapter = new SlipMaterialRVAdapter(activity, getPurchaseSlipMaterialsApiCall(resultArrayList.get(holder.getAdapterPosition()).getOrderId(), holder.spinKitView1, holder.rvSlipMaterial));
                holder.rvSlipMaterial.setAdapter(slipMaterialRVAdapter);
                holder.rvSlipMaterial.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false));
            }

            // A tap toggles the row. Example: tapping row 2 adds 2 to openPositions, shows the
            // panel and fetches its materials; tapping again removes 2 and hides the panel. The
            // position is captured at bind time.
            holder.itemView.setOnClickListener(v -> {
                holder.createdByLayout.setVisibility(holder.createdByLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (holder.llSlipDetails.getVisibility() == View.VISIBLE) {
                    holder.llSlipDetails.setVisibility(View.GONE);
                    // The cast selects List.remove(Object); passing the int would remove by index
                    // instead, so removing 2 from [5, 2] would fail with an index out of range.
                    openPositions.remove((Integer) position);
                } else {
                    openPositions.add(position);
                    holder.llSlipDetails.setVisibility(View.VISIBLE);
                    // Every expansion starts a new material fetch, and the row's spinner is hidden
                    // when it answers.
                    slipMaterialRVAdapter = new SlipMaterialRVAdapter(activity, getPurchaseSlipMaterialsApiCall(resultArrayList.get(holder.getAdapterPosition()).getOrderId(), holder.spinKitView1, holder.rvSlipMaterial));
                    holder.rvSlipMaterial.setAdapter(slipMaterialRVAdapter);
                    holder.rvSlipMaterial.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the slip callback has filled the shared list.
            return resultArrayList.size();
        }

        /**
         * Caches the row's subviews once per inflation, so binding does no lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView tvSupplierName;
            final TextView tvVehicleNumber;
            final TextView requestByTitle;
            final TextView requestBy;
            final RecyclerView rvSlipMaterial;
            final SpinKitView spinKitView1;
            final LinearLayout llSlipDetails;
            final LinearLayout createdByLayout;
            final ImageButton editBtn;

            ViewHolder(View itemView) {
                super(itemView);
                spinKitView1 = itemView.findViewById(R.id.spin_kit_1);
                rvSlipMaterial = itemView.findViewById(R.id.rv_slip_material);
                llSlipDetails = itemView.findViewById(R.id.ll_slip_details);
                // The "request by" block, which row taps show or hide alongside the detail panel.
                createdByLayout = itemView.findViewById(R.id.request_by_layout);
                tvSupplierName = itemView.findViewById(R.id.tv_supplier_name);
                tvVehicleNumber = itemView.findViewById(R.id.tv_vehicle_number);
                requestBy = itemView.findViewById(R.id.cpsl_request_by);
                requestByTitle = itemView.findViewById(R.id.cpsl_request_title);
                editBtn = itemView.findViewById(R.id.edit_pr_status);
            }
        }
    }

    /**
     * One instance per expanded row, wrapping the list that the material callback fills.
     */
    public class SlipMaterialRVAdapter extends RecyclerView.Adapter<SlipMaterialRVAdapter.ViewHolder> {

        private final ArrayList<MaterialListModel> resultArrayList;
        private final LayoutInflater layoutInflater;

        SlipMaterialRVAdapter(Context context, ArrayList<MaterialListModel> materialListModels) {
            this.resultArrayList = materialListModels;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_material_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.tvMaterialName.setText(resultArrayList.get(position).getMaterialName());
            holder.tvUnitName.setText(resultArrayList.get(position).getUnitName());
            holder.tvQty.setText(resultArrayList.get(position).getQty());

            // The tapped row's description opens in a dialog when it is non-empty; otherwise a
            // toast is shown. The position is captured when the row is bound.
            holder.infoImage.setOnClickListener(view -> {
                if (resultArrayList.get(position).getDescription().length() > 0) {
                    // Inflated without a parent because the dialog supplies the container.
                    View popup = getLayoutInflater().inflate(R.layout.popup_material_description, null, false);
                    TextView tv = popup.findViewById(R.id.material_desc);
                    tv.setText(resultArrayList.get(position).getDescription());
                    new AlertDialog.Builder(requireActivity())
                            .setView(popup)
                            .create()
                            .show();
                } else {
                    Utils.shortToast(requireActivity(), "No description found!");
                }
            });

        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView tvMaterialName;
            final TextView tvUnitName;
            final TextView tvQty;
            final ImageView infoImage;

            ViewHolder(View itemView) {
                super(itemView);
                tvMaterialName = itemView.findViewById(R.id.tv_material_name);
                tvUnitName = itemView.findViewById(R.id.tv_unit_name);
                tvQty = itemView.findViewById(R.id.tv_qty);
                infoImage = itemView.findViewById(R.id.mat_desc_btn);
            }
        }
    }

    /**
     * Sends an approval decision for one request as a JSON string body built from the request id,
     * the stored user id and the approval value. On a 201 reply with a true status it confirms,
     * dismisses the given dialog and returns to the purchase slip screen.
     */
    void postRequestApproval(String req_id, int approval, AlertDialog pendingRequestAlert) {
        ApiInterface apiServices = ApiClient.getClient().create(ApiInterface.class);
        JSONObject json = new JSONObject();
        // If a put throws, the remaining keys are skipped and the partly built JSON is still sent.
        try {
            json.put("request_id", req_id);
            json.put("user_id", SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getUserId());
            json.put("approval", approval);
        } catch (Exception e) {

        }
        Call<ErrorResponse> call = apiServices.postRequestApproval(
                Utils.getApiHeaders(),
                json.toString());
        call.enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                // Leaving the screen before the reply removes this fragment.
                if (!isAdded()) return;
                // Only 201 is acted on; any other code gives no feedback.
                if (response.code() == 201) {
                    ErrorResponse createResponse = response.body();
                    if (createResponse.getStatus().equals(Boolean.TRUE)) {
                        // The toast, the dismissal and the navigation run in that order on the UI
                        // thread.
                        requireActivity().runOnUiThread(() -> {
                            Utils.shortToast(requireActivity(), "Request status updated successfully");
                            pendingRequestAlert.dismiss();
                            // CLEAR_TOP finishes activities above an existing PurchaseSlipActivity
                            // in the task, and TAB_POS 2 is passed so that screen opens at that
                            // tab.
                            startActivity(new Intent(requireActivity(), PurchaseSlipActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("TAB_POS", 2));
                        });

                    } else {
                        Utils.shortToast(requireActivity(), "Something went wrong");
                    }
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                // The same added check guards the failure path, and any failure shows the same
                // generic message.
                if (!isAdded()) return;
                Utils.shortToast(requireActivity(), "Something went wrong");

            }
        });
    }


}
