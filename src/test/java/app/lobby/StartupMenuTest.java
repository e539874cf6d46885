/*
 * Tests the lobby menu canvas on its own: how rows are drawn and scrolled, key and pointer moves
 * that wrap around, the settings form that routes requests through the cmwap gateway, a
 * registration kept in Store, and exit. Each test opens a menu with LobbyMenu.showMainMenu,
 * setMenu or setMenuFromServer. It then calls keyPressed or pointerPressed and reads the outcome
 * from the menu's fields, rows(), alert() or Config.
 */
package app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartupMenuTest extends LobbyTest {

    @Test
    public void startShowsTheMainMenuDrawnToTheLastRow() {
        LobbyMenu.showMainMenu();
        assertEquals("开始游戏 用户注册 设置 帮助 关于 退出", rows());
        // a selection below the screen scrolls the rows, and drawList reads past the end
        menu().setMenu(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"});
        // Selecting row 14 of 15 pushes the selection below the screen, so paint has to scroll the
        // rows.
        menu().selected = 14;
        menu().paint(Image.createImage(menu().screenWidth, menu().screenHeight).getGraphics());
        assertEquals("", menu().menus[0].get(15));
    }

    @Test
    public void keysMoveWrapAndRun() {
        LobbyMenu.showMainMenu();
        // From row 0, key 2 moves up and wraps to 5, the last of the six rows; down from there
        // wraps back to 0.
        menu().keyPressed(Canvas.KEY_NUM2);
        assertEquals(5, menu().selected);
        menu().keyPressed(menu().getKeyCode(Canvas.DOWN));
        assertEquals(0, menu().selected);
        // Down, up, then three downs leave row 3, 帮助; key code -6 runs the selected row, and for
        // 帮助 this shows the help text.
        menu().keyPressed(Canvas.KEY_NUM8);
        menu().keyPressed(menu().getKeyCode(Canvas.UP));
        menu().keyPressed(Canvas.KEY_NUM8);
        menu().keyPressed(Canvas.KEY_NUM8);
        menu().keyPressed(Canvas.KEY_NUM8);
        menu().keyPressed(-6);
        assertTrue(alert().startsWith("[简介]"));
        // several columns: left and right switch them and wrap
        menu().setMenuFromServer(new Params("glen=0\nuiv=1"));
        menu().keyPressed(Canvas.KEY_NUM4);
        assertEquals(2, menu().menuIndex);
        menu().keyPressed(menu().getKeyCode(Canvas.RIGHT));
        assertEquals(0, menu().menuIndex);
        // one column: a long row scrolls sideways, left stops at 0 and right wraps to 0
        String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        menu().setMenu(new String[]{text});
        // One sideways step is the number of full-width characters that fit the width, less 3; for
        // example, a width of 240 and a glyph width of 12 give 20 - 3 = 17.
        int step = menu().screenWidth / menu().font.stringWidth("　") - 3;
        menu().keyPressed(Canvas.KEY_NUM6);
        assertEquals(step, menu().scrollX);
        menu().keyPressed(menu().getKeyCode(Canvas.LEFT));
        menu().keyPressed(Canvas.KEY_NUM4);
        assertEquals(0, menu().scrollX);
        // The loop presses right until the offset would pass length - 3 (27 here); with a step of
        // 17 this takes two presses, reaching 17 and then wrapping to 0.
        for (int i = 0; i * step <= text.length() - 3; i++) {
            menu().keyPressed(Canvas.KEY_NUM6);
        }
        assertEquals(0, menu().scrollX);
    }

    @Test
    public void tapsSelectTabsRowsAndArrows() {
        menu().setMenuFromServer(new Params("glen=0\nuiv=1"));
        // the last tab takes the pixels left over by the even split
        menu().pointerPressed(menu().screenWidth - 1, 1);
        assertEquals(2, menu().menuIndex);
        LobbyMenu.showMainMenu();
        waitFor(() -> shown() == menu());
        // the down arrow moves the selection to 用户注册 and runs it
        menu().pointerPressed(menu().screenWidth - 2, menu().screenHeight - 2);
        // The 用户注册 form has to appear; the menu is then shown again and waited for before the next
        // tap.
        form();
        LobbyMenu.showMainMenu();
        waitFor(() -> shown() == menu());
        // The first row starts one lineHeight below the top, so y = 4 * lineHeight + 7 lies in row
        // 3, 帮助; one tap both selects it and runs it.
        menu().pointerPressed(10, menu().lineHeight * 4 + 7);
        assertEquals(3, menu().selected);
        assertTrue(alert().startsWith("[简介]"));
        LobbyMenu.showMainMenu();
        waitFor(() -> shown() == menu());
        // Row 6 would be past the six rows, so the tap runs nothing: the selection is 0 and the
        // menu stays on screen.
        menu().pointerPressed(10, menu().lineHeight * 7 + 7);
        assertEquals(0, menu().selected);
        assertEquals(menu(), shown());
    }

    @Test
    public void settingsChooseCmwapKeptAndUsedByTheRequests() {
        LobbyMenu.showMainMenu();
        pick("设置");
        ((ChoiceGroup) form().get(0)).setSelectedIndex(1, true);
        // Choice 1 of the first group turns cmwap on, and answer confirms the form.
        answer(null, true);
        pick("关于");
        // While cmwap is on, the about text adds cmwap after the version.
        assertTrue(alert().contains("V1.0.0cmwap"));
        // The flag is cleared and then read back from Store, which proves the setting was saved.
        Config.usesCmwap = false;
        Store.read();
        assertTrue(Config.usesCmwap);
        // the requests go through the gateway: none answers on the closed port
        Config.gateway = "localhost:1";
        BaseCanvas.uiManager.startGame();
        // A refused connection shows up as an alert holding the exception text.
        waitFor(() -> shown() instanceof javax.microedition.lcdui.Alert && alert().contains("Exception"));
        // Once the gateway points at the test server, registration succeeds, so requests do pass
        // through the gateway.
        Config.gateway = "localhost:" + port;
        register();
        assertTrue(alert().startsWith("注册成功"));
        LobbyMenu.showMainMenu();
        pick("设置");
        ((ChoiceGroup) form().get(0)).setSelectedIndex(0, true);
        // Choice 0 turns cmwap off again, and the about text then loses the suffix.
        answer(null, true);
        pick("关于");
        assertFalse(alert().contains("cmwap"));
    }

    @Test
    public void registrationIsKeptAndAnEmptyNameRefused() {
        LobbyMenu.showMainMenu();
        pick("用户注册");
        // A name of one space is refused as empty.
        answer(" ", true);
        assertEquals("用户名不能为空！", alert());
        register();
        String uid = Config.userId;
        // The success alert ends with the uid that was just given.
        assertTrue(alert().endsWith(uid));
        // Both values are cleared and read back from Store; the stored name is 玩家 followed by the
        // test's users counter.
        Config.userId = "";
        Session.userName = "";
        Store.read();
        assertEquals(uid, Config.userId);
        assertEquals("玩家" + users, Session.userName);
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        LobbyMenu.showMainMenu();
        pick("退出");
        waitForExitAndRestart();
    }
}
