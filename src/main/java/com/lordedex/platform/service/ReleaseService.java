/*
 * Asks the update API for release information about an app and hands it to the listener under the
 * caller's request type.
 */
package com.lordedex.platform.service;

import com.lordedex.platform.model.AppReleaseInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReleaseService extends BaseService<AppReleaseInfo> {
    public void checkAppRelease(String appName, final int requestType) {
        listener.onStart(requestType);

        String appNameFormatted = AppReleaseInfo.toUnderscore(appName);

        // The app name goes first, in its underscore form, and the second argument is always the
        // fixed string "46".
        restClient.getUpdateApi().getAppRelease(appNameFormatted, String.valueOf(46), new Callback<AppReleaseInfo>() {
            @Override
            public void success(AppReleaseInfo appReleaseInfo, Response response) {
                dispatchSuccess(appReleaseInfo, requestType);
            }

            @Override
            public void failure(RetrofitError error) {
                dispatchError(error, requestType);
            }
        });
    }
}
