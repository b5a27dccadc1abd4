/*
 * Shows a project's tools as RecyclerView cards and lets the user open, edit or delete each one.
 * Each card, from card_toollist_item, shows name, category and quantities; tapping the card starts
 * SingleToolActivity with the tool and project ids. When a tool's editable flag is not 0, a menu
 * offers Edit, which opens a full-screen form pre-filled from the tool, and Delete, which asks for
 * confirmation. Both actions post a JSON body to the API with the user id from SharedPreferences.
 * On an HTTP 200 reply they call the abstract dataChanged hook, so subclasses decide how to reload
 * the list; the adapter itself never changes toolsData.
 */
package com.zallador.smartbuild.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ToolsListData;
import com.zallador.smartbuild.ui.tools.SingleToolActivity;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ViewHolder> {
    /**
     * Name of the SharedPreferences file that both API calls read "userID" from; a missing key
     * sends an empty string.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * Held by reference; getItemCount reads its size and every bind and click reads it by index,
     * so the owner must notify the adapter after changing it.
     */
    private final List<ToolsListData> toolsData;
    private final Context context;
    private final String projectID;
    /**
     * Categories in spinner order: entry i appears at spinner position i + 1, because position 0
     * is the placeholder text.
     */
    private final List<DropDownListResponse.ToolCategorydata> spinnerListData;


    public ToolListAdapter(Context context, List<ToolsListData> toolsData, String projectID, List<DropDownListResponse.ToolCategorydata> spinnerData) {
        this.context = context;
        this.toolsData = toolsData;
        this.projectID = projectID;
        this.spinnerListData = spinnerData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView attaches
        // holders itself.
        View view = LayoutInflater.from(context).inflate(R.layout.card_toollist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvToolName.setText(toolsData.get(position).getName());
        holder.tvToolCategory.setText(toolsData.get(position).getCategoryName());
        holder.tvToolQuantity.setText("Qty at site : " + toolsData.get(position).getTotalQtyPresent());
        holder.tvToolOwnedQuantity.setText("Owned Qty : " + toolsData.get(position).getOwnedQty());

        // Both branches are needed because holders are recycled, so a card reused from an editable
        // tool must not keep its menu visible.
        if (toolsData.get(position).getEditable() == 0) {
            holder.imMore.setVisibility(View.GONE);
        } else {
            holder.imMore.setVisibility(View.VISIBLE);
        }

        // The lambda captures the position passed to this bind, and the tool id is read from the
        // list when the card is tapped.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, SingleToolActivity.class);
            intent.putExtra("TOOL_ID", toolsData.get(position).getToolId());
            intent.putExtra("PROJECT_ID", projectID);
            context.startActivity(intent);
        });


        holder.imMore.setOnClickListener(view -> {
            PopupMenu menu = new PopupMenu(context, holder.imMore);
            menu.inflate(R.menu.menu_more_option);
            menu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_item_edit:
                        editToolsPopUp(toolsData.get(position), projectID);
                        return true;
                    case R.id.menu_item_delete:
                        // Looks up the tool through the holder's adapter position at the time of
                        // the click.
                        deleteToolsPopUp(toolsData.get(holder.getAdapterPosition()).getToolId());
                        return true;
                    default:
                        return false;
                }
            });
            // Showing the popup menu
            menu.show();
        });
    }

    @Override
    public int getItemCount() {
        return toolsData.size();
    }

    /**
     * Builds the edit form from pop_up_add_tools with its fields pre-filled from data, and its
     * submit sends an update. The pjID argument is not read in this method.
     */
    private void editToolsPopUp(ToolsListData data, String pjID) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View subView = LayoutInflater.from(context).inflate(R.layout.pop_up_add_tools, null, false);
        MaterialButton mbtnSubmit;
        EditText etDescription, etTitle, etOwnedQty;
        Spinner spnCategory;
        TextView tvHeader;

        mbtnSubmit = subView.findViewById(R.id.mbtn_submit);
        etDescription = subView.findViewById(R.id.et_description);
        etTitle = subView.findViewById(R.id.et_title);
        spnCategory = subView.findViewById(R.id.spn_category);
        tvHeader = subView.findViewById(R.id.tv_header);
        etOwnedQty = subView.findViewById(R.id.et_owned_qty);

        // The placeholder is inserted first, so category i lands at position i + 1.
        List<String> listSpinner = new ArrayList<>();
        listSpinner.add("Select Category");

        // If no category id matches, this stays 0 and the spinner shows the placeholder. For
        // example, with categories [A(id "3"), B(id "7")] and tool category "7", B is found at
        // index 1, so position 2 is selected.
        int selectedIndex = 0;
        for (DropDownListResponse.ToolCategorydata item : spinnerListData) {
            listSpinner.add(item.getCatName());
            if (data.getCategoryId().equals(item.getCatId())) {
                selectedIndex = spinnerListData.indexOf(item) + 1;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, listSpinner);
        spnCategory.setAdapter(adapter);
        spnCategory.setSelection(selectedIndex);


        tvHeader.setText("Edit Tools");
        etTitle.setText(data.getName());
        etDescription.setText(data.getDescription());
        etOwnedQty.setText(data.getOwnedQty());


        builder.setNegativeButton("Close", (dialog, id) -> dialog.dismiss());
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();

        // Window attributes exist only after create(), so the dialog is created before it is
        // stretched to fill the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        // Touching outside does not close the form; only Close or a valid submit dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);

        mbtnSubmit.setOnClickListener(view -> {
            String name = etTitle.getText().toString().trim();
            String description = etDescription.getText().toString().trim();
            String qty = etOwnedQty.getText().toString().trim();

            // The placeholder is detected by its text, so a real category with the same name would
            // count as unselected.
            boolean isCategory = !spnCategory.getSelectedItem().toString().equals("Select Category");

            if (!name.isEmpty() && !description.isEmpty() && !qty.isEmpty() && isCategory) {
                String selectedCat;
                // Spinner position 0 is the "Select Category" placeholder
                selectedCat = spinnerListData.get(spnCategory.getSelectedItemPosition() - 1).getCatId();

                // A fresh object carries only the fields the update request sends; the listed item
                // is left unchanged until dataChanged reloads the list.
                ToolsListData tlData = new ToolsListData();
                tlData.setToolId(data.getToolId());
                tlData.setName(name);
                tlData.setDescription(description);
                tlData.setOwnedQty(qty);
                tlData.setCategoryId(selectedCat);

                postUpdateToolsDataApiCall(tlData);
                // Dismissed as soon as the request is queued, so the form is closed before the
                // server replies.
                alertDialog.dismiss();
            } else {
                Toast.makeText(context, "Please enter all data", Toast.LENGTH_SHORT).show();
            }

        });
        alertDialog.show();

    }

    private void viewToolPopUp(String title, String description) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View subView = LayoutInflater.from(context).inflate(R.layout.pop_up_add_daily_notes, null, false);
        MaterialButton mbtnSubmit;
        EditText tietTitle, tietDescription;
        TextView tvHeader, tvTitle, tvDescription;
        mbtnSubmit = subView.findViewById(R.id.mbtn_submit);
        tietTitle = subView.findViewById(R.id.et_title);
        tietDescription = subView.findViewById(R.id.et_description);
        tvHeader = subView.findViewById(R.id.tv_header);
        tvTitle = subView.findViewById(R.id.tv_title);
        tvDescription = subView.findViewById(R.id.tv_description);
        tietTitle.setVisibility(View.GONE);
        tietDescription.setVisibility(View.GONE);
        mbtnSubmit.setVisibility(View.GONE);

        tvTitle.setVisibility(View.VISIBLE);
        tvDescription.setVisibility(View.VISIBLE);
        tvHeader.setText("Tool");
        tvTitle.setText(title);
        tvDescription.setText(description);
        builder.setNegativeButton("Close", (dialog, id) -> dialog.dismiss());
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    /**
     * The delete request is sent only after the user confirms with Yes.
     */
    private void deleteToolsPopUp(String toolId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to delete this Tool?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            postDeleteToolsApiCall(toolId);
            dialog.dismiss();
        });
        builder.setNegativeButton("Close", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Sends tool_id and user_id as a JSON string with the shared API headers; Retrofit on Android
     * delivers the callback on the main thread, which the Toasts rely on.
     */
    private void postDeleteToolsApiCall(String toolId) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("tool_id", toolId);
            jsonObject.put("user_id", preferences.getString("userID", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiInterface.postDeleteToolsCall(Utils.getApiHeaders(), jsonObject.toString()).enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                // Only an exact 200 counts as success. Any other code shows the HTTP status
                // message, and the list is not refreshed.
                if (response.code() == 200) {
                    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                    dataChanged();
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the edited name, description, category id, owned quantity and tool id, plus the stored
     * user id.
     */
    private void postUpdateToolsDataApiCall(ToolsListData data) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("user_id", preferences.getString("userID", ""));
            jsonObject.put("name", data.getName());
            jsonObject.put("description", data.getDescription());
            jsonObject.put("category", data.getCategoryId());
            jsonObject.put("owned_qty", data.getOwnedQty());
            jsonObject.put("tool_id", data.getToolId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        apiInterface.postUpdateToolsCall(Utils.getApiHeaders(), jsonObject.toString()).enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                // Only a 200 reply shows the toast and calls dataChanged; other codes leave the
                // screen as it was.
                if (response.code() == 200) {
                    Log.d("###", "onResponse: " + response.body().getMessage());
                    Toast.makeText(context, " Updated ", Toast.LENGTH_SHORT).show();
                    dataChanged();
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Looks up the card's views once per holder so binding only sets text and visibility. It is an
     * inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvToolName, tvToolCategory, tvToolQuantity, tvToolOwnedQuantity;
        final ImageView imMore;

        ViewHolder(View itemView) {
            super(itemView);
            tvToolName = itemView.findViewById(R.id.tv_tool_name);
            tvToolCategory = itemView.findViewById(R.id.tv_tool_category);
            tvToolQuantity = itemView.findViewById(R.id.tv_tool_quantity);
            tvToolOwnedQuantity = itemView.findViewById(R.id.tv_tool_owned);
            imMore = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Subclasses reload or refresh the tool list here; it is called only after a 200 reply to a
     * delete or update.
     */
    protected abstract void dataChanged();
}
