/*
 * Holds four strings that Gson maps by @SerializedName, and renders them as one line in toString.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.SerializedName;

public class DataSpinnerListItem {

	@SerializedName("contractor")
	private String contractor;

	@SerializedName("contract_id")
	private String contractId;

	@SerializedName("work_type")
	private String workType;

	@SerializedName("sub_work_name")
	private String subWorkName;

	public void setContractor(String contractor){
		this.contractor = contractor;
	}

	public String getContractor(){
		return contractor;
	}

	public void setContractId(String contractId){
		this.contractId = contractId;
	}

	public String getContractId(){
		return contractId;
	}

	public void setWorkType(String workType){
		this.workType = workType;
	}

	public String getWorkType(){
		return workType;
	}

	public void setSubWorkName(String subWorkName){
		this.subWorkName = subWorkName;
	}

	public String getSubWorkName(){
		return subWorkName;
	}

	/**
	 * Labels use the JSON keys, and a null field prints as 'null'. For example, contractor "A"
	 * alone gives DataSpinnerListItem{contractor = 'A',contract_id = 'null',work_type =
	 * 'null',sub_work_name = 'null'}.
	 */
	@Override
 	public String toString(){
		return 
			"DataSpinnerListItem{" + 
			"contractor = '" + contractor + '\'' + 
			",contract_id = '" + contractId + '\'' + 
			",work_type = '" + workType + '\'' + 
			",sub_work_name = '" + subWorkName + '\'' + 
			"}";
		}
}
