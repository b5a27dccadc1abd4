/*
 * Holds four sub contract values under snake_case names in a package-private class, which only
 * code in this package can use. The getters and setters simply store and return each field.
 */
package com.zallador.smartbuild.model;

class SubcontractSpnnerList {

    private String contract_id;
    private String sub_work_name;
    private String work_type;
    private String contractor;

    @Override
    public String toString() {
        // Builds a single-line summary such as SubcontractSpnnerList{contract_id='7',
        // sub_work_name='Roof', work_type='Tiling', contractor='A'}. A field that has not been set
        // prints as 'null' inside the quotes.
        return "SubcontractSpnnerList{" +
                "contract_id='" + contract_id + '\'' +
                ", sub_work_name='" + sub_work_name + '\'' +
                ", work_type='" + work_type + '\'' +
                ", contractor='" + contractor + '\'' +
                '}';
    }

    public String getContract_id() {
        return contract_id;
    }

    public void setContract_id(String contract_id) {
        this.contract_id = contract_id;
    }

    public String getSub_work_name() {
        return sub_work_name;
    }

    public void setSub_work_name(String sub_work_name) {
        this.sub_work_name = sub_work_name;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }
}
