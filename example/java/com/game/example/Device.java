package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.game.platform.PlatformDianhun;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device that the example game runs on, under Robolectric: it starts the app from its
 * launcher, as Android does, then reads one line at a time from standard input (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int logsShown = 0;
    private final Set<View> videosPlayed = new HashSet<>();

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Device.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (!ShadowProcess.wasKilled(Process.myPid()) && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    command(line);
                } catch (Exception e) {
                    System.out.println("error " + (e.getCause() != null ? e.getCause() : e));
                }
                settle();
            }
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("process killed");
        }
        finishAll();
    }

    /**
     * The launcher activity of the app, started the way the home screen starts it; the game's
     * stand-in servers run on loopback (port: system property standin.port, as dh_config.json's
     * urlConfig names it).
     */
    public void launch() throws Exception {
        StandInServer.start(Integer.getInteger("standin.port", 18080));
        Application app = RuntimeEnvironment.getApplication();
        buildSettings(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        settle();
    }

    /**
     * The game build's own settings, given as system properties: meta.<name> a manifest meta-data
     * value (a whole number as an int, true or false as a boolean, as the manifest holds them),
     * config.<key> a dh_config.json value.
     */
    private static void buildSettings(Application app) {
        for (String name : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(name);
            if (name.startsWith("meta.") && value.matches("-?\\d+")) {
                DHMetaDataUtils.putInt(app, name.substring(5), Integer.parseInt(value));
            } else if (name.startsWith("meta.") && value.matches("true|false")) {
                DHMetaDataUtils.putBoolean(app, name.substring(5), Boolean.parseBoolean(value));
            } else if (name.startsWith("meta.")) {
                DHMetaDataUtils.putString(app, name.substring(5), value);
            } else if (name.startsWith("config.")) {
                CacheManager.put(name.substring(7), value);
            }
        }
    }

    public void command(String line) throws Exception {
        List<String> words = split(line);
        String verb = words.remove(0);
        switch (verb) {
            case "screen":
                screen(topWindow(), "");
                for (View overlay : overlays()) {
                    System.out.println("overlay " + overlay.getClass().getSimpleName());
                    screen(overlay, "  ");
                }
                break;
            case "click":
                click(words.get(0));
                break;
            case "type":
                ((EditText) find(topWindow(), words.get(0))).setText(words.get(1));
                break;
            case "back":
                Window.Callback window = windowOf(topWindow());
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "js":
                js(words);
                break;
            case "go":
                go(words.get(0));
                break;
            case "cache":
                System.out.println("cache " + words.get(0) + " = " + CacheManager.getString(words.get(0)));
                break;
            default:
                lua(verb, words);
        }
    }

    /** A static PlatformDianhun method, called as the game's Lua script calls it. */
    private void lua(String name, List<String> args) throws Exception {
        for (Method method : PlatformDianhun.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.size()) {
                method.invoke(null, convert(types, args));
                return;
            }
        }
        System.out.println("no method " + name + " with " + args.size() + " arguments");
    }

    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String arg = args.get(i);
            values[i] = types[i] == int.class ? Integer.valueOf(arg)
                    : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
        }
        return values;
    }

    /** The shown WebView's page goes to the URL, as a link or a redirect on it would. */
    private void go(String url) {
        WebView webView = (WebView) findType(topWindow(), WebView.class);
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
    }

    /** Calls a JavascriptInterface method of the shown WebView's bridge, as its page would. */
    private void js(List<String> words) throws Exception {
        String[] target = words.remove(0).split("\\.");
        WebView webView = (WebView) findType(topWindow(), WebView.class);
        Object bridge = shadowOf(webView).getJavascriptInterface(target[0]);
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(target[1]) && method.getParameterTypes().length == words.size()) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, convert(method.getParameterTypes(), words));
                if (method.getReturnType() != void.class) {
                    System.out.println("js " + result);
                }
                return;
            }
        }
        System.out.println("no js method " + target[1]);
    }

    private void click(String name) {
        View root = topWindow();
        View view = find(root, name);
        for (View overlay : overlays()) {
            view = view == null && overlay.getClass().getSimpleName().equals(name) ? overlay : view;
        }
        View row = view == null || view.isClickable() ? null : rowOf(view);
        if (row != null) {
            // as a tap on a list's row does
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            return;
        }
        if (view != null) {
            view.performClick();
            return;
        }
        // a link inside a text, e.g. 《隐私政策》
        for (TextView text : texts(root, new ArrayList<>())) {
            if (text.getText() instanceof Spanned) {
                Spanned spanned = (Spanned) text.getText();
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    int start = spanned.getSpanStart(span);
                    if (spanned.subSequence(start, spanned.getSpanEnd(span)).toString().equals(name)) {
                        // as a tap does: the first link span where it lands
                        spanned.getSpans(start, start, ClickableSpan.class)[0].onClick(text);
                        return;
                    }
                }
            }
        }
        System.out.println("nothing to click: " + name);
    }

    /** The row of a list (an AdapterView) that holds the view, or null. */
    private static View rowOf(View view) {
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view.getParent() instanceof AdapterView ? view : null;
    }

    /** Runs the app until the work that a line set off has settled, within bounds. */
    public void settle() throws Exception {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long simulatedEnd = SystemClock.uptimeMillis() + 10000;
        long realEnd = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < realEnd && !ShadowProcess.wasKilled(Process.myPid())) {
            boolean busy = false;
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            busy |= followActivities();
            long next = main.getNextScheduledTaskTime().toMillis();
            if (!busy && next > 0 && next <= simulatedEnd) {
                main.runToNextTask();
                busy = true;
            }
            printLogs();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                break;
            }
            Thread.sleep(10);
        }
        printLogs();
    }

    /** Ends the app's activities, as leaving the app does. */
    public void finishAll() {
        for (ActivityController<? extends Activity> controller : activities) {
            controller.pause().stop().destroy();
        }
        activities.clear();
    }

    /** Starts what the app asked to start, and ends what it finished. */
    private boolean followActivities() throws Exception {
        boolean changed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                activities.remove(controller);
                changed = true;
            }
        }
        changed |= playVideos();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("intent " + intent.getAction() + " " + intent.getDataString());
            // the settings screen for drawing over other apps: the person allows it there
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
                ShadowSettings.setCanDrawOverlays(true);
            }
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + type.getSimpleName());
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** This device plays no video: a video started in an activity fails, as its player tells it. */
    private boolean playVideos() {
        for (ActivityController<? extends Activity> controller : activities) {
            View video = findType(controller.get().getWindow().getDecorView(), VideoView.class);
            ShadowVideoView player = video == null ? null : shadowOf((VideoView) video);
            if (player != null && player.getCurrentVideoState() == ShadowVideoView.START && videosPlayed.add(video)) {
                player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return true;
            }
        }
        return false;
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if ("JNI_GameSdk".equals(item.tag)) {
                System.out.println("log " + item.msg);
            }
        }
    }

    /**
     * The root view of the app's top window: a dialog over its activity, else the newest window
     * (windows drawn over other apps aside: see overlays; and sub-windows such as a field's error
     * bubble, which screen shows beside its field).
     */
    public static View topWindow() {
        View top = null;
        for (View root : windows()) {
            if (windowType(root) < WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && (top == null || windowType(root) >= windowType(top))) {
                top = root;
            }
        }
        return top;
    }

    /** The root views of the windows drawn over other apps, e.g. the SDK's float ball. */
    public static List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View root : windows()) {
            if (windowType(root) >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                overlays.add(root);
            }
        }
        return overlays;
    }

    /** The root views of the shown windows. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // less those being removed, which go on the next turn of the main loop
            Field dying = global.getDeclaredField("mDyingViews");
            dying.setAccessible(true);
            List<View> windows = new ArrayList<>((List<View>) views.get(instance));
            windows.removeAll((Collection<View>) dying.get(instance));
            return windows;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int windowType(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).type;
    }

    private static Window.Callback windowOf(View root) throws ReflectiveOperationException {
        Field window = root.getClass().getDeclaredField("mWindow");
        window.setAccessible(true);
        return ((Window) window.get(root)).getCallback();
    }

    /**
     * Each visible text (or an image button's description) with its view id name, checked state,
     * "(disabled)" when it takes no click and its error in brackets, and a WebView's loaded URL.
     */
    public static void screen(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView) {
            String checked = (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "")
                    + (view.isEnabled() ? "" : " (disabled)")
                    + (((TextView) view).getError() == null ? "" : " (" + ((TextView) view).getError() + ")");
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + ((TextView) view).getText() + checked);
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + view.getContentDescription());
        } else if (view instanceof WebView) {
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + "web " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                screen(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The visible view with this id name or text. */
    public static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idName(view).equals(name) || (view instanceof TextView && ((TextView) view).getText().toString().equals(name))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Words split on spaces, with "double quotes" around one that holds spaces; a quote inside a
     * word (e.g. JSON) stays as it is.
     */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') {
                i++;
            } else if (line.charAt(i) == '"') {
                int end = line.indexOf("\" ", i + 1);
                end = end < 0 ? (line.endsWith("\"") ? line.length() - 1 : line.length()) : end;
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }
}
