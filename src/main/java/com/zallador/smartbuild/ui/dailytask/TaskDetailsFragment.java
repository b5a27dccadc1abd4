/*
 * Shows the details of one task, taken entirely from its arguments Bundle with no network call.
 * onCreate copies the strings stored under the keys taskId, title, taskStatus, createdDate,
 * dueDate and taskDescription into fields. onCreateView then inflates the layout and writes five
 * of them into its text views, so the arguments must be set, as newInstance does, before the
 * fragment is created.
 */
package com.zallador.smartbuild.ui.dailytask;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallador.smartbuild.R;

public class TaskDetailsFragment extends Fragment {

    private Activity activity;

    //data variables
    private String taskID = "", title = "", taskStatus = "", createdDate = "", dueDate = "", taskDescription = "";

    //Widget variables
    private TextView tvTaskName, tvCreatedDate, tvDueDate, tvStatus, tvDescription;

    /**
     * Stores the caller's Bundle as the arguments, so the framework keeps them when it recreates
     * the fragment.
     */
    public static TaskDetailsFragment newInstance(final Bundle args) {
        final TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();
        taskDetailsFragment.setArguments(args);
        return taskDetailsFragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public TaskDetailsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        activity = getActivity();

        if (getArguments() != null) {
            taskID = getArguments().getString("taskId");
            title = getArguments().getString("title");
            taskStatus = getArguments().getString("taskStatus");
            createdDate = getArguments().getString("createdDate");
            dueDate = getArguments().getString("dueDate");
            taskDescription = getArguments().getString("taskDescription");
        } else {
            // Without arguments the user gets a toast, and the views later show the empty
            // defaults.
            Toast.makeText(activity, "Something went wrong (error: bundle data)", Toast.LENGTH_SHORT).show();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_details, container, false);
        tvTaskName = view.findViewById(R.id.tv_task_name);
        tvCreatedDate = view.findViewById(R.id.tv_created_date);
        tvDueDate = view.findViewById(R.id.tv_due_date);
        tvStatus = view.findViewById(R.id.tv_task_status);
        tvDescription = view.findViewById(R.id.tv_description);

        tvTaskName.setText(title);
        tvCreatedDate.setText(createdDate);
        tvDueDate.setText(dueDate);
        tvStatus.setText(taskStatus);
        tvDescription.setText(taskDescription);
        return view;
    }
}
