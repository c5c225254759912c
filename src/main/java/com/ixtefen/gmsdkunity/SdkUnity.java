/*
 * Static bridge between the Unity game and the native SDK. init captures Unity's current activity
 * and sets the logging flags. Call it first, because getPackageName, openDebugAssistant, showToast
 * and ShareDelegate all use that activity. Most config setters follow one pattern: copy the
 * current SdkCore config with toBuilder, change one field, and call SdkCore.init with the rebuilt
 * config. Each setter call therefore re-initializes SdkCore and needs getConfigs() to be non-null.
 * Results travel back to the game through sendToGame, keyed by MsgType name.
 * runOnAndroidMainThread moves UI and privacy work onto the main looper.
 */
package com.ixtefen.gmsdkunity;

import app.callback.SdkConfig;
import app.callback.SdkCore;

import app.device.LocaleUtils;

import com.ixtefen.sdk.android.model.MSDKError;
import msdk.MsdkError;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.gmsdkunity.utils.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Locale;

import app.net.helpers.ContextUtilsKt;

import privacy.PrivacyPolicy;

public class SdkUnity
{
    /**
     * Assigned only in init and null until then, so methods that dereference it fail if init has
     * not run.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity gameActivity;

    /**
     * Gates log(). init sets it together with shouldWriteLogError, while setLog can set the two
     * independently.
     */
    private static boolean shouldWriteLog;
    private static boolean shouldWriteLogError;

    private static final String TAG = "[GMSdkUnity]";

    public static void enableNativeDebugLog()
    {
        log("enableNativeDebugLog() called");
        // Rebuilds the config with the enabled flag set, which isDebugEnabled later reads back.
        SdkCore.init(SdkCore.getConfigs().toBuilder().setEnabled(true).build());
    }

    public static void exitApp()
    {
        SdkCore.instance.promptExitIfNeeded(new SdkCore.ExitDialogListener()
        {
            @Override
            public void showExitDialog()
            {
                sendToGame(MsgType.OnShowExitDialog, new BaseResult());
            }
        });
    }

    public static String getApplicationKey()
    {
        return SdkCore.getConfigs().getAppKey();
    }

    public static int getChannelSource()
    {
        return SdkCore.getLibraryCode();
    }

    public static String getDefaultLocale()
    {
        Locale locale = LocaleUtils.INSTANCE.getCurrentLocale();
        // Joins language and country with an underscore, so English in the United States gives
        // "en_US". A locale without a country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getDeviceID()
    {
        return String.valueOf(SdkCore.getDeviceId());
    }

    public static int getEnvironment()
    {
        // Returns the enum's declaration position, so the number the game sees depends on the
        // order of SdkCore.Environment constants rather than on the 0/1/2 mapping used by
        // setEnvironment.
        return SdkCore.getConfigs().getEnvironment().ordinal();
    }

    public static Activity getGameActivity()
    {
        return gameActivity;
    }

    public static boolean getLoadingIndicatorEnabled()
    {
        // Reads the same retry flag that setLoadingIndicatorEnabled writes.
        return SdkCore.getConfigs().isRetryEnabled();
    }

    public static String getNativeSDKVersion()
    {
        return "5.15.0";
    }

    public static String getPackageName()
    {
        return gameActivity.getPackageName();
    }

    public static int getPrivacyPolicyStatus()
    {
        return PrivacyPolicy.getStatus();
    }

    /**
     * Needs UnityPlayer.currentActivity to be non-null, because the log line below dereferences
     * it.
     */
    public static void init(boolean shouldWriteLog)
    {
        SdkUnity.shouldWriteLog = shouldWriteLog;
        SdkUnity.shouldWriteLogError = shouldWriteLog;

        gameActivity = UnityPlayer.currentActivity;
        log("init used activity: " + gameActivity.getClass().getSimpleName());
    }

    public static boolean isDebugEnabled()
    {
        // Only this getter guards against a missing config. The other config methods dereference
        // getConfigs() directly.
        if (SdkCore.getConfigs() == null)
        {
            return false;
        }
        return SdkCore.getConfigs().isEnabled();
    }

    public static boolean isPlatformAppInstalled(int platform)
    {
        return SdkCore.isFlagEnabled(platform);
    }

    public static boolean isPrivacyPolicyAgreed()
    {
        return PrivacyPolicy.isAgreed();
    }

    public static void log(String message)
    {
        if (shouldLog())
        {
            Log.d(TAG, message);
        }
    }

    public static void logError(MsdkError error)
    {
        logError(error.getLocalizedMessage());
    }

    public static void logError(MSDKError error)
    {
        logError(error.getLocalizedMessage());
    }

    public static void logError(String message)
    {
        // Checks shouldWriteLogError alone, so errors can still be logged after setLog turns debug
        // logging off.
        if (shouldWriteLogError)
        {
            Log.e(TAG, message);
        }
    }

    public static void openDebugAssistant()
    {
        // Starts the screen through an implicit Intent whose action string is the assistant class
        // name.
        ContextUtilsKt.tryStartActivity(gameActivity, new Intent("com.ixtefen.sdk.android.assistant.ui.AssistantActivity"));
    }

    public static void overrideHost(String host)
    {
        // Copy, change one field, re-init: the same pattern the other config setters use.
        SdkConfig.Builder configs = SdkCore.getConfigs().toBuilder();
        configs.setPrimaryHost(host);
        SdkCore.init(configs.build());
    }

    public static void overrideOAuthHost(String host)
    {
        SdkConfig.Builder configs = SdkCore.getConfigs().toBuilder();
        configs.setSecondaryHost(host);
        SdkCore.init(configs.build());
    }

    /**
     * A null runnable is ignored. Off the main thread the work is posted and runs later, so
     * callers cannot assume it has finished when this returns.
     */
    public static void runOnAndroidMainThread(Runnable runnable)
    {
        if (runnable == null)
        {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // already on android main thread
            runnable.run();
        }
        else
        {
            // post it to android main thread
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
    public static void sendToGame(MsgType msgType, Object object)
    {
        UnityMessage.getInstance().sendToUnity(msgType.name(), object);
    }

    public static void setApplicationKey(String applicationKey)
    {
        SdkConfig.Builder configs = SdkCore.getConfigs().toBuilder();
        configs.setAppKey(applicationKey);
        SdkCore.init(configs.build());
    }

    public static void setCloudBackupEnable(boolean enabled)
    {
        SdkConfig.LogConfig logConfig = SdkCore.getConfigs().getLogConfig();
        logConfig.setConsoleEnabled(enabled);
        SdkCore.init(SdkCore.getConfigs().toBuilder().setLogConfig(logConfig).build());
    }

    public static void setCustomExternalFileName(String externalName)
    {
        SdkConfig.LogConfig logConfig = SdkCore.getConfigs().getLogConfig();
        logConfig.setFileName(externalName);
        SdkCore.init(SdkCore.getConfigs().toBuilder().setLogConfig(logConfig).build());
    }

    /**
     * @param environment 0 for production, 1 for test, 2 for dev
     */
    public static void setEnvironment(int environment)
    {
        // Any value other than 1 or 2 falls back to PRODUCTION. For example, 5 or -1 both select
        // PRODUCTION.
        SdkCore.Environment env = SdkCore.Environment.PRODUCTION;
        switch (environment)
        {
            case 1:
                env = SdkCore.Environment.TEST;
                break;
            case 2:
                env = SdkCore.Environment.DEV;
                break;
        }
        SdkConfig.Builder configs = SdkCore.getConfigs().toBuilder();
        configs.setEnvironment(env);
        SdkCore.init(configs.build());
    }

    /**
     * Trims entries and drops null, blank and control-character entries, then replaces the whole
     * extra user agent list. For example, {" a ", null, "  ", "b\tc"} becomes {"a"}. A null array
     * clears the list.
     */
    public static void setExtraUserAgent(String[] userAgents)
    {
        SdkConfig.Builder configs = SdkCore.getConfigs().toBuilder();
        if (userAgents == null)
        {
            userAgents = new String[0];
        }
        ArrayList<String> list = new ArrayList<>(userAgents.length);
        int length = userAgents.length;
        boolean hasInvalidCharacter;
        for (int i = 0; i < length; i++)
        {
            String str = userAgents[i];
            if (str == null)
            {
                continue;
            }
            // trim removes leading and trailing characters up to the space, including newlines, so
            // only control characters inside the text reach the check below.
            str = str.trim();
            if (str.isEmpty())
            {
                continue;
            }
            hasInvalidCharacter = false;
            for (int j = 0; j < str.length(); j++)
            {
                if (Character.isISOControl(str.charAt(j)))
                {
                    hasInvalidCharacter = true;
                    break;
                }
            }
            // entries with control characters are skipped
            if (hasInvalidCharacter)
            {
                continue;
            }
            list.add(str);
        }
        // Passes an empty array when nothing survives, which still replaces any earlier values.
        configs.setExtraUserAgents(list.toArray(new String[0]));
        SdkCore.init(configs.build());
    }

    public static void setFacebookGraphApiVersion(String version)
    {
        SdkCore.init(SdkCore.getConfigs().toBuilder().setVersion(version).build());
    }

    public static void setHideSensitiveLog(boolean hideLog)
    {
        SdkCore.init(SdkCore.getConfigs().toBuilder().setProduction(hideLog).build());
    }

    /**
     * Set min interval to do token checking.
     */
    public static void setInspectTokenInterval(long interval)
    {
        SdkCore.init(SdkCore.getConfigs().toBuilder().setConnectTimeout(interval).build());
    }

    public static void setLoadingIndicatorEnabled(boolean isEnabled)
    {
        SdkConfig.Builder configs = SdkCore.getConfigs().toBuilder();
        configs.setRetryEnabled(isEnabled);
        SdkCore.init(configs.build());
    }

    public static void setLocalBackupEnable(boolean enabled)
    {
        SdkConfig.LogConfig logConfig = SdkCore.getConfigs().getLogConfig();
        logConfig.setFileEnabled(enabled);
        SdkCore.init(SdkCore.getConfigs().toBuilder().setLogConfig(logConfig).build());
    }

    public static void setLog(boolean shouldWriteLog, boolean shouldWriteLogError)
    {
        SdkUnity.shouldWriteLog = shouldWriteLog;
        SdkUnity.shouldWriteLogError = shouldWriteLogError;
    }

    public static void setPermissionRationaleDialogEnable(boolean enabled)
    {
        SdkCore.init(SdkCore.getConfigs().toBuilder().setLogEnabled(enabled).build());
    }

    /**
     * The status is applied on the main thread. A getPrivacyPolicyStatus call from another thread
     * right after this may still see the previous value.
     */
    public static void setPrivacyPolicyStatus(final int status)
    {
        runOnAndroidMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                PrivacyPolicy.setStatus(status);
            }
        });
    }

    /**
     * Set min interval to do token refreshing.
     */
    public static void setRefreshTokenInterval(long interval)
    {
        SdkCore.init(SdkCore.getConfigs().toBuilder().setReadTimeout(interval).build());
    }

    public static void setStorageNamePrefix(String prefix)
    {
        SdkConfig.Builder configs = SdkCore.getConfigs().toBuilder();
        // A null or empty prefix leaves the current prefix unchanged, but SdkCore is
        // re-initialized anyway.
        if (!TextUtils.isEmpty(prefix))
        {
            configs.setPrefix(prefix);
        }
        SdkCore.init(configs.build());
    }

    public static boolean shouldLog()
    {
        return shouldWriteLog;
    }

    public static void showToast(final String message)
    {
        // Toast must be shown from the main thread. It uses the activity stored by init.
        runOnAndroidMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(SdkUnity.getGameActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
