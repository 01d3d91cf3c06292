// Stand-in for the Getui push SDK's PushService (com.igexin.sdk), which no registry serves: an idle service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
