/*
 * Carries the seven values of one location fix. They are set only by the constructor and read back
 * through getters, so a built Location never changes. MapperUtils fills it from a platform fix,
 * field by field.
 */
package com.library.vyom.location.models;

/**
 * The library's own location value: what one fix gives an app.
 */
public class Location {
    private double latitude;
    private double longitude;
    private float accuracy;
    private double altitude;
    private float speed;
    private float bearing;
    /**
     * Copied from the platform fix's getTime, so it holds UTC milliseconds since the epoch, not
     * elapsed realtime.
     */
    private long time;

    public Location(double latitude, double longitude, float accuracy, double altitude, float speed, float bearing, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public long getTime() {
        return time;
    }
}
