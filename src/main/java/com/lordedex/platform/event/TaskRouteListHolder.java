/*
 * Carries a list of TaskRoute objects; the getter returns the same ArrayList it was given, so
 * changes made through it are shared.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.TaskRoute;

import java.util.ArrayList;

public class TaskRouteListHolder
{
    private ArrayList<TaskRoute> taskRoutes;

    public TaskRouteListHolder(ArrayList<TaskRoute> taskRoutes)
    {
        this.taskRoutes = taskRoutes;
    }

    public ArrayList<TaskRoute> getTaskRoutes()
    {
        return taskRoutes;
    }
}
