package app.lobby;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupMenuTest extends LobbyTest {

    @Test
    public void startShowsTheMainMenu() {
        LobbyMenu.showMainMenu();
        assertEquals("开始游戏 用户注册 设置 帮助 关于 退出", rows());
    }
}
