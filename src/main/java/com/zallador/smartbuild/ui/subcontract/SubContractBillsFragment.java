/*
 * Shows a sub-contract's bills as a list and lets the user add a bill, or pay, edit or delete one.
 * The bills and contract id arrive in the arguments set by newInstance. onViewCreated reads them
 * and fetches the bills_transactions_edit_delete setting, and only then attaches the
 * BillRVAdapter, so rows always see the fetched value. Each row's popup menu calls addPayment,
 * editBill or deleteBill. The first two start another screen with the contract id; a successful
 * delete restarts the contract screen on tab 2.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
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

public class SubContractBillsFragment extends Fragment {

    /**
     * Starts at "1" and is replaced in the settings callback before the adapter is created. Rows
     * read it when their menu is opened, and "1" is the only value that adds Edit and Delete.
     */
    private String isEditingEnabled = "1";

    public SubContractBillsFragment() {
    }

    /**
     * Stores the bills and contract id in the argument bundle, which onViewCreated and every
     * action method read back. The cast needs a list class that implements Serializable, such as
     * ArrayList; any other list throws ClassCastException here.
     */
    public static SubContractBillsFragment newInstance(List<SubContractResponse.Bill> bills, String contractId) {
        SubContractBillsFragment fragment = new SubContractBillsFragment();
        Bundle args = new Bundle();
        args.putSerializable("BILLS", (Serializable) bills);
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
        List<SubContractResponse.Bill> bills = (List<SubContractResponse.Bill>) getArguments().getSerializable("BILLS");
        RecyclerView recyclerView = view.findViewById(R.id.fsb_bills_rv);
        TextView noText = view.findViewById(R.id.no_text);
        // An empty list only reveals the no_text view with its layout text; the list still gets an
        // adapter, with zero rows.
        if (bills.isEmpty()) {
            noText.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The adapter is created only inside this callback, so the list shows nothing until the
        // setting value arrives; "1" is passed as the default.
        SettingsUtil.getSettingValue("bills_transactions_edit_delete", "1", isEditingEnabled -> {
            this.isEditingEnabled = isEditingEnabled;
            recyclerView.setAdapter(new BillRVAdapter(bills));
        });
        view.findViewById(R.id.add_bill).setOnClickListener(view1 -> {
            startActivity(new Intent(requireActivity(), AddBillActivity.class)
                    .putExtra("CONTRACT_ID", getArguments().getString("CONTRACT_ID")));
        });
    }

    /**
     * Opens the payment form for one bill, with PAYMENT_TYPE "bill" plus BILL_ID; the payments
     * screen's add button sends "advance" and no bill id.
     */
    private void addPayment(String bill_id) {
        Intent intent = new Intent(requireActivity(), AddPaymentActivity.class);
        intent.putExtra("CONTRACT_ID", getArguments().getString("CONTRACT_ID"));
        intent.putExtra("PAYMENT_TYPE", "bill");
        intent.putExtra("BILL_ID", bill_id);
        startActivity(intent);
    }

    /**
     * Hands the whole Bill object to the update screen, not just its id.
     */
    private void editBill(SubContractResponse.Bill bill) {
        Intent intent = new Intent(requireActivity(), UpdateBillActivity.class);
        intent.putExtra("CONTRACT_ID", getArguments().getString("CONTRACT_ID"));
        intent.putExtra("BILL", bill);
        startActivity(intent);
    }

    /**
     * Sends a JSON body of the logged-in user's id and the bill id, as a string, to the delete
     * endpoint; the reply arrives later in the callback.
     */
    private void deleteBill(String bill_id) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JSONObject jsonBODY = new JSONObject();
        try {
            jsonBODY.put("user_id", SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getUserId());
            jsonBODY.put("bill_id", bill_id);

            Call<ErrorResponse> call = apiInterface.deleteBill(Utils.getApiHeaders(), jsonBODY.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Leaving the screen before the reply removes this fragment.
                    if (!isAdded()) return;
                    // Only status 201 counts as success; a 200 or any error code shows
                    // response.message() instead and leaves the list as it is.
                    if (response.code() == 201) {
                        Utils.shortToast(requireActivity(), "Bill deleted successfully");
                        // Returns to the contract screen on tab 2. CLEAR_TOP finishes the existing
                        // instance and the screens above it and starts a new one, which reloads
                        // the contract.
                        Intent intent = new Intent(requireActivity(), SingleSubContractActivity.class);
                        intent.putExtra("CONTRACT_ID", getArguments().getString("CONTRACT_ID"));
                        intent.putExtra("TAB_POS", 2);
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
            // If building the body throws, only the stack trace is printed: no request is sent and
            // the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * As an inner class it reads the fragment's isEditingEnabled and calls its action methods
     * directly.
     */
    class BillRVAdapter extends RecyclerView.Adapter<BillRVAdapter.ViewHolder> {
        List<SubContractResponse.Bill> bills;

        BillRVAdapter(List<SubContractResponse.Bill> bills) {
            // Copies into a new list, so later changes to the argument list do not change the rows
            // or getItemCount; the Bill objects themselves are shared.
            this.bills = new ArrayList<>();
            this.bills.addAll(bills);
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
            SubContractResponse.Bill bill = bills.get(position);
            holder.balanceAmount.setText("Balance : " + bill.getBillBalance());
            holder.paidAmount.setText("Paid : " + bill.getTotalPaid());
            holder.payableAmount.setText("Payable : " + bill.getBillPayable());
            holder.date.setText("Bill Date : " + bill.getBillDate());
            Utils.setApprovalBadge(holder.date, bill.getEntryApprovalStatus());

            // An empty bill number hides the view; the else branch is needed because a recycled
            // row may still show a previous bill's number.
            if (bill.getBillNo().length() > 0) {
                holder.billNo.setVisibility(View.VISIBLE);
                holder.billNo.setText("Bill No : " + bill.getBillNo());
            } else {
                holder.billNo.setVisibility(View.GONE);
            }
            SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(requireActivity().getApplicationContext());
            // The more icon appears only on bills created by the logged-in user, compared by exact
            // string equality of the user ids.
            if (bill.getCreatedUserId().equals(sharedPrefRepo.getUserId()))
                holder.ivMore.setVisibility(View.VISIBLE);
            else
                holder.ivMore.setVisibility(View.GONE);

            holder.ivMore.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(requireActivity(), holder.ivMore);
                // Checked at click time, not bind time. Edit and Delete depend on the setting and
                // Add Payment on the amounts, so a user may see Add Payment alone.
                if (isEditingEnabled.equals("1")) {
                    popupMenu.getMenu().add("Edit");
                    popupMenu.getMenu().add("Delete");
                }
                // Both amounts are parsed as floats: paid "500" against payable "1200" adds Add
                // Payment, while paid "1200" against payable "1200" does not, since 1200 < 1200 is
                // false.
                if (Float.parseFloat(bill.getTotalPaid()) < Float.parseFloat(bill.getBillPayable())) {
                    popupMenu.getMenu().add("Add Payment");
                }
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    // Dispatches on the item's title text, so each case string must match a title
                    // added above exactly.
                    switch (menuItem.getTitle().toString()) {
                        case "Add Payment":
                            addPayment(bills.get(position).getBillId());
                            break;
                        case "Edit":
                            editBill(bills.get(position));
                            break;
                        case "Delete":
                            deleteBill(bills.get(position).getBillId());
                            break;
                    }
                    return true;
                });
            });
        }

        @Override
        public int getItemCount() {
            return bills.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView balanceAmount;
            final TextView paidAmount;
            final TextView payableAmount;
            final TextView date;
            final ImageView ivMore;
            final TextView billNo;

            public ViewHolder(@NonNull View view) {
                super(view);
                balanceAmount = view.findViewById(R.id.bill_balance);
                paidAmount = view.findViewById(R.id.bill_paid);
                payableAmount = view.findViewById(R.id.bill_payable);
                date = view.findViewById(R.id.bill_date);
                ivMore = view.findViewById(R.id.iv_more);
                billNo = view.findViewById(R.id.tr_type);
            }
        }
    }
}
