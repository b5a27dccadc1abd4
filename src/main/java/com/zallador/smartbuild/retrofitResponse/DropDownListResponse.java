/*
 * Maps data/select_dropdowns into one object holding every lookup list a form needs, each under
 * its own JSON key with its own nested item type. Gson fills each list independently, so a key the
 * server omits leaves just that list null while the others still load, and unknown keys are
 * skipped. Most item types override toString to return their name so an adapter can show them
 * directly, and WorkType and Units also have setters so a placeholder row can be built without
 * JSON.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for data/select_dropdowns: every list a form picks from (projects, heads, payment
 * modes, labours, work types, units, contractors, vehicle types, tool categories, tax rates).
 * Items shown straight in a spinner or dropdown print their name from toString().
 */
public class DropDownListResponse {

    /**
     * Null when absent; a JSON number here makes the whole parse fail, since Gson's Boolean reader
     * accepts only a boolean or a string.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;

    @SerializedName("projects")
    @Expose
    private List<Project> projects;

    @SerializedName("expense_heads")
    @Expose
    private List<ExpenseHead> expenseHeads;

    /**
     * account_heads uses the same key names as expense_heads but maps to a separate type, and only
     * AccountHead prints head_name through toString.
     */
    @SerializedName("account_heads")
    @Expose
    private List<AccountHead> accountHeads;

    @SerializedName("payment_modes")
    @Expose
    private List<PaymentMode> paymentModes;

    @SerializedName("labours")
    @Expose
    private List<Labour> labours;

    @SerializedName("work_types")
    @Expose
    private List<WorkType> workTypes;

    @SerializedName("units")
    @Expose
    private List<Units> units;

    @SerializedName("contractors")
    @Expose
    private List<Contractors> contractors;

    @SerializedName("vehicle_types")
    @Expose
    private List<VehicleType> vehicleTypes;

    /**
     * The key spelling tool_categorie_data must match the server exactly; Gson matches keys letter
     * for letter, so a different spelling would leave this list null.
     */
    @SerializedName("tool_categorie_data")
    @Expose
    private List<ToolCategorydata> toolCategorieData;

    /**
     * Two tax lists: tax_percentages holds bare strings, while tax_percentages_new holds Tax
     * objects whose toString gives the percent; each is null if its own key is missing.
     */
    @SerializedName("tax_percentages")
    @Expose
    private List<String> taxPercentages;

    @SerializedName("tax_percentages_new")
    @Expose
    private List<Tax> taxPercentagesNew;

    public Boolean getStatus() {
        return status;
    }

    public List<Project> getProjects() {
        return projects;
    }

    public List<ExpenseHead> getExpenseHeads() {
        return expenseHeads;
    }

    public List<AccountHead> getAccountHeads() {
        return accountHeads;
    }

    public List<PaymentMode> getPaymentModes() {
        return paymentModes;
    }

    public List<Labour> getLabours() {
        return labours;
    }

    public List<WorkType> getWorkTypes() {
        return workTypes;
    }

    public List<Units> getUnits() {
        return units;
    }

    public List<Contractors> getContractors() {
        return contractors;
    }

    public List<VehicleType> getVehicleTypes() {
        return vehicleTypes;
    }

    public List<ToolCategorydata> getToolCategorieData() {
        return toolCategorieData;
    }

    public List<String> getTaxPercentages() {
        return taxPercentages;
    }

    public List<Tax> getTaxPercentagesNew() {
        return taxPercentagesNew;
    }

    /**
     * Project and ExpenseHead have no toString override, so placed straight in an adapter they
     * would print Object's default class-and-hash text; their names come from getWorkName and
     * getHeadName.
     */
    public static class Project {

        @SerializedName("work_id")
        @Expose
        private String workId;

        @SerializedName("work_name")
        @Expose
        private String workName;

        public String getWorkId() {
            return workId;
        }

        public String getWorkName() {
            return workName;
        }

    }

    public static class ExpenseHead {

        @SerializedName("head_id")
        @Expose
        private String headId;

        @SerializedName("head_name")
        @Expose
        private String headName;

        public String getHeadId() {
            return headId;
        }

        public String getHeadName() {
            return headName;
        }

    }

    public static class AccountHead {

        @SerializedName("head_id")
        @Expose
        private String headId;

        @SerializedName("head_name")
        @Expose
        private String headName;

        public String getHeadId() {
            return headId;
        }

        public String getHeadName() {
            return headName;
        }

        @Override
        public String toString() {
            return headName;
        }

    }

    public static class PaymentMode {

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("name")
        @Expose
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    public static class Labour {

        @SerializedName("labour_id")
        @Expose
        private String labourId;

        @SerializedName("labour_name")
        @Expose
        private String labourName;

        @SerializedName("work_type")
        @Expose
        private String workType;

        /**
         * fixed_wage_status, daily_wage, labour_type and group_position stay text; daily_wage must
         * be parsed before any wage arithmetic.
         */
        @SerializedName("fixed_wage_status")
        @Expose
        private String fixedWageStatus;

        @SerializedName("daily_wage")
        @Expose
        private String dailyWage;

        @SerializedName("labour_type")
        @Expose
        private String labourType;

        @SerializedName("group_position")
        @Expose
        private String groupPosition;

        /**
         * Float, unlike the text fields around it: Gson reads a number or a numeric string, so
         * "150.5" becomes 150.5f, but a non-numeric string fails the whole response, not just this
         * labourer.
         */
        @SerializedName("current_balance_personal")
        @Expose
        private Float currentBalancePersonal;

        /**
         * Integer: 12 or "12" reads fine, but a fractional value such as 12.5 makes Gson throw,
         * and the whole dropdown response then fails to parse.
         */
        @SerializedName("current_balance_group")
        @Expose
        private Integer currentBalanceGroup;

        public String getLabourId() {
            return labourId;
        }

        public String getLabourName() {
            return labourName;
        }

        public String getWorkType() {
            return workType;
        }

        public String getFixedWageStatus() {
            return fixedWageStatus;
        }

        public String getDailyWage() {
            return dailyWage;
        }

        public String getLabourType() {
            return labourType;
        }

        public String getGroupPosition() {
            return groupPosition;
        }

        public Float getCurrentBalancePersonal() {
            return currentBalancePersonal;
        }

        public Integer getCurrentBalanceGroup() {
            return currentBalanceGroup;
        }

        @Override
        public String toString() {
            return labourName;
        }

    }

    /**
     * Built by hand too, for the "Work Type" placeholder row of a spinner.
     */
    public static class WorkType {

        @SerializedName("type_id")
        @Expose
        private String typeId;

        @SerializedName("type_name")
        @Expose
        private String typeName;

        public String getTypeId() {
            return typeId;
        }

        /**
         * Gson writes the field directly and never calls this setter, so it serves only code that
         * builds a row by hand.
         */
        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        @Override
        public String toString() {
            return typeName;
        }

    }

    /**
     * Built by hand too, for the "Unit" placeholder row of a spinner.
     */
    public static class Units {

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("name")
        @Expose
        private String name;

        public String getId() {
            return id;
        }

        /**
         * Gson bypasses this setter as well; it exists for rows built in code.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    public static class Contractors {

        /**
         * Uses the same id and name keys as Units and PaymentMode but is kept as its own type.
         */
        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("name")
        @Expose
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * fixed_rate "1" means the amount is rate times kilometres.
     */
    public static class VehicleType {

        @SerializedName("type")
        @Expose
        private String type;

        /**
         * rate and fixed_rate stay text; with fixed_rate "1", a rate of "12" and 30 kilometres
         * give 12 × 30 = 360 once both are parsed.
         */
        @SerializedName("rate")
        @Expose
        private String rate;

        @SerializedName("fixed_rate")
        @Expose
        private String fixedRate;

        public String getType() {
            return type;
        }

        public String getRate() {
            return rate;
        }

        public String getFixedRate() {
            return fixedRate;
        }

        @Override
        public String toString() {
            return type;
        }

    }

    /**
     * Has no toString override, so callers read getCatName for display text.
     */
    public static class ToolCategorydata {

        @SerializedName("cat_id")
        @Expose
        private String catId;

        @SerializedName("cat_name")
        @Expose
        private String catName;

        public String getCatId() {
            return catId;
        }

        public String getCatName() {
            return catName;
        }

    }

    public static class Tax {

        /**
         * taxPercent has no getter, so toString is the only way to read it; a value sent as the
         * number 5 arrives as "5".
         */
        @SerializedName("tax_percent")
        @Expose
        private String taxPercent;

        @Override
        public String toString() {
            return taxPercent;
        }

    }

}
