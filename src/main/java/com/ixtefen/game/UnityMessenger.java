/*
 * Singleton IUnityMessenger that hands each web view message to GnGSendToUnity, which applies that
 * method's null, empty-name and destroying checks.
 */
package com.ixtefen.game;

import com.ixtefen.unity.webview.IUnityMessenger;

/**
 * Unity消息传递接口实现类
 */
class UnityMessenger
    implements IUnityMessenger
{

private static UnityMessenger instance;

// 单例模式
public static
UnityMessenger I()
{
    return instance != null ? instance : (instance = new UnityMessenger());
}

@Override
public
void Send(String goName, String functionName, String msg)
{
    GarenaGameMainActivity.GnGSendToUnity(goName, functionName, msg);
}
}
