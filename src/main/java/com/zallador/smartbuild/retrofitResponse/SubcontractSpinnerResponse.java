/*
 * Holds a status flag and a list of DataSpinnerListItem entries read from the data key, with a
 * toString for logging.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubcontractSpinnerResponse{

	@SerializedName("data")
	private List<DataSpinnerListItem> dataSpinnerList;

	/**
	 * A primitive boolean, so a missing status key reads as false.
	 */
	@SerializedName("status")
	private boolean status;

	public void setDataSpinnerList(List<DataSpinnerListItem> dataSpinnerList){
		this.dataSpinnerList = dataSpinnerList;
	}

	public List<DataSpinnerListItem> getDataSpinnerList(){
		return dataSpinnerList;
	}

	public void setStatus(boolean status){
		this.status = status;
	}

	public boolean isStatus(){
		return status;
	}

	@Override
 	public String toString(){
		// With a null list and status false, this returns
		// SubcontractSpinnerResponse{dataSpinnerList = 'null',status = 'false'}.
		return 
			"SubcontractSpinnerResponse{" + 
			"dataSpinnerList = '" + dataSpinnerList + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
