/*
 * Carries a web view's id, URL, position, size and option flags so that it can travel in a Parcel.
 * merge fills the option fields from a WebViewParameters. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, and CREATOR is what Parcel uses to rebuild an
 * instance.
 */
package com.ixtefen.unity.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewActivityParameters implements Parcelable {

    public int id;

    public String url;

    public float x;
    public float y;
    public float w;
    public float h;

    /**
     * These defaults apply until merge or the Parcel constructor overwrites them.
     */
    public boolean scaling = false;
    public boolean cookie = true;
    public boolean defer_display = false;
    public boolean extra_log = false;
    public boolean auto_play_media = true;
    public boolean hardware_acceleration = true;
    public String unity_send_message_gameobject_name;
    public String script_handler_name;

    public WebViewActivityParameters(int id) {
        this.id = id;
    }

    /**
     * Copies only the option flags and the game object name; id, url, x, y, w, h and
     * script_handler_name keep their values.
     */
    public void merge(WebViewParameters params) {
        this.scaling = params.Scaling;
        this.cookie = params.UseCookie;
        this.defer_display = params.DeferredDisplay;
        this.extra_log = params.ExtraLog;
        this.auto_play_media = params.AutoPlayMedia;
        this.hardware_acceleration = params.HardwareAcceleration;
        this.unity_send_message_gameobject_name = params.UnitySendMessageGameObjectName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
        dest.writeByte((byte) (this.scaling ? 1 : 0));
        dest.writeByte((byte) (this.cookie ? 1 : 0));
        dest.writeByte((byte) (this.defer_display ? 1 : 0));
        dest.writeByte((byte) (this.extra_log ? 1 : 0));
        dest.writeByte((byte) (this.auto_play_media ? 1 : 0));
        dest.writeByte((byte) (this.hardware_acceleration ? 1 : 0));
        dest.writeString(this.unity_send_message_gameobject_name);
        dest.writeString(this.script_handler_name);
    }

    /**
     * Mirrors writeToParcel step by step; any nonzero byte reads as true.
     */
    protected WebViewActivityParameters(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.scaling = (in.readByte() != 0);
        this.cookie = (in.readByte() != 0);
        this.defer_display = (in.readByte() != 0);
        this.extra_log = (in.readByte() != 0);
        this.auto_play_media = (in.readByte() != 0);
        this.hardware_acceleration = (in.readByte() != 0);
        this.unity_send_message_gameobject_name = in.readString();
        this.script_handler_name = in.readString();
    }

    public static final Parcelable.Creator<WebViewActivityParameters> CREATOR = new Parcelable.Creator<WebViewActivityParameters>() {
        @Override
        public WebViewActivityParameters createFromParcel(Parcel source) {
            return new WebViewActivityParameters(source);
        }

        @Override
        public WebViewActivityParameters[] newArray(int size) {
            return new WebViewActivityParameters[size];
        }
    };
}
