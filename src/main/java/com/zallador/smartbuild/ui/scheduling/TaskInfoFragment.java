/*
 * Shows a sub task's details from the TaskInfo stored under "TASK_INFO" in its arguments: title,
 * description, planned and actual dates, progress with a percent sign, and status. newInstance
 * attaches the bundle, and onViewCreated reads it after onCreateView has inflated the layout.
 */
package com.zallador.smartbuild.ui.scheduling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.TaskInfo;

public class TaskInfoFragment extends Fragment {

    /**
     * Data goes in as arguments, not constructor parameters, because the framework keeps arguments
     * when it recreates the fragment.
     */
    public static TaskInfoFragment newInstance(Bundle bundle) {
        TaskInfoFragment fragment = new TaskInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework needs this empty public constructor to recreate the fragment.
     */
    public TaskInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_info, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TaskInfo taskInfo = (TaskInfo) getArguments().getSerializable("TASK_INFO");
        // With no TaskInfo, the layout keeps its inflated text.
        if (taskInfo != null) {
            TextView title = view.findViewById(R.id.ast_name);
            TextView desc = view.findViewById(R.id.ast_desc);
            TextView psd = view.findViewById(R.id.ast_psd);
            TextView ped = view.findViewById(R.id.ast_ped);
            TextView asd = view.findViewById(R.id.ast_asd);
            TextView aed = view.findViewById(R.id.ast_aed);
            TextView progress = view.findViewById(R.id.ast_progress);
            TextView status = view.findViewById(R.id.ast_status);

            title.setText(taskInfo.getTitle());
            desc.setText(taskInfo.getDesc());
            psd.setText(taskInfo.getPsd());
            ped.setText(taskInfo.getPed());

            // An empty actual date leaves the view's layout text in place instead of blanking it.
            if (!taskInfo.getAsd().equals(""))
                asd.setText(taskInfo.getAsd());
            if (!taskInfo.getAed().equals(""))
                aed.setText(taskInfo.getAed());

            // A progress of "40" is shown as "40%".
            progress.setText(taskInfo.getProgress() + "%");
            status.setText(taskInfo.getStatus());
        }
    }
}
