/*
 * Moves a quantity of one tool between the current project and another location. The tool comes in
 * the intent under "TOOL_DATA": its available locations fill the "from" list and its target
 * locations the "to" list, in the same order as the tool's own lists. The radio group picks the
 * direction: "in" fixes the destination to the project and takes the maximum from the chosen
 * source, "out" fixes the source to the project and takes the maximum from the tool's quantity at
 * site. fromId, toId, transferType and avlblQty are shared by the listeners and postData, which
 * re-resolves the typed location before posting and, on success, opens SingleToolActivity at the
 * matching tab.
 */
package com.zallador.smartbuild.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ToolItemResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferToolActivity extends AppCompatActivity {

    private AutoCompleteTextView toolFromET, toolToET;
    private Toolbar activityToolbar;
    private TextView toolNameTV, transferDate;
    private RadioGroup transferSourceRG;
    private EditText toolQty, toolAvlblQtyEt;
    private ToolItemResponse.ToolItem currentTool;
    /**
     * fromId and toId hold location ids, with projectId on the project's side; transferType is
     * "in" or "out".
     */
    private String fromId, toId, transferType, projectName, projectId;
    /**
     * Same order as the tool's target locations, so an index here is an index there.
     */
    private List<String> toLocations;
    /**
     * Same order as the tool's available locations; indexOf on a name gives the index used to read
     * that location's quantity.
     */
    private List<String> fromLocations;
    /**
     * True for the "in" direction, false for "out".
     */
    private boolean isTransferSourceFrom = true;

    private ArrayAdapter<String> toLocationsAdapter, fromLocationsAdapter;
    /**
     * Upper bound for the quantity field; it is 0 until a source is chosen in "in" mode, so typing
     * "1" is rejected while "0" is kept.
     */
    private int avlblQty = 0;

    /**
     * 0 for "in", 1 for "out"; passed on as TAB_POS after a transfer.
     */
    private int tabPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_tool);
        // Starts in "in" mode, matching isTransferSourceFrom being true.
        transferType = "in";
        toolFromET = findViewById(R.id.tt_tool_from);
        toolToET = findViewById(R.id.tt_tool_to);
        toLocations = new ArrayList<>();
        fromLocations = new ArrayList<>();
        projectId = SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();

        // The tool is read directly from the intent; both location lists below are built from it.
        currentTool = (ToolItemResponse.ToolItem) getIntent().getSerializableExtra("TOOL_DATA");
        fromLocations.clear();
        for (ToolItemResponse.AvailableLocations loc : currentTool.getAvailableLocations())
            fromLocations.add(loc.getName());
        toLocations.clear();
        for (ToolItemResponse.TargetLocations loc : currentTool.getTargetLocations())
            toLocations.add(loc.getName());

        toLocationsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, toLocations);
        fromLocationsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fromLocations);
        toolToET.setAdapter(toLocationsAdapter);
        toolFromET.setAdapter(fromLocationsAdapter);
        // Destination starts as the project; fromId stays unset until a source is picked or
        // postData resolves the typed one.
        toId = projectId;
        showDropDownOnClick(toolToET);
        showDropDownOnClick(toolFromET);

        // Picking a source looks the name up again, reads its available quantity and clamps the
        // typed amount; e.g. with 7 at the chosen place, a typed 10 becomes 7. With duplicate
        // names, indexOf and getAvailableLocId both resolve to the first.
        toolFromET.setOnItemClickListener((parent, view, position, id) -> {
            for (String loc : fromLocations) {
                if (loc.equals(toolFromET.getText().toString())) {
                    avlblQty = Integer.parseInt(currentTool.getAvailableLocations().get(fromLocations.indexOf(loc)).getAvailableQty());
                    fromId = getAvailableLocId(loc);
                    toId = projectId;
                    toolAvlblQtyEt.setText("" + avlblQty);
                    if (toolQty.getText().length() > 0)
                        if (Integer.parseInt(toolQty.getText().toString()) > avlblQty)
                            toolQty.setText("" + avlblQty);
                    break;
                }
            }
        });
        // Picking a destination sets its id and makes the project the source; the maximum is not
        // changed here.
        toolToET.setOnItemClickListener((parent, view, position, id) -> {
            for (String loc : toLocations) {
                if (loc.equals(toolToET.getText().toString())) {
                    toId = getTargetLocId(loc);
                    fromId = projectId;
                    break;
                }
            }
        });
        projectName = SharedPrefRepo.getInstance(getApplicationContext()).getProjectName();
        activityToolbar = findViewById(R.id.transfer_tool_toolbar);
        toolNameTV = findViewById(R.id.tt_tool_name);
        transferDate = findViewById(R.id.tt_transfer_date);
        transferSourceRG = findViewById(R.id.tt_transfer_rg);
        toolQty = findViewById(R.id.tt_tool_quantity);
        toolAvlblQtyEt = findViewById(R.id.tt_tool_avlbl_quantity);

        toolNameTV.setText(currentTool.getName());
        // The destination shows the project name with no dropdown arrow, as in "in" mode.
        setDropdownIconVisible(toolToET, false);
        activityToolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolToET.setText(projectName);
        toolAvlblQtyEt.setText("" + avlblQty);

        // The switch records the direction and the tab; the block after it resets both location
        // fields to match.
        transferSourceRG.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.tt_transfer_from: {
                    isTransferSourceFrom = true;
                    toId = projectId;
                    tabPos = 0;
                    break;
                }
                case R.id.tt_transfer_to: {
                    isTransferSourceFrom = false;
                    fromId = projectId;
                    tabPos = 1;
                    break;
                }
            }
            // In "in" mode the maximum drops to 0 until a source is picked; in "out" mode it is
            // parsed from the tool's quantity at site.
            if (isTransferSourceFrom) {
                transferType = "in";

                toolToET.setText(projectName);
                toolToET.setEnabled(false);
                setDropdownIconVisible(toolToET, false);

                toolFromET.setText("");
                toolFromET.setEnabled(true);
                setDropdownIconVisible(toolFromET, true);
                toolFromET.requestFocus();
                avlblQty = 0;
            } else {
                transferType = "out";

                toolFromET.setText(projectName);
                toolFromET.setEnabled(false);
                setDropdownIconVisible(toolFromET, false);

                toolToET.setText("");
                toolToET.setEnabled(true);
                setDropdownIconVisible(toolToET, true);
                toolToET.requestFocus();
                avlblQty = Integer.parseInt(currentTool.getTransferQtyAtSite());
            }
            toolAvlblQtyEt.setText("" + avlblQty);
            // Clamps a quantity typed under the old maximum; e.g. 12 typed, then "out" with 5 at
            // site, leaves "5", which the watcher accepts.
            if (toolQty.getText().length() > 0)
                if (Integer.parseInt(toolQty.getText().toString()) > avlblQty)
                    toolQty.setText("" + avlblQty);
        });

        transferDate.setOnClickListener(e -> {
            // postData later reads the date back from this view's text.
            Utils.showDatePicker(this, transferDate);
        });

        // Rejects any edit that goes above the maximum by restoring the previous text. For
        // example, with 5 available, typing "0" after "4" gives "40", which reverts to "4"; more
        // than nine digits are above any maximum. The restored text is always within bounds, so
        // re-entering this watcher stops there.
        toolQty.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was just before the current edit.
            String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currentText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is let through so the field can be cleared.
                if (s.length() > 0) {
                    if (s.length() > 9 || Integer.parseInt(s.toString()) > avlblQty) {
                        toolQty.setText(currentText);
                        toolQty.setSelection(toolQty.getText().length());
                        Utils.shortToast(TransferToolActivity.this, "Max quantity available is " + avlblQty);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.tt_transfer_btn).setOnClickListener(e -> {
            postData();
        });
    }

    private void showDropDownOnClick(AutoCompleteTextView autoCompleteTextView) {
        // A tap opens the full list without typing anything.
        autoCompleteTextView.setOnClickListener(v -> autoCompleteTextView.showDropDown());
    }

    private void setDropdownIconVisible(AutoCompleteTextView v, boolean isVisible) {
        // Only the right-hand drawable is set; 0 removes the arrow.
        v.setCompoundDrawablesWithIntrinsicBounds(0, 0, isVisible ? R.drawable.menu_down : 0, 0);
    }

    /**
     * Checks run in order and stop at the first failure. The editable location must exactly match
     * a listed name, the quantity must be at least 1 and within the maximum, and the date must pass
     * Utils.dateMatcher.
     */
    private void postData() {
        // In "in" mode the typed source must match a listed name exactly; it then sets both ids
        // and recomputes the maximum.
        if (transferType.equals("in")) {
            boolean isValidLoc = false;
            for (String locs : fromLocations) {
                if (locs.equals(toolFromET.getText().toString())) {
                    // The typed name decides, whether or not it was picked from the list, and so
                    // does its maximum.
                    fromId = getAvailableLocId(locs);
                    toId = projectId;
                    avlblQty = Integer.parseInt(currentTool.getAvailableLocations().get(fromLocations.indexOf(locs)).getAvailableQty());
                    toolAvlblQtyEt.setText("" + avlblQty);
                    isValidLoc = true;
                    break;
                }
            }
            if (!isValidLoc) {
                Toast.makeText(this, "Select proper location!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // In "out" mode only the destination is resolved; the maximum from the direction switch
        // stays.
        if (transferType.equals("out")) {
            boolean isValidLoc = false;
            for (String locs : toLocations) {
                if (locs.equals(toolToET.getText().toString())) {
                    toId = getTargetLocId(locs);
                    fromId = projectId;
                    isValidLoc = true;
                    break;
                }
            }
            if (!isValidLoc) {
                Toast.makeText(this, "Select proper location!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The length test comes first so an empty field is never parsed.
        if (toolQty.getText().length() == 0 || Integer.parseInt(toolQty.getText().toString()) < 1) {
            Toast.makeText(this, "Minimum Qty 1", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked again because the maximum may have been recomputed above; e.g. 6 typed under a
        // maximum of 8, then a source with 5 typed into the field, fails here.
        if (Integer.parseInt(toolQty.getText().toString()) > avlblQty) {
            Utils.shortToast(this, "Max quantity available is " + avlblQty);
            return;
        }
        if (!Utils.dateMatcher(transferDate.getText().toString())) {
            Toast.makeText(this, "Please select a date!", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        try {
            // All values go in as strings; work_id is the project id stored in SharedPrefRepo.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("transfer_type", transferType);
            jsonObject.put("transfer_from", fromId);
            jsonObject.put("transfer_to", toId);
            jsonObject.put("tool_id", currentTool.getToolId());
            jsonObject.put("quantity", toolQty.getText().toString());
            jsonObject.put("date", transferDate.getText().toString());
            jsonObject.put("remarks", ((TextView) findViewById(R.id.tt_remarks)).getText().toString());
            jsonObject.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
            jsonObject.put("work_id", SharedPrefRepo.getInstance(getApplicationContext()).getProjectId());
            Call<ErrorResponse> call = ai.postToolTransfer(Utils.getApiHeaders(), jsonObject.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("_TAG", response.isSuccessful() + response.message() + " ");
                    // A 200 whose status is not true shows the server's message; other codes show
                    // the text from Utils.errorResponseBuilder.
                    if (response.code() == 200) {
                        ErrorResponse res = response.body();
                        if (res.getStatus().equals(true)) {
                            Toast.makeText(TransferToolActivity.this, "Tool transferred successfully", Toast.LENGTH_LONG).show();
                            runOnUiThread(() -> {
                                // TAB_POS carries 0 for "in" and 1 for "out"; CLEAR_TOP removes
                                // the activities above an existing SingleToolActivity in the task,
                                // this one included.
                                startActivity(new Intent(TransferToolActivity.this, SingleToolActivity.class)
                                        .putExtra("TOOL_ID", currentTool.getToolId())
                                        .putExtra("TAB_POS", tabPos).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            });
                        } else {
                            Log.e("Transfer failed", "Failed");
                            Toast.makeText(TransferToolActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TransferToolActivity.this, Utils.errorResponseBuilder(response), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Toast.makeText(TransferToolActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the id of the first available location with that name, or "" when none matches.
     */
    private String getAvailableLocId(String loc) {
        for (ToolItemResponse.AvailableLocations avlblLoc : currentTool.getAvailableLocations()) {
            if (loc.equals(avlblLoc.getName()))
                return avlblLoc.getId();
        }
        return "";
    }

    /**
     * Returns the id of the first target location with that name, or "" when none matches.
     */
    private String getTargetLocId(String loc) {
        for (ToolItemResponse.TargetLocations targetLoc : currentTool.getTargetLocations()) {
            if (loc.equals(targetLoc.getName()))
                return targetLoc.getId();
        }
        return "";
    }

}
