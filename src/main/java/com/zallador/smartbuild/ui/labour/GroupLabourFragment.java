/*
 * Shows the group-labour screen for one project and offers two floating buttons that open other
 * labour screens. newInstance stores the project ID in the arguments bundle. onCreate reads the ID
 * back and keeps the host activity. onCreateView wires both buttons so that each passes that ID on
 * in its intent. A fragment created without arguments keeps the empty-string ID and logs an error.
 */
package com.zallador.smartbuild.ui.labour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallador.smartbuild.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Screen for group labour. Its floating buttons open the add-labour screen and the labour
 * payments for the project.
 */
public class GroupLabourFragment extends Fragment {

    String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private Activity activity;
    private SpinKitView spinKitView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddLabour, fabLabourPayment;
    private String projectID = "";

    /**
     * Create the fragment through this method rather than the constructor, so the project ID
     * travels in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static GroupLabourFragment newInstance(String projectID) {
        GroupLabourFragment fragment = new GroupLabourFragment();
        Bundle bundle = new Bundle();
        bundle.putString("projectID", projectID);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG", this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);

        // Used as the context for the intents built in the click listeners; onCreate runs before
        // onCreateView, so it is set before those listeners exist.
        activity = getActivity();

        if (getArguments() != null) {
            projectID = getArguments().getString("projectID");
        } else {
            Log.e("BundleData", "Null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_labour, container, false);
        spinKitView = view.findViewById(R.id.spin_kit);
        fabMenu = view.findViewById(R.id.fab_menu);
        fabAddLabour = view.findViewById(R.id.fab_add_labour_group);
        fabLabourPayment = view.findViewById(R.id.fab_group_labour_payment);

        // Each listener first closes an open menu with animation and then starts its screen; the
        // add screen receives the project ID and the mode string "addLabour".
        fabAddLabour.setOnClickListener(v -> {
            if (fabMenu.isOpened())
                fabMenu.close(true);
            Intent i = new Intent(activity, AddLabourActivity.class);
            i.putExtra("projectID", projectID);
            i.putExtra("activityFor", "addLabour");
            startActivity(i);
        });

        fabLabourPayment.setOnClickListener(v -> {
            if (fabMenu.isOpened())
                fabMenu.close(true);
            // The payment screen receives the context value "payment" along with the same project
            // ID.
            Intent i = new Intent(activity, LabourWageAndPaymentsActivity.class);
            i.putExtra("context", "payment");
            i.putExtra("projectID", projectID);
            startActivity(i);
        });

        return view;
    }


}
