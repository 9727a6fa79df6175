package com.dh;

import static org.junit.Assert.assertTrue;

import com.dh.log.DHLogManager;
import com.dh.log.base.info.DHBaseHandler;
import com.game.example.Device;
import com.game.platform.PlatformDianhun;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * A test on the example game's device, with what the device and the Lua side print.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {

    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;
    protected final Device device = new Device();

    @Before
    public void captureOutput() throws Exception {
        console = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void leaveTheApp() {
        device.finishAll();
        System.setOut(console);
    }

    protected String output() throws Exception {
        return out.toString("UTF-8");
    }

    /** Runs the app until the output holds the text (the Lua side answers on its own thread). */
    protected void await(String text) throws Exception {
        for (int i = 0; i < 50 && !output().contains(text); i++) {
            device.settle();
        }
        assertTrue(output(), output().contains(text));
    }

    /** Runs the app until the file holds the text. */
    protected void awaitFile(File file, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 50 && !content.contains(text); i++) {
            device.settle();
            content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(content, content.contains(text));
    }

    /** The SDK's exec, called as the game calls it; each answer comes into the list as "code,result,message". */
    protected static List<String> exec(String params) {
        List<String> answers = new CopyOnWriteArrayList<>();
        DHSDKHelper.getInstance().exec(PlatformDianhun.getGameActivity(), params,
                (code, result, msg) -> answers.add(code + "," + result + "," + msg));
        return answers;
    }

    /** Runs the app until the list holds that many answers. */
    protected void awaitAnswers(List<String> answers, int count) throws Exception {
        for (int i = 0; i < 50 && answers.size() < count; i++) {
            device.settle();
        }
        assertTrue(answers.toString(), answers.size() >= count);
    }

    /** The log handler that DHPlatform registered at start for the tag ("401" errors, "101" tracking). */
    protected static DHBaseHandler logHandler(String tag) {
        for (DHBaseHandler handler : DHLogManager.handlers) {
            if (handler.tag().equals(tag)) {
                return handler;
            }
        }
        throw new AssertionError("no " + tag + " handler");
    }

    /** The game's stand-in servers, as the device starts them. */
    protected static StandInServer server() {
        return StandInServer.start(18080);
    }

    /** The first request to the stand-in servers that holds all the parts, waiting for it a while. */
    protected String request(String... parts) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (String request : server().requests()) {
                boolean all = true;
                for (String part : parts) {
                    all &= request.contains(part);
                }
                if (all) {
                    return request;
                }
            }
            device.settle();
        }
        throw new AssertionError("no request with " + java.util.Arrays.toString(parts) + " in " + server().requests());
    }

    /** The game started, as a player starts it: terms agreed, game activity up, SDK init answered. */
    protected void startGame() throws Exception {
        device.launch();
        device.command("click 同意");
        device.settle();
        assertTrue(logged("=====Dianhun init result code: 0"));
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
