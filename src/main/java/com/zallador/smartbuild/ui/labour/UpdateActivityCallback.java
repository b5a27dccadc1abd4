/*
 * Handles the response to an update request from LabourActivitiesActivity. It uses that activity
 * for toasts and for restarting, and the dialog for dismissal. A 201 whose body status is TRUE
 * dismisses the dialog and starts LabourActivitiesActivity again with NEW_TASK and CLEAR_TOP. Any
 * other code shows a generic error, and a failed call shows a network message.
 */
package com.zallador.smartbuild.ui.labour;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateActivityCallback implements Callback<ErrorResponse> {

    final LabourActivitiesActivity activity;
    final AlertDialog dialog;

    UpdateActivityCallback(LabourActivitiesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
        if (response.code() == 201) {
            // A 201 whose status is not TRUE shows no message and leaves the dialog open.
            if (response.body().getStatus() == Boolean.TRUE) {
                Utils.shortToast(activity, "Activity updated successfully");
                dialog.dismiss();
                Intent i = new Intent(activity, LabourActivitiesActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        } else
            Utils.shortToast(activity, "Something went wrong");
    }

    @Override
    public void onFailure(Call<ErrorResponse> call, Throwable t) {
        Utils.shortToast(activity, "Network failure");
    }
}
