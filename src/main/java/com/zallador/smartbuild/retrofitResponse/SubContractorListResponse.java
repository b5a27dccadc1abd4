/*
 * Holds a list of subcontracts as Gson reads it: only a data list, no status flag, each row giving
 * the contract id, the work name and the contractor, all as text.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model shared by labours/subcontract_reports and subcontracts/select.
 */
public class SubContractorListResponse {

    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        /**
         * Text id; Gson reads a numeric contract_id as its digits.
         */
        @SerializedName("contract_id")
        @Expose
        private String contractId;
        @SerializedName("work_name")
        @Expose
        private String workName;
        @SerializedName("contractor")
        @Expose
        private String contractor;

        public String getContractId() {
            return contractId;
        }

        public String getWorkName() {
            return workName;
        }

        public String getContractor() {
            return contractor;
        }
    }
}
