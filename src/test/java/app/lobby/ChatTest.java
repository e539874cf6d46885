/*
 * Drives chat through the menu as a user does and checks the message log that Session keeps. Each
 * test logs in through the shared helpers, then opens a chat (key 0 in a room, or a player's
 * menu), sends a quick phrase edited through say, and waits until count sees the expected number
 * of logged messages. The log view, opened with #, lists messages newest first, and picking one
 * either shows it or opens a reply dialog.
 */
package app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ChatTest extends LobbyTest {

    /**
     * Counts the logged messages whose uid or text contains the given text anywhere.
     */
    static int count(String text) {
        int count = 0;
        for (int i = 0; i < Session.messages.size(); i++) {
            count += ((String) Session.messages.elementAt(i)).contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Picks the quick phrase, edits it and sends it.
     */
    static void say(String text) {
        pick("您好");
        assertEquals("您好", ((TextField) form().get(0)).getString());
        answer(text, true);
    }

    @Test
    public void chatGoesToTheRoomAndTheLogShowsNewestFirst() {
        login();
        pick("第1室");
        waitFor(() -> Session.gameState == -2 && shown() == Session.currentSession);
        Session.currentSession.keyPressed(Canvas.KEY_NUM0);
        waitFor(() -> menu().mode == 5 && "聊天常用语".equals(menu().menus[0].getTitle()));
        say("大家好");
        // Four means the user's own line plus three replies, which the regex below expects ahead
        // of it.
        waitFor(() -> count("大家好") == 4);
        assertTrue(Session.showingMessages);
        Session.currentSession.keyPressed(Canvas.KEY_POUND);
        waitFor(() -> menu().mode == 6);
        assertTrue(rows().matches("继续游戏 (\\S+：你说“大家好”，我记下了。 ){3}大家好 欢迎.*"));
        // a system message and the user's own are only shown
        pick("欢迎");
        assertTrue(alert().startsWith("欢迎"));
        Config.update();
        pick("大家好");
        assertEquals("大家好", alert());
        Config.update();
        // another user's message is answered to that user alone
        pick("周九");
        answer("再见", true);
        waitFor(() -> count("再见") == 2);
        assertEquals(1, count("周九：你说“再见”"));
    }

    @Test
    public void playerMenuChatGoesToThatPlayer() {
        login();
        LobbyMenu.showMainMenu();
        pick("在线玩家");
        pick("李四");
        pick("与其聊天");
        say("你好");
        waitFor(() -> count("你好") == 2);
        // Entries are "uid|text", so exactly one reply from uid 9002 shows that the message
        // reached only that player.
        assertEquals(1, count("9002|李四：你说“你好”"));
        // the uid ends at the first '|'
        Session.messages.addElement("9002|a|b");
        Session.showRecords();
        pick("a|b");
        assertEquals("9002", BaseCanvas.uiManager.replyUid);
    }
}
