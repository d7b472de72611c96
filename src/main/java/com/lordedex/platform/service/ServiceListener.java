/*
 * The callbacks a service makes: onStart when a request is sent, then onFinish before onSuccess or
 * onError.
 */
package com.lordedex.platform.service;

public interface ServiceListener<T> {
    void onStart(int requestType);

    void onSuccess(T data, int requestType);

    void onError(String message);

    void onFinish(int requestType);
}
