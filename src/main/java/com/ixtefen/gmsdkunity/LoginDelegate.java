/*
 * Bridges Unity and the SDK's AccountManager for login. One lazily created AccountManager is
 * shared with BindDelegate, except in hasGuestAccount. A JSON login request goes through
 * parseLoginParams, which maps the platform number to a feature class and reflectively asks it for
 * LoginParams, falling back to a plain platform-only LoginParams. Some results are returned
 * directly (guest id, password, login record JSON). Others go out asynchronously through
 * SdkUnity.sendToGame. Login outcomes are sent only from onSessionStatusChanged. Play Games
 * helpers are reached by reflection and are only logged when they cannot be called.
 */
package com.ixtefen.gmsdkunity;

import com.ixtefen.sdk.android.login.listener.OnLoginListener;

import com.ixtefen.sdk.android.login.model.GuestAccount;
import com.ixtefen.sdk.android.login.model.LoginParams;
import com.ixtefen.sdk.android.login.model.LoginSessionStatus;

import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.Callback;

import com.ixtefen.sdk.android.model.MSDKError;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.login.LoginLocationManager;

import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.login.model.LoginToken;
import com.ixtefen.sdk.android.login.model.RecommendedServerInfo;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Login bridge for Unity. It is also the OnLoginListener passed to both login calls, so
 * onSessionStatusChanged produces OnLogin.
 */
public class LoginDelegate
    implements OnLoginListener
{

/**
 * Target for Gson when parsing Unity's login JSON. Fields missing from the JSON keep their
 * defaults: false, 0 or null.
 */
public static
class CompatibleLoginParams
{
public boolean isOneClick;
public int platform;
public boolean shouldShowConnect;
public List<Integer> scopes;
public List<Integer> androidFacebookPermissions;
public List<Integer> androidVkPermissions;
public String pageTitle;
}
public static
class GetAvailableLoginPlatformsResult
    extends BaseResult
{
public List<Integer> platforms;
}
public static
class LoginResult
    extends BaseResult
{

public int originalPlatform;
public String openId;
public String accessToken;
public int loginPlatform;
public int primaryPlatform;
public long expiryTimeInSeconds;

/**
 * A null token leaves every field at its default, for example openId null and expiryTimeInSeconds
 * 0.
 */
public
void setData(LoginToken authToken)
{
    if (authToken != null)
    {
        originalPlatform  = authToken.getOriginalPlatform();
        openId            = authToken.getOpenId();
        accessToken       = authToken.getAccessToken();
        loginPlatform     = authToken.getEffectiveLoginPlatform();
        primaryPlatform   = authToken.getPrimaryPlatform();
        expiryTimeInSeconds = authToken.getExpiryTimeInSeconds();
    }
}
}
public static
class OnFindBackGuestResult
    extends BaseResult
{
public String uid;
public String password;
}
public static
class OnGetServerRecommendationResult
    extends BaseResult
{
public RecommendedServerInfo data;
}

private static Gson gson = new Gson();
/**
 * volatile is needed for the double-checked creation below, so other threads see a fully built
 * manager.
 */
private static volatile AccountManager accountManager;

/**
 * The first call creates the manager from SdkUnity.getGameActivity() while holding the
 * AccountManager class lock. Later calls return the same instance without locking.
 */
public static
AccountManager getAccountManager()
{
    if (accountManager == null)
    {
        synchronized (AccountManager.class)
        {
            if (accountManager == null)
            { accountManager = new AccountManager(SdkUnity.getGameActivity()); }
        }
    }
    return accountManager;
}

/**
 * Calls a public no-argument static method on the Play Games feature class. Every failure,
 * including a missing class or method, is only logged, and nothing is reported to Unity.
 */
private static
void invokeStaticMethod(String methodName)
{
    try
    {
        Class<?> clazz = Class.forName("com.ixtefen.gmsdkunity.features.PlayGamesRecall");
        Method method = clazz.getMethod(methodName);
        method.invoke(null);
    }
    catch (ClassNotFoundException e)
    {
        SdkUnity.log(e.getMessage());
    }
    catch (NoSuchMethodException e)
    {
        SdkUnity.log(e.getMessage());
    }
    catch (Exception e)
    {
        SdkUnity.log(e.getMessage());
    }
}

/**
 * Example: {"platform":3} goes to FacebookLogin.getLoginParams. {"platform":2} matches no case, so
 * the result is new LoginParams(2). When Gson yields null, the method logs and returns null, and
 * login(String) then passes that null on to AccountManager.login.
 */
public static
LoginParams parseLoginParams(String loginParamsJson)
{
    CompatibleLoginParams compatibleLoginParams = gson.fromJson(loginParamsJson, CompatibleLoginParams.class);
    LoginParams loginParams = null;

    if (compatibleLoginParams == null)
    {
        SdkUnity.logError("loginParams is null");
        return null;
    }

    String loginParamsClass = "";
    switch (compatibleLoginParams.platform)
    {
    case 1:
        loginParamsClass = "com.ixtefen.gmsdkunity.features.GarenaLogin";
        break;
    case 3:
        loginParamsClass = "com.ixtefen.gmsdkunity.features.FacebookLogin";
        break;
    case 5:
        loginParamsClass = "com.ixtefen.gmsdkunity.features.VKLogin";
        break;
    case 31:
        loginParamsClass = "com.ixtefen.gmsdkunity.features.TapTapLogin";
        break;
    case 13:
        loginParamsClass = "com.ixtefen.gmsdkunity.features.EmailLogin";
        break;
    case 21:
        loginParamsClass = "com.ixtefen.gmsdkunity.features.MobileNumberLogin";
        break;
    default:
        break;
    }

    if (!TextUtils.isEmpty(loginParamsClass))
    {
        try
        {
            Class<?> paramsClass = Class.forName(loginParamsClass);
            Method getLoginParamsMethod = paramsClass.getMethod("getLoginParams", CompatibleLoginParams.class);
            loginParams = (LoginParams) getLoginParamsMethod.invoke(null, compatibleLoginParams);
        }
        catch (ClassNotFoundException e)
        {
            SdkUnity.logError("LoginDelegate.login(): Class.forName not found");
        }
        catch (Exception e)
        {
            SdkUnity.logError("LoginDelegate.login(): invoke getLoginParams error, " + loginParamsJson);
        }
    }

    // Covers unmapped platforms, a missing feature class, and a getLoginParams that threw or
    // returned null. All fall back to a LoginParams holding only the platform number.
    if (loginParams == null)
    {
        loginParams = new LoginParams(compatibleLoginParams.platform);
    }
    return loginParams;
}

public
void checkPlayGamesSignInState()
{
    invokeStaticMethod("checkPlayGamesSignInState");
}

public
void deleteGuest()
{
    AccountManager manager = getAccountManager();
    manager.deleteGuest();
}

public
void findBackGuest()
{
    getAccountManager().findBackGuest(result -> {
        LoginDelegate.OnFindBackGuestResult callbackResult = new LoginDelegate.OnFindBackGuestResult();
        if (result.isSuccess())
        {
            // resultCode is set to 0 explicitly. uid and password stay null when the SDK returns
            // no credentials.
            callbackResult.resultCode = 0;
            GuestAccount credentials = result.unwrapOrNull();
            if (credentials != null)
            {
                callbackResult.uid      = credentials.getUid();
                callbackResult.password = credentials.getPassword();
            }
        }
        else
        { callbackResult.setMSDKError(result.getErrorInfo()); }

        SdkUnity.sendToGame(MsgType.OnFindBackGuestResult, callbackResult);
    });
}

public
void getAvailableLoginPlatforms()
{
    AccountManager manager = getAccountManager();
    manager.fetchPlatformList(result -> {
        LoginDelegate.GetAvailableLoginPlatformsResult callbackResult = new LoginDelegate.GetAvailableLoginPlatformsResult();
        // Unchecked cast of the SDK result to a list of platform numbers. It is null when
        // unwrapOrNull yields null.
        if (result.isSuccess())
        { callbackResult.platforms = (List<Integer>) result.unwrapOrNull(); }
        else
        { callbackResult.setMSDKError(result.getErrorInfo()); }

        SdkUnity.sendToGame(MsgType.OnGetAvailableLoginPlatforms, callbackResult);
    });
}

public
String getGuestPassword()
{
    return getAccountManager().getGuestPassword();
}

public
String getGuestUID()
{
    return getAccountManager().getGuestUID();
}

public
String getLoginRecord()
{
    // Synchronous call. With no stored record, the JSON carries LoginResult's default fields.
    LoginToken authToken = AccountManager.getLastLoginRecord();
    LoginResult callbackResult = new LoginResult();
    if (authToken != null)
    { callbackResult.setData(authToken); }
    String jsonMessage = new Gson().toJson(callbackResult);
    SdkUnity.log("getLoginRecord: hasToken = " + (authToken != null));
    return jsonMessage;
}

public
void getServerRecommendation(String language, String region)
{
    // Builds the locale from the two given codes. The recommendation result arrives later as
    // GetServerRecommendationResult.
    Locale locale = new Locale(language, region);
    LoginLocationManager.getRecommendedServer(SdkUnity.getGameActivity(), locale, new Callback<RecommendedServerInfo>() {
        @Override
        public void onResult(@NonNull Result<? extends RecommendedServerInfo> result) {
            LoginDelegate.OnGetServerRecommendationResult callbackResult = new LoginDelegate.OnGetServerRecommendationResult();
            if (result.isSuccess()) {
                callbackResult.data = result.unwrapOrNull();
            } else {
                MSDKError MSDKError = result.getErrorInfo();
                SdkUnity.logError(MSDKError);
                callbackResult.setMSDKError(MSDKError);
            }

            SdkUnity.sendToGame(MsgType.GetServerRecommendationResult, callbackResult);
        }
    });
}

public
boolean hasGuestAccount()
{
    // Uses a new AccountManager here, not the shared one.
    AccountManager manager = new AccountManager(SdkUnity.getGameActivity());
    return manager.hasGuestAccount();
}

public
void login(int platformID)
{
    getAccountManager().login(platformID, this);
}

public
void logout()
{
    getAccountManager().logout(success -> {
        BaseResult callbackResult = new BaseResult();
        // Success maps to 0 and failure to -2.
        callbackResult.resultCode = success ? 0 : -2;
        SdkUnity.sendToGame(MsgType.OnLogout, callbackResult);
    });
}

public
void logoutDirectly()
{
    SdkUnity.log("logoutDirectly() called");
    getAccountManager().logoutDirectly();
}

/**
 * Listener for both login overloads. CREATED, OPENING and CLOSED send nothing. Every other status
 * sends one OnLogin message.
 */
@Override
public
void onSessionStatusChanged(@NonNull LoginSessionStatus sessionStatus, MSDKError MSDKError)
{
    SdkUnity.log("Session status: " + sessionStatus);

    if (sessionStatus == LoginSessionStatus.CREATED ||
        sessionStatus == LoginSessionStatus.OPENING ||
        sessionStatus == LoginSessionStatus.CLOSED)
    {
        // wait until finished
        return;
    }

    LoginResult callbackResult = new LoginResult();
    if (MSDKError != null)
    {
        SdkUnity.logError("login error:" + MSDKError.getMessage());
        callbackResult.setMSDKError(MSDKError);
    }
    else
    {
        // With no error reported, the login is still checked. If not logged in, the result becomes
        // -2 with a message naming the status, for example "LoginSessionStatus is
        // TOKEN_AVAILABLE".
        if (AccountManager.isLoggedIn())
        {
            SdkUnity.log("Login Success. Game can send the token to game server");
            LoginToken authToken = AccountManager.getLastLoginRecord();
            if (authToken != null)
            { callbackResult.setData(authToken); }
            else
            { callbackResult.message = "login success but get login record failed"; }
        }
        else
        {
            callbackResult.resultCode = -2;
            callbackResult.message = "LoginSessionStatus is " + sessionStatus + ", but AccountManager.isLoggedIn()= false ";
        }
    }
    SdkUnity.sendToGame(MsgType.OnLogin, callbackResult);
}

public
void recallPlayGamesLogin()
{
    invokeStaticMethod("recallPlayGamesLogin");
}

public
void restoreLogin()
{
    SdkUnity.log("restoreLogin() called in thread : " + Thread.currentThread().getName());
    getAccountManager().restoreLogin(result -> {
        LoginResult callbackResult = new LoginResult();
        if (result.isSuccess())
        {
            // This message stays as the restore result when a login record exists, because setData
            // does not touch message. It is replaced only when the record is missing.
            callbackResult.message = result.unwrapOrNull();

            LoginToken authToken = AccountManager.getLastLoginRecord();
            if (authToken != null)
            { callbackResult.setData(authToken); }
            else
            { callbackResult.message = "restoreLogin success but get login record failed"; }
        }
        else
        { callbackResult.setMSDKError(result.getErrorInfo()); }

        SdkUnity.sendToGame(MsgType.OnRestoreLogin, callbackResult);
    });
}

public
void savePlayGamesToken()
{
    invokeStaticMethod("savePlayGamesToken");
}

/**
 * Overload taking Unity's JSON. Its parameters come from parseLoginParams, and its outcome arrives
 * through onSessionStatusChanged.
 */
public
void login(String loginParamsJson)
{
    SdkUnity.log("login() called with: loginParamsJson = [" + loginParamsJson + "]");

    LoginParams loginParams = parseLoginParams(loginParamsJson);
    getAccountManager().login(loginParams, this);
}
}
