// Plain stand-in for the Gemius SDK, which no registry serves: a hit and its parameters.
package com.gemius.sdk.audience;

import java.util.TreeMap;

/**
 * Keeps parameters sorted by key; a repeated key overwrites the earlier value.
 */
public abstract class BaseEvent {

    public enum EventType {
        FULL_PAGEVIEW
    }

    protected final TreeMap<String, String> extraParameters = new TreeMap<>();
    protected EventType eventType;

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
