/*
 * Lists subcontracts using the labour list card layout, showing each contract's work name as the
 * title and its contractor as the description. The card's contact text and more icon are hidden
 * when each holder is created. Tapping a row opens SingleSubContractActivity, passing the contract
 * id of the row's item under the extra "CONTRACT_ID".
 */
package com.zallador.smartbuild.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.retrofitResponse.SubContractorListResponse;
import com.zallador.smartbuild.ui.subcontract.SingleSubContractActivity;

import java.util.List;

public class SubcontractAdapter extends RecyclerView.Adapter<SubcontractAdapter.ViewHolder> {
    private final Context context;
     private final List<SubContractorListResponse.Datum> subContractsList;

    public SubcontractAdapter(Context context, List<SubContractorListResponse.Datum> subContractsList) {
        this.context = context;
        this.subContractsList = subContractsList;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // The labour card is reused: its tv_name view holds the work name and tv_work_type holds
        // the contractor.
        View item = LayoutInflater.from(context).inflate(R.layout.card_labour_list, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_title.setText(subContractsList.get(position).getWorkName());
        holder.tv_description.setText(subContractsList.get(position).getContractor());
        // Logs each bound contract id under the tag "_TAG_CID".
        Log.w("_TAG_CID",subContractsList.get(position).getContractId()+"  ");
        // The lambda captures position at bind time and reads the contract id from the list only
        // when the row is tapped.
        holder.itemView.setOnClickListener(view -> context.startActivity(new Intent(context, SingleSubContractActivity.class)
                .putExtra("CONTRACT_ID", subContractsList.get(position).getContractId())
        ));
    }

    @Override
    public int getItemCount() {
        return subContractsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_contact;
        final TextView tv_title;
        final TextView tv_description;
        final ImageView ivMore;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_contact = itemView.findViewById(R.id.tv_contact);
            // The contact and more views are hidden once here, and since nothing in this adapter
            // shows them again, every recycled row keeps them hidden.
            tv_contact.setVisibility(View.GONE);
            tv_title = itemView.findViewById(R.id.tv_name);
            tv_description = itemView.findViewById(R.id.tv_work_type);
            ivMore = itemView.findViewById(R.id.iv_more);
            ivMore.setVisibility(View.GONE);


        }
    }
}
