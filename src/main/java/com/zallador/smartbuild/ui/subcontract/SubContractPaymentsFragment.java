/*
 * Lists a sub-contract's payments and lets the user add an advance payment, or edit and delete
 * payments they created. It reuses the bills screen's layouts: fragment_subcontract_bills for the
 * list, empty text and add button, and rv_item_bill for rows whose views carry payment fields. As
 * in the bills fragment, the payments and contract id come from newInstance arguments, and the
 * adapter is attached only after the edit/delete setting arrives. A successful delete restarts the
 * contract screen, here on tab 3.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.SettingsUtil;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.SubContractResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubContractPaymentsFragment extends Fragment {

    /**
     * Filled by the settings callback before the adapter exists; rows read it at bind time, and
     * only "0" hides the more icon.
     */
    private String isEditingEnabled = "1";

    public SubContractPaymentsFragment() {
    }

    /**
     * Same argument scheme as the bills fragment, under the key PAYMENTS; the list passed in must
     * be a Serializable class such as ArrayList, or the cast throws.
     */
    public static SubContractPaymentsFragment newInstance(List<SubContractResponse.Payment> payments, String contractId) {
        SubContractPaymentsFragment fragment = new SubContractPaymentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("PAYMENTS", (Serializable) payments);
        args.putString("CONTRACT_ID", contractId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subcontract_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<SubContractResponse.Payment> payments = (List<SubContractResponse.Payment>) getArguments().getSerializable("PAYMENTS");
        RecyclerView recyclerView = view.findViewById(R.id.fsb_bills_rv);
        TextView noText = view.findViewById(R.id.no_text);

        // Unlike the bills screen, the shared no_text view gets a payment-specific message before
        // it is shown.
        if (payments.isEmpty()) {
            noText.setText("No payments found");
            noText.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // No rows appear until this callback runs, since it is the only place the adapter is set;
        // "1" is passed as the default.
        SettingsUtil.getSettingValue("bills_transactions_edit_delete", "1", isEditingEnabled -> {
            this.isEditingEnabled = isEditingEnabled;
            recyclerView.setAdapter(new PaymentsRVAdapter(payments));
        });
        // The add button starts an advance payment: PAYMENT_TYPE "advance" and no BILL_ID, so it
        // is not tied to any bill.
        view.findViewById(R.id.add_bill).setOnClickListener(view1 -> {
            Intent intent = new Intent(requireActivity(), AddPaymentActivity.class);
            intent.putExtra("CONTRACT_ID", getArguments().getString("CONTRACT_ID"));
            intent.putExtra("PAYMENT_TYPE", "advance");
            startActivity(intent);
        });
    }

    /**
     * Passes the whole Payment object to the update screen along with the contract id.
     */
    private void editPayment(SubContractResponse.Payment payment) {
        Intent intent = new Intent(requireActivity(), UpdatePaymentActivity.class);
        intent.putExtra("CONTRACT_ID", getArguments().getString("CONTRACT_ID"));
        intent.putExtra("PAYMENT", payment);
        startActivity(intent);
    }

    /**
     * The payment id is sent under the key transaction_id, together with the logged-in user's id.
     */
    private void deletePayment(String transaction_id) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JSONObject jsonBODY = new JSONObject();
        try {
            jsonBODY.put("user_id", SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getUserId());
            jsonBODY.put("transaction_id", transaction_id);

            Call<ErrorResponse> call = apiInterface.deletePayment(Utils.getApiHeaders(), jsonBODY.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Leaving the screen before the reply removes this fragment.
                    if (!isAdded()) return;
                    // Only 201 counts as success; every other status shows response.message(), for
                    // example the reason phrase of a 404.
                    if (response.code() == 201) {
                        Utils.shortToast(requireActivity(), "Payment deleted successfully");
                        Intent intent = new Intent(requireActivity(), SingleSubContractActivity.class);
                        intent.putExtra("CONTRACT_ID", getArguments().getString("CONTRACT_ID"));
                        // Returns to the contract screen on tab 3 in a new instance, which reloads
                        // the contract; CLEAR_TOP finishes the old one and the screens above it.
                        intent.putExtra("TAB_POS", 3);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        Utils.shortToast(requireActivity(), response.message());
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    Utils.shortToast(requireActivity(), "Something went wrong");
                }
            });
        } catch (JSONException e) {
            // A failure while building the body is only printed; no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Reuses rv_item_bill, so the bill-named views carry payment fields: balanceAmount holds the
     * date, paidAmount the mode, payableAmount the amount and date the transaction id.
     */
    class PaymentsRVAdapter extends RecyclerView.Adapter<PaymentsRVAdapter.ViewHolder> {
        List<SubContractResponse.Payment> payments;

        PaymentsRVAdapter(List<SubContractResponse.Payment> payments) {
            this.payments = new ArrayList<>();
            // Copies the list, so later changes to the caller's list leave the rows and item count
            // unchanged.
            this.payments.addAll(payments);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_item_bill, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            SubContractResponse.Payment payment = payments.get(position);
            holder.balanceAmount.setText("Date : " + payment.getPaymentDate());
            holder.paidAmount.setText("Mode : " + payment.getTrMode());
            holder.payableAmount.setText("Amount : " + payment.getAmount());
            holder.date.setText("Tr. ID : " + payment.getPaymentId());
            Utils.setApprovalBadge(holder.date, payment.getEntryApprovalStatus());

            // Both views are reset on every bind because holders are recycled; a row that showed a
            // bill number must not keep it when it is reused for an advance.
            holder.type.setVisibility(View.VISIBLE);
            holder.billNo.setVisibility(View.GONE);
            // Only trType "subcontract_advance_transaction" is labelled an advance; any other
            // value, empty included, is shown as a bill payment with its bill id, and with its
            // bill number only when that is non-empty.
            if (payment.getTrType().equals("subcontract_advance_transaction"))
                holder.type.setText("Advance Payment");
            else {
                holder.type.setText("Bill Payment [ ID : " + payment.getBillId() + " ]");
                if (payment.getBillNo().length() > 0) {
                    holder.billNo.setVisibility(View.VISIBLE);
                    holder.billNo.setText("Bill No : " + payments.get(position).getBillNo());
                }
            }

            SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getActivity().getApplicationContext());
            Log.e("_TAG_ERR", payment.getCreatedUserId() + "  " + sharedPrefRepo.getUserId());
            // Shows the more icon only for payments created by the logged-in user, comparing the
            // two id strings exactly.
            if (payment.getCreatedUserId().equals(sharedPrefRepo.getUserId()))
                holder.ivMore.setVisibility(View.VISIBLE);
            else
                holder.ivMore.setVisibility(View.GONE);

            holder.ivMore.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(requireActivity(), holder.ivMore);
                // Edit and Delete are always added; there is no Add Payment entry, and the setting
                // works by hiding the icon rather than filtering the menu.
                popupMenu.getMenu().add("Edit");
                popupMenu.getMenu().add("Delete");
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    // Matches on title text, so each case must equal a title added above.
                    switch (menuItem.getTitle().toString()) {
                        case "Edit":
                            editPayment(payments.get(position));
                            break;
                        case "Delete":
                            deletePayment(payments.get(position).getPaymentId());
                            break;
                    }
                    return true;
                });
            });
            // The setting can only hide the icon the owner check showed.
            if (isEditingEnabled.equals("0"))
                holder.ivMore.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return payments.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView balanceAmount;
            final TextView paidAmount;
            final TextView payableAmount;
            final TextView date;
            final ImageView ivMore;
            final TextView type;
            final TextView billNo;

            public ViewHolder(@NonNull View view) {
                super(view);
                balanceAmount = view.findViewById(R.id.bill_balance);
                paidAmount = view.findViewById(R.id.bill_paid);
                payableAmount = view.findViewById(R.id.bill_payable);
                date = view.findViewById(R.id.bill_date);
                ivMore = view.findViewById(R.id.iv_more);
                type = view.findViewById(R.id.tr_type);
                billNo = view.findViewById(R.id.bill_no);
            }
        }
    }
}
