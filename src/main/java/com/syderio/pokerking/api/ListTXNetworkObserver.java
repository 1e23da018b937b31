/*
 * Fans out each network callback it receives to a list of observers, so one object can be handed
 * to the network layer while any number of listeners subscribe to it. Observers are added with
 * addObserver and dropped with removeObserver or clear. Every event method loops over the current
 * list in registration order and passes its arguments through unchanged. The list is
 * copy-on-write, so registering or removing an observer from inside a callback, or from another
 * thread during dispatch, is allowed and only affects later events.
 */
package com.syderio.pokerking.api;

import com.syderio.data.CProfileData;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXNetworkObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards every network event to all registered observers.
 */
public class ListTXNetworkObserver implements TXNetworkObserver {
    /**
     * Copy-on-write keeps each for-each loop on a snapshot: an observer added during dispatch gets
     * no call for the current event, and one removed during dispatch still gets it. Each change
     * copies the whole array, which suits a list that changes rarely and is read on every event.
     */
    private List<TXNetworkObserver> list = new CopyOnWriteArrayList<>();

    /**
     * Removes all observers at once; events arriving afterwards reach nobody until something
     * registers again.
     */
    public void clear() {
        list.clear();
    }

    /**
     * Skips an observer already present according to equals, so a repeated registration does not
     * lead to duplicate calls per event.
     */
    public void addObserver(TXNetworkObserver observer) {
        if (!list.contains(observer))
            list.add(observer);
    }

    /**
     * Removes the first entry equal to the observer; an observer that is not registered is
     * ignored.
     */
    public void removeObserver(TXNetworkObserver observer) {
        list.remove(observer);
    }

    /**
     * Calls observers one after another on the caller's thread; if one throws, the exception
     * leaves this method and the observers after it do not see this event. The same holds for
     * every forwarding method below.
     */
    public void OnJoinTable(int result, String error) {
        for (TXNetworkObserver ob : list) {
            ob.OnJoinTable(result, error);
        }
    }

    public void OnJoinSeat(int result, int seatID, String error) {
        for (TXNetworkObserver ob : list) {
            ob.OnJoinSeat(result, seatID, error);
        }
    }

    public void OnRequestBuyin(int minBuyin, int maxBuyin, long coins) {
        for (TXNetworkObserver ob : list) {
            ob.OnRequestBuyin(minBuyin, maxBuyin, coins);
        }
    }

    public void OnRequestBuyinResult(int seatID, int chips, long coins, int userID) {
        for (TXNetworkObserver ob : list) {
            ob.OnRequestBuyinResult(seatID, chips, coins, userID);
        }
    }

    /**
     * The same table object is passed to every observer, so a change one observer makes to it is
     * visible to the ones called after it.
     */
    public void OnGetGameTableInfo(ITXSocketManager.GameTable gameTable) {
        for (TXNetworkObserver ob : list) {
            ob.OnGetGameTableInfo(gameTable);
        }
    }

    public void OnJoinSeatS2All(CProfileData player) {
        for (TXNetworkObserver ob : list) {
            ob.OnJoinSeatS2All(player);
        }
    }

    /**
     * The seat id list and the two poker objects are shared references, so observers later in the
     * list see any change an earlier one made to them.
     */
    public void OnGameBegin(ArrayList<Byte> seatIDList, ITXSocketManager.Poker poker1, ITXSocketManager.Poker poker2, byte hostSeatID, final int bigBlind, final int smallBlind, final byte bigBlindSeatID
            , final byte smallBlindSeatID) {
        for (TXNetworkObserver ob : list) {
            ob.OnGameBegin(seatIDList, poker1, poker2, hostSeatID, bigBlind, smallBlind, bigBlindSeatID, smallBlindSeatID);
        }
    }

    public void OnUserLeaveSeat(int seatID, int userID) {
        for (TXNetworkObserver ob : list) {
            ob.OnUserLeaveSeat(seatID, userID);
        }
    }

    /**
     * The card list reaches every observer as one shared ArrayList instance, not a copy per
     * observer.
     */
    public void OnNewPoker(byte pokerType, int totalCoinInTable, ArrayList<ITXSocketManager.Poker> pokerList) {
        for (TXNetworkObserver ob : list) {
            ob.OnNewPoker(pokerType, totalCoinInTable, pokerList);
        }
    }

    public void OnRequestACMD(int seatID, int userID, int totalChips, int chips, byte cmdType, int minValue, int maxValue) {
        for (TXNetworkObserver ob : list) {
            ob.OnRequestACMD(seatID, userID, totalChips, chips, cmdType, minValue, maxValue);
        }
    }

    public void OnForwardACMD(byte cmdID, int coin, int seatID, int userID, int leftChip) {
        for (TXNetworkObserver ob : list) {
            ob.OnForwardACMD(cmdID, coin, seatID, userID, leftChip);
        }
    }

    public void OnGameResult(ITXSocketManager.GameResult gameResult) {
        for (TXNetworkObserver ob : list) {
            ob.OnGameResult(gameResult);
        }
    }

    /**
     * Connection-level notices such as this one also reach observers in registration order; an
     * observer that reacts by calling clear does not stop delivery to the remaining observers for
     * this event, since the loop already holds its snapshot.
     */
    public void OnSessionExpire() {
        for (TXNetworkObserver ob : list) {
            ob.OnSessionExpire();
        }
    }

    public void OnErrorMessage(byte type, String description) {
        for (TXNetworkObserver ob : list) {
            ob.OnErrorMessage(type, description);
        }
    }

    public void OnLoginInAnotherDevice() {
        for (TXNetworkObserver ob : list) {
            ob.OnLoginInAnotherDevice();
        }
    }

    public void OnReconnect(byte result, int seatId) {
        for (TXNetworkObserver ob : list) {
            ob.OnReconnect(result, seatId);
        }
    }

    public void OnUserLeaveTable() {
        for (TXNetworkObserver ob : list) {
            ob.OnUserLeaveTable();
        }
    }

    public void OnBuyCredit(String htmlUri) {
        for (TXNetworkObserver ob : list) {
            ob.OnBuyCredit(htmlUri);
        }
    }

    public void OnChat(int userID, int seatID, String data, String name) {
        for (TXNetworkObserver ob : list) {
            ob.OnChat(userID, seatID, data, name);
        }
    }

    public void OnQuickJoin(int result, int seatID) {
        for (TXNetworkObserver ob : list) {
            ob.OnQuickJoin(result, seatID);
        }
    }

    /**
     * The profile fields are passed positionally, and the compiler checks them only by type, so
     * swapping two ints such as handsPlayed and handsWon in this call would still compile.
     */
    @Override
    public void OnGetUserInfo(String nickName, int userID, float level,
            long coins, int handsPlayed, int handsWon, int sitWon, String regTime,
            final int biggestPotWon, final String gps, final int currentGift, ArrayList<ITXSocketManager.Poker> pokerList) {
        for (TXNetworkObserver ob : list) {
            ob.OnGetUserInfo(nickName, userID, level, coins, handsPlayed, handsWon, sitWon, regTime, biggestPotWon, gps, currentGift, pokerList);
        }
    }

    public void onAddFriendResult(int result, String error) {
        for (TXNetworkObserver ob : list) {
            ob.onAddFriendResult(result, error);
        }
    }

    public void onJoinSitNGo(byte result, int seatID, String error) {
        for (TXNetworkObserver ob : list) {
            ob.onJoinSitNGo(result, seatID, error);
        }
    }

    public void onBuyGiftS2All(int senderUserID, int senderSeatID, int getUserID, int getSeatID, int giftID) {
        for (TXNetworkObserver ob : list) {
            ob.onBuyGiftS2All(senderUserID, senderSeatID, getUserID, getSeatID, giftID);
        }
    }

    public void onGetMyCoinInfo(long coins) {
        for (TXNetworkObserver ob : list) {
            ob.onGetMyCoinInfo(coins);
        }
    }

    public void onSitNGoResult(byte result, byte prizeNum, int prize) {
        for (TXNetworkObserver ob : list) {
            ob.onSitNGoResult(result, prizeNum, prize);
        }
    }

    public void OnHtmlMessage(String uri) {
        for (TXNetworkObserver ob : list) {
            ob.OnHtmlMessage(uri);
        }
    }

    public void onRecvStarterBonus(String title, String content, int chips) {
        for (TXNetworkObserver ob : list) {
            ob.onRecvStarterBonus(title, content, chips);
        }
    }

    public void onNewNotification(int count) {
        for (TXNetworkObserver ob : list) {
            ob.onNewNotification(count);
        }
    }

    public void onGameServerStopMessage(String reason) {
        for (TXNetworkObserver ob : list) {
            ob.onGameServerStopMessage(reason);
        }
    }

    /**
     * The OnNet methods from here on report connection state changes and are relayed the same way
     * as game events.
     */
    @Override
    public void OnNetLostConnection() {
        for (TXNetworkObserver ob : list) {
            ob.OnNetLostConnection();
        }
    }

    @Override
    public void OnNetConnected() {
        for (TXNetworkObserver ob : list) {
            ob.OnNetConnected();
        }
    }

    @Override
    public void OnNetConnecting() {
        for (TXNetworkObserver ob : list) {
            ob.OnNetConnecting();
        }
    }

    @Override
    public void OnNetReconnecting() {
        for (TXNetworkObserver ob : list) {
            ob.OnNetReconnecting();
        }
    }

    @Override
    public void OnNetReconnected() {
        for (TXNetworkObserver ob : list) {
            ob.OnNetReconnected();
        }
    }

    @Override
    public void OnNetUnconnected() {
        for (TXNetworkObserver ob : list) {
            ob.OnNetUnconnected();
        }
    }

    @Override
    public void OnPacketError() {
        for (TXNetworkObserver ob : list) {
            ob.OnPacketError();
        }
    }

    @Override
    public void onMessage(int unreadCount) {
        for (TXNetworkObserver ob : list) {
            ob.onMessage(unreadCount);
        }
    }

    @Override
    public void onRequestAnte(int uid, int sid, int time, int timestamp) {
        for (TXNetworkObserver ob : list) {
            ob.onRequestAnte(uid, sid, time, timestamp);
        }
    }

    @Override
    public void onAnte(int uid, int sid, int chip, int type) {
        for (TXNetworkObserver ob : list) {
            ob.onAnte(uid, sid, chip, type);
        }
    }

    /**
     * The players array is the same instance for every observer.
     */
    @Override
    public void onNewHand(int dealer, int[] players) {
        for (TXNetworkObserver ob : list) {
            ob.onNewHand(dealer, players);
        }
    }

    /**
     * The status value passes through uninterpreted; observers decide what each number means.
     */
    @Override
    public void onNetStateChange(int status) {
        for (TXNetworkObserver ob : list) {
            ob.onNetStateChange(status);
        }
    }
}
