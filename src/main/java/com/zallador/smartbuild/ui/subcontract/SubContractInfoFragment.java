/*
 * Shows a sub-contract's details read-only: newInstance puts a SubContractDetails object into the
 * arguments, and onViewCreated copies its name, contractor, description, total budget and contract
 * type into five text views.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.SubContractDetails;

public class SubContractInfoFragment extends Fragment {

    public SubContractInfoFragment() {
    }

    /**
     * The details go in through putSerializable, so SubContractDetails must implement Serializable
     * for this to compile.
     */
    public static SubContractInfoFragment newInstance(SubContractDetails details) {
        SubContractInfoFragment fragment = new SubContractInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("DETAILS", details);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subcontract_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments exist only when the fragment is created through newInstance.
        SubContractDetails details = (SubContractDetails) getArguments().getSerializable("DETAILS");

        // A null object, as from newInstance(null), leaves the text views with whatever the layout
        // defines.
        if (details != null) {
            ((TextView) view.findViewById(R.id.fsi_name)).setText(details.getSubWorkName());
            ((TextView) view.findViewById(R.id.fsi_contractor)).setText(details.getContractor());
            ((TextView) view.findViewById(R.id.fsi_desc)).setText(details.getDescription());
            ((TextView) view.findViewById(R.id.fsi_total_budget)).setText(details.getTotalBudget());
            ((TextView) view.findViewById(R.id.fsi_ctype)).setText(details.getContractType());
        }
    }
}
