package com.valmelor.global.gamesdk;

/**
 * Custom events the game reports through GameSdk.reportCustomEvent. eventName is the name the
 * analytics services receive.
 */
public enum EventType {
    VIP3("vip3");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
