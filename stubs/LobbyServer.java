/*
 * Stand-in for the portal, the game servers and the cmwap gateway, for trying and testing the
 * client on this machine; the real servers are not rebuilt. Start it with plain java:
 *     java stubs/LobbyServer.java 8088
 * It answers over HTTP, all in memory: POST /portal registers users and lists the games and each
 * game's servers (which point back at this host and port); POST /game/<uid> is a game server with
 * rooms, its own players, friend and black lists, tables, scores and chat. A request that carries an
 * X-Online-Host header came through the gateway and is passed on to that host. Requests are
 * "code&key=value..."; answers are key=value lines.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class LobbyServer {

    static final String[][] GAMES = {
        {"1", "中国象棋", "0", "新版本上线;周末象棋赛报名中"}, {"2", "围棋", "0", ""},
        {"3", "斗地主", "1", "斗地主大奖赛开始了"}, {"4", "升级", "1", ""}, {"5", "连连看", "2", ""}};
    static final int ROOMS = 12;
    static final int PAGE = 5;

    static class User {
        String uid, name, room = "", opponent;
        boolean bot;
        int game, state = -600, score;
        Set<String> friends = new LinkedHashSet<>(), black = new LinkedHashSet<>();
        List<String> inbox = new ArrayList<>();
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static int nextUid = 10001;

    public static void main(String[] args) throws Exception {
        String[] bots = {"张三", "李四", "王五", "赵六", "钱七", "孙八", "周九"};
        for (int i = 0; i < bots.length; i++) {
            User bot = add(String.valueOf(9001 + i), bots[i]);
            bot.bot = true;
            bot.state = -2;
            bot.room = String.valueOf(i % 3);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", LobbyServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static User add(String uid, String name) {
        User user = new User();
        user.uid = uid;
        user.name = name;
        users.put(uid, user);
        return user;
    }

    static void handle(HttpExchange exchange) {
        try {
            byte[] body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("X-Online-Host");
            byte[] answer;
            if (host != null) {
                HttpURLConnection http = (HttpURLConnection) new URL("http://" + host + path).openConnection();
                http.setDoOutput(true);
                http.getOutputStream().write(body);
                answer = read(http.getInputStream());
            } else {
                String[] parts = new String(body, StandardCharsets.UTF_8).split("&");
                Map<String, String> request = new HashMap<>();
                for (String part : parts) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        request.put(part.substring(0, eq), part.substring(eq + 1));
                    }
                }
                StringBuilder out = new StringBuilder();
                host = exchange.getRequestHeaders().getFirst("Host");
                synchronized (users) {
                    if (path.startsWith("/portal")) {
                        portal(parts[0], request, host, out);
                    } else {
                        game(path.substring(path.lastIndexOf('/') + 1), parts[0], request, out);
                    }
                }
                answer = out.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        exchange.close();
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    static void line(StringBuilder out, String key, Object value) {
        out.append(key).append('=').append(value).append('\n');
    }

    static int players(String gameId) {
        return (int) users.values().stream().filter(u -> !u.bot && String.valueOf(u.game).equals(gameId)).count();
    }

    static void portal(String type, Map<String, String> request, String host, StringBuilder out) {
        if (type.equals("1")) {
            String name = request.getOrDefault("uname", "");
            if (name.isEmpty() || users.values().stream().anyMatch(u -> u.name.equals(name))) {
                line(out, "err", "用户名为空或已被注册！");
                return;
            }
            line(out, "uid", add(String.valueOf(nextUid++), name).uid);
            line(out, "uname", name);
        } else if (type.equals("3")) {
            line(out, "uiv", 1);
            line(out, "glen", GAMES.length);
            for (int i = 0; i < GAMES.length; i++) {
                line(out, "g" + i, GAMES[i][0]);
                line(out, "g" + i + "_name", GAMES[i][1]);
                line(out, "g" + i + "_count", players(GAMES[i][0]));
                line(out, "g" + i + "_type", GAMES[i][2]);
            }
        } else if (type.equals("4")) {
            for (String[] game : GAMES) {
                if (game[0].equals(request.get("pid"))) {
                    line(out, "gameid", game[0]);
                    line(out, "gamecname", game[1]);
                    line(out, "gcount", players(game[0]));
                    line(out, "glen", 2);
                    for (int i = 0; i < 2; i++) {
                        line(out, "g" + i, game[0]);
                        line(out, "g" + i + "_name", i == 0 ? "一区" : "比赛区");
                        line(out, "g" + i + "_count", players(game[0]));
                        line(out, "g" + i + "_bishaiflag", i);
                        line(out, "g" + i + "_serverip", host.substring(0, host.lastIndexOf(':')));
                        line(out, "g" + i + "_p1", host.substring(host.lastIndexOf(':') + 1));
                        line(out, "g" + i + "_p2", host.substring(host.lastIndexOf(':') + 1));
                    }
                    if (!game[3].isEmpty()) {
                        line(out, "bbs", game[3]);
                    }
                    return;
                }
            }
            line(out, "err", "没有这个游戏");
        }
    }

    static void game(String uid, String code, Map<String, String> request, StringBuilder out) {
        User me = users.get(uid);
        if (me == null) {
            line(out, "err", "用户未注册，请先注册！");
            return;
        }
        User other = users.get(request.getOrDefault("touid", String.valueOf(me.opponent)));
        int start = Integer.parseInt(request.getOrDefault("start", request.getOrDefault("startroomid", "0")));
        if (code.equals("1")) {
            me.game = Integer.parseInt(request.get("gameid"));
            me.state = -6;
            me.room = "";
            me.inbox.add("欢迎" + me.name + "！选中用户可弹用户菜单");
        } else if (code.equals("2")) {
            leave(me);
            me.state = -600;
            me.game = 0;
        } else if (code.equals("22")) {
            leave(me);
            me.state = -2;
            me.room = request.get("roomid");
        } else if (code.equals("24")) {
            action(me, other, request.get("type"), out);
        } else if (code.equals("25")) {
            String text = me.uid + "|" + request.getOrDefault("text", "");
            me.inbox.add(text);
            for (User to : users.values()) {
                if (to != me && (to == other || other == null && !me.room.isEmpty() && to.room.equals(me.room) && (to.bot || to.game == me.game))) {
                    to.inbox.add(text);
                    if (to.bot) {
                        me.inbox.add(to.uid + "|" + to.name + "：你说“" + request.get("text") + "”，我记下了。");
                    }
                }
            }
        } else if (code.equals("28")) {
            String req = request.get("req");
            if (me.state <= 0) {
                line(out, "err", "对局未开始");
            } else if (req.equals("1")) {
                line(out, "alert", other.name + "同意悔棋");
            } else {
                int points = req.equals("7") ? 0 : 10;
                me.score -= points;
                other.score += points;
                me.state = other.state = 0;
                line(out, "alert", req.equals("7") ? other.name + "同意和棋，本局结束" : "您认输了，扣" + points + "分");
            }
        } else if (code.equals("29")) {
            if (me.state > 0) {
                me.score -= 3;
            }
            leave(me);
            me.state = -6;
        }
        if (code.equals("1") || code.equals("21")) {
            start = start >= ROOMS ? 0 : start;
            StringBuilder rooms = new StringBuilder();
            for (int r = start; r < Math.min(start + PAGE, ROOMS); r++) {
                String room = String.valueOf(r);
                rooms.append(r == start ? "" : ";").append("第").append(r + 1).append("室[")
                    .append(users.values().stream().filter(u -> u.room.equals(room) && (u.bot || u.game == me.game)).count()).append("人]");
            }
            line(out, "rooms", rooms);
            line(out, "start", start);
        } else if (code.equals("23")) {
            String type = request.get("type");
            List<User> list = new ArrayList<>();
            for (User u : users.values()) {
                if (type.equals("2") ? u != me && (u.bot || u.game == me.game) : (type.equals("3") ? me.friends : me.black).contains(u.uid)) {
                    list.add(u);
                }
            }
            StringBuilder names = new StringBuilder(), uids = new StringBuilder();
            for (int i = start; i < Math.min(start + PAGE, list.size()); i++) {
                names.append(i == start ? "" : ";").append(list.get(i).name);
                uids.append(i == start ? "" : ";").append(list.get(i).uid);
            }
            line(out, "players", names);
            line(out, "uids", uids);
            line(out, "start", start);
            line(out, "type", type);
        }
        if (out.indexOf("err=") == 0) {
            return;
        }
        User opponent = users.get(String.valueOf(me.opponent));
        line(out, "state", me.state);
        line(out, "score", me.score);
        line(out, "rank", me.score >= 100 ? "高手" : me.score >= 0 ? "新手" : "菜鸟");
        line(out, "leave", me.state > 0 ? -3 : 0);
        line(out, "gname", me.game == 0 ? "" : GAMES[me.game - 1][1]);
        boolean seated = me.state > -5 && me.state != -600;
        line(out, "seats", seated ? me.name + ";" + (opponent == null ? "" : opponent.name) : "");
        line(out, "seatids", seated ? me.uid + ";" + (opponent == null ? "" : opponent.uid) : "");
        for (int i = 0; i < me.inbox.size(); i++) {
            line(out, "msg" + i, me.inbox.get(i));
        }
        me.inbox.clear();
    }

    /**
     * A player action, by its type: 0 information, 1 challenge (accepted unless the other player
     * has blacklisted the user), 2 and 3 add and remove a friend, 7 and 8 add and remove on the
     * black list.
     */
    static void action(User me, User other, String type, StringBuilder out) {
        if (other == null) {
            line(out, "err", "没有这个玩家");
        } else if (type.equals("0")) {
            line(out, "alert", "XO号：" + other.uid + " 用户名：" + other.name + " 分数：" + other.score + (other.room.isEmpty() ? " 在大厅" : " 在第" + (Integer.parseInt(other.room) + 1) + "室"));
        } else if (type.equals("1")) {
            if (other.black.contains(me.uid) || other.state > 0) {
                line(out, "err", other.name + "拒绝了您的挑战");
                return;
            }
            leave(me);
            me.opponent = other.uid;
            other.opponent = me.uid;
            me.room = other.room;
            me.state = other.state = 1;
            line(out, "alert", other.name + "接受了挑战，对局开始");
        } else {
            Set<String> set = type.equals("2") || type.equals("3") ? me.friends : me.black;
            boolean added = type.equals("2") || type.equals("7") ? set.add(other.uid) : set.remove(other.uid);
            line(out, "alert", (added ? "已完成：" : "未改变：") + other.name);
        }
    }

    /**
     * Leaves the table: the opponent stays in the room, and stops playing.
     */
    static void leave(User me) {
        User opponent = users.get(String.valueOf(me.opponent));
        if (opponent != null) {
            opponent.opponent = null;
            opponent.state = -2;
        }
        me.opponent = null;
        me.room = "";
    }
}
