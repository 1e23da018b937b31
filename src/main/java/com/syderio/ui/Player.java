/*
 * Draws one seat at the poker table and animates it from server events. An empty seat shows only a
 * tap-to-sit image, and a tap sends a join request. An occupied seat shows the avatar, name or
 * action text, balance, card back or face cards, gift, VIP badge, turn countdown and winner
 * effects. The seat counts as occupied exactly when profileData is non-null, so most public
 * handlers do nothing on an empty seat. Handlers such as ante, setPlayerAction, endRoundAction and
 * setWinner write chip and status values into profileData and then drive the child sprites. Bet
 * and win chips travel through the per-seat WinChips sprite and Seat counter held by gameUi.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.syderio.common.PKUtils;
import com.syderio.utils.PokerCard;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.data.CProfileData;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.ui.animations.Animation;
import com.syderio.ui.animations.FadeAnimation;
import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.animations.NopAnimation;
import com.syderio.ui.animations.ParallelAnimation;
import com.syderio.ui.animations.Sequence;
import com.syderio.ui.event.AnteData;
import com.syderio.ui.event.BuyGiftData;
import com.syderio.ui.event.BuyInData;
import com.syderio.ui.event.ChatData;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.NewGameData;
import com.syderio.ui.event.NewHandData;
import com.syderio.ui.event.PlayerActionData;
import com.syderio.ui.event.RequestCmdData;
import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.event.UiEvent;
import com.syderio.ui.utils.I18NUtil;
import com.syderio.ui.utils.INetResLoad;
import com.syderio.ui.utils.PokerSoundMng;
import com.syderio.utils.Arith;
import com.syderio.utils.Hand;
import com.syderio.utils.PokerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own avatar and gift for CLICK events, and to the shared chip sprite for FINISHED
 * events, through onReceivingEvent.
 */
public class Player extends PkContainer implements IEventListener {
	/**
	 * Orange paint colour for action text; resetWinning puts it back after setWinner turns the
	 * same paint red.
	 */
	private static final int ACTION_COLOR = Color.argb(255, 255, 153, 0);
	private static final int WIN_COLOR = Color.argb(255, 255, 0, 0);
	private PkImage seatBoxImage;
	private PkImage joinImage;
	private PkLabel label;
	/**
	 * Shows the default head bitmap until HeadHandler delivers the downloaded one for the current
	 * user.
	 */
	private PkImage mUiImage;// 头像
	private PkLabel mUiName;// 名字
	private PkImage mUiGift;        //礼物
	private PkLabel mUiBalance;// 余额
	/**
	 * Shares the top strip with mUiName; viaActionSetName keeps the name visible only while this
	 * label is hidden.
	 */
	private PkLabel mUiAction;// 动作 所有在玩家头像右侧显示的文字都是动作，赢不是动作，但是也是显示在头像右侧的
	private PkLabel mUiKind;// 牌型
	/**
	 * Smallest size of the hand-kind label, 1.5 card widths by the background height;
	 * endRoundAction widens it only when the text needs more room.
	 */
	private float kindMinWidth;
	private float kindMinHeight;
	/**
	 * Floating "$amount" label; doDraw paints it only while addChipsAnimation is running.
	 */
	private PkLabel mUIpotUp;
	private WinnerShow winnerShow;

	/**
	 * Face-down card back shown for opponents; doDraw paints it while the player is in the hand or
	 * while its fade is still running.
	 */
	protected PrivateCard privateCard;
	/**
	 * Face cards: index 0 is the left card and 1 the right. A card whose id equals PokerCard.NULL
	 * counts as no card.
	 */
	private Card[] uiCards;
	private MoveAbled moveAbled;
	/**
	 * Turn countdown frame around the seat, started and stopped by startActionTimer and
	 * stopActionTimer.
	 */
	private TImerProgress progress;

	private Bitmap defaultPlayerImage;
	private PkImage mUiLeftVip;
    private PkImage mUiRightVip;
	private PkImage mPkVip;
	private Bitmap defaultGiftImage;

	/**
	 * These animation objects are built once and reused; each play path calls stopAndClear or stop
	 * first, so old steps are dropped.
	 */
	private ParallelAnimation addChipsAnimation;
	private ParallelAnimation cardMoveAnimas;
    private Sequence winnerAnima;
    private FadeAnimation privateCardAnima;

    private MoveAnimation giftMoveAnimation;

	/**
	 * Null means the seat is empty; isExist, isInGame, getPlayerId and isVIP all test it.
	 */
	private CProfileData profileData;
	private boolean isWinner = false;

	/**
	 * Identity given to the seat's WinChips sprite before each chip move.
	 */
	public static final String ID_MOVE_POT = "MOVE_POT";
    public static final String EVENT_GIFT_CLICK = "GIFT_CLICK";

	protected int seatId;

	/**
	 * Seat position from PlayerPosUtil; playBuyGift also reads these fields on another Player to
	 * start a gift's flight from that seat.
	 */
	protected int playerX;// 玩家位置
	protected int playerY;
	protected int playerImageWidth;
	protected int playerImageHeight;
	protected float privateCardX;
	protected float privateCardY;

    /**
     * Centre point of the gift icon; fixGiftPos and initPosition subtract half the icon size to
     * get its top-left corner.
     */
    protected float giftX;
    protected float giftY;

	public Player(GameUi pkGame, int seatId) {
		super(pkGame);
		this.seatId = seatId;

		// Nine-seat tables use their own seat box, default head and gift placeholder art.
		if (gameUi.getTableData().gameTable.supportMaxPlayer == 9) {
			seatBoxImage = new PkImage(pkGame, "new_head_9", true);
			defaultPlayerImage = PkResouceMng.getInst().getResBitmap("head_9",
					true);
			joinImage = new PkImage(pkGame, "player_sit", true);
			defaultGiftImage =PkResouceMng.getInst().getResBitmap("gift_placeholder9", true);
		} else {
			seatBoxImage = new PkImage(pkGame, "new_head", true);
			defaultPlayerImage = PkResouceMng.getInst().getResBitmap("head",
					true);
			joinImage = new PkImage(pkGame, "player_sit", true);
			defaultGiftImage =PkResouceMng.getInst().getResBitmap("gift_placeholder", true);
		}
		Paint actionPaint = new Paint();
		actionPaint.setColor(Color.WHITE);
		actionPaint.setStyle(Paint.Style.FILL);
		actionPaint.setAntiAlias(true);
		actionPaint.setTextSize(20.0F);
		actionPaint.setFakeBoldText(true);

		Bitmap winBgLeft = PkResouceMng.getInst().getResBitmap(
				"win_desc_left_bg", true);
		Bitmap winBgCenter = PkResouceMng.getInst().getResBitmap(
				"win_desc_center_bg", true);
		Bitmap winBgRight = PkResouceMng.getInst().getResBitmap(
				"win_desc_right_bg", true);

		// Hidden label that viewDest fills with the seat index and its relative coordinates.
		label = new PkLabel(pkGame, "testtesttesttest", actionPaint,
				PkLabel.WRAP_CONTENT, winBgLeft.getHeight(),
				3);
		label.setBgImages(winBgLeft, winBgCenter, winBgRight);
		label.setAutoExpanding(true);
		label.setMinDim(50.0F, 0.0F);
		label.setPadding(14.0F, 14.0F, 0.0F, 0.0F);

		// The container takes the seat box image's size; every later layout step measures from
		// this rect.
		setSize(seatBoxImage.rect.width, seatBoxImage.rect.height);

		label.moveBy(joinImage.rect.width, joinImage.rect.y);
		label.setText("justjustjustjust");
		label.setVisible(false);

		joinImage.setAnchor(3);
		// The join image is stretched over the whole seat, so a tap anywhere on an empty seat can
		// trigger onTouch.
		joinImage.setSize(rect.width, rect.height);

		addChild(joinImage);

		addChild(label);
		addChild(seatBoxImage);

		mUiImage = new PkImage(pkGame);
		mUiImage.setAnchor(3);
		mUiImage.setScaleType(PkImage.SCALE_CENTER_CROP);
		addChild(mUiImage);

		mUiGift = new PkImage(pkGame);
		mUiGift.setAnchor(3);
		mUiGift.setScaleType(PkImage.SCALE_CENTER_CROP);
        mUiGift.setSize(defaultGiftImage.getWidth(), defaultGiftImage.getHeight());
        addChild(mUiGift);

		privateCard = new PrivateCard(pkGame);
		addChild(privateCard);

		Paint cardPaint = new Paint();
		cardPaint.setColor(Color.WHITE);
		cardPaint.setStyle(Paint.Style.FILL);
		cardPaint.setAntiAlias(true);
		cardPaint.setFakeBoldText(true);

		// The cards must exist before initPosition below runs, because it sizes the hand-kind
		// label from uiCards[0].
		uiCards = new Card[2];
		uiCards[0] = new Card(pkGame);// 自己的牌 左
		uiCards[1] = new Card(pkGame);// 自己的牌 右

		// 初始化各个布局的位置
		initPosition(seatId, cardPaint);

		// Must follow initPosition, since it reads the rect after the seat has been moved to
		// playerX/playerY.
		viewDest();

		moveAbled = new MoveAbled(this);

		// The countdown frame is 8 px larger than the seat in each dimension and drawn with an 8
		// px stroke around the seat origin; the 20 is replaced by startActionTimer.
		progress = new TImerProgress(pkGame);
		progress.setRectWidth((int) rect.width + 8);
		progress.setRectHeight((int) rect.height + 8);
		progress.setCorner(30);
		progress.setStoke(8);
		progress.init();

		progress.setDuration(20);
		progress.moveToPoint(playerX, playerY);
		addChild(progress);

		// Same geometry as the countdown frame; it stays hidden until setWinner marks this seat as
		// a winner.
		winnerShow = new WinnerShow(pkGame);
		winnerShow.setRectWidth((int) rect.width + 8);
		winnerShow.setRectHeight((int) rect.height + 8);
		winnerShow.setCorner(30);
		winnerShow.setStoke(8);
		winnerShow.init();
		winnerShow.moveToPoint(playerX, playerY);
		winnerShow.setVisible(false);
		addChild(winnerShow);

		addChild(uiCards[0]);
		addChild(uiCards[1]);

		// Empty parallel group; showMyCards and showCards fill it with one move per card and a
		// fade for both cards.
		cardMoveAnimas = new ParallelAnimation(pkGame, uiCards[0]);


		// Runs its steps one after another; setWinner fills it with the pause, chip move and
		// second pause.
		winnerAnima = new Sequence(pkGame, this);//赢家动效集合

        // Needs mUiBalance, which initPosition created above, because the floating label takes the
        // balance label's width.
        initAddChipsAnima();

		// Fades only the card back; showPrivateCard and hidePrivateCard set the direction each
		// time.
		privateCardAnima = new FadeAnimation(gameUi, new PkSprite[] {
				privateCard });

        giftMoveAnimation = new MoveAnimation(gameUi, mUiGift);
        giftMoveAnimation.setAnimationTime(400);

        // onReceivingEvent compares these identities, "GIFT" and "USER", to turn a CLICK into
        // GIFT_CLICK or PLAYER_CLICK.
        mUiGift.setIdentity("GIFT");
        mUiGift.setClickable(true);
        mUiGift.addEventListener("CLICK",this);

        mUiImage.setClickable(true);
        mUiImage.setIdentity("USER");
        mUiImage.addEventListener("CLICK",this);
	}

    //余额上方增加筹码数字的动画
    private void initAddChipsAnima() {
        Bitmap winBgLeft = PkResouceMng.getInst().getResBitmap(
                "pot_left_bg", true);
        Bitmap winBgCenter = PkResouceMng.getInst().getResBitmap(
                "pot_center_bg", true);
        Bitmap winBgRight = PkResouceMng.getInst().getResBitmap(
                "pot_right_bg", true);

        Paint potTextPaint = new Paint();
        potTextPaint.setColor(Color.BLACK);
        potTextPaint.setStyle(Paint.Style.FILL);
        potTextPaint.setFakeBoldText(true);
        potTextPaint.setAntiAlias(true);
        potTextPaint.setTextSize(gameUi.communityPot.POT_TEXT_SIZE);

        // Same width as the balance label, so the floating amount lines up with the balance it
        // rises from.
        mUIpotUp = new PkLabel(gameUi, null, potTextPaint, mUiBalance.rect.width, winBgCenter.getHeight(), 3);
        mUIpotUp.setBgImages(winBgLeft, winBgCenter, winBgRight);

        addChipsAnimation = new ParallelAnimation(gameUi, mUIpotUp);
        addChild(mUIpotUp);
    }

    //增加的筹码数字从余额处上浮并淡出
    public void playAddChipsAnimation(int moveChips) {
        // Drops the previous fade and move, so repeated calls do not stack animations on the same
        // label.
        addChipsAnimation.stopAndClear();
        mUIpotUp.setText("$" + PKUtils.formatCoin(moveChips));
        mUIpotUp.moveToPoint(mUiBalance.rect.x, mUiBalance.rect.y);

        // Fades in 500 ms while rising for 700 ms inside a 1000 ms group. With a balance label at
        // y=400 and a seat height of 120, the text rises to y=340.
        FadeAnimation mPotAlpha = new FadeAnimation(gameUi, new PkSprite[] { mUIpotUp });
        mPotAlpha.setFade(1.0F, 0.0F);
        mPotAlpha.setAnimationTime(500);

        MoveAnimation mPotUpMoveAnimation = new MoveAnimation(gameUi, mUIpotUp);
        mPotUpMoveAnimation.setStartingPosition(mUiBalance.rect.x, mUiBalance.rect.y);
        mPotUpMoveAnimation.setDestination(mUiBalance.rect.x, mUiBalance.rect.y -  rect.height*0.5f);
        mPotUpMoveAnimation.setAnimationTime(700);

        addChipsAnimation.addAnimation(mPotAlpha);
        addChipsAnimation.addAnimation(mPotUpMoveAnimation);
        addChipsAnimation.setAnimationTime(1000);
        addChipsAnimation.play();
    }

	// 开始动作倒计时
	public void startActionTimer(int timerLen) {
		// Always stops first, so a running countdown restarts with the new length; on an empty
		// seat the timer is only stopped.
		progress.stop();
		if (isExist()) {
			progress.setDuration(timerLen);
			progress.start();
		}
	}

    // 头盲的收注动画处理方法
	public void ante(AnteData data) {
		// Blinds and antes: betChips is replaced, not added to, and the balance falls by the same
		// amount. For example, chips 1000 with data.chip 20 gives 980. Type 1 shows small blind
		// and type 2 big blind; any other type only moves chips.
		stopActionTimer();
		if (isExist()) {
			profileData.betChips = data.chip;
			profileData.chips -= data.chip;
            playBetChips(data.chip);
			mUiBalance.setText("$" + PKUtils.formatCoin(profileData.chips));
			if (data.type == 1) {
				mUiAction.setText(I18NUtil.smallBlind());// 显示小盲注文字
				mUiAction.setVisible(true);
			} else if (data.type == 2) {
				mUiAction.setText(I18NUtil.bigBlind());// 显示大盲注文字
				mUiAction.setVisible(true);
			}
			viaActionSetName();// 隐藏名字，显示动作
		}
	}

	public void stopActionTimer() { // 停止动作倒计时
		progress.stop();
	}

	/**
	 * Seats can be joined by tapping only on tables with style 1 that are not tournament games.
	 */
	private boolean canJoin() {
		return gameUi.getTableData().gameTable.style == 1
				&& !"tour".equals(gameUi.getGameType());
	}

	/**
	 * True only when both face cards hold real cards.
	 */
	public boolean hasCards() {
		return !(uiCards[0].getCardId().equals(PokerCard.NULL) || uiCards[1].getCardId().equals(PokerCard.NULL));
	}

	/**
	 * Status 0 means out of the hand (setInGame writes it on fold); checkStatus treats status 2 as
	 * waiting to act.
	 */
	public boolean isInGame() {
		return profileData != null && profileData.status != 0;
	}

	@Override
	protected void doDraw(Canvas canvas) {
		// An empty seat paints only the join image, and only while the local user has no seat and
		// joining is allowed. An occupied seat paints in a fixed order, so later items cover
		// earlier ones.
		if (isExist()) {
			seatBoxImage.onDraw(canvas);
		}
		if (!isExist()) {
			if(gameUi.getMyPlayerOnTable() == null && canJoin()){
				joinImage.onDraw(canvas);
			}
		} else {
			mUiImage.onDraw(canvas);
			label.onDraw(canvas);
			mUiName.onDraw(canvas);
			mUiAction.onDraw(canvas);
			mUiBalance.onDraw(canvas);

			// The card back keeps being painted while its fade runs, so a fold's fade-out is
			// visible even after the status has dropped to 0.
			if (privateCardAnima.isRunning() || isInGame())
				privateCard.onDraw(canvas);

			progress.onDraw(canvas);
			winnerShow.onDraw(canvas);
			if (isVIP()) {
				mPkVip.onDraw(canvas);
			}
			mUiGift.onDraw(canvas);
			uiCards[0].onDraw(canvas);
			uiCards[1].onDraw(canvas);
			mUiKind.onDraw(canvas);
			if(addChipsAnimation.isRunning()){
				mUIpotUp.onDraw(canvas);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		joinImage.dispose();
		label.dispose();
		seatBoxImage.dispose();
		mUiImage.dispose();
		mUiName.dispose();
		mUiAction.dispose();
		progress.dispose();
		winnerShow.dispose();
		mUiLeftVip.dispose();
		mUiRightVip.dispose();
        mUIpotUp.dispose();
        mUiBalance.dispose();
	}

	// 触摸事件处理
	@Override
	public boolean onTouch(TouchEvent event) {
		// A press on an empty seat sends joinSeat once. The sit-requested flag blocks further
		// requests until gameUi clears it.
		if (rect.contains(event.x, event.y)) {
			if (event.action == MotionEvent.ACTION_DOWN && !isExist()
					&& gameUi.getMyPlayerOnTable() == null
					&& gameUi.getTableData() != null && canJoin()
					&& !gameUi.isGameSitRequested()) {
				TXSocketManager.getInstance().joinSeat(seatId);
				gameUi.setGameSitRequested(true);
				return true;
			}
		}
		// An empty seat consumes nothing else; an occupied seat passes touches to its children,
		// such as the clickable avatar and gift.
		if (!isExist())
			return false;
		else
			return super.onTouch(event);
	}

	// 每轮结束后执行的动作 清空筹码表，清空底下方块的文字
	public void endRoundAction(DataObject.EndRound data) {
		// For the local player holding both cards, this finds the best hand from the hole and
		// board cards, highlights the cards that form it, and shows the hand name under the cards.
		if (isExist()) {
			mUiAction.setVisible(false);// 动作显示隐藏
			viaActionSetName();// 显示名字
			profileData.betChips = 0;// 下注0

			if (DataCenter.profile.userID == profileData.userID && hasCards()) {
				List<Card> list = new ArrayList<Card>();
				// Inserting both at index 0 in this order leaves the list as [left card, right
				// card, board...].
				list.add(0, uiCards[1]);// 自己的手牌优先
				list.add(0, uiCards[0]);
				list.addAll(gameUi.communityCards.getCards());//公共的牌
				Hand hand = new Hand();
				List<com.syderio.utils.PokerCard> ls = new ArrayList<com.syderio.utils.PokerCard>();
				// Board slots still empty are skipped, so after the flop the hand is computed from
				// 5 cards.
				for (Card card : list) {
					if (!card.getCardId().equals(PokerCard.NULL)) {
						ls.add(new com.syderio.utils.PokerCard(card.getCardId().getCard(),
								card.getCardId().getSuit()));
					}
				}
				hand.setHandCards(ls);
				hand.compute();
				List<com.syderio.utils.PokerCard> showList = hand.getMaxCards();// 最大牌
				if (showList != null) {		//牌型存在
					// Cards are matched by code; a card is lit if it appears in the best hand and
					// dimmed otherwise.
					for (Card card : list) {
						boolean has = false;
						for (com.syderio.utils.PokerCard pcard : showList) {
							if (card.getCardId().toCode()
									.equals(pcard.toCode())) {
								card.setHighLight(true);// 牌高亮
								has = true;
							}
						}
						if (!has) {
							card.setHighLight(false);// 牌暗淡
						}
					}
                    String kindText = I18NUtil.pokerKind(hand.getType().ordinal());
                    float textWidth = mUiKind.getPaint().measureText(kindText);
                    // The label grows to fit the text. For example, a left edge of 10, text of 80
                    // and right edge of 10 give 100, which exceeds a minimum of 90, so the width
                    // is 100; otherwise the minimum size is kept.
                    if (mUiKind.getBgLeftWidth() + textWidth + mUiKind.getBgRightWidth() > kindMinWidth) {
                        mUiKind.setSize(mUiKind.getBgLeftWidth() + textWidth + mUiKind.getBgRightWidth(), kindMinHeight);
                    } else {
                        mUiKind.setSize(kindMinWidth, kindMinHeight);
                    }
                    mUiKind.setText(kindText);
                    // Shifting left by half the extra width keeps the label centred: 10 extra
                    // pixels move it 5 px left of the left card.
                    mUiKind.moveToPoint(uiCards[0].rect.x - (mUiKind.rect.width - kindMinWidth) / 2, uiCards[0].rect.getBottom());
				}
			}
		}
	}

	// 新的一手
	public void newHand(NewHandData data) {
		// The seat's bet counter is cleared even on an empty seat; occupied seats listed in
		// data.players are marked in game.
		gameUi.seats[seatId].setSeatBet(0);
		if (isExist()) {
			if(PokerHelper.indexOf(data.players, seatId) != -1){
                setInGame(true);
            }else{
                setInGame(false);
            }
		}
	}

	// 新一局开始
	public void startGameAction(NewGameData data) {
		if (isExist()) {
			// The cast makes contains look for a boxed Byte; a boxed Integer never equals a Byte.
			if (data.seatIDList.contains((byte)seatId)) {
                setInGame(true);
                // Opponents get the card back faded in; the local player's face cards arrive
                // through showMyCards.
                if (getPlayerId() != DataCenter.profile.userID)
                    showPrivateCard();
            }
            else {
                setInGame(false);
            }
		}
	}

	public void showChat(ChatData data) {//显示聊天气泡
		// Only the seat whose user sent the message shows it, in the bubble gameUi keeps for this
		// seat, pointing at the seat centre.
		if (isExist() && getPlayerId() == data.userID) {
            PkChat chat = gameUi.chats[seatId];
			chat.setText(data.text);
            chat.setVisible(true);
            chat.setShowPoint(rect.x+rect.width/2, rect.y+rect.height/2);
            chat.calculateToShow();
            chat.show();
            chat.bringToFront();
		}
	}

	// 移动
	@Override
	public void moveToPoint(float x, float y) {
        // The delta is taken from the old rect before super moves the seat, so a visible chat
        // bubble moves by the same amount and stays attached.
        PkChat chat = gameUi.chats[seatId];
		if(chat != null && chat.isVisible){
            chat.moveBy(x - rect.x, y - rect.y);
		}
		super.moveToPoint(x, y);
	}

	private void viaActionSetName() {
		// Call after every visibility change of mUiAction, so that exactly one of the name and the
		// action shows.
		mUiName.setVisible(!mUiAction.isVisible);
	}

    /**
     * The balance is replaced with the server value, and the floating label shows data.chips, the
     * new balance.
     */
    public void buyinAction(BuyInData data) {//买入筹码
        if (isExist() && getPlayerId() == data.userID) {
            profileData.chips = data.chips;
            profileData.coins = data.coins;
            mUiBalance.setText("$" + PKUtils.formatCoin(profileData.chips));
            playAddChipsAnimation(data.chips);
        }
    }

	// fold、check、raise、call、bet、allin移动筹码方法
	public void setPlayerAction(PlayerActionData data) {
		if (isExist()) {
			// cmdID 1 to 6 are fold, check, raise, call, bet and all-in; only raise, call, bet and
			// all-in move chips.
			switch (data.cmdID) {
			case 1:
                // A fold drops the status to 0. For opponents the card back fades out; for the
                // local player the command bar switches to waiting.
                setInGame(false);
				mUiAction.setText("Fold");
				mUiAction.setVisible(true);
                if (getPlayerId() != DataCenter.profile.userID) {

                    hidePrivateCard();
                }
                else gameUi.commandBar.showWaiting();
				break;
			case 2:
				mUiAction.setText(I18NUtil.cmd_check());
				mUiAction.setVisible(true);
				break;
			case 3:
				mUiAction.setText(I18NUtil.cmd_raise());
				mUiAction.setVisible(true);
                playBetChips(data.coin);
				break;
			case 4:
				mUiAction.setText(I18NUtil.cmd_call());
				mUiAction.setVisible(true);
                playBetChips(data.coin);
				break;
			case 5:
				mUiAction.setText(I18NUtil.cmd_bet());
				mUiAction.setVisible(true);
                playBetChips(data.coin);
				break;
			case 6:
				mUiAction.setText(I18NUtil.cmd_allin());
				mUiAction.setVisible(true);
                playBetChips(data.coin);
				break;
			default:
				break;
			}
			// For every cmdID, including unknown ones, this plays the sound and takes the bet and
			// balance as absolute values from the server.
			PokerSoundMng.playCMD(data.cmdID);
			viaActionSetName();
			// The chip move started above takes 200 ms, and its FINISHED listener reads betChips
			// then, so it sees this value.
			profileData.betChips = data.coin;
			profileData.chips = data.leftChip;
			mUiBalance.setText("$" + PKUtils.formatCoin(profileData.chips));
		}
	}

    /**
     * Reuses the seat's WinChips sprite. Clearing its listeners drops those left by earlier moves
     * or wins. The sprite then flies from the seat centre to the seat's bet position in 200 ms.
     */
    private void playBetChips(int chips) {
        final WinChips myPot = gameUi.winnerPots[seatId];
        final Seat mySeat = gameUi.seats[seatId];
        myPot.setIdentity(ID_MOVE_POT);
        myPot.removeAllListeners();
        // Registered first: onReceivingEvent zeroes the sprite's amount once the move ends, and
        // the listener below then shows the bet on the seat.
        myPot.addEventListener("FINISHED", this);
        myPot.setAmount(chips);	//玩家投入的筹码从头像移动到座位的下注位置
        myPot.moveAnimation.setAnimationTime(200);
        Animation potAnimation = myPot.getMovePotAnim(rect.x+ rect.width / 2, rect.y+ rect.height/2, mySeat.seatPot.rect.x, mySeat.seatPot.rect.y);
        potAnimation.play();
        //移动结束后更新座位下注数
        myPot.addEventListener("FINISHED", new IEventListener() {
            @Override
            public boolean onReceivingEvent(Event event) {
                if (isExist()) {
                    mySeat.setSeatBet(getProfileData().betChips);
                }
                return true;
            }
        });
        PokerSoundMng.playBet();
    }

	/**
	 * Fades the card back in from transparent over 500 ms.
	 */
	private void showPrivateCard() {
		privateCard.setVisible(true);
		privateCardAnima.setFade(0, 1);
		privateCardAnima.setAnimationTime(500);
		privateCardAnima.play();
	}

	private void hidePrivateCard() {
		// Stays visible so the fade-out can be seen; doDraw stops painting the card back once the
		// fade ends and the player is out of the hand.
		privateCard.setVisible(true);
		privateCardAnima.setFade(1, 0);
		privateCardAnima.setAnimationTime(500);
		privateCardAnima.play();
	}

	private void viewDest() {
		float gameWitdth = gameUi.getBackgroundWidth();
		float gameHeight = gameUi.getBackgroundHeight();

		// Seat index, then the distance from the seat's right edge to the background's right edge
		// as a share of the width, then its top as a share of the height, each to three decimals.
		label.setText(String.format("%s(%.3f,%.3f)", seatId, Arith.div(
				gameWitdth - rect.width - rect.x, gameWitdth),
				Arith.div(rect.y, gameHeight)));
	}

	private void initPosition(int seatId, Paint textPaint) {
		// PlayerPosUtil gives the per-seat position, avatar size, card-back and gift points, text
		// size and VIP side.
		PlayerPosUtil.PlayerPosData pos = PlayerPosUtil.initPosition(this,
				seatId);

		textPaint.setTextSize(pos.textSize);
		textPaint.setTypeface(PkResouceMng.getTypeface());

		playerX = pos.playerX;
		playerY = pos.playerY;
		playerImageWidth = pos.playerImageWidth;
		playerImageHeight = pos.playerImageHeight;
		privateCardX = pos.privateCardX;
		privateCardY = pos.privateCardY;
        giftX = pos.giftX;
        giftY = pos.giftY;

		mUiImage.setSize(playerImageWidth, playerImageHeight);

		// Centres the avatar in the seat box; a 120x160 box with a 100x100 avatar gives offsets of
		// 10 and 30.
		float x = (rect.width - playerImageWidth) / 2 + rect.x;
		float y = (rect.height - playerImageHeight) / 2 + rect.y;
		mUiImage.moveBy(x, y);
		setPlayerImage(defaultPlayerImage, false);

		// The strip between the avatar and the box edge, 30 in the example above, holds the name
		// or action at the top and the balance at the bottom.
		float textTopHeight = (rect.height - playerImageHeight) / 2;
		mUiName = new PkLabel(gameUi, null, textPaint, rect.width, textTopHeight,
				3);

		addChild(mUiName);

		Paint actionTextPaint = new Paint();
		actionTextPaint.setColor(ACTION_COLOR);
		actionTextPaint.setStyle(Paint.Style.FILL);
		actionTextPaint.setAntiAlias(true);
		actionTextPaint.setFakeBoldText(true);
		actionTextPaint.setTextSize(pos.textSize);
		actionTextPaint.setTypeface(PkResouceMng.getTypeface());

		mUiAction = new PkLabel(gameUi, null, actionTextPaint, rect.width,
				textTopHeight, 3);
		addChild(mUiAction);
		mUiAction.setVisible(false);

		float textBottomWidth = rect.width;
		mUiBalance = new PkLabel(gameUi, null, textPaint, textBottomWidth,
				textTopHeight, 3);
		addChild(mUiBalance);
		// Moves the balance label down to the avatar's bottom edge.
		mUiBalance.moveBy(0, mUiImage.rect.getBottom() - rect.y);

		// Goes through the overridden moveToPoint, which checks that this seat's chat bubble is
		// non-null before moving it.
		moveToPoint(playerX, playerY);
        setGiftImage(defaultGiftImage, false);
        // Sets the placeholder first so the icon size is known, then centres it on giftX/giftY.
        mUiGift.moveToPoint(giftX - mUiGift.rect.width / 2, giftY - mUiGift.rect.height /2 );

        //玩家牌型背景图
        Bitmap potBgLeft = PkResouceMng.getInst().getResBitmap(
                "pot2_left_bg", true);
        Bitmap potBgCenter = PkResouceMng.getInst().getResBitmap(
                "pot2_center_bg", true);
        Bitmap potBgRight = PkResouceMng.getInst().getResBitmap(
                "pot2_right_bg", true);

        Paint kindTextPaint = new Paint();
        kindTextPaint.setColor(Color.argb(255, 0xff, 0xc0, 0x00));
        kindTextPaint.setStyle(Paint.Style.FILL);
        kindTextPaint.setAntiAlias(true);
        kindTextPaint.setFakeBoldText(true);
        kindTextPaint.setTextSize(pos.textSize);

        // A card 60 wide gives a minimum hand-kind label width of 90.
        kindMinWidth = uiCards[0].rect.width * 1.5f;
        kindMinHeight = potBgLeft.getHeight();
        mUiKind = new PkLabel(gameUi,null,kindTextPaint,uiCards[0].rect.width*1.5f,potBgLeft.getHeight(),3);
        mUiKind.setBgImages(potBgLeft,potBgCenter,potBgRight);
        addChild(mUiKind);

        mUiLeftVip = new PkImage(gameUi,"vip",true);
        mUiRightVip = new PkImage(gameUi,"vip_right",true);

        addChild(mUiLeftVip);
        addChild(mUiRightVip);

        // 把VIP标识的位置固定在人物头像边上
        mUiLeftVip.moveToPoint(playerX, mUiImage.rect.y);
        // The right badge sits flush with the seat's right edge, at the avatar's top.
        mUiRightVip.moveToPoint(playerX + rect.width - mUiRightVip.rect.width, mUiImage.rect.y);

        // Both badges exist, but doDraw paints only the one chosen here, and only for VIP players.
        resetVipPos(pos);
        fixPrivateCardPos();
	}

    // 底牌移到设定位置
    public void fixPrivateCardPos(){
        privateCard.moveToPoint(privateCardX,privateCardY);
    }

    public void fixGiftPos() {
        mUiGift.moveToPoint(giftX - mUiGift.rect.width / 2, giftY - mUiGift.rect.height / 2);
    }

    // 初始化vip标识左右位置（动态改变vip标识左右）
    public void resetVipPos(PlayerPosUtil.PlayerPosData pos) {
        // Can be called again with new position data to switch the badge side.
        mPkVip = pos.vipLeft ? mUiLeftVip : mUiRightVip;
    }

	private void setPlayerImage(Bitmap image, boolean recycle) {
		// The same recycle flag is passed for both parameters.
		mUiImage.setImage(image, recycle, recycle);
	}

	/**
	 * The cookie must equal the current userID as a string, so an avatar that arrives for an
	 * earlier occupant is ignored; failures keep the default head.
	 */
	private class HeadHandler implements QAsyncHandler<Bitmap> {
		@Override
		public void onCompleted(int statusCode, Bitmap content, Object cookie) {
			if (isExist()) {
				if (cookie.equals("" + profileData.userID)) {
                    PkResouceMng.setBitmapDensity(content);
					setPlayerImage(content, false);
				}
			}
		}

		@Override
		public void onThrowable(Throwable t, Object cookie) {
		}
	}

    /**
     * Without data this is the plain load from setProfileData; with data set by buyGift it also
     * runs the gift animation. A reply whose cookie is not the URL of the current giftID is
     * dropped.
     */
    private class GiftHandler implements QAsyncHandler<Bitmap> {
        BuyGiftData data = null;
        @Override
        public void onCompleted(int statusCode, Bitmap content, Object cookie) {
            if (isExist()) {
                if (cookie.equals(INetResLoad.getInst().giftUrl(getProfileData().giftID))) {

                    PkResouceMng.setBitmapDensity(content);
                    if(data == null) setGiftImage(content, false);
                    else playBuyGift(data, content);
                }
            }
        }

        @Override
        public void onThrowable(Throwable t, Object cookie) {
        }
    }

	private void setGiftImage(Bitmap image, boolean recycle) {
		mUiGift.setImage(image, recycle, recycle);
	}

	/**
	 * Empties the seat: frees the avatar bitmap if there is one, clears the profile and removes
	 * winner effects.
	 */
	public void init() {
		if (mUiImage.getImage() != null)
			mUiImage.dispose();

		profileData = null;

		resetWinning();
	}

	public int getPlayerId() {
		// Returns -1 for an empty seat.
		return profileData != null ? profileData.userID : -1;
	}

	public CProfileData getProfileData() {
		return profileData;
	}

	/**
	 * Updates the balance only for this seat's user and only when the amount has changed.
	 */
	public void requestCmd(RequestCmdData data) {
		if (isExist() && getPlayerId() == data.userID) {
			if (data.chips != profileData.chips) {
				profileData.chips = data.chips;
				mUiBalance.setText("$" + PKUtils.formatCoin(profileData.chips));
			}
		}
	}

	/**
	 * Resets the seat when it becomes empty, was empty, or gets another user.
	 */
	public void setProfileData(CProfileData profileData) {
		CProfileData oldProfile = this.profileData;
		// Read before init, because init clears profileData and would make this -1.
		int userId = getPlayerId();
		if (oldProfile == null || profileData == null
				|| userId != profileData.userID) {
			init();
		}
		// A running countdown goes on while the same player is still waiting to act.
		if (profileData == null || profileData.status != 2 || userId != profileData.userID) {
			stopActionTimer();
		}
		this.profileData = profileData;// 更新数据
		if (this.profileData != null) {
			mUiAction.setVisible(false);// 隐藏动作
			viaActionSetName();// 名字显示
			if (mUiImage.getImage() == null) {
				setPlayerImage(defaultPlayerImage, false);
			}
			// breakText counts how many characters fit in the seat width, and the name is cut to
			// that many; on an index error the full name is shown.
			int count = mUiName.getPaint().breakText(profileData.userName, true,
					rect.width, null);// 设定用户名显示的文字
			try {
				mUiName.setText(profileData.userName.substring(0, count));
			} catch (StringIndexOutOfBoundsException e) {
				mUiName.setText(profileData.userName);
			}
			mUiBalance.setText("$" + PKUtils.formatCoin(profileData.chips)); // 显示玩家的筹码


			// Applies dimming and may start the countdown for a player waiting to act.
			checkStatus();
			INetResLoad.getInst().loadUserHeadImage(profileData.userID, new HeadHandler());

            // The placeholder is shown at once; a positive giftID starts the download that
            // replaces it.
            setGiftImage(defaultGiftImage, false);
            if (profileData.giftID>0) {
                INetResLoad.getInst().loadGiftImage(profileData.giftID, new GiftHandler());
            }

            // The profile's bet is copied only when the seat counter is zero, so an amount already
            // shown is not overwritten.
            if (gameUi.seats[seatId].seatPot.getPotAmount() == 0) {
                gameUi.seats[seatId].setSeatBet(profileData.betChips);
            }

			uiCards[0].setCard(PokerCard.NULL);
			uiCards[1].setCard(PokerCard.NULL);
			gameUi.chats[seatId].hide();
		}
	}

	/**
	 * Clears both face cards and the hand-kind text before a new hand.
	 */
	public void resetCards() {
		uiCards[0].setCard(PokerCard.NULL);
		uiCards[1].setCard(PokerCard.NULL);

		uiCards[0].reset();
		uiCards[1].reset();

		mUiKind.setText(null);
	}

	public void checkStatus() {
		// Status 0 dims the seat to 0.3 alpha; any other status shows it fully.
		if (profileData.status == 0) {
			setAlpha(0.3f);
		} else {
			setAlpha(1.0f);
		}

		// 等待行动且未在计时，则开始计时
		if (profileData.status == 2
				&& !progress.isRuning()) {
			startActionTimer(gameUi.getTableData().gameTable.waitingTime / 1000);
		}
	}

	public void setInGame(boolean inGame) {
		if (isExist()) {
			// Status 1 undims the seat and hides the card back at once; startGameAction then fades
			// it in again for opponents.
			if (inGame) {
				profileData.status = 1;
				setAlpha(1f);
				privateCard.setVisible(false);
			} else {
				profileData.status = 0;
				setAlpha(0.3f);
			}
		}
	}

	@Override
	public boolean setAlpha(float alpha) {
		seatBoxImage.setAlpha(alpha);
		mUiImage.setAlpha(alpha);
		mUiName.setAlpha(alpha);
		mUiBalance.setAlpha(alpha);
		mUiAction.setAlpha(alpha);
		uiCards[0].setAlpha(alpha);
		uiCards[1].setAlpha(alpha);
		return super.setAlpha(alpha);
	}

	public boolean isExist() {
		return profileData != null;
	}

	/**
	 * Restores the action paint colour, because setWinner turns that same paint red.
	 */
	public void resetWinning() {
		winnerShow.setVisible(false);
		isWinner = false;
		winnerAnima.stop();
		mUiAction.setVisible(false);
		mUiAction.getPaint().setColor(ACTION_COLOR);
		viaActionSetName();
	}

	public boolean isWinner() {
		return isWinner;
	}

	/**
	 * The local player's cards fly from the seat centre to the right side, overlapping by half a
	 * card, in 300 ms. With rect.x 0, width 150 and cards 50 wide, they land at x 90 and 115.
	 */
	public void showMyCards(ITXSocketManager.Poker card1, ITXSocketManager.Poker card2) {
		uiCards[0].setCard(new PokerCard(card1.pokerNum, card1.pokerStyle));
		uiCards[1].setCard(new PokerCard(card2.pokerNum, card2.pokerStyle));

		cardMoveAnimas.stopAndClear();

		float startx = rect.x + (rect.width - uiCards[0].rect.width) / 2;
		float starty = rect.y + (rect.height - uiCards[0].rect.height) / 2;

		float desx1 = rect.x + rect.width * 0.6f;
		float desx2 = desx1 + uiCards[0].rect.width * 0.5f;

		MoveAnimation move1 = new MoveAnimation(gameUi, uiCards[0]);
		MoveAnimation move2 = new MoveAnimation(gameUi, uiCards[1]);

		move1.setStartingPosition(startx, starty);
		move2.setStartingPosition(startx, starty);
		move1.setDestination(desx1, starty);
		move2.setDestination(desx2, starty);

		cardMoveAnimas.addAnimation(move1);
		cardMoveAnimas.addAnimation(move2);

		FadeAnimation fadeAnima = new FadeAnimation(gameUi, uiCards);
		fadeAnima.setFade(0, 1);
		cardMoveAnimas.addAnimation(fadeAnima);

		cardMoveAnimas.setAnimationTime(300);

		cardMoveAnimas.play();
	}

	/**
	 * Showdown: the card back is hidden and both cards spread from the centre to the seat's left
	 * and right edges in 500 ms.
	 */
	public void showCards(ITXSocketManager.Poker card1, ITXSocketManager.Poker card2) {
        privateCard.setVisible(false);  //不显示暗花牌，显示实牌
		uiCards[0].setCard(new PokerCard(card1.pokerNum, card1.pokerStyle));
		uiCards[1].setCard(new PokerCard(card2.pokerNum, card2.pokerStyle));

		cardMoveAnimas.stopAndClear();

		float startx = rect.x + (rect.width - uiCards[0].rect.width) / 2;
		float starty = rect.y + (rect.height - uiCards[0].rect.height) / 2;

		float desx1 = rect.x;
		float desx2 = rect.x + (rect.width - uiCards[0].rect.width);

		MoveAnimation move1 = new MoveAnimation(gameUi, uiCards[0]);// 0:牌谱左
		MoveAnimation move2 = new MoveAnimation(gameUi, uiCards[1]);// 1:牌谱右

		move1.setStartingPosition(startx, starty);
		move2.setStartingPosition(startx, starty);
		move1.setDestination(desx1, starty);
		move2.setDestination(desx2, starty);

		cardMoveAnimas.addAnimation(move1);
		cardMoveAnimas.addAnimation(move2);

		FadeAnimation fadeAnima = new FadeAnimation(gameUi, uiCards);
		fadeAnima.setFade(0, 1);
		cardMoveAnimas.addAnimation(fadeAnima);

		cardMoveAnimas.setAnimationTime(500);

		cardMoveAnimas.play();
	}

    //发奖
	public void setWinner(final ITXSocketManager.Winner winner, boolean needShowPoker) {
        // Clears the previous sequence and its listeners even when this seat did not win.
        winnerAnima.stopAndClear();
        winnerAnima.removeAllListeners();
        mUiKind.setText(null);
		if (isExist() && winner.winChip > 0) {
			profileData.chips = winner.leftChip;// 赢家的钱重新赋值
			profileData.level = winner.level;// 级别
			// Computed now, before any animation. For example, 3000 on the table minus a 1200 win
			// leaves 1800 for the community pots.
			final int tableLeftChips = gameUi.getTableData().gameTable.totalCoinInTable
					- winner.winChip;

			isWinner = true;
			winnerShow.setVisible(true);
			mUiAction.setText(I18NUtil.winner());
			mUiAction.getPaint().setColor(WIN_COLOR);
			mUiAction.setVisible(true);
			viaActionSetName();

			List<Card> list = new ArrayList<Card>();
			list.addAll(gameUi.communityCards.getCards());//公共牌
			// Highlighting happens only with a full board. selectPokerIDs are indices into [left
			// card, right card, board 0 to 4]; listed cards are lit and the others faded to 0.2.
			if (list.size() == 5) {
				list.add(0, uiCards[1]);// 手牌
				list.add(0, uiCards[0]);

				for (int i = 0; i < list.size(); i++) {
					if (winner.selectPokerIDs.contains(i)) {
						list.get(i).setAlpha(1);
						list.get(i).setHighLight(true);
					} else {
						list.get(i).setHighLight(false);
						list.get(i).setAlpha(0.2f);
					}
				}
			}

			if (needShowPoker) {
				gameUi.communityKind.showKind(winner.kind);// 显示公共牌中牌型
			}

            final WinChips myPot = gameUi.winnerPots[seatId];
			myPot.setIdentity(ID_MOVE_POT);
			myPot.removeAllListeners();

			myPot.moveAnimation.setAnimationTime(500);

            // Zeroes the chip sprite through onReceivingEvent after it reaches the seat.
            myPot.addEventListener("FINISHED", this);

			// winner延迟一段时间
			NopAnimation nopAnima = new NopAnimation(gameUi, this, 2000);
			winnerAnima.addAnimation(nopAnima);
            nopAnima.addEventListener("FINISHED", new IEventListener() {
                @Override
                public boolean onReceivingEvent(Event event) {
                    mUiBalance.setText("$"+ PKUtils.formatCoin(profileData.chips));
                    gameUi.setCommunityPots(tableLeftChips);
                    myPot.setAmount(winner.winChip);
                    PokerSoundMng.playMoveChps();
                    return true;
                }
            });

            // Step 2: the chips fly from the pot centre to this seat's centre in 500 ms.
            float potsX = GameUi.POTS_CENTER_POS[0];
            float potsY = GameUi.POTS_CENTER_POS[1];
            Animation potAnimation = myPot.getMovePotAnim(potsX, potsY,
                    rect.x+ rect.width/2, rect.y+ rect.height/2);
            winnerAnima.addAnimation(potAnimation);

            // 筹码汇聚到自己面前,并且+字增加筹码
            NopAnimation potsMoveAnimation = new NopAnimation(gameUi, this, 1000);
            winnerAnima.addAnimation(potsMoveAnimation);
            potsMoveAnimation.addEventListener("FINISHED",new IEventListener() {
                @Override
                public boolean onReceivingEvent(Event event) {
                    playAddChipsAnimation(winner.winChip);
                    return false;
                }
            });

			winnerAnima.play();
			// At the end of the sequence the win effects are removed and both face cards reset.
			winnerAnima.addEventListener("FINISHED",new IEventListener() {
                @Override
                public boolean onReceivingEvent(Event event) {
                    winnerAnima.stopAndClear();
                    resetWinning();
                    uiCards[0].reset();
                    uiCards[1].reset();
                    return true;
                }
            });

            if (DataCenter.profile.userID == profileData.userID) PokerSoundMng.playWin();
		}
	}

    /**
     * Records the new gift and loads its image; the handler carries data so the arrival is
     * animated.
     */
    public void buyGift(BuyGiftData data) {
        if (isExist()) {
            profileData.giftID = data.giftID;
            GiftHandler gh = new GiftHandler();
            gh.data = data;
            INetResLoad.getInst().loadGiftImage(profileData.giftID, gh);
        }
    }

    private void playBuyGift(BuyGiftData data, Bitmap bmpGift) {
        // A negative sender seat shows the new image without any flight.
        if (data.senderSeatID < 0) {
            setGiftImage(bmpGift, false);
        } else {
            Player giver = gameUi.players[data.senderSeatID];
            setGiftImage(bmpGift, false);

            // A player who gives a gift to their own seat sees no flight.
            if (giver != this) {
                // The gift flies from the centre of the giver's seat to the icon position in 400
                // ms.
                giftMoveAnimation.setStartingPosition(giver.playerX + giver.rect.width / 2, giver.playerY + giver.rect.height / 2);
                giftMoveAnimation.setDestination(mUiGift.rect.x, mUiGift.rect.y);
                giftMoveAnimation.play();
            }
        }
    }

    public boolean isVIP() {
        return profileData == null ? false : profileData.isVIP;
    }

	@Override
	public boolean onReceivingEvent(Event event) {
		// FINISHED from a WinChips sprite clears its amount after chips land. A CLICK on the gift
		// or avatar is sent on from this Player as GIFT_CLICK or PLAYER_CLICK.
		if ("FINISHED".equals(event.getType())) {
            if (event.getCurrentTarget() instanceof WinChips)
			    ((WinChips)event.getCurrentTarget()).setAmount(0);
		} else {
            if ("CLICK".equals(event.getType())) {
                if ("GIFT".equals(event.getCurrentTarget().getIdentity())) {
                    dispatchEvent(new UiEvent(EVENT_GIFT_CLICK));
                    return true;
                }
                else if ("USER".equals(event.getCurrentTarget().getIdentity())) {
                    dispatchEvent(new UiEvent("PLAYER_CLICK"));
                    return true;
                }
            }

            return false;
        }
		return true;
	}
}
