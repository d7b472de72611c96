/*
 * One-method callback, so a lambda can implement it; onCompletion receives the finished
 * operation's result.
 */
package com.gallevo.sdk;

/**
 * Receives the result of an asynchronous Gallevo operation.
 */
public interface GallevoOperationCallback {
    void onCompletion(GallevoOperationResult result);
}
