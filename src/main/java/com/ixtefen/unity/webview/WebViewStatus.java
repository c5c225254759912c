package com.ixtefen.unity.webview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

/**
 * State of one web view. It travels between processes as the "web_view_status" extra; the chrome
 * client and the pending scripts belong to the process that made them and are not parcelled.
 */
public class WebViewStatus implements Parcelable {
    public String Url;
    public boolean Opening;
    public boolean ExtraLog;
    public boolean Hiding;
    public boolean DeferredDisplay;
    public boolean DeferringDisplay;
    public boolean IsLoading;
    public double LoadingProgress;
    public String UnitySendMessageGameObjectName;

    /**
     * Position and size as fractions of the parent, with y measured from the bottom.
     */
    public float x;
    public float y;
    public float w;
    public float h;

    public UnityWebChromeClient WebChromeClient;
    public LinkedList<JavaScriptInvoke> PendingJavaScriptInvokes = new LinkedList<JavaScriptInvoke>();

    public WebViewStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Url);
        dest.writeByte((byte) (Opening ? 1 : 0));
        dest.writeByte((byte) (ExtraLog ? 1 : 0));
        dest.writeByte((byte) (Hiding ? 1 : 0));
        dest.writeByte((byte) (DeferredDisplay ? 1 : 0));
        dest.writeByte((byte) (DeferringDisplay ? 1 : 0));
        dest.writeByte((byte) (IsLoading ? 1 : 0));
        dest.writeDouble(LoadingProgress);
        dest.writeString(UnitySendMessageGameObjectName);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(w);
        dest.writeFloat(h);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected WebViewStatus(Parcel in) {
        Url = in.readString();
        Opening = in.readByte() != 0;
        ExtraLog = in.readByte() != 0;
        Hiding = in.readByte() != 0;
        DeferredDisplay = in.readByte() != 0;
        DeferringDisplay = in.readByte() != 0;
        IsLoading = in.readByte() != 0;
        LoadingProgress = in.readDouble();
        UnitySendMessageGameObjectName = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        w = in.readFloat();
        h = in.readFloat();
    }

    public static final Creator<WebViewStatus> CREATOR = new Creator<WebViewStatus>() {
        @Override
        public WebViewStatus createFromParcel(Parcel in) {
            return new WebViewStatus(in);
        }

        @Override
        public WebViewStatus[] newArray(int size) {
            return new WebViewStatus[size];
        }
    };
}
