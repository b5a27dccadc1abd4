package com.zallador.smartbuild.retrofitResponse;

/**
 * Gson model for subcontracts/select_activities: the activity reports of one contract, in the
 * same shape as the labour activity reports.
 */
public class SubContractActivityResponse extends LabourActivityResponse {
}
