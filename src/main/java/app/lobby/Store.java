/*
 * The settings kept across runs in RMS (the user, the connection method and the game last
 * played), and the connection's target.
 */
package app.lobby;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Store {

    public static int gameId;
    public static String serverHost;
    /**
     * Holds ":port", ready to follow the host.
     */
    public static String serverPort;
    /**
     * The game id last chosen: the game list opens on its row.
     */
    public static int lastGameId;

    /**
     * Returns the game's session, or null when this build does not hold that game.
     */
    public static Session load(int gameId) {
        if (("," + Config.games + ",").indexOf("," + gameId + ",") < 0) {
            return null;
        }
        return new Session();
    }

    static void read() {
        try {
            RecordStore rs = RecordStore.openRecordStore("lobby", true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                Config.userId = in.readUTF();
                Session.userName = in.readUTF();
                Config.usesCmwap = in.readBoolean();
                lastGameId = in.readInt();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(Config.userId);
            out.writeUTF(Session.userName);
            out.writeBoolean(Config.usesCmwap);
            out.writeInt(lastGameId);
            byte[] record = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("lobby", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
