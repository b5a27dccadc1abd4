package com.zallador.smartbuild.other;

import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.SettingsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads one named value from the server settings.
 */
public class SettingsUtil {

    public interface SettingValueCallback {
        void onValue(String value);
    }

    /**
     * Calls back once, on the main thread, with the setting's value, or with defaultValue when the
     * request fails, the answer is not 200 or the name is not listed.
     */
    public static void getSettingValue(String name, String defaultValue, SettingValueCallback callback) {
        ApiClient.getClient().create(ApiInterface.class)
                .getSettingsResponse(Utils.getApiHeaders())
                .enqueue(new Callback<SettingsResponse>() {
                    @Override
                    public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                        String value = defaultValue;
                        if (response.code() == 200 && response.body() != null && response.body().getData() != null) {
                            for (SettingsResponse.SettingItem item : response.body().getData()) {
                                if (name.equals(item.getName()) && item.getValue() != null) {
                                    value = item.getValue();
                                    break;
                                }
                            }
                        }
                        callback.onValue(value);
                    }

                    @Override
                    public void onFailure(Call<SettingsResponse> call, Throwable t) {
                        callback.onValue(defaultValue);
                    }
                });
    }
}
