package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for labours/select_labours narrowed by labour_id; the route answers with the same
 * list shape as the full labour list, so the one labourer is the first item of data.
 */
public class LabourResponse {

    @SerializedName("data")
    @Expose
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {

        @SerializedName("labour_id")
        @Expose
        private String labourId;
        @SerializedName("labour_name")
        @Expose
        private String labourName;
        @SerializedName("contact_no")
        @Expose
        private String contactNo;
        @SerializedName("work_type")
        @Expose
        private String workType;
        @SerializedName("aadhar_no")
        @Expose
        private String aadharNo;

        public String getLabourId() {
            return labourId;
        }

        public String getLabourName() {
            return labourName;
        }

        public String getContactNo() {
            return contactNo;
        }

        public String getWorkType() {
            return workType;
        }

        public String getAadharNo() {
            return aadharNo;
        }
    }
}
