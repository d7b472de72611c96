/*
 * Carries one Vehicle, assigned by the constructor and returned unchanged by getVehicle.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.Vehicle;

public class VehicleHolder
{
    private Vehicle vehicle;

    public VehicleHolder(Vehicle vehicle)
    {
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle()
    {
        return vehicle;
    }
}
