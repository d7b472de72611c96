/*
 * Carries one AliasResult, set once by the constructor and read back unchanged through its getter.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.api.AliasResult;

public class AliasResultBox
{
    private AliasResult aliasResult;

    public AliasResultBox(AliasResult aliasResult)
    {
        this.aliasResult = aliasResult;
    }

    public AliasResult getAliasResult()
    {
        return aliasResult;
    }
}
