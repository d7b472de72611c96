/*
 * Holds one AliasResult fixed at construction; the class has no setter, so the reference never
 * changes afterwards.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.api.AliasResult;

public class AliasResultHolder
{
    private AliasResult aliasResult;

    public AliasResultHolder(AliasResult aliasResult)
    {
        this.aliasResult = aliasResult;
    }

    public AliasResult getAliasResult()
    {
        return aliasResult;
    }
}
