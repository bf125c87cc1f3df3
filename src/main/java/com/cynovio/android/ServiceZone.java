package com.cynovio.android;

/**
 * Service zone of the SDK's servers.
 */
public enum ServiceZone {
    REAL;

    /**
     * Returns the zone of the given name (any case), or {@code fallback} if there is none.
     */
    public static ServiceZone toServiceZone(String name, ServiceZone fallback) {
        for (ServiceZone zone : values()) {
            if (zone.name().equalsIgnoreCase(name)) {
                return zone;
            }
        }
        return fallback;
    }
}
