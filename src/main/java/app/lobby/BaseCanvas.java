/*
 * The full-screen canvas that the menu and the game view share: the screen size, the font, the
 * program's one UI manager and its one network session.
 */
package app.lobby;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public abstract class BaseCanvas extends Canvas {

    public static UIManager uiManager;
    /**
     * Created by Config at the start, and kept for the whole run.
     */
    static Network connection;
    int screenWidth;
    int screenHeight;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * The size is read once full-screen mode is on, before a subclass builds anything.
     */
    BaseCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * A held key acts again; the host also reports a key as repeated when its release went to
     * another screen.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public static Network network() {
        return connection;
    }
}
