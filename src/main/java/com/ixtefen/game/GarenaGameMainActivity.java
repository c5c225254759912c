/*
 * Serves as Unity's main Android activity and also as an androidx LifecycleOwner. Each Android
 * lifecycle callback is mirrored into a LifecycleRegistry and passed on to WebViewManager. While
 * WebViewManager shows a custom view, the back and escape keys and onBackPressed are swallowed.
 * Activity results go first to the web view, sharing and file helpers and only then to the base
 * class. New intents are handed to Firebase's MessageForwardingService through reflection.
 * GnGSendToUnity is the static route for messages to Unity, and it stops delivering once onDestroy
 * has set the destroying flag.
 */
package com.ixtefen.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.ixtefen.gmsdkunity.ShareDelegate;
import com.ixtefen.gmsdkunity.utils.FileUtils;
import com.ixtefen.unity.webview.WebViewManager;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unity主Activity类
 */
public
class GarenaGameMainActivity
    extends UnityPlayerActivity
    implements LifecycleOwner
{
private static final String LOG_TAG = "GameMainActivity";

/**
 * Static, so it outlives the instance. Only onDestroy writes it, setting it to true.
 */
private static boolean _IsDestroying; // 标记是否正在销毁UnityActivity

// 创建生命周期注册表
LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

/**
 * Drops the message silently when there is no current Unity activity, when destruction has begun,
 * or when either name is null or empty. The message text itself is not checked.
 */
public static
void GnGSendToUnity(String goName, String functionName, String message)
{
    if (UnityPlayer.currentActivity == null)
    {
        return;
    }

    if (GarenaGameMainActivity.IsDestroying())
    {
        return;
    }

    if (goName != null && goName.length() > 0 && functionName != null && functionName.length() > 0)
    {
        UnityPlayer.UnitySendMessage(goName, functionName, message);
    }
}

public static
boolean IsDestroying()
{
    return _IsDestroying;
}

@NonNull
@Override
public
Lifecycle getLifecycle()
{
    return lifecycleRegistry;
}

@Override
protected
void onActivityResult(int requestCode, int resultCode, Intent data)
{
    // Every helper receives the same request code, result code and data, and the base class is
    // called last.
    WebViewManager.onActivityResult(requestCode, resultCode, data);
    ShareDelegate.onActivityResult(requestCode, resultCode, data);
    FileUtils.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
}

@Override
public
void onBackPressed()
{
    if (WebViewManager.isShowingCustomView())
    { return; }

    super.onBackPressed();
}

@Override
protected
void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    // Follows super.onCreate so the registry reports ON_CREATE only after the Unity activity is
    // set up.
    this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    WebViewManager.onActivityCreate(this);
    UnityMessenger messenger = UnityMessenger.I();
    // Web view messages then travel through the UnityMessenger singleton into GnGSendToUnity.
    WebViewManager.setUnityMessenger(messenger);
    // 开启硬件加速
    getWindow().setFlags(0x1000000, 0x1000000);
}

@Override
protected
void onDestroy()
{
    // Set before the web view is torn down, so any message sent during teardown is dropped instead
    // of reaching Unity.
    GarenaGameMainActivity._IsDestroying = true;

    WebViewManager.onActivityDestroy(this);
    // Unlike onCreate, the registry event here comes before super.onDestroy.
    this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    super.onDestroy();
}

@Override
public
boolean onKeyDown(int keyCode, KeyEvent event)
{
    // Returning true consumes the key. Both keyDown and keyUp do this, so neither half of the
    // press reaches Unity while the custom view is shown.
    if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && WebViewManager.isShowingCustomView())
    { return true; }

    return super.onKeyDown(keyCode, event);
}

@Override
public
boolean onKeyUp(int keyCode, KeyEvent event)
{
    if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && WebViewManager.isShowingCustomView())
    { return true; }

    return super.onKeyUp(keyCode, event);
}

/**
 * 将接收到的Intent转发给com.google.firebase.messaging.MessageForwardingService进行处理
 */
@Override
protected
void onNewIntent(Intent intent)
{
    super.onNewIntent(intent);

    // Any failure, including a missing service class, is swallowed. The intent then gets only the
    // base class handling above.
    try
    {
        // 先检查MessageForwardingService是否存在
        Class<?> serviceClazz = Class.forName("com.google.firebase.messaging.MessageForwardingService");
        // 读取MessageForwardingService的静态字段
        int serviceFieldValue = MessageForwardingService.a;

        // Builds an explicit intent to the service. It uses the action read from the service's
        // public ACTION_REMOTE_INTENT field and carries over the incoming intent's extras and data
        // URI.
        Intent forwardingIntent = new Intent(this, serviceClazz);
        Field shootAddressField = serviceClazz.getField("ACTION_REMOTE_INTENT");
        String shootAddress = (String) shootAddressField.get(null);
        forwardingIntent.setAction(shootAddress);
        forwardingIntent.putExtras(intent);
        forwardingIntent.setData(intent.getData());

        try
        {
            // Prefers the service's static enqueueWork(Context, Intent). If that method does not
            // exist, the service is started directly.
            Method enqueueWorkMethod = serviceClazz.getMethod("enqueueWork", Context.class, Intent.class);
            enqueueWorkMethod.invoke(null, this, forwardingIntent);
        }
        catch (NoSuchMethodException noSuchMethodException)
        {
            startService(forwardingIntent);
        }
    }
    catch (ClassNotFoundException e)
    {
        // 不存在MessageForwardingService就简单的无视之即可
    }
    catch (Throwable e)
    {
        // 反射调用FCM消息转发失败时忽略
    }
}

@Override
protected
void onPause()
{
    super.onPause();

    WebViewManager.onActivityPause(this);
    // For pause, resume, start and stop, the base class runs first and then the web view and the
    // registry are notified.
    this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
}

@Override
protected
void onResume()
{
    super.onResume();

    WebViewManager.onActivityResume(this);
    this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
}

@Override
protected
void onStart()
{
    super.onStart();

    WebViewManager.onActivityStart(this);
    this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
}

@Override
protected
void onStop()
{
    super.onStop();

    WebViewManager.onActivityStop(this);
    this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
}

@Override
public
void onWindowFocusChanged(boolean hasFocus)
{
    // When WebViewManager asks for it, focus changes are kept from the base class entirely.
    if (!WebViewManager.ignoreActivityWindowFocusChanged())
    { super.onWindowFocusChanged(hasFocus); }
}

}
