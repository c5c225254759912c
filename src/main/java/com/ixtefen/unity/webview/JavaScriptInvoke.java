/*
 * Carries one JavaScript call for a web view: the target view id, script code, callback name and
 * request id. It is Parcelable, so it can travel inside a Bundle or Intent.
 */
package com.ixtefen.unity.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class JavaScriptInvoke implements Parcelable {
    public int webViewId;
    public String code;
    public String callback;
    public String id;

    public JavaScriptInvoke() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order, and the Parcel constructor reads them back in the same
        // order, so changing one side without the other mixes up the values.
        dest.writeInt(webViewId);
        dest.writeString(code);
        dest.writeString(callback);
        dest.writeString(id);
    }

    protected JavaScriptInvoke(Parcel in) {
        webViewId = in.readInt();
        code = in.readString();
        callback = in.readString();
        id = in.readString();
    }

    public static final Creator<JavaScriptInvoke> CREATOR = new Creator<JavaScriptInvoke>() {
        @Override
        public JavaScriptInvoke createFromParcel(Parcel in) {
            return new JavaScriptInvoke(in);
        }

        @Override
        public JavaScriptInvoke[] newArray(int size) {
            return new JavaScriptInvoke[size];
        }
    };
}
