// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.models.ApiError;
import com.twitter.sdk.android.core.models.ApiErrors;

import retrofit2.Response;

/** An error answer of the Twitter API: its first error, read from the body {"errors":[{"code","message"}]}. */
public class TwitterApiException extends TwitterException {
    private final ApiError apiError;

    public TwitterApiException(Response response) {
        super("HTTP request failed, Status: " + response.code());
        this.apiError = readApiError(response);
    }

    public String getErrorMessage() {
        return apiError == null ? null : apiError.message;
    }

    public static ApiError readApiError(Response response) {
        try {
            okhttp3.ResponseBody body = response.errorBody();
            if (body == null) return null;
            ApiErrors errors = new Gson().fromJson(body.source().peek().readUtf8(), ApiErrors.class);
            return errors == null || errors.errors == null || errors.errors.isEmpty() ? null : errors.errors.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
