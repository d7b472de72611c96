/*
 * Implementations decide how the text passed to setInfo is shown.
 */
package com.lordedex.platform.view;

/**
 * A marker's info window view that shows one line of text.
 */
public interface IInfoWindowBase {
    void setInfo(String info);
}
