/*
 * Shows the staff of the stored user's current project as a checklist and submits the ticked staff
 * as an attendance record. onCreate attaches the list adapter before starting the fetch, so the
 * callback's refresh reaches the screen. The fetch appends to hrStaffList. The adapter renders
 * that list, and its checkbox listeners write each entry's isSelected flag. postHrAttendance later
 * reads those flags to build the request. On a 201 reply the screen closes, and the options menu
 * opens the read-only attendance list.
 */
package com.zallador.smartbuild.ui.hr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.HrStaffResponse;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HRAttendanceActivity extends AppCompatActivity {

    RecyclerView hrStaffRv;
    HrStaffRvAdapter rvAdapter;
    Toolbar toolbar;
    Button submitBtn;

    /**
     * Shared by the adapter, which renders rows and writes selection flags, and by
     * postHrAttendance, which reads them. Only the staff fetch adds to it.
     */
    List<HRStaff> hrStaffList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_attendance);
        hrStaffRv = findViewById(R.id.hr_staff_rv);
        toolbar = findViewById(R.id.toolbar);
        submitBtn = findViewById(R.id.submit_btn);
        // The adapter is attached before getAllHrStaffs runs, so notifyDataSetChanged in its
        // callback refreshes a RecyclerView that already has this adapter.
        rvAdapter = new HrStaffRvAdapter();
        hrStaffRv.setAdapter(rvAdapter);
        hrStaffRv.setLayoutManager(new LinearLayoutManager(this));
        // Asynchronous; the list stays empty, and a submit sends no employees, until the response
        // arrives.
        getAllHrStaffs();
        setSupportActionBar(toolbar);


        toolbar.setNavigationOnClickListener(view -> {
            super.onBackPressed();
        });


        // The button is passed in so the request can disable it while running and re-enable it in
        // its callbacks.
        submitBtn.setOnClickListener(view -> {
            postHrAttendance(submitBtn);
        });

    }

    /**
     * Requests staff for the stored user and project ids. On HTTP 200 each item becomes an
     * unselected HRStaff. Any other code or a network failure only shows a toast.
     */
    public void getAllHrStaffs(){
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        Call<HrStaffResponse> call = ApiClient.getClient().create(ApiInterface.class).getHrStaffResponseCall(
                Utils.getApiHeaders(),
                sharedPrefRepo.getUserId(),
                sharedPrefRepo.getProjectId()

        );
        call.enqueue(new Callback<HrStaffResponse>() {
            @Override
            public void onResponse(Call<HrStaffResponse> call, Response<HrStaffResponse> response) {
                if(response.code() == 200){
                    // Items are appended, not swapped in, so the list holds whatever earlier calls
                    // added plus this response.
                    for (HrStaffResponse.Item item : response.body().getItems()){
                        hrStaffList.add(new HRStaff(item.getId(), item.getName()));
                    }
                    rvAdapter.notifyDataSetChanged();
                }
                else {
                    Utils.shortToast(HRAttendanceActivity.this, "Something went wrong");
                }
            }

            @Override
            public void onFailure(Call<HrStaffResponse> call, Throwable t) {
                Utils.shortToast(HRAttendanceActivity.this, "Something went wrong");
            }
        });
    }



    void postHrAttendance(Button submitButton){
        // Disabled first so repeated taps cannot queue duplicate submissions while the request is
        // in flight.
        submitButton.setEnabled(false);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        List<SendAttendanceModel> sendAttendances = new ArrayList<>();
        // Only ticked staff are sent; with none ticked the request still goes out with an empty
        // employees array.
        for(HRStaff staff : hrStaffList){
            if(staff.isSelected)
                sendAttendances.add(new SendAttendanceModel(staff.id));
        }
        // Gson names each JSON key after the model field, so every element becomes an object with
        // an employee_id key. Re-parsing the string into an org.json JSONArray nests it as a real
        // array rather than a quoted string. Example: ticked ids "4" and "9" give employees
        // [{"employee_id":"4"},{"employee_id":"9"}].
        JsonArray employees = new GsonBuilder().create().toJsonTree(sendAttendances).getAsJsonArray();
        JSONObject submitInfo = new JSONObject();
        try {
            submitInfo.put("user_id", sharedPrefRepo.getUserId());
            submitInfo.put("work_id", sharedPrefRepo.getProjectId());
            submitInfo.put("employees", new JSONArray(employees.toString()));
            apiInterface.postHrAttendanceCall(
                    Utils.getApiHeaders(),
                    submitInfo.toString()
            ).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Only 201 counts as success here; a 200 or any other code shows the generic
                    // error toast.
                    if(response.code() == 201){
                        Utils.shortToast(HRAttendanceActivity.this, "Attendance added successfully");
                        // Leaves the screen once the attendance is recorded.
                        HRAttendanceActivity.super.onBackPressed();
                    }
                    else {
                        Utils.shortToast(HRAttendanceActivity.this, "Something went wrong");
                    }
                    // Re-enabled after both outcomes so the user can retry after an error.
                    submitButton.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    submitButton.setEnabled(true);
                    Utils.shortToast(HRAttendanceActivity.this, "Something went wrong");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the view_attendance item is handled; returning false for others leaves them to
        // default handling.
        if(item.getItemId() == R.id.view_attendance){
            startActivity(new Intent(HRAttendanceActivity.this, HRAttendanceViewActivity.class));
            return true;
        }
        return false;
    }


    /**
     * Row model; isSelected starts false and changes only through the row checkbox listener.
     */
    class HRStaff{
        String id;
        String name;
        boolean isSelected;

        public HRStaff(String id, String name){
            this.id = id;
            this.name = name;
            this.isSelected = false;
        }
    }

    /**
     * Reads the outer activity's hrStaffList directly, so changes to that list need a notify call
     * to show.
     */
    class HrStaffRvAdapter extends RecyclerView.Adapter<HrStaffRvAdapter.VH>{

        @NonNull
        @Override
        public HrStaffRvAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(HRAttendanceActivity.this).inflate(R.layout.rv_item_hr_staff, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HrStaffRvAdapter.VH holder, int position) {
            HRStaff staff = hrStaffList.get(position);
            holder.hrName.setText(staff.name);


            // Recycled holders still carry the previous row's listener. Removing it before
            // setChecked stops the programmatic check from writing this row's state into another
            // row's flag.
            holder.cb.setOnCheckedChangeListener(null);

            if(staff.isSelected)
                holder.cb.setChecked(true);
            else
                holder.cb.setChecked(false);

            // Stores the tick back into the model so it survives recycling and is seen by
            // postHrAttendance.
            holder.cb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                hrStaffList.get(position).isSelected = isChecked;
            });
        }

        @Override
        public int getItemCount() {
            return hrStaffList.size();
        }

        class VH extends RecyclerView.ViewHolder{
            final TextView hrName;
            final CheckBox cb;
            public VH(@NonNull View itemView) {
                super(itemView);
                hrName = itemView.findViewById(R.id.hr_name);
                cb = itemView.findViewById(R.id.hr_cb);
            }
        }
    }


    /**
     * Gson serializes this by field name, so renaming employee_id changes the key in the submitted
     * body.
     */
    class SendAttendanceModel{
        String employee_id;
        SendAttendanceModel(String employee_id){
            this.employee_id = employee_id;
        }

    }
}
