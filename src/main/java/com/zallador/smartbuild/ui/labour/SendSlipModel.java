/*
 * Carries one checked labour's wages for the quick slip request; Gson serialises its fields by
 * name, so the JSON keys are labour_id, basic_wage and overtime_wage.
 */
package com.zallador.smartbuild.ui.labour;

class SendSlipModel {
    private String labour_id, basic_wage, overtime_wage;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public SendSlipModel() {
    }

    public SendSlipModel(String labour_id, String basic_wage, String overtime_wage) {
        this.labour_id = labour_id;
        this.basic_wage = basic_wage;
        this.overtime_wage = overtime_wage;
    }

    public String getLabour_id() {
        return labour_id;
    }

    public void setLabour_id(String labour_id) {
        this.labour_id = labour_id;
    }

    public String getBasic_wage() {
        return basic_wage;
    }

    public void setBasic_wage(String basic_wage) {
        this.basic_wage = basic_wage;
    }

    public String getOvertime_wage() {
        return overtime_wage;
    }

    public void setOvertime_wage(String overtime_wage) {
        this.overtime_wage = overtime_wage;
    }
}
