package com.ixtefen.gmsdkunity.utils;

import com.ixtefen.gmsdkunity.SdkUnity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

/**
 * The utility class for sending messages to Unity Engine
 */
public class UnityMessage {

    /**
     * Must match the name of the GameObject in the Unity scene, or messages are dropped.
     */
    private final String SdkUnityObjectName = "GMSDKHandler";

    /**
     * Created eagerly, so every caller shares one instance.
     */
    private static final UnityMessage instance = new UnityMessage();

    private UnityMessage() { }

    public static UnityMessage getInstance() {
        return instance;
    }

    /**
     * Send a message to Unity Engine
     * In Unity script, public functions attaching on the game object called "GMSDKHandler" can be called
     * @param methodName the target public function's name
     * @param params the parameters
     */
    public void sendToUnity(String methodName, Object params) {
        // Gson writes null params as the string "null".
        String paramsJson = new Gson().toJson(params);
        SdkUnity.log("@UnityMessage.sendToUnity(): " + methodName + ": " + paramsJson);
        UnityPlayer.UnitySendMessage(SdkUnityObjectName, methodName, paramsJson);
    }
}
