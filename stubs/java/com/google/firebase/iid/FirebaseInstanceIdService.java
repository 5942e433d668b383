// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: a plain Service whose
// onTokenRefresh a subclass overrides; a caller signals a new token by calling it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
