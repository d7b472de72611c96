/*
 * TripSummary subclass adding no fields or behaviour; only its type differs.
 */
package com.gallevo.sdk.data;

/**
 * The trip up to an accident (its events and trail), uploaded at once when the accident happens.
 */
public class AccidentSummary extends TripSummary {

    public AccidentSummary() {
    }
}
