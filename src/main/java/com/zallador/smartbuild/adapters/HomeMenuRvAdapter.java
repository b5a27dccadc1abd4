/*
 * Builds the home menu grid from HomeIconData entries. Each tile shows iconName when it is
 * present, otherwise iconTitle, and takes its image from iconMap keyed by iconTitle. A tap first
 * checks the network, then builds a fresh IntentClass and asks it for the intent registered under
 * iconTitle; an unknown title or one mapped to null shows "Coming Soon" instead of launching.
 * Because IntentClass is created per tap, the project id it passes on is read from SharedPrefRepo
 * at that moment.
 */
package com.zallador.smartbuild.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofitResponse.HomeIconData;
import com.zallador.smartbuild.ui.clientpayments.ClientPaymentActivity;
import com.zallador.smartbuild.ui.consumption.DailyConsumptionListActivity;
import com.zallador.smartbuild.ui.dailytask.DailyTaskListActivity;
import com.zallador.smartbuild.ui.documents.DocumentListingActivity;
import com.zallador.smartbuild.ui.expense.ExpenseActivity;
import com.zallador.smartbuild.ui.home.DailyNoteActivity;
import com.zallador.smartbuild.ui.hr.HRAttendanceActivity;
import com.zallador.smartbuild.ui.labour.LabourListActivity;
import com.zallador.smartbuild.ui.labour.LabourManagementActivity;
import com.zallador.smartbuild.ui.purchaseslip.PurchaseSlipActivity;
import com.zallador.smartbuild.ui.report.ReportActivity;
import com.zallador.smartbuild.ui.scheduling.ScheduleActivity;
import com.zallador.smartbuild.ui.subcontract.SubContractActivity;
import com.zallador.smartbuild.ui.tools.ToolsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMenuRvAdapter extends RecyclerView.Adapter<HomeMenuRvAdapter.ViewHolder> {
    private final Context context;
    private final Map<String, Integer> iconMap;
    private final List<HomeIconData> homeIconData;

    public HomeMenuRvAdapter(Context context, Map<String, Integer> iconMap, List<HomeIconData> homeIconData) {
        this.context = context;
        this.iconMap = iconMap;
        this.homeIconData = homeIconData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.card_home_menu_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        String iconTitle = homeIconData.get(position).getIconTitle();

        // For example, an entry with iconTitle "EXPENSE" and no iconName shows "EXPENSE"; the icon
        // lookup and launch below still use iconTitle, not the displayed text.
        String title = (
                homeIconData.get(position).getIconName() != null ?
                        homeIconData.get(position).getIconName() : iconTitle);
        holder.tvMenuTitle.setText(title);
        Integer iconRes = iconMap.get(homeIconData.get(position).getIconTitle());
        // When iconTitle has no entry in iconMap, the ImageView is left unchanged.
        if (iconRes != null) {
            holder.imMenuIcon.setImageResource(iconRes);
        }
        holder.itemView.setOnClickListener(view -> {
            if (Utils.isNetworkConnected(context)) {
                // Without a network connection no intent is built and only a toast is shown.
                Intent intent = new IntentClass().getIntent(homeIconData.get(position).getIconTitle());
                // PURCHASE SLIP also receives an "ICONS" list that always starts with "ADD";
                // sub-icons A and B give ADD, A, B.
                if (homeIconData.get(position).getIconTitle().equals("PURCHASE SLIP")) {
                    ArrayList<String> icons = new ArrayList<>();
                    icons.add("ADD");
                    icons.addAll(homeIconData.get(position).getSubIcons());
                    intent.putStringArrayListExtra("ICONS", icons);
                }
                // A null intent covers both titles missing from the map and titles mapped to null.
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    Utils.shortToast(context, "Coming Soon");
                }
            } else {
                Utils.shortToast(context, "Network not available");
            }
        });
    }

    @Override
    public int getItemCount() {
        return homeIconData.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imMenuIcon;
        final TextView tvMenuTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imMenuIcon = itemView.findViewById(R.id.im_home_menu_icon);
            tvMenuTitle = itemView.findViewById(R.id.tv_home_menu_title);
        }
    }

    //This class helps in sending data to the activities we are launching.
    class IntentClass {
        /**
         * Keys are the exact iconTitle strings sent by the data, such as "DAILY TASK"; lookups are
         * case sensitive.
         */
        final HashMap<String, Intent> intents = new HashMap<>();

        IntentClass() {
            intents.put("CLIENT PAYMENT", generateIntent(ClientPaymentActivity.class, null));
            intents.put("DAILY TASK", generateIntent(DailyTaskListActivity.class, null));
            // Daily notes and labour management receive the current project id under the extra
            // "projectID".
            Map<String, String> project = Collections.singletonMap(
                    "projectID",
                    SharedPrefRepo.getInstance(context.getApplicationContext())
                            .getProjectId());
            intents.put("DAILY NOTE", generateIntent(DailyNoteActivity.class, project));
            intents.put("PURCHASE SLIP", generateIntent(PurchaseSlipActivity.class, null));
            // ExpenseActivity is opened with expenseType set to "work".
            intents.put("EXPENSE", generateIntent(ExpenseActivity.class, Collections.singletonMap("expenseType", "work")));
            intents.put("SUBCONTRACT", generateIntent(SubContractActivity.class, null));
            // Stock transfer and daily consumption share one activity and are told apart only by
            // the "context" extra, "stock" or "consumption".
            intents.put("STOCK TRANSFER", generateIntent(DailyConsumptionListActivity.class, Collections.singletonMap("context", "stock")));
            intents.put("DAILY CONSUMPTION", generateIntent(DailyConsumptionListActivity.class, Collections.singletonMap("context", "consumption")));
            intents.put("STOCK REPORT", generateIntent(ReportActivity.class, null));
            intents.put("LABOUR", generateIntent(LabourListActivity.class, null));
            intents.put("LABOUR MANAGEMENT", generateIntent(LabourManagementActivity.class, project));
            // VEHICLE is registered with a null intent, so tapping it shows "Coming Soon".
            intents.put("VEHICLE", null);
            intents.put("TOOLS", generateIntent(ToolsActivity.class, null));
            intents.put("DOCUMENTS", generateIntent(DocumentListingActivity.class, null));
            intents.put("PROJECT TASK", generateIntent(ScheduleActivity.class, null));
            intents.put("HR", generateIntent(HRAttendanceActivity.class, null));
        }

        /**
         * Builds an explicit intent for the given activity class and copies each map entry in as a
         * string extra; a null map adds none.
         */
        private Intent generateIntent(Class c, Map<String, String> extras) {
            Intent i = new Intent(context, c);
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    i.putExtra(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            return i;
        }

        /**
         * Returns null both for names never put in the map and for VEHICLE.
         */
        Intent getIntent(String name) {
            return intents.get(name);
        }
    }
}
