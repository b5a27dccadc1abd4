/*
 * Holds one sub contract entry for a selection list as four independent text fields. Each field is
 * null until its setter runs and is returned unchanged by its getter. Nothing checks or converts
 * the values.
 */
package com.zallador.smartbuild.model;

public class SubContractorSpnListModel {

    private String contractId;
    private String subWorkName;
    private String workType;
    private String contractor;

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getSubWorkName() {
        return subWorkName;
    }

    public void setSubWorkName(String subWorkName) {
        this.subWorkName = subWorkName;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

}
