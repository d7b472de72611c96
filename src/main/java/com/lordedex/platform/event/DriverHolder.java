/*
 * Carries one Driver, set by the constructor and returned unchanged by getDriver.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.Driver;

public class DriverHolder
{
    private Driver driver;

    public DriverHolder(Driver driver)
    {
        this.driver = driver;
    }

    public Driver getDriver()
    {
        return driver;
    }
}
