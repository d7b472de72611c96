/*
 * Converts meters by fixed factors: 1000 m gives 3280.84 ft and 0.621371 mi.
 */
package com.lordedex.platform.util;

/**
 * Unit Converter
 */
public class UnitConverter {

    public static double metersToFeet(double meters){
        return meters * 3.28084;
    }

    public static double metersToMiles(double meters){
        return meters * 0.000621371;
    }
}
