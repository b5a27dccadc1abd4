/*
 * Shows a read-only list of names fetched from the attendance endpoint for the stored user and
 * project. It reuses the staff row layout and HrStaffResponse type and hides the row checkbox.
 * onCreate attaches the adapter, then starts the fetch. The callback appends the results to
 * attendanceList, which the adapter reads for its count and row text.
 */
package com.zallador.smartbuild.ui.hr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zallador.smartbuild.retrofitResponse.HrStaffResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HRAttendanceViewActivity extends AppCompatActivity {

    HrStaffRvAdapter rvAdapter;
    /**
     * Filled only by the getAllHrAttendance callback; the adapter reads it directly.
     */
    List<HrStaffResponse.Item> attendanceList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_attendance_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        rvAdapter = new HrStaffRvAdapter();
        RecyclerView recyclerView = findViewById(R.id.rv_attendance);
        recyclerView.setAdapter(rvAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Asynchronous; the list shows empty until the response arrives.
        getAllHrAttendance();

    }


    /**
     * On HTTP 200 all returned items are appended and the list refreshed. Other codes show the
     * message that Utils.errorResponseBuilder derives from the response. A network failure shows a
     * fixed toast.
     */
    void getAllHrAttendance(){
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        Call<HrStaffResponse> call = ApiClient.getClient().create(ApiInterface.class).getHrAttendanceResponseCall(
                Utils.getApiHeaders(),

                sharedPrefRepo.getUserId(),
                sharedPrefRepo.getProjectId());

        call.enqueue(new Callback<HrStaffResponse>() {
            @Override
            public void onResponse(Call<HrStaffResponse> call, Response<HrStaffResponse> response) {
                if(response.code() == 200){
                    // Appends rather than replaces, so entries from any earlier call remain.
                    attendanceList.addAll(response.body().getItems());
                    rvAdapter.notifyDataSetChanged();
                }
                else {
                    Utils.shortToast(HRAttendanceViewActivity.this, Utils.errorResponseBuilder(response));
                }
            }

            @Override
            public void onFailure(Call<HrStaffResponse> call, Throwable t) {
                Utils.shortToast(HRAttendanceViewActivity.this, "Something went fail");
            }
        });
    }



    class HrStaffRvAdapter extends RecyclerView.Adapter<HrStaffRvAdapter.VH>{

        @NonNull
        @Override
        public HrStaffRvAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Same row layout as the attendance checklist, so both screens share the hr_name and
            // hr_cb views.
            View view = LayoutInflater.from(HRAttendanceViewActivity.this).inflate(R.layout.rv_item_hr_staff, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HrStaffRvAdapter.VH holder, int position) {
            // Only the name of each item is displayed.
            holder.hrName.setText(attendanceList.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return attendanceList.size();
        }

        class VH extends RecyclerView.ViewHolder{
            final TextView hrName;
            final CheckBox cb;
            public VH(@NonNull View itemView) {
                super(itemView);
                hrName = itemView.findViewById(R.id.hr_name);
                cb = itemView.findViewById(R.id.hr_cb);
                // Hidden because this screen only displays records and has no selection to
                // collect.
                cb.setVisibility(View.GONE);
            }
        }
    }

}
