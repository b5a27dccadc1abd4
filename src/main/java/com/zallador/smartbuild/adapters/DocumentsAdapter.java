/*
 * Shows a list of documents, each row giving the item's title with its first letter capitalised
 * and its file extension in upper case. The adapter keeps the list passed to its constructor, so
 * getItemCount and each bind read that same list. Tapping a row hands the item's file string,
 * parsed as a URI, to an ACTION_VIEW intent.
 */
package com.zallador.smartbuild.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofitResponse.DataItem;

import java.util.List;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {
    private final Context context;
    private final List<DataItem> dataItemList;


    public DocumentsAdapter(Context context, List<DataItem> dataItemList) {
        this.context = context;
        this.dataItemList = dataItemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.card_document_list, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // lastIndexOf takes the final dot, so "plan.v2.pdf" gives the index before "pdf".
        int lastDot = dataItemList.get(position).getFile().lastIndexOf(".");

        // With lastDot at 7 in "plan.v2.pdf", substring(8) yields "pdf", shown as "PDF". With no
        // dot, lastDot is -1 and substring(0) returns the whole file string.
        String type = dataItemList.get(position).getFile().substring(lastDot + 1);

        holder.tvTitle.setText(Utils.capFirstLetter(dataItemList.get(position).getTitle()));

        // Logs every bound item at warn level under the tag "_TAG".
        Log.w("_TAG", "  X  " + dataItemList.get(position).toString());
        holder.tvDescription.setText(type.toUpperCase());


        // Which app opens the file depends on the URI and on what the device offers for
        // ACTION_VIEW; with none, a toast says so.
        holder.itemView.setOnClickListener(view -> {
            // position is the value captured when the row was bound, so the tap indexes the list
            // with that value at click time.
            Uri uri=Uri.parse(dataItemList.get(position).getFile());
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,uri);
            try {
                context.startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                // Only a missing handler is caught; the toast replaces the crash that
                // startActivity would otherwise cause.
                Utils.shortToast(context, "No app found to open this file");
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataItemList.size();
    }

    /**
     * Looks up the two text views once per holder so binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvDescription;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_Document_title);
            tvDescription = itemView.findViewById(R.id.tv_Document_description);
        }
    }
}
