/*
 * Carries one Authentication value, stored by the constructor and returned by the getter; no
 * method replaces it later.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.api.Authentication;

public class AuthenticationHolder
{
    private Authentication authentication;

    public AuthenticationHolder(Authentication authentication)
    {
        this.authentication = authentication;
    }

    public Authentication getAuthentication()
    {
        return authentication;
    }
}
