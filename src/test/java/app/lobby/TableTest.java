/*
 * Tests the lobby after login: room paging, joining a room and its table view, and the online,
 * friend and black lists with their paging. It also plays games against the server's players,
 * covering undo, draw, resign, leaving with a penalty and exit. playerAction reaches a player's
 * own menu through 在线玩家 and runs one of its rows. Results are read from the Session fields that
 * the server answers fill in, such as gameState, score, targetUid, startRoomId and listOffset.
 */
package app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TableTest extends LobbyTest {

    /**
     * Opens 在线玩家 and runs a row of the player menu for the named player.
     */
    static void playerAction(String name, String action) {
        LobbyMenu.showMainMenu();
        pick("在线玩家");
        pick(name);
        // The player menu is titled with the chosen name, which shows that the right player's
        // actions opened.
        assertEquals(name, menu().menus[0].getTitle());
        pick(action);
    }

    @Test
    public void roomsPageJoinShowTheTableAndReload() {
        login();
        // The server pages rooms five at a time, so the next page starts at 第6室 with startRoomId
        // 5.
        pick("更多房间");
        waitFor(() -> rows().startsWith("第6室"));
        assertEquals(5, Session.startRoomId);
        pick("第7室");
        // Joining a room sets state -2, seated in a room, and shows the game view.
        waitFor(() -> Session.gameState == -2 && shown() == Session.currentSession);
        // The star key on the game view opens the lobby menu.
        Session.currentSession.keyPressed(javax.microedition.lcdui.Canvas.KEY_STAR);
        pick("同桌玩家");
        // The table shows the user, marked (我), and one empty seat, because no opponent has
        // joined.
        assertEquals("继续游戏 " + Session.userName + "(我) (空)", rows());
        pick("继续游戏");
        waitFor(() -> shown() == Session.currentSession);
        LobbyMenu.showMainMenu();
        // 退回大厅 from a room goes back to the hall, state -6.
        pick("退回大厅");
        waitFor(() -> Session.gameState == -6);
        LobbyMenu.showMainMenu();
        // 切换房间 reopens the room list in mode 0 at the page last shown, which still starts at 第6室.
        pick("切换房间");
        waitFor(() -> menu().mode == 0 && rows().startsWith("第6室"));
    }

    @Test
    public void playerListsPageAndTheFriendAndBlackListsChange() {
        login();
        LobbyMenu.showMainMenu();
        pick("在线玩家");
        // The online list shows five players after 继续游戏, with 更多... for the rest; the seven server
        // players fill one full page.
        waitFor(() -> rows().equals("继续游戏 张三 李四 王五 赵六 钱七 更多..."));
        pick("更多...");
        waitFor(() -> rows().startsWith("继续游戏 孙八 周九"));
        // listOffset 5 is the index where the second page starts.
        assertEquals(5, menu().listOffset);
        pick("孙八");
        // Choosing a player stores its uid; 孙八 is the sixth player, 9006.
        assertEquals("9006", Session.targetUid);
        pick("加为好友");
        alert();
        playerAction("张三", "加入黑名单");
        alert();
        LobbyMenu.showMainMenu();
        pick("我的好友");
        // Only 孙八 was added as a friend, and 更多... stays even on a short list.
        waitFor(() -> rows().equals("继续游戏 孙八 更多..."));
        pick("孙八");
        pick("删除好友");
        alert();
        LobbyMenu.showMainMenu();
        pick("我的黑名单");
        waitFor(() -> rows().equals("继续游戏 张三 更多..."));
        LobbyMenu.showMainMenu();
        pick("我的好友");
        // After 删除好友 the friend list is empty but still offers 更多....
        waitFor(() -> rows().equals("继续游戏 更多..."));
    }

    @Test
    public void playUndoDrawAndResign() {
        login();
        playerAction("张三", "玩家信息");
        // The info text starts with the player's uid, 9001 for 张三.
        assertTrue(alert().startsWith("XO号：9001"));
        playerAction("张三", "发起挑战");
        // An accepted challenge sets state 1, which means a game is on.
        waitFor(() -> Session.gameState == 1);
        alert();
        LobbyMenu.showMainMenu();
        pick("悔棋");
        // The opponent agrees to undo at once, and the alert names them.
        assertEquals("张三同意悔棋", alert());
        LobbyMenu.showMainMenu();
        pick("求和");
        // Answering no to the draw question returns to the game view with the game still on.
        answer(null, false);
        waitFor(() -> shown() == Session.currentSession);
        LobbyMenu.showMainMenu();
        pick("求和");
        answer(null, true);
        // Confirming the draw ends the game with state 0.
        waitFor(() -> Session.gameState == 0);
        alert();
        LobbyMenu.showMainMenu();
        // With no game on, the menu no longer offers 求和.
        assertFalse(rows().contains("求和"));
        playerAction("李四", "发起挑战");
        waitFor(() -> Session.gameState == 1);
        alert();
        LobbyMenu.showMainMenu();
        pick("认输");
        answer(null, true);
        // Resigning costs 10 points, and the draw changed nothing, so the score goes from 0 to
        // -10.
        waitFor(() -> Session.gameState == 0 && Session.score == -10);
    }

    @Test
    public void leavingWhilePlayingCostsThePenalty() {
        login();
        playerAction("王五", "发起挑战");
        waitFor(() -> Session.gameState == 1);
        alert();
        LobbyMenu.showMainMenu();
        // the last row scrolls the list, and a tap on the first row drawn runs 退回大厅
        waitFor(() -> shown() == menu() && find("帮助"));
        menu().paint(Image.createImage(menu().screenWidth, menu().screenHeight).getGraphics());
        menu().pointerPressed(10, menu().lineHeight + 7);
        // Leaving during a game asks for confirmation; confirming costs 3 points and returns to
        // the hall, -6.
        answer(null, true);
        waitFor(() -> Session.gameState == -6 && Session.score == -3);
        LobbyMenu.showMainMenu();
        pick("信息");
        // The info text shows the user's uid, the score of -3, and this session's time and traffic
        // in bytes.
        assertTrue(alert().matches("(?s)XO号：" + Config.userId + ".*分数：-3.*本次时间：\\d+,内部总流量：\\d+字节.*"));
        // in the hall it only returns to the game view
        LobbyMenu.showMainMenu();
        pick("退回大厅");
        waitFor(() -> shown() == Session.currentSession);
        assertEquals(-6, Session.gameState);
    }

    @Test
    public void exitGameStopsTheSessionAndEnds() throws Exception {
        login();
        pick("退出游戏");
        // 退出游戏 stops the session at once, setting state -600, before the program ends.
        assertEquals(-600, Session.gameState);
        waitForExitAndRestart();
    }
}
