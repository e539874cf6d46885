/*
 * Shows a full-screen, touch- and key-driven menu canvas that lists rows in one or more
 * side-by-side tabbed columns and turns a chosen row into a lobby, room, game or player action.
 * One shared instance is reused: the list builders setMenu, setMenuFromServer and
 * setMenuFromMessages replace the columns and reset the selection; paint and drawList render them;
 * keyPressed and pointerPressed move the selection and then call commandAction. The mode field
 * records which builder filled the list, and commandAction reads it before the item text to decide
 * what a row means. Most actions go through Session, the network() requests and the uiManager
 * dialogs, and many end with Config.update().
 */
package app.lobby;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Built through getInstance only, because the constructor is private and stores itself in the
 * static instance field.
 */
public final class LobbyMenu extends BaseCanvas {

    /**
     * Character offset into the selected item's text, used to scroll a long item sideways when
     * there is only one column; every list builder resets it to 0.
     */
    int scrollX;
    /**
     * Row index of the highlight within the current column; it wraps at both ends when moved by
     * keys or by the scroll arrows.
     */
    int selected;
    int menuIndex;
    /**
     * Cached size of the current column, refreshed before each use because the lists are rebuilt
     * often.
     */
    int itemCount;
    /**
     * Row height in pixels; it starts at 20 and paint replaces it with the font height plus 2, so
     * touch hit tests use the value from the last paint.
     */
    int lineHeight;
    /**
     * Rows scrolled off the top by the last paint, so touch hit tests map taps to the rows drawn.
     */
    int visibleBeginRow;
    int menuCount;
    /**
     * Screen width divided evenly by menuCount; paint gives the last column the leftover pixels.
     */
    int columnWidth;
    /**
     * Records which builder filled the list: -1 fixed menu, 0 room list, 1 server list, 5
     * greetings, 6 message log, and 2, 3, 4 and 7 the player lists opened by openList.
     */
    int mode = -1;
    int listOffset = 0;
    MenuList[] menus;
    /**
     * Replaceable from outside, and shown by openList(5) as the quick-phrase list.
     */
    public static String[] greetings = {"您好"};
    private static final String[] mainMenuItems = {"开始游戏", "用户注册", "设置", "帮助", "关于", "退出"};
    private static final String[] roomMenuItems = {"继续游戏", "退回大厅", "同桌玩家", "我的好友", "我的黑名单", "在线玩家", "消息聊天记录", "聊天", "帮助", "信息", "退出游戏"};
    private static final String[] gameMenuWithDraw = {"继续游戏", "退回大厅", "同桌玩家", "我的好友", "我的黑名单", "在线玩家", "消息聊天记录", "与同桌聊天", "求和", "认输", "悔棋", "信息", "帮助"};
    private static final String[] gameMenuItems = {"继续游戏", "退回大厅", "同桌玩家", "我的好友", "我的黑名单", "在线玩家", "消息聊天记录", "与同桌聊天", "信息", "帮助"};
    private static final String[] roomListMenuItems = {"退回大厅", "切换房间", "我的好友", "我的黑名单", "在线玩家", "消息聊天记录", "与同室聊天", "帮助", "信息", "选择其它游戏", "退出游戏"};
    public static String[] playerMenuItems = {"玩家信息", "继续游戏", "与其聊天", "消息聊天记录", "发起挑战", "加为好友", "删除好友", "加入黑名单", "从黑名单删除"};

    public static LobbyMenu instance = null;

    /**
     * Starts with one column and a default 20-pixel line height, so pointer hits work before the
     * first paint. Any exception from building the first menu is swallowed, so the instance always
     * exists.
     */
    private LobbyMenu() {
        menuIndex = 0;
        selected = 0;
        menuCount = 0;
        itemCount = 0;
        columnWidth = 0;
        lineHeight = 20;
        scrollX = 0;
        instance = this;
        try {
            initMenu();
        } catch (Exception err) {
        }
    }

    /**
     * Paints the blue body, the scroll bar and the rows of one column below the title bar. Rows
     * are numbered from 1, and the selected one is drawn inverted.
     */
    private final void drawList(Graphics gc, MenuList list) {
        itemCount = list.size();
        gc.setColor(32, 114, 217);
        gc.fillRect(0, lineHeight + 2, screenWidth, screenHeight - lineHeight);
        // scroll bar track with its up and down arrows
        gc.setColor(0xffffff);
        gc.fillRect(screenWidth - 4, lineHeight + 3, 2, screenHeight - lineHeight);
        gc.fillRect(screenWidth - 5, lineHeight + 5, 4, 1);
        gc.fillRect(screenWidth - 6, lineHeight + 6, 6, 2);
        gc.fillRect(screenWidth - 5, screenHeight - 4, 4, 1);
        gc.fillRect(screenWidth - 6, screenHeight - 6, 6, 2);
        // An empty column shows only the background and the scroll bar, which also avoids dividing
        // by zero below.
        if (itemCount <= 0) {
            return;
        }
        // The track is split evenly among all items for the red thumb; e.g. screenHeight 208,
        // lineHeight 20 and 5 items give (208-20-13)/5 = 35 pixels, so selection 2 puts the thumb
        // at y = 30 + 70 = 100.
        int itemHeight = (screenHeight - lineHeight - 13) / itemCount;
        int posy = lineHeight + 10 + selected * itemHeight;
        gc.setColor(0xE10B4D);
        gc.fillRect(screenWidth - 5, posy, 4, itemHeight);
        gc.setColor(0xffffff);
        // when the selection lies below the screen, scroll the list so it stays visible
        visibleBeginRow = 0;
        // Measures how far the selected row's bottom would fall past the screen. E.g. lineHeight
        // 20, screenHeight 208 and selected 10 give 220 + 5 + 20 - 208 = 37, so drawing starts at
        // row 37/20 + 1 = 2 and the selection lands at y = 20*9 + 5 = 185.
        int remained = lineHeight * (selected + 1) + 5 + lineHeight - screenHeight;
        if (remained > 0) {
            visibleBeginRow = remained / lineHeight + 1;
        }
        for (int i = 0; i < itemCount; i++) {
            String item = list.get(i + visibleBeginRow);
            posy = lineHeight * (i + 1) + 5;
            if (i + visibleBeginRow == selected) {
                if (remained > 0) {
                    posy = lineHeight * (selected - visibleBeginRow + 1) + 5;
                }
                gc.setColor(0x000000);
                gc.drawRect(1, posy - 2, screenWidth - 10, lineHeight + 1);
                gc.setColor(0xffffff);
                gc.fillRect(2, posy - 1, screenWidth - 11, lineHeight);
                gc.setColor(32, 114, 217);
                // Only the selected row is scrolled sideways, and only while scrollX is inside the
                // text, so a stale offset from a longer item does nothing.
                if (scrollX > 0 && scrollX < item.length()) {
                    item = item.substring(scrollX);
                }
            } else {
                gc.setColor(0xffffff);
            }
            // Blank rows still take up a line but get no number or text.
            if (!item.equals("")) {
                gc.drawString((i + visibleBeginRow + 1) + "." + item, 4, posy, Graphics.TOP | Graphics.LEFT);
            }
        }
        gc.setColor(32, 114, 217);
    }

    /**
     * Both parameters are ignored; the key and touch handlers pass nulls. The action comes from
     * the selected row and mode, tested in a fixed order: mode 6 and 5 first, then fixed item
     * texts, then room and server rows by index, then player rows. Earlier branches win when a
     * text could match more than one of them.
     */
    public final void commandAction(Command c, Displayable s) {

        int index = getSelected();
        if (index < 0) {
            return;
        }
        String itemName = getItemText(index);
        // In the message log, row 0 is the continue row, and every other row holds [text, uid]. A
        // row from another user opens a reply chat to that uid. Rows with no uid, or with the
        // user's own uid, are only shown in an alert.
        if (mode == 6 && index > 0) {
            String uid = menus[0].getItems(index)[1];
            if (uid != null && !uid.equals(Config.userId)) {
                uiManager.replyUid = uid;
                uiManager.dialogs().showChatDialog("聊天", "确定", "返回", itemName, 0x0d);
                return;
            }
            uiManager.dialogs().showAlert("消息内容", itemName, this);
            return;
        } else if (mode == 5) {
            // Opens an input box prefilled with the chosen quick phrase, with a maximum of 100
            // characters.
            uiManager.dialogs().showTextInput(new TextField("输入内容", itemName, 100, 0));
            return;
        } else if ("开始游戏".equals(itemName)) {
            uiManager.dialogs().startGame();
            return;
        } else if ("用户注册".equals(itemName)) {
            uiManager.dialogs().register();
            return;
        } else if ("设置".equals(itemName)) {
            uiManager.dialogs().settings();
            return;
        } else if ("帮助".equals(itemName)) {
            uiManager.showAlert("帮助信息", buildHelpText(), this);
            return;
        } else if ("关于".equals(itemName)) {
            uiManager.showAlert("关于", "“棋乐”联网棋牌游戏系列V" + Config.version + (Config.usesCmwap ? "cmwap" : "") + " 示例网络公司(games.example)版权所有", this);
            return;
        } else if ("退出".equals(itemName)) {
            Session.quit();
            return;
        } else if ("求和".equals(itemName)) {
            uiManager.dialogs().confirm("您确认求和吗？", 7);
            return;
        } else if ("悔棋".equals(itemName)) {
            network().sendRequest("28&req=1");
            Session.showGame(true);
            return;
        } else if ("认输".equals(itemName)) {
            uiManager.dialogs().confirm("您确认要认输吗？", 8);
            return;
        } else if ("继续游戏".equals(itemName) && Session.currentSession != null) {
            Session.showGame(true);
            return;
        } else if ("聊天".equals(itemName) || itemName.endsWith("聊天")) {
            uiManager.dialogs().openChat();
            return;
        } else if ("请稍等".equals(itemName)) {
            showMainMenu();
            return;
        } else if ("更多房间".equals(itemName)) {
            Session.currentRooms = Session.roomList;
            // Asks for the next page of rooms, starting after the rooms already listed. E.g.
            // startRoomId 0 and 13 entries give startroomid 10, since the last three entries are
            // not counted as rooms.
            network().sendRequest("21&gameid=" + Session.gameId + "&bishaiflag=" + Session.matchFlag + "&startroomid=" + (Session.startRoomId + Session.currentRooms.length - 3));
            openList(0);
            return;
        } else if ("选择其它游戏".equals(itemName) || "退出游戏".equals(itemName)) {
            network().stopSession();
            // Both items stop the network session first. Quitting then exits; choosing another
            // game sends request type 3 with no data.
            if ("退出游戏".equals(itemName)) {
                Config.exit();
            } else {
                Request.requestType = 3;
                Request.requestData = null;
                Request.send("", "");
            }
            return;
        } else if ("在线玩家".equals(itemName)) {
            // Each player-list item first points playerList at the current roomList, sends the
            // list request for its type, and opens the list in the same mode number so later picks
            // and paging use that type.
            Session.playerList = Session.roomList;
            network().sendRequest("23&type=2");
            openList(2);
            return;
        } else if ("我的好友".equals(itemName)) {
            Session.playerList = Session.roomList;
            network().sendRequest("23&type=3");
            openList(3);
            return;
        } else if ("我的黑名单".equals(itemName)) {
            Session.playerList = Session.roomList;
            network().sendRequest("23&type=7");
            openList(7);
            return;
        } else if ("同桌玩家".equals(itemName)) {
            openList(4);
            return;
        } else if ("切换房间".equals(itemName) || "返回房间列表".equals(itemName)) {
            network().sendRequest("21&bishaiflag=" + Session.matchFlag + "&startroomid=" + Session.startRoomId + "&gameid=" + Session.gameId);
            openList(0);
            return;
        } else if (mode == 0 && index < Session.currentRooms.length - 3) {
            Session.joinRoom(index + Session.startRoomId);
            return;
        } else if (mode == 1 && index >= 0) {
            // Three columns mean the category view built when the server sent no gameid. The
            // chosen row's second field is the game id, sent as pid in a type-4 request.
            if (menus.length > 2) {
                String[] row = menus[menuIndex].getItems(selected);
                if (row != null && row.length > 1) {
                    Request.requestType = 4;
                    Request.requestData = "2&uid=" + Config.userId + "&uname=" + Session.userName + "&v=" + Config.version + "&pid=" + row[1] + "&uiv=" + Session.uiVersion;
                    Request.send("", "");
                }
                return;
            }
            // The second column of the server view holds plain messages, which are only shown.
            if (menuIndex > 0) {
                uiManager.showAlert("消息", getItemText(getSelected()), this);
                return;
            }
            Session.currentRooms = Session.roomList;
            String[] row = menus[0].getItems(selected);
            // A server row needs all six fields: display name, game id, match flag, host, and the
            // two port fields. The game module is loaded before any connection, and the connection
            // is made before login.
            if (row != null && row.length >= 6) {
                Session.gameId = Integer.parseInt(row[1]);
                Store.gameId = Session.gameId;
                if (loadGame() == null) {
                    uiManager.dialogs().showError("错误", "此游戏未安装！请下载对应版本！", getInstance(), false);
                    return;
                }
                Session.matchFlag = Integer.parseInt(row[2]);
                Store.serverHost = row[3];
                Store.serverPort = ":" + row[4];

                uiManager.dialogs().showStatus("正登录[" + row[0] + "]服务器...");
                network().connect();
                network().login();
            } else {
                return;
            }
            return;
        } else if ("退回大厅".equals(itemName)) {
            if (Session.currentSession != null) {
                // While a game is in progress and leaveScore is above -5, leaving needs
                // confirmation with code 11. Otherwise, when gameState is above -5, a penalty is
                // applied before leaving the game.
                if (Session.gameState > 0 && Session.leaveScore > -5) {
                    uiManager.dialogs().confirm("此时返回大厅将被罚分！您可以在本局结束后正常返回，确认现在回大厅吗？", 11);
                    return;
                } else {
                    if (Session.gameState > -5) {
                        Session.penalize();
                    }
                    Session.showGame(true);
                }
                return;
            }
        }
        // No return follows this block, so the later checks still run after the alert.
        if ("信息".equals(itemName) && Session.currentSession != null) {
            long recv = network().getBytesReceived();
            long sent = network().getBytesSent();
            String flow = "";
            // Above 10000 bytes the figures are shown in whole kilobytes. E.g. recv 25600 and sent
            // 4100 show 25K, 4K and 25 - 4 = 21K.
            if (recv > 10000) {
                flow = (recv / 1000) + "K字节,其中：发出" + (sent / 1000) + "K/收到" + (recv / 1000 - sent / 1000) + "K";
            } else {
                flow = recv + "字节,其中：发出" + sent + "/收到" + (recv - sent);
            }
            uiManager.showAlert("信息", "XO号：" + Config.userId + "\n用户名：" + Session.userName + "\n分数：" + Session.score + "\n级别：" + Session.rank + "\n本次时间：" + network().getElapsedSeconds() + ",内部总流量：" + flow, Session.currentSession);
        }
        // Each player action sends its own type code, so these values must match the server's
        // action types.
        if ("玩家信息".equals(itemName)) {
            sendPlayerAction(0);
            return;
        } else if ("发起挑战".equals(itemName)) {
            sendPlayerAction(1);
            return;
        } else if ("加为好友".equals(itemName)) {
            sendPlayerAction(2);
            return;
        } else if ("删除好友".equals(itemName)) {
            sendPlayerAction(3);
            return;
        } else if ("加入黑名单".equals(itemName)) {
            sendPlayerAction(7);
            return;
        } else if ("从黑名单删除".equals(itemName)) {
            sendPlayerAction(8);
            return;
        } else if ("消息聊天记录".equals(itemName) && Session.currentSession != null) {
            Session.showRecords();
            return;
        } else if (mode >= 2 && index > 0 && Session.currentSession != null) {
            if ("更多...".equals(itemName)) {
                // The next page starts at listOffset plus the rows shown, less the two rows that
                // are not players.
                network().sendRequest("23&start=" + (listOffset + Session.playerList.length - 2) + "&type=" + mode);
                openList(mode);
                return;
            }
            if (mode == 4) {
                // The table list from setMenu has the continue row at index 0, so player arrays
                // are read at index - 1. A player menu needs the index within playerCount and a
                // non-empty id.
                String pid = Session.playerIds[index - 1];
                if (index > 0 && index <= Session.playerCount && pid != null && pid.length() > 0) {
                    Session.showPlayerMenu(pid, Session.playerNames[index - 1]);
                }
            } else {
                // Other player lists are read at the row index directly from playerUids and
                // playerList.
                Session.showPlayerMenu(Session.playerUids[index], Session.playerList[index]);
            }
            return;
        }
    }

    /**
     * mode is set before setMenu because setMenu builds the table-player list from Session when
     * mode is 4.
     */
    public final void openList(int listMode) {
        mode = listMode;
        // The default title is the room-list caption without its first two characters.
        String title = "返回房间列表".substring(2);
        String[] listInfo = Session.currentRooms;
        // Modes above 1 show playerList; mode 5 shows greetings instead, and any mode up to 1
        // shows the current rooms.
        if (listMode > 1) {
            listInfo = Session.playerList;
            if (listMode == 2) {
                title = "在线玩家";
            } else if (listMode == 3) {
                title = "我的好友";
            } else if (listMode == 7) {
                title = "我的黑名单";
            } else if (listMode == 4) {
                title = "同桌玩家";
            } else if (listMode == 5) {
                title = "聊天常用语";
                listInfo = greetings;
            }
        }
        setMenu(listInfo);
        setTitle(title);
        Config.update();
    }

    /**
     * Makes sure the instance exists, then rebuilds the fixed menu that matches the current game
     * state and refreshes the display.
     */
    public final static void showMainMenu() {
        LobbyMenu menu = LobbyMenu.getInstance();
        menu.setTitle("菜单");
        instance.resetMenu();
        Config.update();
    }

    /**
     * Picks the fixed menu by Session.gameState: -600 gives the startup menu, -2 or -4 the room
     * menu, -5 or -6 the room-list menu. Any other state gives the in-game menu, which includes
     * draw, resign and undo only while the session reports play in progress.
     */
    final String[] getMenuItems() {
        if (Session.gameState == -600) {
            return mainMenuItems;
        } else if (Session.gameState == -2 || Session.gameState == -4) {
            return roomMenuItems;
        } else if (Session.gameState == -5 || Session.gameState == -6) {
            return roomListMenuItems;
        } else if (Session.currentSession != null && Session.currentSession.isPlaying()) {
            return gameMenuWithDraw;
        } else {
            return gameMenuItems;
        }
    }

    /**
     * currentSession is cleared first, so a failed load leaves it null, and callers test the null
     * return to report that the game is not installed. A loaded session is initialised, updated,
     * and then the dialogs are refreshed.
     */
    public final static Session loadGame() {
        Session.currentSession = null;
        Session.currentSession = Store.load(Store.gameId);
        if (Session.currentSession != null) {
            Session.currentSession.init();
            Session.currentSession.update();
            uiManager.dialogs().refresh();
        }
        return Session.currentSession;
    }

    /**
     * Builds the help text shown by the help item in a 500-character StringBuffer.
     */
    private final String buildHelpText() {
        StringBuffer help = new StringBuffer(500);
        help.append("[简介]：\n“棋乐”联网棋牌系列游戏\n");
        help.append("[使用方法]:\n");
        help.append("1.第一次使用，进入游戏菜单，选中“用户注册”选项，注册后即可开始游戏了。\n");
        help.append("2.以后使用，进入游戏菜单，选中“开始游戏”选项，即可开始游戏。\n");
        help.append("3.进入游戏桌后，可自由选择对手开局。\n");
        help.append("4.菜单：按*键弹出主菜单；选中用户可弹用户菜单\n");
        help.append("5.聊天记录：查看我收到的消息或聊天记录\n");
        help.append("6.聊天：与棋牌友聊天；\n");
        help.append("7.设置：设置连接方式等\n");
        help.append("[操作方法/按键控制]:\n");
        help.append("1.用点触笔操作\n");
        help.append("2.按方向键或数字键(2/4/6/8)选择，按数字5确认，牌类按数字1选牌,5出牌,3取消所有选牌,0键与同桌/室聊天,#键查看消息\n\n");
        help.append("[详情查询]:http://games.example");
        return help.toString();
    }

    /**
     * Lazy creation: the constructor itself assigns instance, so the new object is not kept here.
     */
    public final static LobbyMenu getInstance() {
        if (instance == null) {
            new LobbyMenu();
        }
        return instance;
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * Returns an empty string when the current column index is out of range, so callers never get
     * null from this check.
     */
    public final String getItemText(int itemIndex) {
        if (menuIndex >= 0 && menuIndex < menus.length) {
            return menus[menuIndex].get(itemIndex);
        }
        return "";
    }

    private final void initMenu() throws Exception {
        setMenu(mainMenuItems);
    }

    /**
     * Number keys 2, 4, 6 and 8 override the game action with up, left, right and down. Key 5 and
     * key code -6 act as fire. A getGameAction failure leaves the action at 0, so only these keys
     * still work.
     */
    protected final void keyPressed(int keyCode) {
        int keyAction = 0;
        try {
            keyAction = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                keyAction = Canvas.UP;
                break;
            case Canvas.KEY_NUM4:
                keyAction = Canvas.LEFT;
                break;
            case Canvas.KEY_NUM6:
                keyAction = Canvas.RIGHT;
                break;
            case Canvas.KEY_NUM8:
                keyAction = Canvas.DOWN;
                break;
            case Canvas.KEY_NUM5:
            case -6:
                keyAction = Canvas.FIRE;
                break;
        }
        switch (keyAction) {
            case Canvas.UP:
                // Moving up from row 0 wraps to the last row.
                itemCount = menus[menuIndex].size();
                selected--;
                if (selected < 0) {
                    selected = itemCount - 1;
                }
                repaint();
                serviceRepaints();
                break;
            case Canvas.LEFT:
                // With one column, left and right scroll the selected text instead of switching
                // columns. They scroll only when the numbered text is at least the screen width.
                if (menuCount == 1) {
                    // a single list scrolls its long selected item sideways
                    if (font.stringWidth(" 12. " + getItemText(getSelected())) >= screenWidth) {
                        // The step is one screen of full-width characters less 3; e.g. a 176-pixel
                        // screen with 12-pixel glyphs moves 176/12 - 3 = 11 characters, and the
                        // offset is clamped at 0.
                        scrollX -= screenWidth / font.stringWidth("　") - 3;
                    }
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                } else {
                    // With several columns, switching tabs resets the selection to row 0 and wraps
                    // around at both ends.
                    selected = 0;
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuCount - 1;
                    }
                }
                repaint();
                serviceRepaints();
                break;
            case Canvas.RIGHT:
                if (menuCount == 1) {
                    if (font.stringWidth(" 12. " + getItemText(getSelected())) >= screenWidth) {
                        scrollX += screenWidth / font.stringWidth("　") - 3;
                    }
                    // Scrolling right wraps back to the start once the offset passes the text
                    // length minus 3.
                    if (scrollX > getItemText(getSelected()).length() - 3) {
                        scrollX = 0;
                    }
                } else {
                    selected = 0;
                    menuIndex++;
                    if (menuIndex >= menuCount) {
                        menuIndex = 0;
                    }
                }
                repaint();
                serviceRepaints();
                break;
            case Canvas.DOWN:
                itemCount = menus[menuIndex].size();
                selected++;
                if (selected >= itemCount) {
                    selected = 0;
                }
                repaint();
                serviceRepaints();
                break;
            // Fire runs the selected row's action directly, with no Command object.
            case Canvas.FIRE:
                commandAction(null, null);
                break;
        }
    }

    /**
     * Draws the tabs across the top, with the current tab highlighted and its list drawn below.
     * The line height is recomputed from the font on every paint.
     */
    protected final void paint(Graphics gc) {
        gc.setFont(font);
        lineHeight = gc.getFont().getHeight() + 2;
        for (int i = 0; i < menuCount; i++) {
            int cw = columnWidth - 1;
            // The last tab takes the remaining width; e.g. 176 pixels and 3 columns give 58-pixel
            // tabs and a last tab of 176 - 116 = 60.
            if (i == menuCount - 1) {
                cw = screenWidth - i * columnWidth;
            }
            if (i == menuIndex) {
                drawList(gc, menus[i]);
                gc.setColor(0x000000);
                gc.drawRect(i * columnWidth, 0, cw, lineHeight + 1);
                gc.setColor(32, 114, 217);
                gc.drawLine(i * columnWidth + 1, lineHeight + 1, i * columnWidth + cw - 1, lineHeight + 1);
                gc.setColor(0x0000ff);
                gc.fillRect(i * columnWidth + 1, 1, cw - 1, lineHeight);
            } else {
                gc.setColor(0xffffff);
                gc.drawRect(i * columnWidth, 0, cw, lineHeight + 1);
                gc.fillRect(i * columnWidth + 1, 1, cw - 1, lineHeight);
            }
            gc.setColor(0xff0000);
            gc.drawString(menus[i].getTitle(), i * columnWidth + 2, 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Row 0 of the hit grid is the tab bar, and rows below it map to items. Whenever the tab did
     * not change, the tap also fires commandAction. So tapping the current tab runs item 0, and
     * tapping an item selects it and runs it at once.
     */
    protected final void pointerPressed(int x, int y) {
        // the last tab also takes the leftover pixels at the right
        int selX = Math.min(x / columnWidth, menuCount - 1);
        // The 6-pixel shift lines taps up with the rows drawn at lineHeight*(n+1)+5; e.g.
        // lineHeight 20 and y = 50 give selY 2, selecting item 1 plus the rows scrolled off the top.
        int selY = (y - 6) / lineHeight;
        itemCount = menus[menuIndex].size();
        int lastMenu = menuIndex;
        if (selY < 1) {
            selected = 0;
            menuIndex = selX;
            repaint();
            serviceRepaints();
        } else if (x < screenWidth - 5) {
            // Taps below the last item are ignored and trigger no action.
            if (selY + visibleBeginRow > itemCount) {
                return;
            }
            selected = selY - 1 + visibleBeginRow;
            repaint();
            serviceRepaints();
        } else if (x > screenWidth - 6 && y < lineHeight + 8) {
            selected--;
            if (selected < 0) {
                selected = itemCount - 1;
            }
            repaint();
            serviceRepaints();
        } else if (x > screenWidth - 6 && y > screenHeight - 6) {
            selected++;
            if (selected >= itemCount) {
                selected = 0;
            }
            repaint();
            serviceRepaints();
        }
        if (lastMenu == menuIndex) {
            commandAction(null, null);
        }
    }

    /**
     * Only the first column is retitled, and nothing happens before any menu exists.
     */
    public final void setTitle(String title) {
        if (menus != null && menus[0] != null) {
            menus[0].setTitle(title);
        }
    }

    /**
     * Builds the message log: row 0 is a continue row with no uid, followed by one [text, uid] row
     * per message, newest first.
     */
    public final void setMenuFromMessages(Vector messages) {
        mode = 6;
        Session.showingMessages = false;
        menuIndex = 0;
        selected = 0;
        scrollX = 0;
        menus = new MenuList[1];
        menus[0] = new MenuList("消息聊天记录");
        String[] firstRow = new String[2];
        firstRow[0] = "继续游戏";
        menus[0].addRow(firstRow);
        // each message is "uid|text"; newest first
        for (int i = messages.size() - 1; i >= 0; i--) {
            String[] row = new String[2];
            String m = (String) messages.elementAt(i);
            // The text is what follows the first '|' and the uid what precedes it; e.g. "123|hi"
            // gives text "hi" and uid "123". Without a '|', or with a leading '|', the whole
            // remainder is the text and the uid stays null.
            int uidPos = m.indexOf("|");
            row[0] = m.substring(uidPos + 1);
            if (uidPos > 0) {
                row[1] = m.substring(0, uidPos);
            }
            menus[0].addRow(row);
        }
        menuCount = menus.length;
        columnWidth = screenWidth / menuCount;
        Config.update();
    }

    /**
     * Does nothing without a session; otherwise it sends the action code for Session.targetUid and
     * then returns to the game view.
     */
    final void sendPlayerAction(int actionIndex) {
        if (Session.currentSession == null) {
            return;
        }
        network().sendRequest("24&type=" + actionIndex + "&touid=" + Session.targetUid + "&fromuid=" + Config.userId);
        Session.showGame(true);
    }

    /**
     * Clearing mode to -1 before setMenu makes it use the given items instead of building the
     * table-player list.
     */
    public final void resetMenu() {
        Session.targetUid = null;
        mode = -1;
        setMenu(getMenuItems());
    }

    /**
     * Without a gameid, games are grouped into three category columns by each entry's _type value,
     * which must be 0 to 2. With a gameid, one column lists servers as six-field rows and a second
     * column lists the ';'-separated bbs messages.
     */
    public final void setMenuFromServer(Params listParams) {
        mode = 1;
        selected = 0;
        menuIndex = 0;
        scrollX = 0;
        String gid = listParams.getString("gameid");
        if (gid == null || "".equals(gid)) {
            menus = new MenuList[3];
            menus[0] = new MenuList("棋类");
            menus[1] = new MenuList("牌类");
            menus[2] = new MenuList("休闲");

            Session.uiVersion = listParams.getString("uiv");
            for (int i = 0; i < listParams.getInt("glen"); i++) {
                String[] row = new String[2];
                row[0] = listParams.getString("g" + i + "_name") + "[" + listParams.getString("g" + i + "_count") + "]";
                int gameId = listParams.getInt("g" + i);
                int menuGroup = listParams.getInt("g" + i + "_type");
                row[1] = gameId + "";
                // When a game id equals Store.lastGameId, the menu opens on that game's column and
                // row. The row index is the column size before the row is added.
                if (Store.lastGameId == gameId) {
                    menuIndex = menuGroup;
                    selected = menus[menuGroup].size();
                }
                menus[menuGroup].addRow(row);
            }
            // The exit row goes at the end of the first column, where commandAction's fixed-text
            // checks handle it.
            String[] gameInfo = {"退出", ""};
            menus[0].addRow(gameInfo);
        } else {

            // Server rows keep the fields in the order commandAction reads them: name with count,
            // game id, match flag, host, and the two port values.
            menus = new MenuList[2];
            menus[0] = new MenuList(listParams.getString("gamecname") + "[" + listParams.getString("gcount") + "]");
            for (int i = 0; i < listParams.getInt("glen"); i++) {
                String[] row = new String[6];
                row[0] = listParams.getString("g" + i + "_name") + "[" + listParams.getString("g" + i + "_count") + "]";
                row[1] = listParams.getString("g" + i);
                row[2] = listParams.getString("g" + i + "_bishaiflag");
                row[3] = listParams.getString("g" + i + "_serverip");
                row[4] = listParams.getString("g" + i + "_p1");
                row[5] = listParams.getString("g" + i + "_p2");
                menus[0].addRow(row);
            }
            String[] gameInfo = new String[]{"选择其它游戏"};
            menus[0].addRow(gameInfo);
            gameInfo = new String[]{"退出"};
            menus[0].addRow(gameInfo);
            Vector messages = Params.split(listParams.getString("bbs"), ';');
            menus[1] = new MenuList("消息[" + messages.size() + "]");
            for (int i = 0; i < messages.size(); i++) {
                menus[1].addItem((String) messages.elementAt(i));
            }
        }
        menuCount = menus.length;
        columnWidth = screenWidth / menuCount;
        Config.update();
    }

    /**
     * Always rebuilds a single column titled with the menu caption and resets the selection and
     * scroll. The table-player list in mode 4 ignores items.
     */
    public final void setMenu(String[] items) {
        menus = new MenuList[1];
        menuCount = menus.length;
        columnWidth = screenWidth / menuCount;
        menus[0] = new MenuList("菜单");
        selected = 0;
        menuIndex = 0;
        scrollX = 0;

        if (mode == 4) {
            menus[0].addItem("继续游戏");
            // Table rows follow Session.playerNames order after the continue row; empty seats get
            // a placeholder, and the user's own seat is marked.
            for (int i = 0; i < Session.playerNames.length; i++) {
                String player = Session.playerNames[i];
                if (player == null || player.length() == 0) {
                    player = "(空)";
                }
                if (Config.userId.equals(Session.playerIds[i])) {
                    player += "(我)";
                }
                menus[0].addItem(player);
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                // Null or blank entries are dropped, so row indexes count only the items actually
                // shown.
                if (items[i] == null || items[i].trim().length() <= 0) {
                    continue;
                }
                menus[0].addItem(items[i]);
            }
        }
    }
}
