/*
 * Carries the outcome of a JavaScript call: the request's id and callback, plus either an error or
 * a value. It is Parcelable. The private no-argument constructor leaves construction to the Error
 * and Result factories. Each factory sets one of error and value and leaves the other null, so a
 * non-null error marks a failure.
 */
package com.ixtefen.unity.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class JavaScriptResult implements Parcelable {
    /**
     * Both prefixes end with a colon and space, so a detail can be appended directly.
     */
    public static final String ERROR_NO_WEB_VIEW = "WebView is null: ";
    public static final String ERROR_API_LEVEL_TOO_LOW = "API level too low: ";

    public String id;
    public String callback;
    public String error;
    public String value;

    private JavaScriptResult() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor below.
        dest.writeString(id);
        dest.writeString(callback);
        dest.writeString(error);
        dest.writeString(value);
    }

    protected JavaScriptResult(Parcel in) {
        id = in.readString();
        callback = in.readString();
        error = in.readString();
        value = in.readString();
    }

    public static final Creator<JavaScriptResult> CREATOR = new Creator<JavaScriptResult>() {
        @Override
        public JavaScriptResult createFromParcel(Parcel in) {
            return new JavaScriptResult(in);
        }

        @Override
        public JavaScriptResult[] newArray(int size) {
            return new JavaScriptResult[size];
        }
    };

    /**
     * For example, Error(ERROR_NO_WEB_VIEW + 3, "cb", "7") yields error "WebView is null: 3",
     * value null, callback "cb" and id "7".
     */
    public static JavaScriptResult Error(String message, String callback, String id) {
        JavaScriptResult result = new JavaScriptResult();

        result.error = message;
        result.callback = callback;
        result.id = id;

        return result;
    }

    /**
     * Sets value and leaves error null, so a caller that checks error first sees success.
     */
    public static JavaScriptResult Result(String message, String callback, String id) {
        JavaScriptResult result = new JavaScriptResult();

        result.value = message;
        result.callback = callback;
        result.id = id;

        return result;
    }
}
