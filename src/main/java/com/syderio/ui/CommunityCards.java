/*
 * Lays out five card sprites in a centred row and fills them with the community cards dealt so
 * far. The first set of cards after construction is placed at once. After that, each card beyond
 * those already shown is dealt on one of the timer's SCHEDULE events, flying in from above via
 * Card.dealCard with a sound. dealCardIndex tracks the next card to deal and holds a sentinel
 * until the first placement. The slot x positions live in a static array shared by every instance.
 */
package com.syderio.ui;

import com.syderio.utils.PokerCard;
import com.syderio.network.ITXSocketManager;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.utils.PokerSoundMng;
import com.syderio.utils.Timer;

import java.util.ArrayList;
import java.util.List;

public class CommunityCards extends PkGroup implements IEventListener {
	private static final int NO_DEAL_CARD_ANIMATION = Integer.MIN_VALUE;

	private PokerCard[] cardsData;
	private Timer timer;

	private int dealCardIndex;
	private int currentCardsNumber;
	private int COMMUNITY_CARD_X_SPACE = 0;
	private int COMMUNITY_CARD_Y_POS = 0;

	/**
	 * Static and allocated once, then refilled by each constructor, so every instance uses the
	 * layout computed by the latest one.
	 */
	private static float[] communityCardsXPos;

	public CommunityCards(GameUi gameUi) {
		super(gameUi);

		// Tables of any other size keep spacing and y at 0.
		switch (gameUi.getTableData().gameTable.supportMaxPlayer) {
		case 9:
			initPosition9();
			break;
		case 5:
			initPosition();
			break;
		}
		

		for (int i = 0; i < 5; i++) {
			addChild(new Card(gameUi));
		}

		float deltaX = 0;
		float totalWidth = 0;

		deltaX = getChildAt(0).rect.width + COMMUNITY_CARD_X_SPACE;
		// E.g. card width 60 and spacing 0 give a step of 60 and a row width of 300; with a
		// background 800 wide, the slots start at 250, 310, 370, 430 and 490.
		totalWidth = numOfChildren() * deltaX - COMMUNITY_CARD_X_SPACE;

		if (communityCardsXPos == null) {
			communityCardsXPos = new float[numOfChildren()];
		}

		float phaseX = (gameUi.getBackgroundWidth() - totalWidth) / 2;
		for (int i = 0; i < communityCardsXPos.length; i++) {
			communityCardsXPos[i] = i * deltaX + phaseX;
		}

		moveToPoint(communityCardsXPos[0], COMMUNITY_CARD_Y_POS);
		setSize(totalWidth, getChildAt(0).rect.height);

		initCardsPositioning();

		// Overrides the 0 set by initCardsPositioning, so the first setCommunityCards places cards
		// without animation.
		dealCardIndex = NO_DEAL_CARD_ANIMATION;
		timer = new Timer(true);
		timer.setTimer(50, 0);
		timer.addEventListener("SCHEDULE", this);
	}

	public List<Card> getCards() {
		List<Card> cards = new ArrayList<Card>();
		for (int i = 0; i < numOfChildren(); i++) {
			cards.add(getChildAt(i));
		}
		return cards;
	}

	private void initCardsPositioning() {
		for (int i = 0; i < numOfChildren(); i++) {
			// Parks each card far to the left and above the top, so undealt cards stay out of
			// view.
			getChildAt(i).moveToPoint(-1000000f, -getChildAt(0).rect.height);
		}
		// The next deal starts at the first card and the sentinel is cleared, so later cards
		// animate.
		dealCardIndex = 0;
	}

	@Override
	public Card getChildAt(int index) {
		return (Card) super.getChildAt(index);
	}

	@Override
	public boolean onReceivingEvent(Event event) {
		String type = event.getType();
		if ("SCHEDULE".equals(type)) {
			dealCommunityCards();
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		timer.stop();
		super.dispose();
	}

	private void dealCommunityCards() {
		getChildAt(dealCardIndex).dealCard(communityCardsXPos[dealCardIndex],
				COMMUNITY_CARD_Y_POS);

		// Advance until the last card of the current set has been dealt, then stop the timer.
		if (dealCardIndex < currentCardsNumber - 1) {
			dealCardIndex++;
		} else {
			timer.stop();
		}

		// Plays once per dealt card.
		PokerSoundMng.playNewCard();
	}

	public void setCommunityCards(PokerCard[] communityCards) {
		int reused = 0;
		if (cardsData != null) {
			// Number of cards already on the table, used so that only the new ones are dealt.
			reused = cardsData.length;
		}
		cardsData = communityCards;
		// Null clears every card and parks them all, ready to deal from the first card next time.
		if (cardsData == null) {
			for (int i = 0; i < numOfChildren(); i++) {
				getChildAt(i).setCard(PokerCard.NULL);
			}
			initCardsPositioning();
		} else {
			currentCardsNumber = cardsData.length;
			// First set after construction: every card goes straight to its slot with no deal
			// animation.
			if (dealCardIndex == NO_DEAL_CARD_ANIMATION) {
				initCardsPositioning();
				for (int i = 0; i < cardsData.length; i++) {
					getChildAt(i).setCard(cardsData[i]);
					getChildAt(i).moveToPoint(communityCardsXPos[i],
							COMMUNITY_CARD_Y_POS);
				}
				dealCardIndex = currentCardsNumber;
			} else {
				for (int i = 0; i < cardsData.length; i++) {
					getChildAt(i).setCard(cardsData[i]);
					// Cards already on the table are put back in place; new ones stay parked until
					// dealt.
					if (i < reused) {
						getChildAt(i).moveToPoint(communityCardsXPos[i],
								COMMUNITY_CARD_Y_POS);
					}
				}

				// E.g. three cards shown and four received give dealCardIndex 3 and one timer
				// round; a set of equal or smaller size starts no deal.
				if (reused < currentCardsNumber) {
					dealCardIndex = reused;
					timer.start();
				}
			}
		}
	}

	public void setCommunityCards2(List<ITXSocketManager.Poker> pokers) {
		List<PokerCard> pclist = new ArrayList<PokerCard>();
		for (ITXSocketManager.Poker p : pokers) {
			pclist.add(new PokerCard(p.pokerNum, p.pokerStyle));
		}
		// Keeps at most five cards, one per child sprite, since setCommunityCards indexes the
		// children by card position.
		if (pclist.size() > 5) {
			pclist = pclist.subList(0, 5);
		}
		setCommunityCards(pclist.toArray(new PokerCard[pclist.size()]));
	}

	@SuppressWarnings("incomplete-switch")
	private void initPosition() {
		PkResouceMng.ScreenResolution screenRes = PkResouceMng.getInst()
				.getScreenRes();
		float bgHeight = gameUi.getBackgroundHeight();
		// Every resolution uses no spacing and 29 percent of the background height for y.
		switch (screenRes) {
		case SMALL:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		case MEDIUM:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		case LARGE:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		case X_LARGE:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		case XX_LARGE:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	private void initPosition9() {
		PkResouceMng.ScreenResolution screenRes = PkResouceMng.getInst()
				.getScreenRes();
		float bgHeight = gameUi.getBackgroundHeight();
		// Same as initPosition except LARGE, which uses 33 percent of the background height.
		switch (screenRes) {
		case SMALL:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		case MEDIUM:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		case LARGE:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.33);
			break;
		case X_LARGE:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		case XX_LARGE:
			COMMUNITY_CARD_X_SPACE = 0;
			COMMUNITY_CARD_Y_POS = (int) (bgHeight * 0.29);
			break;
		}
	}
}
