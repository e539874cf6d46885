/*
 * The alerts and the dialogs: registration, settings, chat input and the yes/no questions. Each
 * dialog is a form with an OK and a back command; the code of the dialog shown says what OK does.
 */
package app.lobby;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class UIManager implements CommandListener {

    /**
     * The uid that a chat reply goes to.
     */
    public String replyUid;
    /**
     * What OK does: 1 register, 2 settings, 3 send a chat, 7 offer a draw, 8 resign, 11 leave the
     * table with the penalty, 0x0d reply to replyUid.
     */
    private int code;
    private Item input;

    public UIManager dialogs() {
        return this;
    }

    /**
     * Shown after the screen changes already asked for, so that none of them hides the alert.
     */
    public void showAlert(String title, String text, final Displayable next) {
        final Alert alert = new Alert(title, text, null, null);
        alert.setTimeout(Alert.FOREVER);
        Config.display.callSerially(new Runnable() {
            public void run() {
                Config.display.setCurrent(alert, next);
            }
        });
    }

    public void showError(String title, String text, Displayable next, boolean sound) {
        if (sound) {
            AlertType.ERROR.playSound(Config.display);
        }
        showAlert(title, text, next);
    }

    /**
     * Shown while the login runs, until the answer replaces it.
     */
    public void showStatus(String text) {
        showAlert("", text, LobbyMenu.getInstance());
    }

    public void startGame() {
        Request.requestType = 3;
        Request.requestData = "uid=" + Config.userId + "&uname=" + Session.userName + "&v=" + Config.version;
        Request.send("", "");
    }

    public void register() {
        show("用户注册", null, new TextField("用户名", Session.userName, 16, TextField.ANY), "确定", "返回", 1);
    }

    public void settings() {
        ChoiceGroup method = new ChoiceGroup("连接方式", ChoiceGroup.EXCLUSIVE, new String[]{"cmnet", "cmwap"}, null);
        method.setSelectedIndex(Config.usesCmwap ? 1 : 0, true);
        show("设置", null, method, "确定", "返回", 2);
    }

    public void showTextInput(TextField field) {
        show("聊天", null, field, "发送", "返回", 3);
    }

    public void showChatDialog(String title, String ok, String back, String text, int dialogCode) {
        show(title, text, new TextField("回复", "", 100, TextField.ANY), ok, back, dialogCode);
    }

    public void confirm(String text, int dialogCode) {
        show("确认", text, null, "是", "否", dialogCode);
    }

    public void openChat() {
        LobbyMenu.getInstance().openList(5);
    }

    /**
     * A newly loaded game starts with no reply pending.
     */
    public void refresh() {
        replyUid = null;
    }

    private void show(String title, String text, Item item, String ok, String back, int dialogCode) {
        Form form = new Form(title);
        if (text != null) {
            form.append(new StringItem(null, text));
        }
        if (item != null) {
            form.append(item);
        }
        form.addCommand(new Command(ok, Command.OK, 1));
        form.addCommand(new Command(back, Command.BACK, 2));
        form.setCommandListener(this);
        code = dialogCode;
        input = item;
        Config.display.setCurrent(form);
    }

    /**
     * OK runs the dialog's action; then OK and back both return to the game view, or to the menu
     * outside a game, where the answer shows when it comes.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            if (code == 1) {
                String name = ((TextField) input).getString().trim();
                if (name.length() == 0) {
                    showAlert("用户注册", "用户名不能为空！", d);
                    return;
                }
                Request.requestType = 1;
                Request.requestData = "uname=" + name;
                Request.send("", "");
            } else if (code == 2) {
                Config.usesCmwap = ((ChoiceGroup) input).getSelectedIndex() == 1;
                Store.save();
            } else if (code == 3 || code == 0x0d) {
                String to = code == 3 ? Session.targetUid : replyUid;
                BaseCanvas.network().sendRequest("25" + (to == null ? "" : "&touid=" + to) + "&text=" + ((TextField) input).getString());
            } else if (code == 11) {
                Session.penalize();
            } else {
                BaseCanvas.network().sendRequest("28&req=" + code);
            }
        }
        if (Session.currentSession == null) {
            Config.update();
        } else {
            Session.showGame(true);
        }
    }
}
