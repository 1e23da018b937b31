/*
 * Turns game-server events into observer callbacks and builds outgoing game requests. on()
 * receives each GameEvent: a code other than -1 is wrapped in a Packet and routed by that code to
 * a handler. The handler reads fields in wire order, updates the shared DataCenter.profile where
 * the packet concerns this user, and calls the observer. Code -1 events of type CLOSE or IO_ERROR
 * report a lost or failed connection. Requests write a leading byte, a command number and usually
 * the session, and go out through the HoldemSocketApi game socket only while it is connected.
 * initalManager must subscribe to the socket before events arrive, and unregisterDelegate undoes
 * that.
 */
package com.syderio.pokerking.api;

import android.util.Log;

import com.syderio.data.CProfileData;
import com.syderio.netty.EmptyTXNetworkObserver;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.Packet;
import com.syderio.network.TXNetworkObserver;
import com.syderio.pokerking.util.DataCenter;

import java.io.IOException;
import java.util.ArrayList;

public class GameSocketManager implements ITXSocketManager, GameListener {
    /**
     * Starts as the empty observer and is reset to it on unregister, so handlers can call it
     * without a null check. Being volatile, a newly registered observer is visible to whichever
     * thread runs on().
     */
    private volatile TXNetworkObserver observer = EmptyTXNetworkObserver.EMPTY_TX_NETWORK_OBSERVER;

    /**
     * Routes one socket event. Each handler reads its packet in sequence, so skipping or
     * reordering a read changes what every later read returns. Codes not listed fall to default
     * and are ignored, as are code -1 events whose type is neither CLOSE nor IO_ERROR.
     */
    @Override
    public void on(GameEvent evt) {
        try {
            if (evt.getCode() != -1) {
                Packet p = new Packet();
                // The packet wraps the event's raw payload, and each handler below reads it from
                // the start.
                p.setPacket(evt.getData());
                switch (evt.getCode()) {
                    case 272:
                        _ping(p);
                        break;
                    case 130:
                        _errorMessage(p);
                        break;
                    case 131:
                        observer.OnLoginInAnotherDevice();
                        break;
                    case 132:
                        _reconnect(p);
                        break;
                    case 98:
                        _tableInfo(p);
                        break;
                    case 102:
                        _newPoker(p);
                        break;
                    case 96:
                        // join seat result
                        int result = p.readByte();
                        // Only a successful result (1) is followed by a seat ID; any other result
                        // is followed by an error string instead, so the branch decides what is
                        // read next. On success the profile takes the seat with zero chips.
                        if (result == 1) {
                            int seatID = p.readInt();
                            DataCenter.profile.seatID = seatID;
                            DataCenter.profile.chips = 0;
                            observer.OnJoinSeat(result, seatID, null);
                        } else {
                            String error = p.readString();
                            observer.OnJoinSeat(result, 0, error);
                        }
                        break;
                    case 97:
                        _joinSeat(p);
                        break;
                    case 89:
                        // join table result
                        result = p.readByte();
                        // Result 1 carries no further field; any other result carries an error
                        // string.
                        if (result == 1) {
                            observer.OnJoinTable(result, null);
                        } else {
                            String error = p.readString();
                            observer.OnJoinTable(result, error);
                        }
                        break;
                    case 114:
                        _requestBuyIn(p);
                        break;
                    case 100:
                        _gameBegin(p);
                        break;
                    case 104:
                        _forwardACmd(p);
                        break;
                    case 103:
                        _requestACmd(p);
                        break;
                    case 133:
                        _userLeaveSeat(p);
                        break;
                    case 101:
                        _userLeaveTable(p);
                        break;
                    case 105:
                        _gameResult(p);
                        break;
                    case 113:
                        _quickJoinSeat(p);
                        break;
                    case 117:
                        _chat(p);
                        break;
                    case 134:
                        _buyCredit(p);
                        break;
                    case 112:
                        // buy-in range request
                        int minBuyin = p.readInt();
                        int maxBuyin = p.readInt();
                        long coins = p.readLong();
                        observer.OnRequestBuyin(minBuyin, maxBuyin, coins);
                        break;
                    case 65537:
                        _message(p);
                        break;
                    case 257:
                        _serverMessage(p);
                        break;
                    case 153:
                        _serverStop(p);
                        break;
                    case 149:
                        _joinSitAndGo(p);
                        break;
                    case 152:
                        _sitAndGoResult(p);
                        break;
                    case 150:
                        _buyGift(p);
                        break;
                    case 151:
                        _myCoin(p);
                        break;
                    default:
                        break;
                }
            } else if (evt.getType().equals("CLOSE")) {
                observer.OnNetLostConnection();
            } else if (evt.getType().equals("IO_ERROR")) {
                observer.OnNetUnconnected();
            }
        } catch (Exception e) {
            Log.e("Game_socket", e.getMessage(), e);
        }
    }

    private void _ping(Packet p) throws IOException {
    }

    private void _message(Packet p) throws IOException {
        int unreadCount = p.readInt();
        observer.onMessage(unreadCount);
    }

    /**
     * Every field is read even when unused, including the skipped int, so the packet is consumed
     * in order. Only type 1 reaches the observer, as a starter bonus; other types are dropped
     * without a callback.
     */
    private void _serverMessage(Packet p) throws IOException {
        String title = p.readString();
        String content = p.readString();
        Byte type = p.readByte();
        int chips = p.readInt();
        // coins field, not used
        p.readInt();
        if(type == 1){
            observer.onRecvStarterBonus(title, content, chips);
        }
    }

    /**
     * The replacement server addresses are stored in DataCenter before notifying, so the observer
     * already sees the new values when it handles the stop message.
     */
    private void _serverStop(Packet p) throws IOException {
        String reason = p.readString();
        DataCenter.normalGameServerIP = p.readString();
        DataCenter.normalGameServerPort = p.readInt();
        DataCenter.sitngoServerIP = p.readString();
        DataCenter.sitngoServerPort = p.readInt();
        observer.onGameServerStopMessage(reason);
    }

    private void _sitAndGoResult(Packet p) throws IOException {
        // -1 is the same not-seated value the leave handlers store; it is set before any field is
        // read.
        DataCenter.profile.seatID = -1;
        byte result = p.readByte();
        byte prizeNum = p.readByte();
        int prize = p.readInt();
        observer.onSitNGoResult(result, prizeNum, prize);
    }

    private void _myCoin(Packet p) throws IOException{
    }

    private void _buyGift(Packet p) throws IOException {
        int senderUserID = p.readInt();
        int senderSeatID = p.readInt();
        int getUserID = p.readInt();
        int getSeatID = p.readInt();
        int giftID = p.readInt();
        observer.onBuyGiftS2All(senderUserID, senderSeatID, getUserID, getSeatID, giftID);
    }

    /**
     * On failure the observer gets seat 0 and the error string; on success the seat is stored in
     * the profile and the error is null.
     */
    private void _joinSitAndGo(Packet p) throws IOException {
        byte result = p.readByte();
        int seatID = 0;
        if (result == 1) {
            seatID = p.readInt();
            DataCenter.profile.seatID = seatID;
            observer.onJoinSitNGo(result, seatID, null);
        } else {
            String error = p.readString();
            observer.onJoinSitNGo(result, seatID, error);
        }
    }

    private void _chat(Packet p) throws IOException {
        int userID = p.readInt();
        int seatID = p.readInt();
        String text = p.readString();
        String name = p.readString();
        observer.OnChat(userID, seatID, text, name);
    }

    private void _reconnect(Packet p) throws IOException {
        byte result = p.readByte();
        int seatId = p.readInt();
        observer.OnReconnect(result, seatId);
    }

    private void _buyCredit(Packet p) throws IOException {
        String htmlUri = p.readString();
        observer.OnBuyCredit(htmlUri);
    }

    /**
     * Only type 2 carries a description, sent as an int length followed by that many chars; any
     * other type reaches the observer with a null description.
     */
    private void _errorMessage(Packet p) throws IOException{
        byte type = p.readByte();
        char[] des = null;
        if(type == 2){
            int string_size = p.readInt();
            des = p.readCharArray(string_size);
        }

        observer.OnErrorMessage(type, des==null?null:new String(des));
    }

    /**
     * Reads a header (player count, show-cards flag, total) and then one record per player. A seat
     * outside 0..4 or a negative win aborts with OnPacketError, and OnGameResult is then never
     * called. When a record's seat equals this profile's seat, the profile level is updated from
     * it.
     */
    private void _gameResult(Packet p) throws IOException {
        GameResult gr = new GameResult();
        byte playerCount = p.readByte();
        byte isNeedShowPoker = p.readByte();
        int totalChip = p.readInt();
        gr.playerCount = playerCount;
        gr.isNeedShowPoker = isNeedShowPoker;
        gr.totalChip = totalChip;

        for (int i = 0; i < playerCount; i++) {
            int seatID = p.readInt();
            int winChip = p.readInt();
            int leftChip = p.readInt();
            float level = p.readFloat();
            if (seatID < 0 || seatID > 4 || winChip < 0) {
                observer.OnPacketError();
                return;
            }
            Winner winner = new Winner();
            winner.seatID = seatID;
            winner.winChip = winChip;
            winner.leftChip = leftChip;
            winner.level = level;
            if (winner.seatID == DataCenter.profile.seatID) {
                DataCenter.profile.level = level;
            }

            // Card fields exist only when the flag is 1; for any other value each record ends
            // after the level.
            if (isNeedShowPoker == 1) {
                winner.kind = p.readByte();
                // A hand kind outside 0..9 aborts the whole result the same way a bad seat does.
                if (winner.kind < 0 || winner.kind > 9) {
                    observer.OnPacketError();
                    return;
                }

                byte pokeStyle1 = p.readByte();
                byte poke1 = p.readByte();
                byte pokeStyle2 = p.readByte();
                byte poke2 = p.readByte();

                winner.poker1 = new Poker();
                winner.poker2 = new Poker();

                winner.poker1.pokerNum = poke1;
                winner.poker1.pokerStyle = pokeStyle1;
                winner.poker2.pokerNum = poke2;
                winner.poker2.pokerStyle = pokeStyle2;

                // bit mask of the selected cards
                byte selectPoker = p.readByte();
                // Each set bit among bits 0..6 adds its index; for example a mask of 19 (binary
                // 0010011) gives indices 0, 1 and 4. Bit 7 is never examined, and sign extension
                // from shifting a negative byte does not change bits 0..6.
                byte temp;
                for (int t = 0; t < 7; t++) {
                    temp = selectPoker;
                    temp = (byte) (temp >> t & 0x1);
                    if (temp == 0x1) {
                        winner.selectPokerIDs.add(t);
                    }
                }
            }

            gr.winners.add(winner);
        }
        observer.OnGameResult(gr);
    }

    /**
     * Fields are read as command ID, amount, seat, user and remaining chips, and passed on without
     * range checks.
     */
    private void _forwardACmd(Packet p) throws IOException {
        byte cmdID = p.readByte();
        int coin = p.readInt();
        int seatID = p.readInt();
        int userID = p.readInt();
        int leftChip = p.readInt();
        observer.OnForwardACMD(cmdID, coin, seatID, userID, leftChip);
    }

    /**
     * Reads seat, user, two chip totals, a command type byte and a min/max pair in wire order and
     * forwards them without range checks.
     */
    private void _requestACmd(Packet p) throws IOException {
        int seatID = p.readInt();
        int userID = p.readInt();
        int totalChips = p.readInt();
        int chips = p.readInt();
        byte cmdType = p.readByte();
        int minValue = p.readInt();
        int maxValue = p.readInt();
        observer.OnRequestACMD(seatID, userID, totalChips, chips, cmdType, minValue, maxValue);
    }

    /**
     * Type 1 carries three cards and every other type one card, each as style then number,
     * followed by the table total.
     */
    private void _newPoker(Packet p) throws IOException {
        byte pokerType = p.readByte();
        ArrayList<Poker> pokerList = new ArrayList<Poker>();
        int pokerCount = 1;
        if (pokerType == 1) {
            pokerCount = 3;
        } else {
            pokerCount = 1;
        }

        for (int i = 0; i < pokerCount; i++) {
            Poker poker = new Poker();
            poker.pokerStyle = p.readByte();
            poker.pokerNum = p.readByte();
            // Accepted ranges are type 1..5, style 1..4 and number 2..14. The first card that
            // fails stops the handler with OnPacketError before the total is read, and cards
            // already read are discarded. Because the type is checked here, a bad type still
            // consumes one card first.
            if (pokerType > 5 || pokerType < 1 || poker.pokerStyle > 4 || poker.pokerStyle < 1 || poker.pokerNum < 2 || poker.pokerNum > 14) {
                observer.OnPacketError();
                return;
            }
            pokerList.add(poker);
        }
        int totalCoinInTable = p.readInt();
        observer.OnNewPoker(pokerType, totalCoinInTable, pokerList);
    }

    private void _userLeaveSeat(Packet p) throws IOException {

        int seatID = p.readInt();
        int userID = p.readInt();
        // The local seat and chips are cleared only when the leaving user is this profile.
        if (userID == DataCenter.profile.userID) {
            DataCenter.profile.seatID = -1;
            DataCenter.profile.chips = 0;
        }
        // Seats are valid in 0..4; any other value raises OnPacketError instead of
        // OnUserLeaveSeat.
        if (seatID < 0 || seatID > 4) {
            observer.OnPacketError();
            return;
        }
        observer.OnUserLeaveSeat(seatID, userID);
    }

    /**
     * The packet has no user ID, so it always updates this profile: seat cleared, chips zeroed and
     * the coin balance replaced by the packet's value.
     */
    private void _userLeaveTable(Packet p) throws IOException {

        long coins = p.readLong();
        DataCenter.profile.seatID = -1;
        DataCenter.profile.coins = coins;
        DataCenter.profile.chips = 0;
        observer.OnUserLeaveTable();
    }

    /**
     * Reads this player's two cards (style then number each), big blind before small blind, the
     * host and blind seats, then playCount seat bytes. Cards are checked against style 0..4 and
     * number 0..14 before the seat list is read, and a failure ends with OnPacketError.
     */
    private void _gameBegin(Packet p) throws IOException {
        byte pokeStyle = p.readByte();
        byte pokeNum = p.readByte();
        byte pokeStyle1 = p.readByte();
        byte pokeNum1 = p.readByte();
        int bigBlind = p.readInt();
        int smallBlind = p.readInt();
        byte hostSeatID = p.readByte();
        byte bigBlindSeatID = p.readByte();
        byte smallBlindSeatID = p.readByte();
        byte playCount = p.readByte();
        Poker poker1 = new Poker();
        Poker poker2 = new Poker();
        poker1.pokerNum = pokeNum;
        poker1.pokerStyle = pokeStyle;
        poker2.pokerNum = pokeNum1;
        poker2.pokerStyle = pokeStyle1;

        if (poker1.pokerStyle > 4 || poker1.pokerStyle < 0 ||
                poker1.pokerNum < 0 || poker1.pokerNum > 14 ||
                poker2.pokerStyle > 4 || poker2.pokerStyle < 0 ||
                poker2.pokerNum < 0 || poker2.pokerNum > 14
                ) {
            observer.OnPacketError();
            return;
        }

        ArrayList<Byte> seatIDList = new ArrayList<>();
        for (int i = 0; i < playCount; i++) {
            byte seatID = p.readByte();
            seatIDList.add(seatID);
        }
        observer.OnGameBegin(seatIDList, poker1, poker2, hostSeatID, bigBlind, smallBlind, bigBlindSeatID, smallBlindSeatID);
    }

    /**
     * Reported seat is the received one on result 1, -2 on result 3, and -1 for any other result.
     * For example result 1 with seat 7 passes 7 to the observer but leaves the profile seat
     * unchanged, since only 0..4 is stored.
     */
    private void _quickJoinSeat(Packet p) throws IOException {
        byte result = p.readByte();
        int seatID = -1;
        if (result == 1) {
            seatID = p.readInt();
            if (seatID >= 0 && seatID < 5) {
                DataCenter.profile.seatID = seatID;
            }
        } else if (result == 3) {
            seatID = -2;
        }
        observer.OnQuickJoin(result, seatID);
    }

    /**
     * Builds a profile for a player who took a seat, starting with zero chips and zero bet chips;
     * nothing in DataCenter changes.
     */
    private void _joinSeat(Packet p) throws IOException {
        String nickName = p.readString();
        int userID = p.readInt();
        // The whole device byte is kept, VIP bit included; for example (byte) 0x81 gives isVIP
        // true below, because the shift sign-extends to -1 and the mask leaves 1, while 0x01 gives
        // false.
        byte device = p.readByte();
        float level = p.readFloat();
        long coins = p.readLong();
        int seatID = p.readInt();
        int giftID = p.readInt();
        String gps = p.readString();
        CProfileData player = new CProfileData();
        player.betChips = 0;
        player.chips = 0;
        player.coins = coins;
        player.device = device;
        player.giftID = giftID;
        player.gps = gps;
        player.level = level;
        player.seatID = seatID;
        player.userID = userID;
        player.userName = nickName;
        // the high bit of the device byte marks a VIP
        player.isVIP = 1 == ((device >> 7) & 0x1);
        observer.OnJoinSeatS2All(player);
    }


    /**
     * Rebuilds the table: up to five player records, up to five shared cards, total and blinds,
     * blind and dealer seats, capacity and wait time, then optionally two more cards. A player or
     * card count outside 0..5 raises OnPacketError and no table info is delivered. Individual
     * seats and cards are not range-checked here.
     */
    private void _tableInfo(Packet p) throws IOException {
        GameTable gameTable = new GameTable();
        byte playerCount = p.readByte();
        if (playerCount < 0 || playerCount > 5) {
            observer.OnPacketError();
            return;
        }

        for (int i = 0; i < playerCount; i++) {
            String name = p.readString();
            int userID = p.readInt();
            byte device = p.readByte();

            float level = p.readFloat();
            long coins = p.readLong();
            int chips = p.readInt();
            int betChips = p.readInt();
            int seatID = p.readInt();
            String gps = p.readString();
            byte playerStatus = p.readByte();
            int giftID = p.readInt();
            CProfileData user = new CProfileData();
            user.userName = name;
            user.userID = userID;
            user.device = device;
            user.chips = chips;
            user.betChips = betChips;
            user.seatID = seatID;
            user.status = playerStatus;
            user.level = level;
            user.coins = coins;
            user.giftID = giftID;
            user.gps = gps;
            // Same high-bit VIP rule as in _joinSeat.
            user.isVIP = 1 == ((device >> 7) & 0x1);
            gameTable.userList.add(user);
        }
        byte pokeCount = p.readByte();
        if (pokeCount < 0 || pokeCount > 5) {
            observer.OnPacketError();
            return;
        }
        for (int x = 0; x < pokeCount; x++) {
            byte pokerStyle = p.readByte();
            byte pokerNum = p.readByte();
            Poker poker = new Poker();
            poker.pokerNum = pokerNum;
            poker.pokerStyle = pokerStyle;
            gameTable.pokerList.add(poker);
        }
        int totalCoinInTable = p.readInt();
        gameTable.totalCoinInTable = totalCoinInTable;
        gameTable.minBlind = p.readInt();
        gameTable.maxBlind = p.readInt();
        gameTable.sbSeatID = p.readByte();
        gameTable.bbSeatID = p.readByte();
        gameTable.dealerSeatID = p.readByte();
        gameTable.supportMaxPlayer = p.readInt();
        gameTable.waitingTime = p.readInt();
        // The two trailing cards are read only if bytes remain after the fixed fields; otherwise
        // poker1 and poker2 are not assigned on the GameTable.
        if (p.isReadAvailable()) {
            Poker poker1 = new Poker();
            Poker poker2 = new Poker();
            poker1.pokerStyle = p.readByte();
            poker1.pokerNum = p.readByte();
            poker2.pokerStyle = p.readByte();
            poker2.pokerNum = p.readByte();
            gameTable.poker1 = poker1;
            gameTable.poker2 = poker2;
        }
        observer.OnGetGameTableInfo(gameTable);
    }

    /**
     * The observer hears every buy-in result, but the local coin balance changes only when the
     * user ID is this profile's.
     */
    private void _requestBuyIn(Packet p) throws IOException {
        int seatID = p.readInt();
        int chips = p.readInt();
        long coins = p.readLong();
        int userID = p.readInt();
        if (userID == DataCenter.profile.userID) {
            DataCenter.profile.coins = coins;
        }
        observer.OnRequestBuyinResult(seatID, chips, coins, userID);
    }

    /**
     * Only swaps the observer; socket subscription is done separately by initalManager.
     */
    @Override
    public void registerDelegate(TXNetworkObserver ob) {
        observer = ob;
    }

    /**
     * The argument is ignored: all three socket subscriptions are removed and the empty observer
     * is restored whatever is passed.
     */
    @Override
    public void unregisterDelegate(TXNetworkObserver ob) {
        HoldemSocketApi.getInst().getGameSocket().removeListener("CLOSE", this);
        HoldemSocketApi.getInst().getGameSocket().removeListener("IO_ERROR", this);
        HoldemSocketApi.getInst().getGameSocket().removeListener("GAME", this);
        observer = EmptyTXNetworkObserver.EMPTY_TX_NETWORK_OBSERVER;
    }

    /**
     * Subscribes to the same three event types that unregisterDelegate removes; events reach on()
     * only after this call.
     */
    @Override
    public void initalManager() {
        HoldemSocketApi.getInst().getGameSocket().addListener("CLOSE", this);
        HoldemSocketApi.getInst().getGameSocket().addListener("IO_ERROR", this);
        HoldemSocketApi.getInst().getGameSocket().addListener("GAME", this);
    }

    /**
     * No connection work happens here; the observer is told it is connected and true is returned.
     * The next two methods behave the same, and connectFriendGameServer ignores its address and
     * port.
     */
    @Override
    public boolean connectNormalGameServer() {
        observer.OnNetConnected();
        return true;
    }

    @Override
    public boolean connectSitNGoServer() {
        observer.OnNetConnected();
        return true;
    }

    @Override
    public boolean connectFriendGameServer(String strIP, int port) {
        observer.OnNetConnected();
        return true;
    }

    /**
     * Drops the game socket, asks HoldemSocketApi to connect again, then picks the callback from
     * the resulting connection state. True is returned whether or not the reconnect worked.
     */
    @Override
    public boolean reConnectServer() {
        HoldemSocketApi.getInst().getGameSocket().disconnect();
        HoldemSocketApi.getInst().checkAndConnect0(null);
        if (HoldemSocketApi.getInst().isConnected()) {
            observer.OnNetReconnected();
        } else {
            observer.OnNetUnconnected();
        }
        return true;
    }

    @Override
    public void disconnect() {
    }

    /**
     * While the game socket is not connected the packet is dropped with no error and no callback,
     * so every request method below sends nothing offline.
     */
    private void sendPacket(Packet p) {
        if (HoldemSocketApi.getInst().isConnected()) {
            HoldemSocketApi.getInst().getGameSocket().write(p.getPacket());
        }
    }

    /**
     * Every request starts with the byte 36 and an int command number, usually followed by the
     * session and then the arguments.
     */
    @Override
    public void reconnect() {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(49);
        p.writeString(DataCenter.session);
        sendPacket(p);
    }

    @Override
    public void joinTable(int tableID) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(5);
        p.writeString(DataCenter.session);
        p.writeInt(tableID);
        sendPacket(p);
    }

    @Override
    public void joinSeat(int seatID) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(6);
        p.writeString(DataCenter.session);
        p.writeInt(seatID);
        sendPacket(p);
    }

    @Override
    public void requestBuyin(int coin) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(39);
        p.writeString(DataCenter.session);
        p.writeInt(coin);
        sendPacket(p);
    }

    @Override
    public void quickJoin(int rangeType, byte supportPlayer) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(37);
        p.writeString(DataCenter.session);
        p.writeInt(rangeType);
        p.writeByte(supportPlayer);
        sendPacket(p);
    }

    /**
     * Local seat and chips are cleared before sending, so they are cleared even when sendPacket
     * drops the packet for lack of a connection.
     */
    @Override
    public void userLeaveTable() {
        DataCenter.profile.seatID = -1;
        DataCenter.profile.chips = 0;
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(36);
        p.writeString(DataCenter.session);
        sendPacket(p);
    }

    @Override
    public void userLeaveSeat() {
        DataCenter.profile.seatID = -1;
        DataCenter.profile.chips = 0;
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(48);
        p.writeString(DataCenter.session);
        sendPacket(p);
    }

    @Override
    public void ante() {
        // Not Implement
    }

    /**
     * Unlike the other requests, the session comes after the command ID and amount rather than
     * right after the command number.
     */
    @Override
    public void postACMD(byte cmdID, int chips) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(38);
        p.writeByte(cmdID);
        p.writeInt(chips);
        p.writeString(DataCenter.session);
        sendPacket(p);
    }

    @Override
    public void speak(String text) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(50);
        p.writeString(DataCenter.session);
        p.writeString(text);
        sendPacket(p);
    }

    @Override
    public void joinSitNGo(int feeType) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(64);
        p.writeString(DataCenter.session);
        p.writeInt(feeType);
        sendPacket(p);
    }

    @Override
    public void buyGift(int userID, int giftID) {
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(65);
        p.writeString(DataCenter.session);
        p.writeInt(userID);
        p.writeInt(giftID);
        sendPacket(p);
    }

    @Override
    public void getMyCoins(){
        Packet p = new Packet();
        p.writeByte((byte) 36);
        p.writeInt(68);
        p.writeString(DataCenter.session);
        sendPacket(p);
    }

    /**
     * Passes the current observer, though unregisterDelegate ignores it and removes every
     * subscription anyway.
     */
    @Override
    public void closeSystem() {
        unregisterDelegate(observer);
    }

    @Override
    public void update() {
        // Nothing do
    }
}
