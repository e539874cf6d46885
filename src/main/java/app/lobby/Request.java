/*
 * Requests to the portal, the server that registers users and lists the games and their servers.
 * The request is the type, then the data: 1 registers "uname=..", 3 lists the games, 4 with
 * "2&..&pid=<game>" lists one game's servers.
 */
package app.lobby;

public class Request {

    public static int requestType;
    public static String requestData;

    /**
     * Queues the request on the network session; the path follows the portal's URL and the
     * arguments follow the data.
     */
    public static void send(String path, String arguments) {
        BaseCanvas.network().post(Config.portalUrl + path, requestType + (requestData == null ? "" : "&" + requestData) + arguments);
    }

    /**
     * A game list or server list goes to the menu, and the game chosen is kept; an answer without
     * a list is a registration.
     */
    static void answer(Params params) {
        if (params.getString("glen") == null) {
            Config.userId = params.getString("uid");
            Session.userName = params.getString("uname");
            Store.save();
            BaseCanvas.uiManager.showAlert("用户注册", "注册成功！XO号：" + Config.userId, LobbyMenu.getInstance());
            return;
        }
        if (params.getString("gameid") != null) {
            Store.lastGameId = params.getInt("gameid");
            Store.save();
        }
        LobbyMenu.getInstance().setMenuFromServer(params);
    }
}
