// Plain stand-in for the Gemius SDK, which no registry serves: the default hit collector and script.
package com.gemius.sdk.audience;

public final class AudienceConfig {

    private static final AudienceConfig SINGLETON = new AudienceConfig();

    private AudienceConfig() {
    }

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public void setHitCollectorHost(String host) {
    }

    public void setScriptIdentifier(String identifier) {
    }
}
