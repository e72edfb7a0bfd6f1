// Stand-in for Firebase's FirebaseMessagingService: a plain Android Service whose callbacks the
// host (Firebase's servers, absent here) would call with each pushed message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onMessageReceived(RemoteMessage message) { }

    public void onDeletedMessages() { }
}
