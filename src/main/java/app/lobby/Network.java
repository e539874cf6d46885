/*
 * The network session: a queue of HTTP requests sent in order by its own thread, so that the UI
 * never waits. Game requests go to Store.serverHost + Store.serverPort once connected, portal
 * requests to the portal; with cmwap each goes through the gateway, the real host in an
 * X-Online-Host header. Each answer updates Session or the menu.
 */
package app.lobby;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Network implements Runnable {

    /**
     * Pending requests, each {url, body}.
     */
    private Vector queue = new Vector();
    private String gameUrl;
    private long startTime;
    private long bytesSent;
    private long bytesReceived;

    Network() {
        new Thread(this).start();
    }

    /**
     * Aims at the chosen server and starts the clock and the byte counts.
     */
    public void connect() {
        gameUrl = "http://" + Store.serverHost + Store.serverPort + "/game/" + Config.userId;
        startTime = System.currentTimeMillis();
        bytesSent = 0;
        bytesReceived = 0;
    }

    public void login() {
        sendRequest("1&uname=" + Session.userName + "&gameid=" + Session.gameId);
    }

    /**
     * A request is its code, then "&key=value" pairs.
     */
    public void sendRequest(String request) {
        post(gameUrl, request);
    }

    /**
     * Logs out, when connected, and leaves the game: the state is again not logged in.
     */
    public void stopSession() {
        if (gameUrl != null) {
            sendRequest("2");
        }
        gameUrl = null;
        Session.gameState = -600;
        Session.currentSession = null;
    }

    /**
     * Counts the traffic both ways, which 信息 shows as the total.
     */
    public long getBytesReceived() {
        return bytesReceived + bytesSent;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getElapsedSeconds() {
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    void post(String url, String body) {
        synchronized (queue) {
            queue.addElement(new String[]{url, body});
            queue.notify();
        }
    }

    public void run() {
        while (true) {
            final String[] request;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                request = (String[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                final Params answer = new Params(exchange(request[0], request[1]));
                // Taken on the event thread, so after the key or command that asked has shown its
                // screen.
                Config.display.callSerially(new Runnable() {
                    public void run() {
                        take(request, answer);
                    }
                });
            } catch (Exception e) {
                fail(e);
            }
        }
    }

    private void take(String[] request, Params answer) {
        try {
            String error = answer.getString("err");
            if (error != null) {
                BaseCanvas.uiManager.dialogs().showError("错误", error, Session.gameState == -600 ? LobbyMenu.getInstance() : Session.currentSession, false);
            } else if (request[0].startsWith(Config.portalUrl)) {
                Request.answer(answer);
            } else {
                Session.answer((String) Params.split(request[1], '&').elementAt(0), answer);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        BaseCanvas.uiManager.dialogs().showError("网络错误", e.toString(), LobbyMenu.getInstance(), false);
    }

    private String exchange(String url, String body) throws Exception {
        HttpConnection http;
        if (Config.usesCmwap) {
            int path = url.indexOf('/', 7);
            http = (HttpConnection) Connector.open("http://" + Config.gateway + url.substring(path));
            http.setRequestProperty("X-Online-Host", url.substring(7, path));
        } else {
            http = (HttpConnection) Connector.open(url);
        }
        try {
            http.setRequestMethod(HttpConnection.POST);
            byte[] data = body.getBytes("UTF-8");
            OutputStream out = http.openOutputStream();
            out.write(data);
            out.close();
            bytesSent += data.length;
            InputStream in = http.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                answer.write(b);
            }
            in.close();
            bytesReceived += answer.size();
            return new String(answer.toByteArray(), "UTF-8");
        } finally {
            http.close();
        }
    }
}
