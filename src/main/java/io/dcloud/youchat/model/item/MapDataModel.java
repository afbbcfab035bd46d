/*
 * Mutable holder for a location bubble: longitude and latitude as doubles plus a place name and an
 * address, filled through its setters and with no logic of its own.
 */
package io.dcloud.youchat.model.item;

/**
 * A location bubble's content: the point and its name and address.
 */
public class MapDataModel {
    /**
     * Coordinates that are never set stay 0.0, which is also a real point, so an unset location
     * cannot be told apart from one at 0, 0.
     */
    private double longitude;
    private double latitude;
    private String name;
    private String address;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
