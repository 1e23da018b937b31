/*
 * Checks Hand, which scores five to seven PokerCards. hand() builds a Hand from card codes, rank
 * then suit letter, and runs compute(); the tests then read getType, getScore, the best five from
 * getPriorCards and the order from compareTo. The tests cover each hand kind from seven cards, the
 * choice of the best five when there is more than one option, the ace-low straight, kickers within
 * a kind, five- and six-card hands as on the flop and the turn, card equality in sets, and sorting
 * by kind. codes() sorts the codes so comparisons ignore the order Hand returns.
 */
package com.syderio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.syderio.utils.Hand.HandType;

/** The hand evaluation the table shows: kind, best five and score order of five to seven cards. */
public class HandTest {

	private static Hand hand(String... codes) {
		List<PokerCard> cards = new ArrayList<PokerCard>();
		for (String c : codes)
			cards.add(new PokerCard(c));
		Hand h = new Hand();
		// compute must follow setHandCards; the tests read results only after both.
		h.setHandCards(cards);
		h.compute();
		return h;
	}

	private static List<String> codes(List<PokerCard> cards) {
		List<String> out = new ArrayList<String>();
		for (PokerCard c : cards)
			out.add(c.toCode());
		// Sorted as strings, so "11H" comes before "14S" and "14S" before "4S"; the expected lists
		// are written in that order.
		Collections.sort(out);
		return out;
	}

	@Test
	public void eachKindFromSevenCards() {
		// Columns: expected type, expected score within 1e-6, and the seven cards. For NONE the
		// top five are 13, 11, 9, 7 and 5; the top card counts in full and each next card by a
		// tenth of the previous weight: 13 + 1.1 + 0.09 + 0.007 + 0.0005.
		Object[][] cases = {
				{ HandType.NONE, 13 + 1.1 + 0.09 + 0.007 + 0.0005, new String[] { "2S", "5H", "7D", "9C", "11S", "13H", "3D" } },
				{ HandType.PAIR, 163.95, new String[] { "10S", "10H", "13D", "9C", "5S", "2H", "3D" } },
				{ HandType.TWO_PAIR, 3014.0, new String[] { "13S", "13H", "5D", "5C", "14S", "2H", "9D" } },
				{ HandType.THREE_KIND, 23640.1, new String[] { "7S", "7H", "7D", "14C", "11S", "2H", "4D" } },
				{ HandType.STRAIGHT, 90000.0, new String[] { "5S", "6H", "7D", "8C", "9S", "13H", "2D" } },
				{ HandType.FLUSH, 265297.3, new String[] { "14H", "12H", "9H", "7H", "3H", "2S", "5D" } },
				{ HandType.FULL_HOUSE, 10700000.0, new String[] { "8S", "8H", "8D", "3C", "3S", "13H", "2D" } },
				{ HandType.FOUR_KIND, 90000013.0, new String[] { "9S", "9H", "9D", "9C", "13S", "2H", "4D" } },
				{ HandType.STRAIGHT_FLUSH, 900000000.0, new String[] { "5S", "6S", "7S", "8S", "9S", "13H", "2D" } },
				{ HandType.ROYAL_STRAIGHT_FLUSH, 1.4E10, new String[] { "10S", "11S", "12S", "13S", "14S", "2H", "3D" } }, };
		for (Object[] c : cases) {
			Hand h = hand((String[]) c[2]);
			assertEquals(Arrays.toString((String[]) c[2]), c[0], h.getType());
			assertEquals(h.toString(), (Double) c[1], h.getScore(), 1e-6);
			// Whatever the kind, exactly five cards are kept as the best hand.
			assertEquals(h.toString(), 5, h.getPriorCards().size());
		}
	}

	@Test
	public void bestFiveChosen() {
		// three pairs: the two highest pairs and the ace kicker
		Hand twoPair = hand("13S", "13H", "5D", "5C", "9S", "9H", "14D");
		assertEquals(HandType.TWO_PAIR, twoPair.getType());
		assertEquals(Arrays.asList("13H", "13S", "14D", "9H", "9S"), codes(twoPair.getPriorCards()));
		// getMaxCards holds only the cards that make the kind, the two pairs without the kicker.
		assertEquals(Arrays.asList("13H", "13S", "9H", "9S"), codes(twoPair.getMaxCards()));
		// six suited cards: the five highest of the suit
		Hand flush = hand("14H", "12H", "9H", "7H", "3H", "2H", "13S");
		assertEquals(HandType.FLUSH, flush.getType());
		assertEquals(Arrays.asList("12H", "14H", "3H", "7H", "9H"), codes(flush.getPriorCards()));
		// a six-card run: the top five
		Hand straight = hand("4S", "5H", "6D", "7C", "8S", "9H", "13D");
		// 4 through 9 is a six-card run; the 4 is dropped so the straight is nine-high.
		assertEquals(Arrays.asList("5H", "6D", "7C", "8S", "9H"), codes(straight.getPriorCards()));
		// trips and two pairs: the full house takes the higher pair
		Hand full = hand("8S", "8H", "8D", "3C", "3S", "12H", "12D");
		assertEquals(HandType.FULL_HOUSE, full.getType());
		assertEquals(Arrays.asList("12D", "12H", "8D", "8H", "8S"), codes(full.getPriorCards()));
	}

	@Test
	public void aceLowStraight() {
		Hand wheel = hand("14S", "2H", "3D", "4C", "5S", "9H", "12D");
		assertEquals(HandType.STRAIGHT, wheel.getType());
		// Scores as a five-high straight: 50000, against 90000 for the nine-high straight in the
		// first test.
		assertEquals(50000.0, wheel.getScore(), 1e-9);
		assertEquals(Arrays.asList("14S", "2H", "3D", "4C", "5S"), codes(wheel.getPriorCards()));
		Hand sixHigh = hand("6S", "2H", "3D", "4C", "5S", "9H", "12D");
		// The ace counts low in the wheel, so a six-high straight beats it.
		assertTrue(sixHigh.compareTo(wheel) > 0);
		Hand steelWheel = hand("14S", "2S", "3S", "4S", "5S", "9H", "12D");
		assertEquals(HandType.STRAIGHT_FLUSH, steelWheel.getType());
	}

	@Test
	public void kickersDecideWithinOneKind() {
		Hand queenKicker = hand("13S", "13H", "14D", "12C", "4S", "6H", "8D");
		Hand jackKicker = hand("13D", "13C", "14S", "11C", "4H", "6D", "8S");
		assertEquals(HandType.PAIR, jackKicker.getType());
		assertTrue(queenKicker.compareTo(jackKicker) > 0);
		assertTrue(jackKicker.compareTo(queenKicker) < 0);
		Hand sameAgain = hand("13S", "13H", "14D", "12C", "4D", "6D", "8H");
		// The cards differ only in suit, so the hands compare equal.
		assertEquals(0, queenKicker.compareTo(sameAgain));
		// two pair: the higher top pair wins over a better second pair and kicker
		assertTrue(hand("13S", "13H", "3D", "3C", "2S", "6H", "8D")
				.compareTo(hand("12S", "12H", "11D", "11C", "14S", "6D", "8S")) > 0);
	}

	@Test
	public void kickersOnTheFlopAndTheTurn() {
		// five cards after the flop: a high-card hand is all five, each lower card a tenth
		Hand highCard = hand("14S", "11H", "8D", "6C", "4S");
		assertEquals(HandType.NONE, highCard.getType());
		// Five cards, ace high: 14 + 11/10 + 8/100 + 6/1000 + 4/10000.
		assertEquals(14 + 1.1 + 0.08 + 0.006 + 0.0004, highCard.getScore(), 1e-6);
		assertEquals(Arrays.asList("11H", "14S", "4S", "6C", "8D"), codes(highCard.getPriorCards()));
		// six cards after the turn: the pair with its three highest kickers
		Hand pair = hand("10S", "10H", "13D", "9C", "5S", "2H");
		// The same score as the seven-card pair of tens: the 2 left out here was not among the
		// best five there either.
		assertEquals(163.95, pair.getScore(), 1e-6);
		assertEquals(Arrays.asList("10H", "10S", "13D", "5S", "9C"), codes(pair.getPriorCards()));
	}

	@Test
	public void equalCardsAreOneKey() {
		// Built from a code and from rank plus suit; equals and hashCode must agree, or the set
		// would hold two.
		Set<PokerCard> cards = new HashSet<PokerCard>(Arrays.asList(new PokerCard("14S"), new PokerCard(14, PokerCard.SUIT_SPADES)));
		assertEquals(1, cards.size());
		assertTrue(cards.contains(new PokerCard("14S")));
	}

	@Test
	public void compareToOrdersByKind() {
		List<Hand> hands = new ArrayList<Hand>();
		hands.add(hand("9S", "9H", "9D", "9C", "13S", "2H", "4D"));
		hands.add(hand("2S", "5H", "7D", "9C", "11S", "13H", "3D"));
		hands.add(hand("14H", "12H", "9H", "7H", "3H", "2S", "5D"));
		hands.add(hand("10S", "10H", "13D", "9C", "5S", "2H", "3D"));
		hands.add(hand("5S", "6H", "7D", "8C", "9S", "13H", "2D"));
		hands.add(hand("8S", "8H", "8D", "3C", "3S", "13H", "2D"));
		// Natural order is ascending, so the weakest kind comes first.
		Collections.sort(hands);
		List<HandType> order = new ArrayList<HandType>();
		for (Hand h : hands)
			order.add(h.getType());
		assertEquals(Arrays.asList(HandType.NONE, HandType.PAIR, HandType.STRAIGHT, HandType.FLUSH,
				HandType.FULL_HOUSE, HandType.FOUR_KIND), order);
	}
}
