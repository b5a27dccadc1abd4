/*
 * Wraps the reply to a request for subcontract choices: a status flag and a list of Datum entries.
 * Gson fills each entry from the JSON keys with a contract id, sub-work name, single work type and
 * contractor.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubContractorSpnListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Gson overwrites this null only when the data key is present. When the key is missing,
     * getData returns null, so callers need a null check before reading its size.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }


    /**
     * A short form of a subcontract holding only the fields a picker needs, keyed by the same
     * contract_id as SubContractResponse.
     */
    public class Datum {

        @SerializedName("contract_id")
        @Expose
        private String contractId;
        @SerializedName("sub_work_name")
        @Expose
        private String subWorkName;
        @SerializedName("work_type")
        @Expose
        private String workType;
        @SerializedName("contractor")
        @Expose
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

}
