/*
 * Works out where the dealer chip sits beside each seat and places the shared gameUi.dealerChip
 * sprite there. getDearPos picks the 5-seat or 9-seat layout from the table's supportMaxPlayer.
 * Each layout remaps the seat through PlayerPosUtil.getRealSeat, reads that seat's player and
 * private-card positions from PlayerPosUtil, then adds offsets chosen by the screen resolution
 * bucket from PkResouceMng. moveToOffset animates the chip to the current dealer seat
 * (dealerChipIndex). drawAllDealer stamps the same sprite at every seat and then leaves it at the
 * dealer's spot. Results follow the current values of gameUi.players and each player's rect and
 * private card rect at call time.
 */
package com.syderio.ui;

import android.graphics.Canvas;

import com.syderio.ui.animations.MoveAnimation;

/**
 * <p>
 * Description: 根据玩家位置确定玩家相应庄家筹码的位置
 * </p>
 */
public class DearPosUtil {

    /**
     * Plain coordinate pair for the chip's target point, in the same space as the sprite's rect.x
     * and rect.y; both fields stay 0 when no layout case assigns them.
     */
    public static class DearPosData {
        protected float x;
        protected float y;
    }

    /**
     * 根据玩家相对庄家筹码的位置获取筹码的坐标
     *
     * @param dearPos 玩家相对庄家筹码的位置
     */
    public static DearPosData getDearPos(GameUi gameUi, int dearPos) {
        // Only capacities 5 and 9 have layouts; for any other value the switch leaves dearPosData
        // null and null is returned.
        int maxPlayer = gameUi.getTableData().gameTable.supportMaxPlayer;
        DearPosData dearPosData = null;

        switch (maxPlayer) {
            case 5:
                dearPosData = initPosition5(gameUi, dearPos);
                break;
            case 9:
                dearPosData = initPosition9(gameUi, dearPos);
                break;
        }

        return dearPosData;
    }

    /**
     * 将庄家筹码移动到根据逻辑座位转换成以我为中心换成的物理位置
     */
    public static void moveToOffset(GameUi gameUi) {

        // Nothing moves unless the local player has a seat at the table.
        if (gameUi.getMyPlayerOnTable() != null) {

            // dealerChipIndex is passed in getDearPos's numbering; the remapping to a physical
            // slot happens inside initPosition5 and initPosition9.
            DearPosData data = getDearPos(gameUi, gameUi.dealerChipIndex);

            MoveAnimation moveAni = new MoveAnimation(gameUi, gameUi.dealerChip);
            moveAni.setAnimationTime(400);
            // The animation starts from wherever the chip currently is, so a repeated call slides
            // it from its last spot instead of jumping; the time 400 is passed as-is to
            // MoveAnimation.
            moveAni.setStartingPosition(gameUi.dealerChip.rect.x,
                    gameUi.dealerChip.rect.y);
            moveAni.setDestination(data.x, data.y);
            moveAni.play();
        }
    }

    /**
     * 绘制所有玩家的庄家筹码
     */
    public static void drawAllDealer(GameUi gameUi, Canvas canvas) {

        // Without table data there is no capacity to choose a layout, so nothing is drawn.
        if (gameUi.getTableData() != null) {

            switch (gameUi.getTableData().gameTable.supportMaxPlayer) {
                case 5:
                    // One sprite is reused: it is moved to each seat's point and drawn at once, so
                    // every seat shows a chip in the same frame.
                    for (int i = 0; i < 5; i++) {
                        DearPosData data = initPosition5(gameUi, i);

                        gameUi.dealerChip.moveToPoint(data.x,
                                data.y);
                        gameUi.dealerChip.onDraw(canvas);
                    }
                    break;
                case 9:
                    for (int i = 0; i < 9; i++) {
                        DearPosData data = initPosition9(gameUi, i);

                        gameUi.dealerChip.moveToPoint(data.x,
                                data.y);
                        gameUi.dealerChip.onDraw(canvas);
                    }
                    break;
            }

            // After the loops the sprite sits at the last seat drawn; this puts it back at the
            // real dealer seat so its rect, which moveToOffset animates from, matches the dealer.
            DearPosData data = getDearPos(gameUi, gameUi.dealerChipIndex);

            gameUi.dealerChip.moveToPoint(data.x, data.y);
        }
    }

    /**
     * Computes one seat's chip point for a 9-seat table. The remapped seat is used both to index
     * gameUi.players and to pick the offset case below, so each offset belongs to a physical slot
     * rather than a logical seat.
     */
    private static DearPosData initPosition9(GameUi gameUi, int realSeat) {

        DearPosData posData = new DearPosData();

        realSeat = PlayerPosUtil.getRealSeat(gameUi, realSeat);
        Player player = gameUi.players[realSeat];
        PlayerPosUtil.PlayerPosData data = PlayerPosUtil.initPosition9(player, realSeat);

        // SMALL and MEDIUM get the fixed point (100, 100) whatever the seat; the larger buckets
        // place the chip relative to the player's box (playerX, playerY, rect) or to its private
        // cards.
        PkResouceMng.ScreenResolution screen = PkResouceMng.getInst().getScreenRes();

        switch (screen) {
            case SMALL:
                posData.x = 100;
                posData.y = 100;
                break;
            case MEDIUM:
                posData.x = 100;
                posData.y = 100;
                break;
            case LARGE:
                switch (realSeat) {
                    case 0:
                        posData.x = data.privateCardX + 10;
                        posData.y = data.privateCardY - 20;
                        break;
                    case 1:
                        // Example: playerX 300, playerY 50 and width 200 give x = 300 + 0.8 * 200
                        // = 460 and y = 54, near the right end of the box and 4 below playerY.
                        posData.x = data.playerX + 0.8f * player.rect.width;
                        posData.y = data.playerY + 4;
                        break;
                    case 2:
                        posData.x = data.playerX + 0.2f * player.rect.width;
                        posData.y = data.playerY + 10 + player.rect.height;
                        break;
                    case 3:
                        posData.x = data.playerX - 50;
                        posData.y = data.playerY + 0.5f * player.rect.height;
                        break;
                    case 4:
                        posData.x = data.playerX - 40;
                        posData.y = data.playerY - 10;
                        break;
                    case 5:
                        posData.x = data.playerX + 0.1f * player.rect.width;
                        posData.y = data.playerY - 30;
                        break;
                    case 6:
                        posData.x = data.playerX + 0.15f * player.rect.width;
                        posData.y = data.playerY - 20;
                        break;
                    case 7:
                        posData.x = data.playerX - 10;
                        posData.y = data.privateCardY - 4f;
                        break;
                    case 8:
                        posData.x = data.playerX + 10 + player.rect.width;
                        posData.y = data.playerY;
                        break;
                }

                break;
            case X_LARGE:
                // X_LARGE and XX_LARGE share seats 0, 1, 2 and 8; they differ only in how far
                // seats 3 and 4 shift left (0.4 versus 0.3 of the player width) and how far seats
                // 5 to 7 rise above playerY (40 versus 50).
                switch (realSeat) {
                    case 0:
                        // The chip starts 2 past privateCardX plus the card width, i.e. just to
                        // the right of the private cards, and 2 below privateCardY.
                        posData.x = data.privateCardX + 2 + player.privateCard.rect.width;
                        posData.y = data.privateCardY + 2;
                        break;
                    case 1:
                        posData.x = data.playerX + 0.8f * player.rect.width;
                        posData.y = data.playerY + 1.03f * player.rect.height;
                        break;
                    case 2:
                        posData.x = data.playerX - 0.2f * player.rect.width;
                        posData.y = data.playerY + 1.03f * player.rect.height;
                        break;
                    case 3:
                        posData.x = data.playerX - 0.4f * player.rect.width;
                        posData.y = data.privateCardY - 0.6f * player.privateCard.rect.height;
                        break;
                    case 4:
                        posData.x = data.playerX - 0.4f * player.rect.width;
                        posData.y = data.privateCardY + 1.3f * player.privateCard.rect.height;
                        break;
                    case 5:
                        posData.x = data.playerX + 0.2f * player.rect.width;
                        posData.y = data.playerY - 40;
                        break;
                    case 6:
                        posData.x = data.playerX;
                        posData.y = data.playerY - 40;
                        break;
                    case 7:
                        posData.x = data.playerX + 0.7f * player.rect.width;
                        posData.y = data.playerY - 40;
                        break;
                    case 8:
                        posData.x = data.privateCardX + 40;
                        posData.y = data.privateCardY + 10;
                        break;
                }

                break;
            case XX_LARGE:
                switch (realSeat) {
                    case 0:
                        posData.x = data.privateCardX + 2 + player.privateCard.rect.width;
                        posData.y = data.privateCardY + 2;
                        break;
                    case 1:
                        posData.x = data.playerX + 0.8f * player.rect.width;
                        posData.y = data.playerY + 1.03f * player.rect.height;
                        break;
                    case 2:
                        posData.x = data.playerX - 0.2f * player.rect.width;
                        posData.y = data.playerY + 1.03f * player.rect.height;
                        break;
                    case 3:
                        posData.x = data.playerX - 0.3f * player.rect.width;
                        posData.y = data.privateCardY - 0.6f * player.privateCard.rect.height;
                        break;
                    case 4:
                        posData.x = data.playerX - 0.3f * player.rect.width;
                        posData.y = data.privateCardY + 1.3f * player.privateCard.rect.height;
                        break;
                    case 5:
                        posData.x = data.playerX + 0.2f * player.rect.width;
                        posData.y = data.playerY - 50;
                        break;
                    case 6:
                        posData.x = data.playerX;
                        posData.y = data.playerY - 50;
                        break;
                    case 7:
                        posData.x = data.playerX + 0.7f * player.rect.width;
                        posData.y = data.playerY - 50;
                        break;
                    case 8:
                        posData.x = data.privateCardX + 40;
                        posData.y = data.privateCardY + 10;
                        break;
                }

                break;

        }
        // A seat with no case, or a resolution bucket not listed, returns (0, 0) from the new
        // object's default fields.
        return posData;
    }

    /**
     * Same flow as initPosition9 for 5-seat tables, with its own offsets per remapped seat and
     * bucket; SMALL and MEDIUM again use (100, 100).
     */
    private static DearPosData initPosition5(GameUi gameUi, int realSeat) {

        DearPosData posData = new DearPosData();
        realSeat = PlayerPosUtil.getRealSeat(gameUi, realSeat);
        Player player = gameUi.players[realSeat];
        PlayerPosUtil.PlayerPosData data = PlayerPosUtil.initPosition5(player, realSeat);

        PkResouceMng.ScreenResolution screen = PkResouceMng.getInst().getScreenRes();

        switch (screen) {
            case SMALL:
                posData.x = 100;
                posData.y = 100;
                break;
            case MEDIUM:
                posData.x = 100;
                posData.y = 100;
                break;
            case LARGE:
                switch (realSeat) {
                    case 0:
                        // Example: privateCardX 500 and card width 60 give x = 500 + 2 + 60 = 562.
                        posData.x = data.privateCardX + 2 + player.privateCard.rect.width;
                        posData.y = data.privateCardY + 2;
                        break;
                    case 1:
                        posData.x = data.playerX + 0.8f * player.rect.width;
                        posData.y = data.playerY + 4;
                        break;
                    case 2:
                        posData.x = data.playerX + 0.2f * player.rect.width;
                        posData.y = data.playerY + 4;
                        break;
                    case 3:
                        posData.x = data.playerX - 20;
                        posData.y = data.privateCardY - 10;
                        break;
                    case 4:
                        posData.x = data.playerX - 30;
                        posData.y = data.privateCardY - 4;
                        break;

                }

                break;
            case X_LARGE:
                switch (realSeat) {
                    case 0:
                        posData.x = data.privateCardX + player.privateCard.rect.width;
                        posData.y = data.privateCardY + 2;
                        break;
                    case 1:
                        // The chip's right edge ends 5 before privateCardX, so x depends on the
                        // chip sprite's current width; e.g. privateCardX 400 and chip width 30
                        // give x = 365.
                        posData.x = data.privateCardX - gameUi.dealerChip.rect.width - 5;
                        posData.y = data.privateCardY + 2;
                        break;
                    case 2:
                        posData.x = data.playerX - 0.2f * player.rect.width - gameUi.dealerChip.rect.width;
                        posData.y = data.playerY + 4;
                        break;
                    case 3:
                        posData.x = data.playerX + 0.1f * player.rect.width;
                        // The chip is lifted above playerY by the chip's width plus 10.
                        posData.y = data.playerY - gameUi.dealerChip.rect.width - 10f;
                        break;
                    case 4:
                        posData.x = data.privateCardX + player.privateCard.rect.width + 5;
                        // Placed 5 past the card's right edge, at the midpoint of the card's
                        // height below privateCardY.
                        posData.y = data.privateCardY + player.privateCard.rect.height / 2f;
                        break;

                }

                break;
            case XX_LARGE:
                switch (realSeat) {
                    case 0:
                        posData.x = data.playerX + 1.2f * player.rect.width;
                        posData.y = data.playerY + 0.54f * player.rect.height;
                        break;
                    case 1:
                        posData.x = data.playerX - 0.25f * player.rect.width;
                        posData.y = data.playerY + 0.54f * player.rect.height;
                        break;
                    case 2:
                        posData.x = data.playerX - 0.25f * player.rect.width;
                        posData.y = data.playerY + 0.2f * player.rect.height;
                        break;
                    case 3:
                        posData.x = data.playerX + 1.1f * player.rect.width;
                        // Raised by the chip height so the chip's bottom edge lands on playerY.
                        posData.y = data.playerY - gameUi.dealerChip.rect.height;
                        break;
                    case 4:
                        posData.x = data.playerX + 1.2f * player.rect.width;
                        posData.y = data.playerY + 0.1f * player.rect.height;
                        break;

                }

                break;
        }

        return posData;

    }
}
