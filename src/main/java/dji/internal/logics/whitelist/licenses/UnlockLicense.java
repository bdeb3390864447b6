/*
 * Holds one unlock licence as a fixed value: the constructor sets every field once, getters read
 * them back, and nothing is checked or derived.
 */
package dji.internal.logics.whitelist.licenses;

/**
 * A licence that lets one flight controller fly in a zone during a time window, as the aircraft
 * holds it: with its index on the aircraft and whether it is enabled.
 */
public class UnlockLicense {
    /**
     * The licence's index on the aircraft, apart from areaId, which names the database zone.
     */
    private final int id;
    private final LicenseType licenseType;
    private final int areaId;
    private final String name;
    /**
     * Latitude, longitude and radius give the circle of a CIRCLE_UNLOCK_AREA licence.
     */
    private final double latitude;
    private final double longitude;
    private final int radius;
    /**
     * startTime and endTime bound the validity window; the constructor keeps them as passed,
     * without checking that the start comes first.
     */
    private final long startTime;
    private final long endTime;
    private final String serialNumber;
    /**
     * A licence can be held on the aircraft and still be turned off.
     */
    private final boolean enabled;

    /**
     * Arguments are stored exactly as given, so a null name, type or serial number stays null.
     */
    public UnlockLicense(int id, LicenseType licenseType, int areaId, String name, double latitude, double longitude,
                         int radius, long startTime, long endTime, String serialNumber, boolean enabled) {
        this.id = id;
        this.licenseType = licenseType;
        this.areaId = areaId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.startTime = startTime;
        this.endTime = endTime;
        this.serialNumber = serialNumber;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    /** The zone of an AREA_UNLOCK licence; -1 for a circle. */
    public int getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Metres. */
    public int getRadius() {
        return radius;
    }

    /** Milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** The flight controller the licence is for. */
    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
