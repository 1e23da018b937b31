/*
 * Singleton front end that turns named requests into Command objects and notification
 * subscriptions for the game socket. Each ask method maps to one request name and goes through
 * pushcommand, which runs the command at once only when the socket reports a connection. The
 * command is then kept in a pending list until commandDone removes it, and resendCommands runs the
 * whole pending list again. Some ask methods first filter out pending commands of the same name so
 * only the newest stays. Notification subscriptions are kept separately, registered on creation
 * and released through dropNotify.
 */
package com.syderio.pokerking.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageCenter {
    /**
     * Created eagerly when the class loads; every caller shares this instance and its two lists.
     */
    private static final MessageCenter inst = new MessageCenter();
    /**
     * Commands that have been run but not yet reported done; all access goes through synchronized
     * methods of this instance.
     */
    private List<Command> commands = new ArrayList<Command>();
    /**
     * Live notification wrappers, kept so dropNotify can find them by the listener they wrap.
     */
    private List<Notification> notifications = new ArrayList<Notification>();

    public static MessageCenter getInst() {
        return inst;
    }

    public static HoldemSocketApi getAPI() {
        return HoldemSocketApi.getInst();
    }

    public synchronized void resendCommands() {
        // Runs from last to first, so the newest pending command executes first; commands are not
        // removed here, so each is resent on every call until commandDone is called for it. The
        // backward walk also tolerates a command removing itself during execute, since only
        // already visited indices shift.
        for (int i = commands.size(); i > 0; i--) {
            Command n = commands.get(i - 1);
            n.execute();
        }
    }

    private synchronized void filter(final String commandName) {
        for (int i = commands.size(); i > 0; i--) {
            Command n = commands.get(i - 1);
            // Compares with commandName.equals, so a command whose name is null never matches;
            // each matching entry found in the backward walk is removed.
            if (commandName.equals(n.getName())) {
                commands.remove(n);
            }
        }
    }

    public synchronized void commandDone(Command command) {
        commands.remove(command);
    }

    public void pushcommand(String name, Map<String, String> params) {
        pushcommand(name, params, null);
    }

    public void pushcommand(String name, GameListener listener) {
        pushcommand(name, null, listener);
    }

    public synchronized void pushcommand(String name, Map<String, String> params, GameListener listener) {
        // When the socket is not connected nothing is stored or run, so the request is lost and
        // its listener is never handed to a command; callers get no signal of this.
        if (getAPI().getGameSocket().haveConnected()) {
            Command cmd = new Command(name, params, listener);
            // Added before execute so the command is already pending if its completion is reported
            // while execute is still running.
            commands.add(cmd);
            cmd.execute();
        }
    }

    public void askAnte(Map<String, String> params, GameListener listener) {
        pushcommand("ANTE", params, listener);
    }

    public void askBuyGift(Map<String, String> params, GameListener listener) {
        pushcommand("BUYGIFT", params, listener);
    }

    public void askJoinSitAndGo(Map<String, String> params, GameListener listener) {
        pushcommand("JOINSITANDGO", params, listener);
    }

    public void askChat(Map<String, String> params, GameListener listener) {
        pushcommand("CHAT", params, listener);
    }

    /**
     * Betting actions are not filtered: two quick CALL requests both stay pending and both are run
     * again by resendCommands.
     */
    public void askPlayerCall(Map<String, String> params, GameListener listener) {
        pushcommand("CALL", params, listener);
    }

    public void askPlayerCheck(Map<String, String> params, GameListener listener) {
        pushcommand("CHECK", params, listener);
    }

    public void askPlayerFold(Map<String, String> params, GameListener listener) {
        pushcommand("FOLD", params, listener);
    }

    public void askPlayerRaise(Map<String, String> params, GameListener listener) {
        pushcommand("RAISE", params, listener);
    }

    public void askPlayerBet(Map<String, String> params, GameListener listener) {
        pushcommand("BET", params, listener);
    }

    public void askPlayerAllIn(Map<String, String> params, GameListener listener) {
        pushcommand("ALLIN", params, listener);
    }

    public void askStandUp(Map<String, String> params, GameListener listener) {
        // Drops any still-pending STANDUP first, so after a resend only this latest request runs
        // again.
        filter("STANDUP");
        pushcommand("STANDUP", params, listener);
    }

    public void askLeave(Map<String, String> params, GameListener listener) {
        filter("LEAVE");
        pushcommand("LEAVE", params, listener);
    }

    public void askQuickJoin(Map<String, String> params, GameListener listener) {
        filter("QUICK");
        pushcommand("QUICK", params, listener);
    }

    public void askBuyin(Map<String, String> params, GameListener listener) {
        filter("BUYIN");
        pushcommand("BUYIN", params, listener);
    }

    public void askJoinSeat(Map<String, String> params, GameListener listener) {
        filter("JOIN");
        pushcommand("JOIN", params, listener);
    }

    public void askJoinTable(Map<String, String> params, GameListener listener) {
        filter("JOINTABLE");
        pushcommand("JOINTABLE", params, listener);
    }

    public void askReConnect(GameListener listener) {
        filter("RECONNECT");
        pushcommand("RECONNECT", listener);
    }

    public void askGetTime(GameListener listener) {
        filter("GETTIME");
        pushcommand("GETTIME", listener);
    }

    public void askGetMyCoin(GameListener listener) {
        pushcommand("GETMYCOIN", listener);
    }

    public void askGetTableList(Map<String, String> params, GameListener listener) {
        pushcommand("GETTABLES", params, listener);
    }

    public void askModifyUserInfo(Map<String, String> params, GameListener listener) {
        pushcommand("MODIFYINFO", params, listener);
    }

    public void askAcceptFriend(Map<String, String> params, GameListener listener) {
        pushcommand("ACCEPTFRIEND", params, listener);
    }

    public void askRequestFriend(Map<String, String> params, GameListener listener) {
        pushcommand("REQUESTFRIEND", params, listener);
    }

    public void askRemoveFriend(Map<String, String> params, GameListener listener) {
        pushcommand("REMOVEFRIEND", params, listener);
    }

    public void askReadMessage(Map<String, String> params, GameListener listener) {
        pushcommand("READMESSAGE", params, listener);
    }

    public void askTableInfo(Map<String, String> params, GameListener listener) {
        filter("GETTABLEINFO");
        pushcommand("GETTABLEINFO", params, listener);
    }

    public void askProtocol(Map<String, String> params, GameListener listener) {
        filter("PROTOCOL");
        pushcommand("PROTOCOL", params, listener);
    }

    public void askSearchFriends(Map<String, String> params, GameListener listener) {
        filter("SEARCHFRIENDS");
        pushcommand("SEARCHFRIENDS", params, listener);
    }

    public void askTopRank(GameListener listener) {
        filter("GETTOPRANK");
        pushcommand("GETTOPRANK", listener);
    }

    public void askGetFriends(GameListener listener) {
        filter("GETFRIENDS");
        pushcommand("GETFRIENDS", listener);
    }

    public void askGetGiftList(GameListener listener) {
        filter("GETGIFTLIST");
        pushcommand("GETGIFTLIST", listener);
    }

    public void askPaypalList(GameListener listener) {
        filter("PAYPALLIST");
        pushcommand("PAYPALLIST", listener);
    }

    public void askGetOnline(GameListener listener) {
        filter("GETONLINE");
        pushcommand("GETONLINE", listener);
    }

    public void askClearGift(GameListener listener) {
        pushcommand("CLEARGIFT", listener);
    }

    public void askClearGps(GameListener listener) {
        pushcommand("CLEARGPS", listener);
    }

    public void askPostGPS(Map<String, String> params, GameListener listener) {
        pushcommand("POSTGPS", params, listener);
    }

    public void askGetUserInfo(Map<String, String> params, GameListener listener) {
        pushcommand("GETUSERINFO", params, listener);
    }

    public void askNewMessageCount(GameListener listener) {
        pushcommand("NEWMESSAGECOUNT", listener);
    }

    public void askLastMessage(GameListener listener) {
        pushcommand("LASTMESSAGE", listener);
    }

    public void askSignup(Map<String, String> params, GameListener listener) {
        pushcommand("SIGNUP", params, listener);
    }

    public void askLoginFB(Map<String, String> params, GameListener listener) {
        pushcommand("LOGINFACEBOOK", params, listener);
    }

    public void askLogin(Map<String, String> params, GameListener listener) {
        pushcommand("LOGIN", params, listener);
    }

    public void askGoogleInApp(Map<String, String> params, GameListener listener) {
        pushcommand("GGINAPP", params, listener);
    }

    /**
     * Subscriptions do not depend on the connection state: the Notification constructor registers
     * itself on the game socket right away, and the wrapper is kept here until dropNotify.
     */
    private synchronized void pushNotify(String name, GameListener listener) {
        notifications.add(new Notification(name, listener));
    }

    public void askWellcomeNotify(GameListener listener) {
        // Calling a notify method twice with the same listener creates two wrappers and two
        // registrations; dropNotify later removes both.
        pushNotify("WELCOME", listener);
    }

    public void askTableNotify(GameListener listener) {
        pushNotify("GAME", listener);
    }

    public void askMessageNotify(GameListener listener) {
        pushNotify("MESSAGE", listener);
    }

    public void askNewMessageNotify(GameListener listener) {
        pushNotify("NEWMSG", listener);
    }

    public void askServerStopNotify(GameListener listener) {
        pushNotify("SERVERSTOP", listener);
    }

    public void askLoginAnotherNotify(GameListener listener) {
        pushNotify("LOGININANOTHER", listener);
    }

    public synchronized void dropNotify(GameListener listener) {
        // Matches by identity on the wrapped listener and removes every wrapper for it, unarming
        // each so the socket stops calling it; a listener never registered leaves everything
        // unchanged.
        for (int i = notifications.size(); i > 0; i--) {
            Notification n = notifications.get(i - 1);
            if (n.getListener() == listener) {
                notifications.remove(n);
                n.unarm();
            }
        }
    }
}
