// Plain stand-in for the Gemius SDK, which no registry serves: each hit is logged (tag Gemius)
// instead of being sent to the hit collector.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

import com.gemius.sdk.Config;

/**
 * sendEvent logs whatever host, identifier, type and parameters were set before it; unset values
 * print as null.
 */
public class AudienceEvent extends BaseEvent {

    private String scriptIdentifier;
    private String hitCollectorHost;

    public AudienceEvent(Context context) {
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    public void setHitCollectorHost(String hitCollectorHost) {
        this.hitCollectorHost = hitCollectorHost;
    }

    public void sendEvent() {
        Log.i("Gemius", eventType + " " + hitCollectorHost + " " + scriptIdentifier + " " + Config.getAppInfo() + " " + extraParameters);
    }
}
