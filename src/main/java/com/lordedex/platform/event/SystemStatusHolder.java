/*
 * Carries one SystemStatus, assigned once by the constructor and handed back as the same reference
 * by its getter.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.firebase.SystemStatus;

public class SystemStatusHolder
{
    private SystemStatus systemStatus;

    public SystemStatusHolder(SystemStatus systemStatus)
    {
        this.systemStatus = systemStatus;
    }

    public SystemStatus getSystemStatus()
    {
        return systemStatus;
    }
}
