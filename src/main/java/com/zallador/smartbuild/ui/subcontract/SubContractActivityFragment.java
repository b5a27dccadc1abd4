/*
 * Shows the activity log of one subcontract as its ACTIVITIES tab and lets the user add or edit
 * entries. The contract id arrives in the fragment arguments set by newInstance, and onViewCreated
 * reads it, loads the list and wires the add button. The add and edit dialogs each post a JSON
 * body built from the dialog fields plus the user and project ids from SharedPrefRepo. After a
 * successful change the code relaunches SingleSubContractActivity on tab 1, which rebuilds the
 * pager and fetches this list again rather than updating the adapter in place. Every network
 * callback returns early once the fragment is no longer added, because requireActivity throws when
 * the fragment is detached.
 */
package com.zallador.smartbuild.ui.subcontract;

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
import com.zallador.smartbuild.retrofitResponse.SubContractActivityResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubContractActivityFragment extends Fragment {
    /**
     * Set from the arguments in onViewCreated and read later by addActivity and by both relaunch
     * intents.
     */
    String contractId;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so data goes
     * through the arguments instead.
     */
    public SubContractActivityFragment(){
    }
    /**
     * Puts the id in the arguments bundle, so it survives the pager destroying and recreating the
     * fragment.
     */
    public static SubContractActivityFragment newInstance(String contractId) {
        SubContractActivityFragment fragment = new SubContractActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CONTRACT_ID", contractId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the bills tab layout; the list, empty-text and add-button ids looked up below come
        // from it.
        return inflater.inflate(R.layout.fragment_subcontract_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView noText = view.findViewById(R.id.no_text);
        RecyclerView activitiesRv = view.findViewById(R.id.fsb_bills_rv);
        FloatingActionButton fab = view.findViewById(R.id.add_bill);

        // Without arguments nothing loads and the add button gets no listener.
        if (getArguments() != null){
            contractId = getArguments().getString("CONTRACT_ID");
            getAllActivities(contractId,activitiesRv,noText);

            fab.setOnClickListener(view1 -> {
                openAddDialog();
            });

        }

    }

    /**
     * Opens the shared add/edit dialog prefilled with the item's title and description, relabelled
     * for updating, with the date field hidden. The request identifies the entry by sending the
     * item id as report_id.
     */
    private void updateTaskActivity(SubContractActivityResponse.Item item) {
        View parentView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_add_task_activity, null, false);
        AlertDialog dialog = new AlertDialog.Builder(requireActivity()).setView(parentView).create();

        // The dialog is shown before its views are looked up and filled.
        dialog.show();
        TextView date = parentView.findViewById(R.id.data_date);
        EditText title = parentView.findViewById(R.id.data_title);
        EditText desc = parentView.findViewById(R.id.data_desc);
        Button add = parentView.findViewById(R.id.add_activity_btn);

        date.setVisibility(View.GONE);
        title.setText(item.getTitle());
        desc.setText(item.getDesc());
        ((TextView)parentView.findViewById(R.id.data_main_heading)).setText("Update Activity");
        add.setText("Update");

        add.setOnClickListener(view1 -> {
            // Only the title is required; an empty description is sent as an empty string.
            if (title.getText().length() < 1){
                Utils.shortToast(requireActivity(),"Please enter a title");
            }
            else {
                // Disabling the button keeps a second tap from sending a duplicate request. It
                // stays disabled after an error reply, so another try needs the dialog reopened.
                view1.setEnabled(false);
                Utils.hideKeyboardFrom(requireActivity(),desc);
                ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
                SharedPrefRepo pref = SharedPrefRepo.getInstance(requireActivity().getApplicationContext());
                JSONObject object = new JSONObject();
                try {
                    object.put("report_id",item.getId());
                    object.put("title",title.getText().toString());
                    object.put("description",desc.getText().toString());
                    object.put("user_id",pref.getUserId());
                    object.put("work_id",pref.getProjectId());
                }catch (Exception ignored){

                }

                ai.updateSubContractActivity(Utils.getApiHeaders(),object.toString()).enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                        // The fragment may have left its screen before the reply came.
                        if (!isAdded()) return;

                        // Success needs both status 201 and a body whose status is true. A 201
                        // with a false status leaves the dialog open with no message, and any
                        // other code shows a generic message.
                        if (response.code() == 201){
                            ErrorResponse data = response.body();
                            assert data != null;
                            if (data.getStatus() == Boolean.TRUE){
                                Utils.shortToast(requireActivity(),"Activity updated successfully");
                                dialog.dismiss();
                                // With CLEAR_TOP, activities above the existing
                                // SingleSubContractActivity are finished, and in the standard
                                // launch mode it is recreated. Its details and this list are then
                                // fetched again, and tab 1 is selected.
                                Intent intent = new Intent(requireActivity(), SingleSubContractActivity.class);
                                intent.putExtra("TAB_POS",1);
                                intent.putExtra("CONTRACT_ID",contractId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                        else {
                            Utils.shortToast(requireActivity(),"Something went wrong");
                        }

                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        Utils.shortToast(requireActivity(),"Network failure");
                    }
                });


            }
        });

    }

    /**
     * Loads the entries for the stored user and project and the given contract. The views to
     * update are passed in rather than kept as fields.
     */
    private void getAllActivities(String contractId, RecyclerView rv,TextView noTextView) {
        SharedPrefRepo pref = SharedPrefRepo.getInstance(requireActivity());
        ApiClient.getClient().create(ApiInterface.class).getSubcontractActivitiesCall(Utils.getApiHeaders(),
                pref.getUserId(), pref.getProjectId(), contractId)
                .enqueue(new Callback<SubContractActivityResponse>() {
                    @Override
                    public void onResponse(Call<SubContractActivityResponse> call, Response<SubContractActivityResponse> response) {
                        // Leaving the tab or screen before the reply removes this fragment.
                        if (!isAdded()) return;
                        // Any code other than 200 is treated as an empty log: the list is hidden
                        // and the no-data text shown.
                        if (response.code() == 200){
                            // The list from a 200 body is handed to the adapter as is, and the
                            // adapter never changes it.
                            List<SubContractActivityResponse.Item> data = response.body().getData();
                            rv.setAdapter(new RVAdapter(data));
                            rv.setLayoutManager(new LinearLayoutManager(requireActivity()));

                        }
                        else {
                            noTextView.setText("No Activities found");
                            noTextView.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(Call<SubContractActivityResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        // A failure leaves both the list and the no-data text unchanged.
                        Utils.shortToast(requireActivity(),"Network failure");
                    }
                });

    }

    /**
     * Uses the same layout as the edit dialog, keeping its default heading and button text and
     * hiding the date field. It uses the platform AlertDialog, unlike the AppCompat one in
     * updateTaskActivity.
     */
    private void openAddDialog(){
        View parentView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_add_task_activity,null,false);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(requireActivity()).setView(parentView).show();
        parentView.findViewById(R.id.data_date).setVisibility(View.GONE);

        parentView.findViewById(R.id.add_activity_btn).setOnClickListener(view -> {
            String title = ((EditText)parentView.findViewById(R.id.data_title)).getText().toString();
            String desc = ((EditText)parentView.findViewById(R.id.data_desc)).getText().toString();

            // Only the title is required; the description may be empty.
            if (title.length() < 1){
                Utils.shortToast(requireActivity(),"Please enter title");
            }else {
                Utils.hideKeyboardFrom(requireActivity(),parentView.findViewById(R.id.data_title));
                addActivity(title,desc,dialog);
            }
        });
    }

    /**
     * Unlike the update body, this one carries contract_id and no report_id. It is built inside
     * the try, so a JSON error means no request is sent.
     */
    private void addActivity(String title, String desc, android.app.AlertDialog dialog) {
        SharedPrefRepo pref = SharedPrefRepo.getInstance(requireActivity());
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id",pref.getUserId());
            object.put("work_id",pref.getProjectId());
            object.put("contract_id",contractId);
            object.put("title",title);
            object.put("description",desc);

            ai.postSubContractActivity(Utils.getApiHeaders(),object.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    if (!isAdded()) return;
                    // Only 201 counts as success; on any other code the dialog stays open and the
                    // HTTP reason phrase is shown.
                    if (response.code() == 201){
                        Utils.shortToast(requireActivity(),"Activity added successfully");
                        dialog.dismiss();
                        Intent intent = new Intent(requireActivity(), SingleSubContractActivity.class);
                        intent.putExtra("TAB_POS",1);
                        intent.putExtra("CONTRACT_ID",contractId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else {
                        Utils.shortToast(requireActivity(), response.message());
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    Utils.shortToast(requireActivity(),"Network failure");
                }
            });

        } catch (JSONException e) {
            // The dialog stays open and no message is shown to the user.
            e.printStackTrace();
        }
    }

    private void deleteActivity(String title) {
    }

    /**
     * Each row shows an entry's title and date. Tapping the row shows its description, and the
     * options icon offers Edit.
     */
    class RVAdapter extends RecyclerView.Adapter<RVAdapter.VH>{
        private List<SubContractActivityResponse.Item> items;

        public RVAdapter(List<SubContractActivityResponse.Item> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_task_activity,parent,false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Each bind captures its own item, so the listeners below act on the entry shown in
            // this row.
            SubContractActivityResponse.Item item = items.get(position);
            holder.name.setText(item.getTitle());
            holder.date.setText(item.getDate());

            holder.itemView.setOnClickListener(view -> {
                // An empty description shows a toast instead of an empty popup.
                if (item.getDesc().length() > 0){
                    View popupView = getLayoutInflater().inflate(R.layout.popup_material_description,null,false);
                    ((TextView)popupView.findViewById(R.id.material_desc)).setText(item.getDesc());
                    new AlertDialog.Builder(requireActivity()).setView(popupView).create().show();
                }
                else {
                    Utils.shortToast(requireActivity(),"No description found!");
                }
            });

            holder.more.setOnClickListener(view -> {

                // The menu is anchored to the row's options icon and holds only Edit. Choices are
                // matched by title text, so the case label must equal the added string exactly.
                PopupMenu menu = new PopupMenu(requireActivity(),holder.more);
                menu.getMenu().add("Edit");

                menu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getTitle().toString()){
                        case "Edit":
                            updateTaskActivity(item);
                            return true;
                    }
                    // Any other title is reported as not handled.
                    return false;
                });

                menu.show();
            });
        }


        @Override
        public int getItemCount() {
            // The row count follows the list given to the constructor, which is the only place it
            // is set.
            return items.size();
        }

        /**
         * Holds the row's title, date and options views, looked up once when the row is created.
         */
        class VH extends RecyclerView.ViewHolder{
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
}
