/*
 * Lists the client payments passed in by the launching screen as a serializable extra named
 * CLIENT_PAYMENTS. onCreate reads that list into a field, wires the toolbar back button, and
 * attaches ClientPaymentRVAdapter to a vertical list. The adapter stores no data of its own and
 * reads the activity's items field for every row and for the count, so the extra must be present
 * before the list is drawn.
 */
package com.zallador.smartbuild.ui.client;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ClientPaymentsReportModel;

import java.util.List;

public class ClientPaymentsReport extends AppCompatActivity {

    private List<ClientPaymentsReportModel> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_payments_report);
        // The cast is unchecked: the extra must be a List of ClientPaymentsReportModel. If the
        // extra is missing, items is null and getItemCount will throw.
        items = (List<ClientPaymentsReportModel>)
                getIntent().getSerializableExtra("CLIENT_PAYMENTS");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        RecyclerView paymentsReportRv = findViewById(R.id.cpr_payments_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ClientPaymentsReport.this,
                RecyclerView.VERTICAL, false);
        paymentsReportRv.setLayoutManager(linearLayoutManager);
        ClientPaymentRVAdapter clientPaymentRVAdapter = new ClientPaymentRVAdapter(ClientPaymentsReport.this);
        paymentsReportRv.setAdapter(clientPaymentRVAdapter);
    }

    /**
     * Inner class with no list of its own; it reads the outer items field, so replacing that field
     * changes what later binds show.
     */
    private class ClientPaymentRVAdapter extends RecyclerView.Adapter<ClientPaymentRVAdapter.ViewHolder> {

        private final LayoutInflater layoutInflater;

        /**
         * The inflater is made once from the activity context and reused for every row.
         */
        ClientPaymentRVAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_client_payment_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ClientPaymentRVAdapter.ViewHolder holder, int position) {
            // The amount is put into the set_amount_with_rupee_ format string, so the format
            // placeholder must suit the type that getAmountReceived returns.
            holder.tvAmount.setText(String.format(getResources().getString(R.string.set_amount_with_rupee_),
                    items.get(position).getAmountReceived()));
            holder.tvReceiptNo.setText(String.format(getResources().getString(R.string.set_receipt_no_),
                    items.get(position).getReceiptNo()));
            // The transfer date is shown as given, without formatting.
            holder.tvTrDate.setText(items.get(position).getTransferredDate());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView tvAmount;
            final TextView tvReceiptNo;
            final TextView tvTrDate;

            ViewHolder(View view) {
                super(view);
                tvAmount = view.findViewById(R.id.tv_amount);
                tvReceiptNo = view.findViewById(R.id.tv_receipt_no);
                tvTrDate = view.findViewById(R.id.tr_date);

                // The card's more icon is hidden, and the rows get no click handlers in this
                // screen.
                View ivMore = view.findViewById(R.id.iv_more);
                ivMore.setVisibility(View.GONE);
            }
        }
    }
}
