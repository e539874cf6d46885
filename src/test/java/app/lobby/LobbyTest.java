package app.lobby;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the stand-in from stubs/ and the MIDlet in-process once for all tests, and drives the
 * menu as a user does: a row is selected and run with key 5.
 */
public abstract class LobbyTest {

    static int port;
    static int users;

    @BeforeClass
    public static void start() throws Exception {
        if (Config.display != null) {
            return;
        }
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process stub = new ProcessBuilder("java", "stubs/LobbyServer.java", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        waitFor(() -> {
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        Config.portalUrl = "http://localhost:" + port + "/portal";
        Config.gateway = "localhost:" + port;
        Config.games = "1,2,3,5";
        Config.version = "1.0.0";
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "app.lobby.Config"});
        waitFor(() -> shown() == menu());
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits for the program to end, then starts it again for the tests that follow.
     */
    static void waitForExitAndRestart() throws Exception {
        waitFor(() -> MIDletBridge.getMIDletContext(Config.midlet) == null);
        Config.midlet = null;
        Config.display = null;
        start();
    }

    static LobbyMenu menu() {
        return LobbyMenu.getInstance();
    }

    static Displayable shown() {
        return Config.display.getCurrent();
    }

    static String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu().menus[menu().menuIndex].size(); i++) {
            rows.append(menu().getItemText(i)).append(' ');
        }
        return rows.toString().trim();
    }

    /**
     * Selects the first row, in any column, that starts with the text, and runs it.
     */
    static void pick(String text) {
        waitFor(() -> shown() == menu() && find(text));
        onEventThread(() -> menu().keyPressed(Canvas.KEY_NUM5));
    }

    /**
     * Runs a key or a command on the event thread, as the phone does, and waits for it to end.
     */
    static void onEventThread(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        Config.display.callSerially(() -> {
            action.run();
            done.countDown();
        });
        waitFor(() -> done.getCount() == 0);
    }

    static boolean find(String text) {
        for (int column = 0; column < menu().menus.length; column++) {
            for (int row = 0; row < menu().menus[column].size(); row++) {
                if (menu().menus[column].get(row).startsWith(text)) {
                    menu().menuIndex = column;
                    menu().selected = row;
                    return true;
                }
            }
        }
        return false;
    }

    static String alert() {
        waitFor(() -> shown() instanceof Alert);
        return ((Alert) shown()).getString();
    }

    static Form form() {
        waitFor(() -> shown() instanceof Form);
        return (Form) shown();
    }

    /**
     * Fills the shown dialog's text field, when it has one, and answers OK or back.
     */
    static void answer(String text, boolean ok) {
        Form form = form();
        if (text != null) {
            ((TextField) form.get(form.size() - 1)).setString(text);
        }
        onEventThread(() -> BaseCanvas.uiManager.commandAction(new Command("", ok ? Command.OK : Command.BACK, 1), form));
    }

    /**
     * Registers a new user from the main menu.
     */
    static void register() {
        LobbyMenu.showMainMenu();
        pick("用户注册");
        answer("玩家" + (++users), true);
        waitFor(() -> shown() instanceof Alert);
    }

    /**
     * Logs a new user into the first server of 中国象棋, up to the room list.
     */
    static void login() {
        if (Session.gameState != -600) {
            BaseCanvas.network().stopSession();
        }
        register();
        BaseCanvas.uiManager.startGame();
        pick("中国象棋");
        pick("一区");
        waitFor(() -> menu().mode == 0 && rows().startsWith("第1室"));
    }
}
