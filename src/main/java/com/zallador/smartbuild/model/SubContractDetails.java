/*
 * Holds one sub contract, read-only through its public methods, and normalises two of its inputs
 * in the constructor.
 */
package com.zallador.smartbuild.model;

import java.io.Serializable;
import java.util.List;

/*
POJO holding the details of a sub contract
 */
public class SubContractDetails implements Serializable {

    /**
     * These fields are package-private, so other classes in this package can change them directly
     * even though no setters exist.
     */
    String subWorkName, contractType, contractor, description, totalBudget, contractId;

    public String getContractId() {
        return contractId;
    }

    public String getSubWorkName() {
        return subWorkName;
    }

    public String getContractor() {
        return contractor;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalBudget() {
        return totalBudget;
    }

    public String getContractType() {
        return contractType;
    }

    public List<String> getWorkTypes() {
        return workTypes;
    }

    List<String> workTypes;

    public SubContractDetails(String contractId, String subWorkName, String contractor, String desc, String totalBudget, String type, List<String> workTypes) {
        this.contractId = contractId;
        this.subWorkName = subWorkName;
        this.contractor = contractor;
        // desc must be non-null because equals is called on it; an empty string is replaced with
        // placeholder text.
        this.description = desc.equals("") ?  "No description found" : desc;
        this.totalBudget = totalBudget;
        // Underscores become spaces, so "FIXED_RATE" is stored as "FIXED RATE"; type must be
        // non-null.
        this.contractType = type.replace('_', ' ');
        // The list reference is kept as passed, so later changes to it by the caller show through
        // getWorkTypes.
        this.workTypes = workTypes;
    }


}
