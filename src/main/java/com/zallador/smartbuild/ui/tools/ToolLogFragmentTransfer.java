/*
 * Shows a tool's transfer history, passed in as fragment arguments, as a read-only list.
 * onViewCreated sets the source title from LOC_TITLE and reads the serialized LOG_ARRAY of
 * TransferLog entries. An empty list shows the empty message and hides the header row. A non-empty
 * list is handed to ToolLogAdapter, which fills the from, date, quantity and remarks fields for
 * each row.
 */
package com.zallador.smartbuild.ui.tools;

import android.annotation.SuppressLint;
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
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofitResponse.ToolItemResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ToolLogFragmentTransfer extends Fragment {

    public ToolLogFragmentTransfer() {
        // Required empty public constructor
    }

    /**
     * The bundle is expected to hold LOC_TITLE and LOG_ARRAY, a Serializable list of TransferLog.
     */
    public static ToolLogFragmentTransfer newInstance(Bundle args) {
        ToolLogFragmentTransfer f = new ToolLogFragmentTransfer();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_log_transfer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the layout shows only its default contents: no title, list or empty
        // message.
        if (getArguments() != null) {
            // title source
            String fromTitle = getArguments().getString("LOC_TITLE");
            ((TextView)view.findViewById(R.id.lgf_from)).setText(fromTitle);

            // adapter with data
            List<ToolItemResponse.TransferLog> logArray = (List<ToolItemResponse.TransferLog>)
                    getArguments().getSerializable("LOG_ARRAY");
            // A missing LOG_ARRAY leaves the header visible with no rows and no empty message,
            // unlike an empty list.
            if (logArray != null) {
                if (logArray.isEmpty()) {
                    view.findViewById(R.id.transfer_log_empty_tv).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.lgf_head_layout).setVisibility(View.GONE);
                } else {
                    RecyclerView rv = view.findViewById(R.id.tool_log_table);
                    rv.setAdapter(new ToolLogAdapter(logArray));
                    rv.setLayoutManager(new LinearLayoutManager(requireActivity()));
                }
            }
        }
    }

    /**
     * Adapts the transfer list without copying it, one rv_log_item row per entry.
     */
    public class ToolLogAdapter extends RecyclerView.Adapter<ToolLogAdapter.MyViewHolder> {

        private final List<ToolItemResponse.TransferLog> logData;

        ToolLogAdapter(List<ToolItemResponse.TransferLog> logData) {
            this.logData = logData;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView fromTV;
            final TextView dateTV;
            final TextView qtyTV;
            final TextView remarksTV;

            MyViewHolder(View itemView) {
                super(itemView);

                fromTV = itemView.findViewById(R.id.rv_lgf_from);
                dateTV = itemView.findViewById(R.id.rv_lgf_date);
                qtyTV = itemView.findViewById(R.id.rv_lgf_qty);
                remarksTV = itemView.findViewById(R.id.rv_lgf_remarks);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_log_item, parent, false);
            return new MyViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull @NotNull MyViewHolder holder, int position) {
            // All four fields are set on every bind, so a recycled row never keeps values from an
            // earlier transfer.
            ToolItemResponse.TransferLog current = logData.get(position);

            holder.fromTV.setText(current.getTransferFrom());
            // The badge is applied to the from field after its text is set, following the same
            // order as the rent cards.
            Utils.setApprovalBadge(holder.fromTV, current.getEntryApprovalStatus());
            holder.dateTV.setText(current.getTransferDate());
            // The quantity goes to setText unchanged, with no label, unlike the rent cards.
            holder.qtyTV.setText(current.getTransferredQty());
            holder.remarksTV.setText(current.getRemarks());
        }

        @Override
        public int getItemCount() {
            return logData.size();
        }
    }
}
