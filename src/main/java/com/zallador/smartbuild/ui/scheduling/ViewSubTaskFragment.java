/*
 * Lists the sub tasks passed in the fragment arguments and opens the one the user taps in
 * SubTaskActivity. onViewCreated copies the list and the parent task's id and start and end dates
 * out of the bundle into fields. The inner adapter binds one row per sub task. Each row's click
 * sends the sub task id along with those parent fields, so the fields must be read before any row
 * is tapped.
 */
package com.zallador.smartbuild.ui.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.retrofitResponse.ScheduleTaskResponse;

import java.util.List;

public class ViewSubTaskFragment extends Fragment {
    /**
     * The empty-string defaults last only until onViewCreated. Bundle.getString then returns null
     * for any missing key, so the extras passed on from these fields can be null.
     */
    private String parentTid = "", parentSd = "", parentEd = "";

    public static ViewSubTaskFragment newInstance(Bundle b) {
        ViewSubTaskFragment frag = new ViewSubTaskFragment();
        frag.setArguments(b);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_sub_task, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unchecked cast: "SUB_TASKS" must hold a serialized List of SubTask. A null result leaves
        // both the list and the fvst_no_items placeholder hidden.
        List<ScheduleTaskResponse.SubTask> list = (List<ScheduleTaskResponse.SubTask>) getArguments().getSerializable("SUB_TASKS");
        parentSd = getArguments().getString("PARENT_SD");
        parentEd = getArguments().getString("PARENT_ED");
        parentTid = getArguments().getString("PARENT_TID");

        if (list != null) {
            if (list.isEmpty()) {
                view.findViewById(R.id.fvst_no_items).setVisibility(View.VISIBLE);
            } else {
                RecyclerView rv = view.findViewById(R.id.sub_task_rv);
                rv.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
                rv.setAdapter(new RVAdapter(list));
            }
        }
    }

    class RVAdapter extends RecyclerView.Adapter<RVAdapter.VH> {

        List<ScheduleTaskResponse.SubTask> items;

        RVAdapter(List<ScheduleTaskResponse.SubTask> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_project_task, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            ScheduleTaskResponse.SubTask item = items.get(position);

            String title = item.getTaskTitle();
            holder.taskName.setText(title);
            // The planned dates are joined with two spaces on each side of "to". The progress
            // value gets a percent sign, so 40 shows as "40%".
            holder.startDate.setText(item.getPlannedStartDate() + "  to  " + item.getPlannedEndDate());
            holder.status.setText(item.getTaskStatusText());
            holder.progress.setText(item.getProgress() + "%");

            holder.itemView.setOnClickListener(v -> {
                // No flags and no TAB_POS extra are set, so each tap places a new SubTaskActivity
                // on top of the current screen.
                Intent i = new Intent(requireActivity(), SubTaskActivity.class);
                i.putExtra("SUB_TASK_ID", item.getTaskId());
                i.putExtra("PARENT_SD", parentSd);
                i.putExtra("PARENT_ED", parentEd);
                i.putExtra("PARENT_TID", parentTid);
                startActivity(i);
                // Passing 0 for both animations turns off the screen transition when the sub task
                // opens.
                requireActivity().overridePendingTransition(0, 0);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class VH extends RecyclerView.ViewHolder {
            TextView taskName, startDate, status, progress;

            public VH(@NonNull View itemView) {
                super(itemView);
                taskName = itemView.findViewById(R.id.rv_item_task_name);
                startDate = itemView.findViewById(R.id.rv_item_task_date);
                status = itemView.findViewById(R.id.rv_item_task_status);
                progress = itemView.findViewById(R.id.rv_item_task_percent);
            }
        }
    }


}
