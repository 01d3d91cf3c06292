/*
 * Runs Scanner probe steps on the given looper: what 1 starts a probe without retry, and what 2
 * finishes it, using obj as the retry flag when present.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProbeHandler extends Handler {
    final Scanner owner;

    public ProbeHandler(Scanner scanner, Looper looper) {
        super(looper);
        owner = scanner;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                owner.probe(false);
                break;
            }
            case 2: {
                boolean isRetry = false;
                if (msg.obj != null)
                    isRetry = (Boolean) msg.obj;
                owner.finishProbe(isRetry);
            }
        }
    }
}
