/*
 * Reports the device's messaging token to the backend once for each start request. It reads the
 * current Firebase user and the society name from shared preferences and skips the call when
 * either is missing. Otherwise it enqueues updateDeviceId and returns at once. Every path ends by
 * stopping the service with its own start id.
 */
package com.zenrozo.mobile.app.mysociety.fcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the token kept by MyFirebaseMessagingService.onNewToken to "deviceid" for the signed-in
 * user and the society in prefs, then stops. Started from Registration.onResume and onNewToken.
 */
public class FcmTokenRegistrationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String societyName = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE)
                .getString(Constants.society_Name, "");
        // A society key that is absent reads as an empty string, so a missing society skips the
        // network call just as a missing user does.
        if (user == null || societyName.isEmpty()) {
            // Passing startId stops the service only if this is the latest start request, so a
            // newer request is not cut off.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String token = MyFirebaseMessagingService.getSavedToken(this);
        // The call runs on Retrofit's thread. Success and failure are treated alike, so a failed
        // update is not retried.
        ApiClient.getApiClient().create(ApiInterface.class)
                .updateDeviceId(user.getUid(), token, societyName)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        stopSelf(startId);
                    }
                });
        // START_NOT_STICKY: if the process is killed, the system does not restart the service just
        // to repeat this request.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
