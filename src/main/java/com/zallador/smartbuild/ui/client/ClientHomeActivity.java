/*
 * Shows the projects of the logged-in client in a vertical list and opens a report screen for the
 * project the user taps. onCreate sets up the toolbar and list and then starts getClientProjects,
 * which points ApiClient at the web app URL kept in shared preferences and requests the projects
 * for the stored user id. The callback hides the progress view, builds ProjectRVAdapter from the
 * returned data on success, and otherwise shows a toast or writes a log. A row tap saves the
 * project name through SharedPrefRepo and passes the work id to ClientProjectReportActivity; the
 * profile menu item opens ClientProfileActivity.
 */
package com.zallador.smartbuild.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.zallador.smartbuild.retrofitResponse.ClientProjectResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientHomeActivity extends AppCompatActivity {

    private RecyclerView clientProjectsRV;
    /**
     * Fetched once in onCreate and read later by both the network call and the row click handlers.
     */
    private SharedPrefRepo sharedPrefRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_home);
        sharedPrefRepo = SharedPrefRepo.getInstance(ClientHomeActivity.this.getApplicationContext());

        Toolbar clientHomeToolbar = findViewById(R.id.client_home_toolbar);
        setSupportActionBar(clientHomeToolbar);

        clientProjectsRV = findViewById(R.id.client_home_projects_rv);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        clientProjectsRV.setLayoutManager(linearLayoutManager);
        // Called last, after the list has its layout manager, because the callback sets the
        // adapter on this list.
        getClientProjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_client_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the profile item is handled here; any other item falls through to the superclass.
        if (id == R.id.client_profile_menu_item) {
            startActivity(new Intent(ClientHomeActivity.this, ClientProfileActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getClientProjects() {
        // The base URL is taken from shared preferences each time this runs, before the interface
        // is created from getClient().
        ApiClient.changeApiBaseUrl(SharedPrefRepo.getInstance(this.getApplicationContext()).getWebAppUrl());
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Log.w("_TAG", sharedPrefRepo.getUserId());
        // The request carries the shared API headers and the stored user id as the client to look
        // up.
        Call<ClientProjectResponse> clientProjectData = apiInterface.getClientProjectDataCall(Utils.getApiHeaders(), sharedPrefRepo.getUserId());
        clientProjectData.enqueue(new Callback<ClientProjectResponse>() {
            @Override
            public void onResponse(@NonNull Call<ClientProjectResponse> call, @NonNull Response<ClientProjectResponse> response) {
                // The progress view is hidden on every response; codes other than 200 and 400
                // show a general message.
                findViewById(R.id.cha_progress).setVisibility(View.GONE);
                if (response.code() == 200) {
                    // The body must be non-null and its status true; a 200 reply with a false
                    // status is treated as a failure and shows the general message.
                    if ((response.body() != null) && (response.body().getStatus())) {
                        runOnUiThread(() -> {
                            clientProjectsRV.setVisibility(View.VISIBLE);
                            findViewById(R.id.cha_progress).setVisibility(View.GONE);
                        });
                        // A new adapter is built on each successful reply, so calling
                        // getClientProjects again replaces the whole list.
                        ProjectRVAdapter projectsAdapter = new ProjectRVAdapter(response.body().getData());
                        clientProjectsRV.setAdapter(projectsAdapter);
                    } else {
                        Utils.shortToast(ClientHomeActivity.this, "Something went wrong!");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        // The raw error body is read as text and parsed as ErrorResponse; if
                        // reading or parsing throws, the stack trace is printed and no toast
                        // appears.
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        // Appending an empty string makes the text a String, so a missing message
                        // shows as "null".
                        Utils.shortToast(ClientHomeActivity.this, mError.getMessage() + "");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.shortToast(ClientHomeActivity.this, "Something went wrong!");
                }
            }

            @Override
            public void onFailure(Call<ClientProjectResponse> call, Throwable t) {
                findViewById(R.id.cha_progress).setVisibility(View.GONE);
                // Only an IOException, such as no connection or a timeout, gets a retry toast; any
                // other throwable is just logged.
                if (t instanceof IOException) {
                    Utils.shortToast(ClientHomeActivity.this, "Network failure, Retry");
                }
                else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * An inner, non-static class, so it can reach the activity and its sharedPrefRepo when a row
     * is tapped.
     */
    public class ProjectRVAdapter extends RecyclerView.Adapter<ProjectRVAdapter.ViewHolder> {

        private final List<ClientProjectResponse.Datum> resultArrayList;

        ProjectRVAdapter(List<ClientProjectResponse.Datum> resultArrayList) {
            this.resultArrayList = resultArrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_project_list,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProjectRVAdapter.ViewHolder holder, int position) {
            // Captured in a local variable so that the click handler below uses the item for this
            // position.
            ClientProjectResponse.Datum item = resultArrayList.get(position);
            holder.tvProjectName.setText(item.getWorkName());
            holder.tvProjectType.setText(item.getWorkType());
            Log.w("_TAG", position + " " + item.getWorkName());

            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(ClientHomeActivity.this, ClientProjectReportActivity.class);
                // The project name is saved to shared preferences; only the work id goes into the
                // intent as an extra.
                sharedPrefRepo.setProjectName(item.getWorkName());
                intent.putExtra("work_id", item.getWorkId());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvProjectName;
            final TextView tvProjectType;

            ViewHolder(View v) {
                super(v);
                tvProjectName = v.findViewById(R.id.tv_project_name);
                tvProjectType = v.findViewById(R.id.tv_project_type);
            }
        }
    }
}
