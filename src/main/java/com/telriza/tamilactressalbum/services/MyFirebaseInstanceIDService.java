/*
 * When the messaging service reports a new registration token, onNewToken stores it in the default
 * preferences and then calls Save2Server. Save2Server builds a DefaultObject from the application
 * context, flags it as a registration update and sends it through the CreateService client
 * asynchronously. The preference write uses a synchronous commit, so the token is stored before
 * the request object is built.
 */
package com.telriza.tamilactressalbum.services;


import com.google.firebase.messaging.FirebaseMessagingService;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Returns before the request completes, since enqueue runs the call asynchronously.
     */
    public final void Save2Server() {
        CreateService service =
                ServiceGenerator.getClient().create(CreateService.class);
        DefaultObject object = new DefaultObject(getApplicationContext());
        object.setUpdate_regid(true);

        // The result of the registration update is ignored
        service.updateRegid(object).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

    }

    @Override
    public void onNewToken(String token) {
        MySharedPreferences.getInstance(getApplicationContext()).add(getResources().getString(R.string.regid),token,"string");
        Save2Server();
        super.onNewToken(token);
    }
}
