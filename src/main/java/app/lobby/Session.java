/*
 * The game view and the state of the game being played: the user's state and score, the lists
 * that the server sends (rooms, players, the table's seats) and the messages received. The keys:
 * * opens the menu, # the message log, 0 chat. Answers from the game server update it here.
 */
package app.lobby;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Session extends BaseCanvas {

    public static Session currentSession;
    /**
     * -600 not logged in, -5 or -6 in the hall, -2 or -4 in a room, above 0 playing, any other at
     * a table.
     */
    public static int gameState = -600;
    /**
     * The score that leaving now costs, as the server last said.
     */
    public static int leaveScore;
    public static String userName = "";
    public static int score;
    public static String rank = "";
    public static int gameId;
    public static int matchFlag;
    public static int startRoomId;
    public static String uiVersion;
    /**
     * Set while received messages are unread.
     */
    public static boolean showingMessages;
    /**
     * The rows of the last room or player list, then the lists shown from them; until an answer
     * comes they hold the placeholder row.
     */
    public static String[] roomList = {"请稍等"};
    public static String[] currentRooms = roomList;
    public static String[] playerList = roomList;
    /**
     * The uids of a player list, index-aligned with its rows.
     */
    public static String[] playerUids = {""};
    public static String[] playerNames = {};
    public static String[] playerIds = {};
    public static int playerCount;
    public static String targetUid;
    static String gameName = "";
    /**
     * The messages received, oldest first, each "uid|text".
     */
    static Vector messages = new Vector();

    /**
     * A new game starts logged out, with no messages.
     */
    public void init() {
        gameState = -600;
        messages.removeAllElements();
        showingMessages = false;
    }

    public void update() {
        repaint();
    }

    public boolean isPlaying() {
        return gameState > 0;
    }

    public static void quit() {
        Config.exit();
    }

    /**
     * Shows the game view.
     */
    public static void showGame(boolean update) {
        Config.display.setCurrent(currentSession);
        if (update) {
            currentSession.update();
        }
    }

    /**
     * Leaves the table or room for the hall; the server takes the penalty while playing.
     */
    public static void penalize() {
        network().sendRequest("29");
    }

    public static void joinRoom(int roomId) {
        network().sendRequest("22&roomid=" + roomId);
        showGame(true);
    }

    /**
     * Opens the player menu for that player.
     */
    public static void showPlayerMenu(String uid, String name) {
        LobbyMenu menu = LobbyMenu.getInstance();
        menu.mode = -1;
        menu.setMenu(LobbyMenu.playerMenuItems);
        menu.setTitle(name);
        targetUid = uid;
        Config.update();
    }

    public static void showRecords() {
        LobbyMenu.getInstance().setMenuFromMessages(messages);
    }

    /**
     * Takes the answer to a request: the user's state, the table, new messages, a room or player
     * list (reopened when the menu shows that list; the login's room list opens), and a text to
     * show over the game view.
     */
    static void answer(String code, Params params) {
        LobbyMenu menu = LobbyMenu.getInstance();
        gameState = params.getInt("state");
        score = params.getInt("score");
        rank = params.getString("rank");
        leaveScore = params.getInt("leave");
        gameName = params.getString("gname");
        playerNames = list(params.getString("seats"));
        playerIds = list(params.getString("seatids"));
        playerCount = playerNames.length;
        for (int i = 0; params.getString("msg" + i) != null; i++) {
            messages.addElement(params.getString("msg" + i));
            showingMessages = true;
        }
        String text = params.getString("rooms");
        if (text != null) {
            roomList = list(text + ";更多房间;选择其它游戏;退出游戏");
            currentRooms = roomList;
            startRoomId = params.getInt("start");
            if ("1".equals(code) || menu.mode == 0 && menu.isShown()) {
                menu.openList(0);
            }
        }
        text = params.getString("players");
        if (text != null) {
            roomList = list("继续游戏;" + text + ";更多...");
            playerUids = list(";" + params.getString("uids") + ";");
            playerList = roomList;
            menu.listOffset = params.getInt("start");
            if (menu.mode == params.getInt("type") && menu.isShown()) {
                menu.openList(menu.mode);
            }
        }
        text = params.getString("alert");
        if (text != null && currentSession != null) {
            uiManager.showAlert("信息", text, currentSession);
        }
        if (currentSession != null) {
            currentSession.update();
        }
    }

    private static String[] list(String text) {
        Vector parts = Params.split(text, ';');
        String[] items = new String[parts.size()];
        parts.copyInto(items);
        return items;
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == Canvas.KEY_STAR) {
            LobbyMenu.showMainMenu();
        } else if (keyCode == Canvas.KEY_POUND) {
            showRecords();
        } else if (keyCode == Canvas.KEY_NUM0) {
            uiManager.dialogs().openChat();
        }
    }

    /**
     * Draws the game's name, where the user is, the seats, and the user's name and score.
     */
    protected void paint(Graphics gc) {
        gc.setFont(font);
        int line = font.getHeight() + 2;
        gc.setColor(32, 114, 217);
        gc.fillRect(0, 0, screenWidth, screenHeight);
        gc.setColor(0xffffff);
        String where = gameState == -600 ? "未登录" : gameState <= -5 ? "大厅" : gameState == -2 || gameState == -4 ? "房间" : isPlaying() ? "对局中" : "游戏桌";
        gc.drawString(gameName + " - " + where + (showingMessages ? " [新消息]" : ""), 2, 2, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < playerCount; i++) {
            gc.drawString((i + 1) + "号座: " + (playerNames[i].length() == 0 ? "(空)" : playerNames[i]), 2, 2 + line * (i + 2), Graphics.TOP | Graphics.LEFT);
        }
        gc.drawString(userName + " 分数:" + score, 2, screenHeight - line, Graphics.TOP | Graphics.LEFT);
        gc.drawString("*菜单 #消息 0聊天", screenWidth - 2, screenHeight - line, Graphics.TOP | Graphics.RIGHT);
    }
}
