/*
 * The MIDlet that the phone starts, and the program-wide settings. The start creates the UI
 * manager and the network session, reads the saved settings and shows the menu.
 */
package app.lobby;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Config extends MIDlet {

    public static String userId = "";
    public static String version = "";
    public static boolean usesCmwap;
    /**
     * From the JAD or manifest: the portal's URL, the cmwap gateway as host:port, and the game ids
     * that this build holds, comma-separated.
     */
    static String portalUrl;
    static String gateway;
    static String games = "";
    static Display display;
    static Config midlet;

    protected void startApp() {
        if (midlet != null) {
            return;
        }
        midlet = this;
        display = Display.getDisplay(this);
        version = setting("MIDlet-Version", version);
        portalUrl = setting("Portal-URL", portalUrl);
        gateway = setting("Wap-Gateway", gateway);
        games = setting("Games", games);
        Store.read();
        BaseCanvas.uiManager = new UIManager();
        BaseCanvas.connection = new Network();
        update();
    }

    /**
     * An absent property keeps the value already set.
     */
    private String setting(String name, String value) {
        String property = getAppProperty(name);
        return property == null ? value : property;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Shows the menu canvas and repaints it.
     */
    public static void update() {
        LobbyMenu menu = LobbyMenu.getInstance();
        display.setCurrent(menu);
        menu.repaint();
    }

    public static void exit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
