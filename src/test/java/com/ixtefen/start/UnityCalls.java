package com.ixtefen.start;

import android.content.pm.ProviderInfo;
import android.content.pm.PackageManager;
import android.content.ContentProvider;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;

import com.google.gson.Gson;
import com.ixtefen.game.GarenaGameMainActivity;
import com.ixtefen.gmsdkunity.LoginDelegate;
import com.ixtefen.sdk.android.component.PlatformComponentRegistry;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import backend.BackendServer;
import backend.AnnouncementEndpoints;
import backend.CoreEndpoints;
import backend.SecurityEndpoints;
import backend.FormEndpoints;
import backend.LoginEndpoints;
import backend.ShareEndpoints;
import backend.PaymentEndpoints;
import backend.TwitterEndpoints;
import backend.VkEndpoints;

import static org.robolectric.Shadows.shadowOf;

/**
 * Unity's part, and the host's and the person's that Robolectric leaves undone: invokes the
 * bridge's Java methods by class and method name, as Unity's JNI calls do, starts the activities
 * the code asks for, presses views, presses Back and draws the front window.
 */
public final class UnityCalls implements AutoCloseable
{
    private static final String[] PACKAGES = {
        "com.ixtefen.gmsdkunity.", "com.ixtefen.gmsdkunity.features.", "com.ixtefen.gmsdkunity.utils.",
        "com.ixtefen.unity.webview.", "com.ixtefen.game.", "com.lorsalin.", ""
    };

    private static final String PERMISSIONS_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** The phone's browser, its system file picker and the documents provider the picker's answers come from. */
    private static final String BROWSER = "com.android.browser";
    private static final String PICKER = "com.android.documentsui";
    private static final String DOCUMENTS = "com.android.externalstorage.documents";

    private final PrintStream out;
    private final BackendServer backend;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, Object> instances = new HashMap<>();
    private final List<UnityPlayer.Message> received = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();
    /** Each started activity of the app's own: the activity that started it, and its intent. */
    private final Map<Activity, Activity> callerOf = new HashMap<>();
    private final Map<Activity, Intent> intentOf = new HashMap<>();
    /** Another app's screen in front of the app's: its intent, who asked, how many of the app's activities lie under it. */
    private record Screen(Intent intent, Context requester, int under) {}
    private final List<Screen> screens = new ArrayList<>();
    /** Who asked Android to start each intent (the context whose startActivity call it was). */
    private final Map<Intent, Context> requesterOf = new IdentityHashMap<>();
    private final Instrumentation.ActivityMonitor requests = new Instrumentation.ActivityMonitor()
    {
        @Override
        public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options)
        {
            requesterOf.put(intent, who);
            return null;
        }
    };

    private UnityCalls(PrintStream out) throws IOException
    {
        this.out = out;
        this.backend = new BackendServer();
        backend.start();
        CoreEndpoints.install(backend);
        AnnouncementEndpoints.install(backend);
        LoginEndpoints.install(backend);
        SecurityEndpoints.install(backend);
        FormEndpoints.install(backend);
        ShareEndpoints.install(backend);
        PaymentEndpoints.install(backend);
        // Twitter's and VK's servers: the backend stand-in answers for them, at the address the
        // Twitter Kit and VK SDK stand-ins' settings give
        TwitterEndpoints.install(backend);
        VkEndpoints.install(backend);
        System.setProperty(com.twitter.sdk.android.core.internal.TwitterApi.SERVER_PROPERTY, backend.address() + "/twitter");
        System.setProperty(com.vk.api.sdk.VKApiConfig.SERVER_PROPERTY, backend.address() + "/vk");
        instrumentation().addMonitor(requests);
    }

    private static Instrumentation instrumentation()
    {
        return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
    }

    /**
     * Each launch stands for a new game process: the bridge's per-process login controller, bound to
     * the activity current at its first use, starts unbuilt again (tests share one JVM).
     */
    private static void newProcess()
    {
        try
        {
            Field controller = LoginDelegate.class.getDeclaredField("accountManager");
            controller.setAccessible(true);
            controller.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the backend stand-in and launches the game's launcher activity. */
    public static UnityCalls launch(PrintStream out) throws IOException
    {
        device.AndroidKeyStoreStandIn.install();
        newProcess();
        UnityCalls unity = new UnityCalls(out);
        unity.connectNetwork();
        equipDevice();
        unity.startProviders();
        unity.activities.add(Robolectric.buildActivity(GarenaGameMainActivity.class).setup());
        unity.settle();
        return unity;
    }

    /** The host's network: an active connection with validated internet access. */
    private void connectNetwork()
    {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        // the INTERNET permission the manifest asks, which Android grants at install (Facebook's SDK checks it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    /**
     * What every phone has: a current WebView, a browser that offers Custom Tabs, and the system's
     * file picker with the documents provider its picks come from.
     */
    private static void equipDevice() throws IOException
    {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        IntentFilter view = filter(Intent.CATEGORY_BROWSABLE, Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addDataScheme("https");
        installApp(BROWSER, view);
        ComponentName tabs = new ComponentName(BROWSER, BROWSER + ".CustomTabsService");
        packages().addServiceIfNotPresent(tabs);
        packages().addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        installApp(PICKER, filter(Intent.CATEGORY_OPENABLE, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT));
        Robolectric.setupContentProvider(PickedFiles.class, DOCUMENTS);
    }

    private static ShadowPackageManager packages()
    {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** An intent filter of these actions in the default category and this one; with no data scheme, of any type. */
    private static IntentFilter filter(String category, String... actions) throws IOException
    {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
        {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(category);
        if (!category.equals(Intent.CATEGORY_BROWSABLE))
        {
            try
            {
                filter.addDataType("*/*");
            }
            catch (IntentFilter.MalformedMimeTypeException e)
            {
                throw new IOException(e);
            }
        }
        return filter;
    }

    /** Installs an app on the host whose one activity answers these intents. */
    private static void installApp(String packageName, IntentFilter... filters)
    {
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages().addActivityIfNotPresent(main);
        for (IntentFilter filter : filters)
        {
            packages().addIntentFilterForActivity(main, filter);
        }
    }

    /** Creates the app's content providers, as Android does before anything else runs. */
    @SuppressWarnings("unchecked")
    private void startProviders() throws IOException
    {
        try
        {
            // Each start is a new process on Android; Robolectric keeps statics between tests, so
            // FileProvider's cached roots (an earlier test's data directory) are dropped,
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // and androidx.startup's record of what it ran, so that its initializers run again,
            Field startup = AppInitializer.class.getDeclaredField("sInstance");
            startup.setAccessible(true);
            startup.set(null, null);
            // with the platform components the previous run registered
            Field components = PlatformComponentRegistry.class.getDeclaredField("_components");
            components.setAccessible(true);
            ((Set<?>) components.get(null)).clear();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IOException(e);
        }
        Application application = RuntimeEnvironment.getApplication();
        try
        {
            PackageInfo info = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers)
            {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
        catch (PackageManager.NameNotFoundException | ClassNotFoundException e)
        {
            throw new IOException(e);
        }
    }

    public BackendServer backend()
    {
        return backend;
    }

    /** The messages that reached Unity so far, oldest first. */
    public List<UnityPlayer.Message> messages()
    {
        return received;
    }

    /** The last message that reached Unity with this method name, or null. */
    public String lastMessage(String method)
    {
        for (int i = received.size() - 1; i >= 0; i--)
        {
            if (received.get(i).method.equals(method))
            {
                return received.get(i).argument;
            }
        }
        return null;
    }

    /** The last intent the code asked Android to start, or null. */
    public Intent lastStarted()
    {
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    public Activity frontActivity()
    {
        for (int i = activities.size() - 1; i >= 0; i--)
        {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed())
            {
                return activity;
            }
        }
        return null;
    }

    public void runAll(BufferedReader reader) throws Exception
    {
        String line;
        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            out.println("> " + line);
            try
            {
                Object value = run(line);
                if (value != Void.TYPE)
                {
                    out.println("= " + show(value));
                }
            }
            catch (Throwable e)
            {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                out.println("! " + cause);
            }
        }
    }

    /** Runs one line; answers the call's return value (Void.TYPE for none). */
    public Object run(String line) throws Exception
    {
        // $DATA: Unity's Application.persistentDataPath, the app's external files directory
        List<String> words = split(line.replace("$BACKEND", backend.address())
            .replace("$DATA", RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath()));
        String head = words.remove(0);
        Object value = Void.TYPE;
        switch (head)
        {
            case "press":
                press(words.get(0));
                break;
            case "type":
                ((TextView) view(words.get(0))).setText(words.get(1));
                break;
            case "install":
                // another app, whose activity takes what is sent or shown to it, and its own actions
                String app = words.remove(0);
                installApp(app, filter(Intent.CATEGORY_DEFAULT, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_VIEW));
                if (!words.isEmpty())
                {
                    installApp(app, filter(Intent.CATEGORY_DEFAULT, words.toArray(new String[0])));
                }
                break;
            case "open":
                open(words.get(0), words.size() > 1 ? new JSONObject(words.get(1)) : new JSONObject());
                break;
            case "pick":
                pick(words.get(0));
                break;
            case "back":
                back();
                break;
            case "draw":
                draw(words.get(0));
                break;
            case "wait":
                Thread.sleep(Long.parseLong(words.get(0)));
                break;
            case "new":
                Class<?> type = type(words.remove(0));
                instances.put(type.getName(), construct(type, words));
                break;
            default:
                value = invoke(head, words);
        }
        settle();
        return value;
    }

    private Object invoke(String target, List<String> words) throws Exception
    {
        int dot = target.lastIndexOf('.');
        Class<?> type = type(target.substring(0, dot));
        String name = target.substring(dot + 1);
        Object instance = instances.get(type.getName());
        List<Method> methods = new ArrayList<>();
        for (Method method : type.getMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == words.size()
                && (instance != null || Modifier.isStatic(method.getModifiers())))
            {
                methods.add(method);
            }
        }
        Method method = (Method) choose(methods, words, target);
        Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instance,
            convert(method, words));
        return method.getReturnType() == void.class ? Void.TYPE : result;
    }

    private Object construct(Class<?> type, List<String> words) throws Exception
    {
        List<Constructor<?>> constructors = new ArrayList<>();
        for (Constructor<?> constructor : type.getConstructors())
        {
            if (constructor.getParameterCount() == words.size())
            {
                constructors.add(constructor);
            }
        }
        Constructor<?> constructor = (Constructor<?>) choose(constructors, words, "new " + type.getName());
        return constructor.newInstance(convert(constructor, words));
    }

    private static Class<?> type(String name) throws ClassNotFoundException
    {
        for (String prefix : PACKAGES)
        {
            try
            {
                return Class.forName(prefix + name);
            }
            catch (ClassNotFoundException e)
            {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Picks the overload whose parameters take the words: numbers before text. */
    private Executable choose(List<? extends Executable> candidates, List<String> words, String what)
    {
        Executable best = null;
        int bestScore = -1;
        for (Executable candidate : candidates)
        {
            int score = 0;
            Class<?>[] types = candidate.getParameterTypes();
            for (int i = 0; i < types.length && score >= 0; i++)
            {
                int fit = fit(types[i], words.get(i));
                score = fit < 0 ? -1 : score + fit;
            }
            if (score > bestScore)
            {
                best = candidate;
                bestScore = score;
            }
        }
        if (best == null)
        {
            throw new IllegalArgumentException("no " + what + " takes " + words);
        }
        return best;
    }

    private static int fit(Class<?> type, String word)
    {
        boolean number = word.matches("-?\\d+(\\.\\d+)?[fFdDlL]?");
        if (word.equals("null"))
        {
            return type.isPrimitive() ? -1 : 1;
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class)
        {
            return word.matches("-?\\d+[lL]?") ? 3 : -1;
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class)
        {
            return number ? 2 : -1;
        }
        if (type == boolean.class || type == Boolean.class)
        {
            return word.equals("true") || word.equals("false") ? 3 : -1;
        }
        if (type == String.class)
        {
            return 1;
        }
        if (type == String[].class)
        {
            return word.startsWith("[") ? 2 : 1;
        }
        if (type == List.class)
        {
            return word.startsWith("[") ? 2 : -1;
        }
        if (type == byte[].class)
        {
            return word.startsWith("@") ? 2 : -1;
        }
        if (type == Bundle.class)
        {
            return word.startsWith("{") ? 2 : -1;
        }
        return type.isInterface() ? 1 : (type.isInstance(RuntimeEnvironment.getApplication()) || Activity.class.isAssignableFrom(type) ? 1 : -1);
    }

    private Object[] convert(Executable executable, List<String> words) throws Exception
    {
        Class<?>[] types = executable.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++)
        {
            values[i] = value(types[i], words.get(i));
        }
        return values;
    }

    private Object value(Class<?> type, String word) throws Exception
    {
        if (word.equals("null"))
        {
            return null;
        }
        if (type == int.class || type == Integer.class)
        {
            return Integer.parseInt(word);
        }
        if (type == long.class || type == Long.class)
        {
            return Long.parseLong(word.replaceAll("[lL]$", ""));
        }
        if (type == float.class || type == Float.class)
        {
            return Float.parseFloat(word);
        }
        if (type == double.class || type == Double.class)
        {
            return Double.parseDouble(word);
        }
        if (type == boolean.class || type == Boolean.class)
        {
            return Boolean.parseBoolean(word);
        }
        if (type == byte[].class)
        {
            return Files.readAllBytes(Paths.get(word.substring(1)));
        }
        if (type == String[].class || type == List.class)
        {
            if (!word.startsWith("["))
            {
                return word.split(",");
            }
            JSONArray array = new JSONArray(word);
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++)
            {
                strings[i] = array.isNull(i) ? null : array.getString(i);
            }
            return type == List.class ? new ArrayList<>(Arrays.asList(strings)) : strings;
        }
        if (type == Bundle.class)
        {
            JSONObject json = new JSONObject(word);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                bundle.putString(key, json.getString(key));
            }
            return bundle;
        }
        if (type.isInterface())
        {
            return callback(type);
        }
        if (Activity.class.isAssignableFrom(type))
        {
            return frontActivity();
        }
        if (type.isInstance(RuntimeEnvironment.getApplication()))
        {
            return RuntimeEnvironment.getApplication();
        }
        return word;
    }

    /** A callback object that prints each call it gets, as the game's code would receive it. */
    private Object callback(Class<?> type)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class)
            {
                return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            out.println("CALLBACK " + type.getSimpleName() + "." + method.getName()
                + (args == null ? "()" : Arrays.toString(args)));
            Class<?> r = method.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L
                : r == float.class ? 0f : r == double.class ? 0d : (Object) null;
        });
    }

    /** Runs the main looper and waits, boundedly, for background work and the messages it sends. */
    public void settle()
    {
        long deadline = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idle();
            int before = started.size();
            startRequestedActivities();
            handBackResults();
            List<UnityPlayer.Message> taken = UnityPlayer.takeMessages();
            // quiet is measured from the end of the last work: an activity started here may have
            // left the main looper work that is due now
            if (!taken.isEmpty() || started.size() > before || !shadowOf(Looper.getMainLooper()).isIdle() || backgroundBusy())
            {
                received.addAll(taken);
                quietSince = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - quietSince > 300)
            {
                return;
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether the SDK's worker threads or an HTTP call are still running. */
    private static boolean backgroundBusy()
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            String name = thread.getName();
            if (thread.getState() == Thread.State.RUNNABLE
                && (name.startsWith("MSDK") || name.startsWith("OkHttp") || name.startsWith("DefaultDispatcher")))
            {
                return true;
            }
        }
        return false;
    }

    /** Starts each activity of the app's own that the code asked Android to start. */
    @SuppressWarnings("unchecked")
    private void startRequestedActivities()
    {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null)
        {
            out.println("STARTED " + intent + extras(intent));
            started.add(intent);
            if (PERMISSIONS_REQUEST.equals(intent.getAction()))
            {
                answerPermissions(intent);
                continue;
            }
            if (intent.getComponent() == null)
            {
                if (!browse(intent))
                {
                    showOutside(intent);
                }
                continue;
            }
            try
            {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(type))
                {
                    Activity caller = frontActivity();
                    ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, intent);
                    activities.add(controller);
                    if (caller != null)
                    {
                        callerOf.put(controller.get(), caller);
                        intentOf.put(controller.get(), intent);
                    }
                    controller.setup();
                    // In front, it gets the window focus, as on a device.
                    controller.windowFocusChanged(true);
                }
            }
            catch (ClassNotFoundException e)
            {
                if (!installed(intent.getComponent().getPackageName()))
                {
                    out.println("! no activity " + intent.getComponent().getClassName());
                }
                else
                {
                    showOutside(intent);
                }
            }
        }
    }

    private static boolean installed(String packageName)
    {
        try
        {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Another app's screen (an installed app's, the system's file picker or app chooser) comes in
     * front of the app's, until the person leaves it.
     */
    private void showOutside(Intent intent)
    {
        boolean outside = Intent.ACTION_CHOOSER.equals(intent.getAction())
            || intent.getComponent() != null && installed(intent.getComponent().getPackageName());
        for (ResolveInfo handler : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0))
        {
            outside |= !handler.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName());
        }
        if (outside)
        {
            screens.add(new Screen(intent, requesterOf.remove(intent), activities.size()));
        }
    }

    /** Another app's screen in front, if no activity of the app's has opened over it since. */
    private Screen frontScreen()
    {
        if (screens.isEmpty())
        {
            return null;
        }
        Screen screen = screens.get(screens.size() - 1);
        for (int i = screen.under(); i < activities.size(); i++)
        {
            if (!activities.get(i).get().isFinishing() && !activities.get(i).get().isDestroyed())
            {
                return null;
            }
        }
        return screen;
    }

    /**
     * The person leaves another app's screen: the activity that started it for a result gets this
     * one, as Android hands it back.
     */
    private void leave(Screen screen, int resultCode, Intent data)
    {
        screens.remove(screen);
        if (waitsForResult(screen))
        {
            shadowOf((Activity) screen.requester()).receiveResult(screen.intent(), resultCode, data);
        }
    }

    /** Whether a live activity started this screen for a result (a request code of 0 or more). */
    private static boolean waitsForResult(Screen screen)
    {
        Object request = ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(instrumentation()),
            "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, screen.intent()));
        return screen.requester() instanceof Activity caller && !caller.isFinishing() && !caller.isDestroyed()
            && ReflectionHelpers.<Integer>getField(request, "requestCode") >= 0;
    }

    /**
     * Another app opens one of this app's activities, with these extras (JSON numbers as int): the
     * app comes in front, and other apps' screens in tasks of their own go behind it.
     */
    private void open(String activity, JSONObject extras) throws org.json.JSONException
    {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(application, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Number number)
            {
                intent.putExtra(key, number.intValue());
            }
            else if (value instanceof Boolean flag)
            {
                intent.putExtra(key, flag);
            }
            else
            {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        screens.removeIf(screen -> (screen.intent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        application.startActivity(intent);
    }

    /**
     * The browser, for pages of the backend stand-in (no other host exists here): it opens the page
     * and follows its redirects; a link of another scheme goes to the app as Android routes it, to
     * the activity that declares it: the one in front gets it as a new intent when its launch mode
     * keeps one instance, else the activity is started. Answers whether the app took the page's link.
     */
    private boolean browse(Intent intent)
    {
        Uri page = intent.getData();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || page == null || !page.toString().startsWith(backend.address()))
        {
            return false;
        }
        String location = page.toString();
        try
        {
            while (location.startsWith("http"))
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.getResponseCode();
                String next = connection.getHeaderField("Location");
                connection.disconnect();
                if (next == null)
                {
                    return false;
                }
                location = next;
            }
        }
        catch (IOException e)
        {
            out.println("! browser: " + e);
            return false;
        }
        out.println("BROWSER " + page + " -> " + location);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        Activity front = frontActivity();
        for (ResolveInfo handler : handlers)
        {
            if (front != null && front.getClass().getName().equals(handler.activityInfo.name)
                && handler.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE)
            {
                for (ActivityController<? extends Activity> controller : activities)
                {
                    if (controller.get() == front)
                    {
                        controller.newIntent(link);
                        return true;
                    }
                }
            }
        }
        if (handlers.isEmpty())
        {
            out.println("! no activity for " + location);
            return false;
        }
        ActivityInfo first = handlers.get(0).activityInfo;
        RuntimeEnvironment.getApplication().startActivity(link.setClassName(first.packageName, first.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Hands a finished activity's result to the activity that started it for one, as Android does. */
    private void handBackResults()
    {
        for (Activity finished : new ArrayList<>(callerOf.keySet()))
        {
            if (!finished.isFinishing() && !finished.isDestroyed())
            {
                continue;
            }
            Activity caller = callerOf.remove(finished);
            Intent intent = intentOf.remove(finished);
            try
            {
                shadowOf(caller).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            catch (RuntimeException notForResult)
            {
                // Started without asking for a result: nothing goes back.
            }
        }
    }

    /** An intent's extras, by name: what it hands the activity it starts. */
    private static String extras(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras == null)
        {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(extras.keySet()))
        {
            Object value = extras.get(key);
            text.append(text.length() == 0 ? " {" : ", ").append(key).append('=')
                .append(value instanceof Intent ? value + extras((Intent) value)
                    : value instanceof Object[] ? Arrays.deepToString((Object[]) value)
                    : String.valueOf(value).replace("\n", "\\n"));
        }
        return text.append('}').toString();
    }

    /**
     * The system picker's answer: the file, as its documents provider's content Uri, to the latest
     * request for a result that went to another app (a picker, the chooser), to the activity that
     * made it; that screen closes.
     */
    private void pick(String file)
    {
        Uri uri = new Uri.Builder().scheme("content").authority(DOCUMENTS).appendPath("document")
            .appendPath(new File(file).getAbsolutePath()).build();
        Intent answer = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (int i = screens.size() - 1; i >= 0; i--)
        {
            if (waitsForResult(screens.get(i)))
            {
                leave(screens.get(i), Activity.RESULT_OK, answer);
                return;
            }
        }
        throw new IllegalStateException("nothing waits for a pick");
    }

    /** The documents provider the picker's answers come from: each picked file, by its path. */
    public static final class PickedFiles extends ContentProvider
    {
        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            File file = new File(uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            return ParcelFileDescriptor.open(new File(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri)
        {
            return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    /**
     * The system's permission dialog: answers each permission with the grant state the host holds
     * (Robolectric's granted permissions).
     */
    private void answerPermissions(Intent request)
    {
        String[] names = request.getStringArrayExtra(PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++)
        {
            results[i] = RuntimeEnvironment.getApplication().checkSelfPermission(names[i]);
        }
        shadowOf(frontActivity()).receiveResult(request, Activity.RESULT_OK, new Intent()
            .putExtra(PERMISSIONS_NAMES, names)
            .putExtra(PERMISSIONS_RESULTS, results));
    }

    /** The dialog shown last that still shows (a dialog shown over it and gone leaves it in front). */
    private static Dialog frontDialog()
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
        {
            if (shown.get(i).isShowing())
            {
                return shown.get(i);
            }
        }
        return null;
    }

    private View frontWindow()
    {
        View popup = popupWindow();
        if (popup != null)
        {
            return popup;
        }
        Dialog dialog = frontDialog();
        if (dialog != null)
        {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = frontActivity();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    private void press(String idName)
    {
        View view = view(idName);
        // A press on a view that takes no clicks reaches the nearest one around it that does.
        while (!view.isClickable() && view.getParent() instanceof View)
        {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view with this resource id name in the front window. */
    private View view(String idName)
    {
        View root = frontWindow();
        Application application = RuntimeEnvironment.getApplication();
        int id = application.getResources().getIdentifier(idName, "id", application.getPackageName());
        if (id == 0)
        {
            id = application.getResources().getIdentifier(idName, "id", "android");
        }
        View view = root == null || id == 0 ? null : root.findViewById(id);
        if (view == null)
        {
            throw new IllegalArgumentException("no view " + idName + " in the front window");
        }
        return view;
    }

    private void back()
    {
        Screen screen = frontScreen();
        if (screen != null)
        {
            leave(screen, Activity.RESULT_CANCELED, null);
            return;
        }
        View popup = popupWindow();
        if (popup != null)
        {
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        Dialog dialog = frontDialog();
        if (dialog != null)
        {
            dialog.onBackPressed();
            return;
        }
        Activity activity = frontActivity();
        if (activity != null)
        {
            activity.onBackPressed();
        }
    }

    /** The latest popup window (a PopupWindow's) on the screen, or null. */
    private static View popupWindow()
    {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--)
        {
            View window = windows.get(i);
            if (window.isShown() && window.getLayoutParams() instanceof WindowManager.LayoutParams params
                && params.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
            {
                return window;
            }
        }
        return null;
    }

    private void draw(String file) throws IOException
    {
        View root = frontWindow();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("DREW " + file + " " + width + "x" + height);
    }

    private static String show(Object value)
    {
        if (value instanceof Object[])
        {
            return Arrays.deepToString((Object[]) value);
        }
        try
        {
            // An object with no text of its own is shown as the JSON of its fields.
            if (value != null && value.getClass().getMethod("toString").getDeclaringClass() == Object.class)
            {
                return new Gson().toJson(value);
            }
        }
        catch (RuntimeException | NoSuchMethodException e)
        {
            // shown as it is
        }
        return String.valueOf(value);
    }

    /** Words: spaces apart; "quoted text" and {...} or [...] JSON stay one word each. */
    static List<String> split(String line)
    {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length())
        {
            char c = line.charAt(i);
            if (c == ' ')
            {
                i++;
                continue;
            }
            int start = i;
            if (c == '"')
            {
                StringBuilder text = new StringBuilder();
                for (i++; i < line.length() && line.charAt(i) != '"'; i++)
                {
                    if (line.charAt(i) == '\\' && i + 1 < line.length())
                    {
                        i++;
                    }
                    text.append(line.charAt(i));
                }
                words.add(text.toString());
                i++;
                continue;
            }
            if (c == '{' || c == '[')
            {
                int depth = 0;
                boolean quoted = false;
                for (; i < line.length(); i++)
                {
                    char d = line.charAt(i);
                    if (d == '"' && line.charAt(i - 1) != '\\')
                    {
                        quoted = !quoted;
                    }
                    else if (!quoted && (d == '{' || d == '['))
                    {
                        depth++;
                    }
                    else if (!quoted && (d == '}' || d == ']') && --depth == 0)
                    {
                        i++;
                        break;
                    }
                }
                words.add(line.substring(start, i));
                continue;
            }
            while (i < line.length() && line.charAt(i) != ' ')
            {
                i++;
            }
            words.add(line.substring(start, i));
        }
        return words;
    }

    @Override
    public void close()
    {
        instrumentation().removeMonitor(requests);
        backend.stop();
    }
}
