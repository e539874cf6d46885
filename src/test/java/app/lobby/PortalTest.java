/*
 * Tests the game list and the server lists of the lobby menu, reached through register, login,
 * openGameList and pick. Each test checks the rows, the column titles, the alerts, and the Session
 * and Store values left behind. The tests share static state such as Store.lastGameId,
 * Config.userId and Session.gameState, and some set these values directly before opening a list.
 */
package app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PortalTest extends LobbyTest {

    static void openGameList() {
        BaseCanvas.uiManager.startGame();
        // Waits instead of asserting at once, because the list fills in after a request; mode 1
        // with three columns is the full game list, while a single game's servers give two
        // columns.
        waitFor(() -> menu().mode == 1 && menu().menus.length == 3);
    }

    @Test
    public void gameListHasThreeColumnsAndOpensOnTheLastGame() {
        register();
        // Id 4 is 升级 in the server's game list, so the list must open with that row selected; the
        // id is stored before the list is opened.
        Store.lastGameId = 4;
        openGameList();
        assertEquals("升级", menu().getItemText(menu().selected).substring(0, 2));
        // rows() reads the current column, so switching to column 0 lists its two games and 退出.
        menu().menuIndex = 0;
        assertTrue(rows().matches("中国象棋\\[\\d+\\] 围棋\\[\\d+\\] 退出"));
        assertEquals("休闲", menu().menus[2].getTitle());
    }

    @Test
    public void gameShowsItsServersAndMessages() {
        register();
        openGameList();
        pick("中国象棋");
        waitFor(() -> menu().menus.length == 2);
        // Choosing a game stores its id as the last game, 1 for 中国象棋.
        assertEquals(1, Store.lastGameId);
        assertTrue(rows().matches("一区\\[\\d+\\] 比赛区\\[\\d+\\] 选择其它游戏 退出"));
        // The server sends two message texts for 中国象棋, joined by ';', and the second column's
        // title shows that count.
        assertEquals("消息[2]", menu().menus[1].getTitle());
        // Key 6 moves to the messages column and key 5 runs its selected row, which shows the
        // first message as an alert.
        menu().keyPressed(Canvas.KEY_NUM6);
        menu().keyPressed(Canvas.KEY_NUM5);
        assertEquals("新版本上线", alert());
        // a game without messages
        openGameList();
        pick("围棋");
        waitFor(() -> menu().menus.length == 2);
        // 围棋 has no message text, so the count is 0 and the column is empty.
        assertEquals("消息[0]", menu().menus[1].getTitle());
        assertEquals(0, menu().menus[1].size());
    }

    @Test
    public void serverLogsInToTheRoomListAndAnotherGameStopsTheSession() {
        login();
        assertEquals("房间列表", menu().menus[0].getTitle());
        assertTrue(rows().endsWith("第5室[0人] 更多房间 选择其它游戏 退出游戏"));
        // After login the state is -6, the value for the hall; 选择其它游戏 must end the session, which
        // shows as -600 once the game list is back.
        assertEquals(-6, Session.gameState);
        pick("选择其它游戏");
        waitFor(() -> menu().menus.length == 3);
        assertEquals(-600, Session.gameState);
    }

    @Test
    public void aGameNotInstalledOrARefusedLoginShowsAnError() {
        register();
        openGameList();
        // 升级 opens its servers, but the client has no game for it, so picking a server gives the
        // not-installed alert.
        pick("升级");
        pick("一区");
        assertEquals("此游戏未安装！请下载对应版本！", alert());
        // The game server does not know uid "1" and answers with an error starting 用户未注册, after
        // which the session is stopped.
        Config.userId = "1";
        openGameList();
        pick("中国象棋");
        pick("一区");
        waitFor(() -> shown() instanceof javax.microedition.lcdui.Alert && alert().startsWith("用户未注册"));
        assertEquals(-600, Session.gameState);
    }

    @Test
    public void waitRowReturnsToTheMenu() {
        // The state and the room rows are set directly, so the list opens without a request; the
        // 请稍等 row leads back to the main menu.
        Session.gameState = -600;
        Session.currentRooms = new String[]{"请稍等"};
        menu().openList(0);
        pick("请稍等");
        assertEquals("开始游戏 用户注册 设置 帮助 关于 退出", rows());
    }
}
