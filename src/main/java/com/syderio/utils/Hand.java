/*
 * Ranks a set of poker cards and records which of them make that rank. compute() first runs
 * calculateType(), which classifies the cards from rank counts, suit counts and runs of ranks. It
 * then runs cal(), which branches on that type to build a numeric score. cal() calls
 * priorFiveCards() to fill priorCards with the cards that form the hand and maxCards with its key
 * cards in priority order. Cards must be set before compute(), and compareTo() orders hands by
 * score alone, so the weights in cal() decide which hand wins.
 */
package com.syderio.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 牌的信息，以及手牌计算得出的点数等属性
 */
public class Hand implements Comparable<Hand>, Serializable
{
	/**
	 * Filled only through setHandCards(), which appends, so a second call keeps the earlier cards
	 * as well.
	 */
	private List<PokerCard> handCards = new ArrayList<PokerCard>();//手牌
	/**
	 * Written by compute(), and the only value compareTo() reads.
	 */
	private double score;//牌型点数，用于比较大小
	private HandType type;
	/**
	 * Stays null until priorFiveCards() runs, then holds the per-type count of key cards chosen
	 * there.
	 */
	private List<PokerCard> maxCards;//组成牌型的最多5张关键牌
	/**
	 * Cleared and refilled on every priorFiveCards() call, so only the last call made in cal()
	 * survives.
	 */
	private List<PokerCard> priorCards = new ArrayList<PokerCard>();//组成最大牌型的牌
	
	public HandType getType() {
		return type;
	}


	public void setType(HandType type) {
		this.type = type;
	}


	public List<PokerCard> getHandCards() {
		return handCards;
	}


	/**
	 * Appends to the existing list instead of replacing it; type and score stay unchanged until
	 * compute() runs.
	 */
	public void setHandCards(List<PokerCard> handCards) {
		this.handCards.addAll(handCards);
		this.handCards.size();
	}


	public double getScore() {
		return score;
	}


	public void setScore(double score) {
		this.score = score;
	}


	/**
	 * The order matters: cal() branches on type, so calculateType() must finish first.
	 */
	public void compute() {
		calculateType();
		score = cal();

	}
	
	/**
	 * 计算牌型
	 * 含A且有2时，A可与2相连
	 */
	private void calculateType() {
		List<Integer> values = PokerHelper.newArrayList();//未排序
		List<Integer> sortvalues = PokerHelper.newArrayList();//排序使用
		List<Integer> flush = PokerHelper.newArrayList();
		for(PokerCard pc: handCards) {
			values.add(pc.getCard());
			sortvalues.add(pc.getCard());
			flush.add(pc.getSuit());
		}
		Collections.sort(sortvalues);//排序
		
		Map<Integer, Integer> ispair = com.syderio.data.PokerHelper.arrayCountValues(values);//一次，每个点数出现的次数
		Map<Object, Integer> results = com.syderio.data.PokerHelper.arrayCountValues(ispair);//二次，出现2/3/4次的点数个数
		
		// Each test below may overwrite res, and they run from weaker to stronger, so the last
		// match wins; e.g. ranks 5,5,9,9,9,K,2 give PAIR, then THREE_KIND, then FULL_HOUSE.
		HandType res = HandType.NONE;
		
		if(results.containsKey(2) && results.get(2) == 1) {
			res = HandType.PAIR;//一对
		}
		if(results.containsKey(2) && results.get(2) > 1) {
			res = HandType.TWO_PAIR;//二对
		}
		if(results.containsKey(3) && results.get(3) > 0) {
			res = HandType.THREE_KIND;//三条
		}
		if(results.containsKey(4) && results.get(4) > 0) {
			res = HandType.FOUR_KIND;//四条
		}
		// Two separate three-of-a-kinds also count as a full house, since one of them supplies the
		// pair.
		if( (results.containsKey(3) && results.get(3) > 0 && results.containsKey(2) && results.get(2) > 0 )
			|| (results.containsKey(3) && results.get(3) > 1) ) {
			res = HandType.FULL_HOUSE;//葫芦
		}
		int flushsuit = -1;
		Map<Integer, Integer> isflush = com.syderio.data.PokerHelper.arrayCountValues(flush);
		if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_DIAMONDS) > 4) flushsuit = PokerCard.SUIT_DIAMONDS;
		if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_CLUBS) > 4) flushsuit = PokerCard.SUIT_CLUBS;
		if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_HEARTS) > 4) flushsuit = PokerCard.SUIT_HEARTS;
		if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_SPADES) > 4) flushsuit = PokerCard.SUIT_SPADES;//同花
		if(flushsuit != -1) {//存在同花
			// A flush does not downgrade a four of a kind or full house already found.
			if(res != HandType.FOUR_KIND && res != HandType.FULL_HOUSE) 
				res = HandType.FLUSH;
			
			List<Integer> flusharray = PokerHelper.newArrayList();
			for (int i = 0; i < flush.size(); i++) {
				if(flush.get(i) == flushsuit)
					flusharray.add(values.get(i));
			}
			Collections.sort(flusharray);
			
			int i = 0; 
			int x = 0; 
			int len = flusharray.size();
			//处理A2
			if(flusharray.get(len-1) == 14 && flusharray.get(0) == 2) {
				x = 1;
			}
			
			// x counts steps of one between neighbours, so x > 3 means five cards in a run; ranks
			// of one suit are distinct, so there are no duplicates to skip.
			for (; i < len-1; i++) {
				if(flusharray.get(i) == flusharray.get(i+1)-1) {//连续
					x++;//计数
					int next = flusharray.get(i) + 1;//下一头
				}else{
					if(x > 3) break;//断掉了，已检测出结果，提前退出
					x=0;//顺子中断，从头重新计算
				}
			}
			// Royal only when the run reached the end of the list and ends with the ace; e.g.
			// 10,J,Q,K,A gives x = 4 and i = 4 = len - 1, with 14 last.
			if(x > 3 && (i+1) == len) {//检测结束，循环到最后，看最后一张是否是14
				if(flusharray.get(i) == 14) res = HandType.ROYAL_STRAIGHT_FLUSH;
			}
			if(x > 3 && res != HandType.ROYAL_STRAIGHT_FLUSH) {
				res = HandType.STRAIGHT_FLUSH;//同花顺
			}
		}
		if(flushsuit == -1) {
			int i = 0; 
			int x = 0; 
			int len = sortvalues.size();
			//处理A2
			if(sortvalues.get(len-1) == 14 && sortvalues.get(0) == 2) {
				x = 1;
			}
			
			// Equal neighbours neither extend nor reset the run, so duplicates inside a straight
			// are skipped; once x passes 3 the type stays STRAIGHT even if a later gap resets x,
			// and it replaces any pair or three of a kind set above.
			for (; i < len-1; i++) {
				if(sortvalues.get(i) == sortvalues.get(i+1)-1) {//连续
					if(++x > 3) {
						res = HandType.STRAIGHT;
						int next = sortvalues.get(i) + 1;//下一头
					}
				}else if(sortvalues.get(i) != sortvalues.get(i+1)){
					x=0;//顺子中断，从头重新计算
				}
			}
		}
		this.type = res;
	}
	
	/**
	 * 牌总点数
	 * @return
	 */
	private double cal() {
		double points = 0.00;
		List<Integer> values = new ArrayList<Integer>();//未排序
		List<Integer> sortvalues = new ArrayList<Integer>();//排序使用
		List<Integer> flush = new ArrayList<Integer>();
		for(PokerCard pc: handCards) {
			values.add(pc.getCard());
			sortvalues.add(pc.getCard());
			flush.add(pc.getSuit());
		}
		Collections.sort(sortvalues);//排序
		
		Map<Integer, Integer> ispair = com.syderio.data.PokerHelper.arrayCountValues(values, PokerCard.NULL.getCard());//一次
		List<Integer> multipair = new ArrayList<Integer>();//对子列表
		List<Integer> threepair = new ArrayList<Integer>();//三条列表
		int fourpair = -1;//四条
		//大小权重
		int[] hcs = new int[5];//高牌比较
		Arrays.fill(hcs, 0);
		
		int i;
		
		// Ranks are scanned upward, so highpair ends as the highest paired rank.
		int highpair = 0;//对
		for ( i = 0; i < 15; i++) {//找出出现2/3/4次的点数
			if(com.syderio.data.PokerHelper.keyValue(ispair, i) == 2) {
				multipair.add(i);
				highpair = i;
			}else if(com.syderio.data.PokerHelper.keyValue(ispair, i) == 3) {
				threepair.add(i);
			}else if(com.syderio.data.PokerHelper.keyValue(ispair, i) == 4) {
				fourpair = i;
			}
		}
		int n = 0;
		// Kickers are the highest ranks not used by a pair, trips or quads, up to five, starting
		// from the last (highest) card, whether the hand holds five, six or seven cards.
		for ( i = sortvalues.size() - 1; i>=0 && n<5; i--) {//降序取单张
			if(!multipair.contains(sortvalues.get(i)) 
					&& !threepair.contains(sortvalues.get(i))
					&& fourpair != sortvalues.get(i)) {//排除对子、三条、四条的点数
				hcs[n]=sortvalues.get(i);
				n++;
			}
		}
		// hcs slots stay 0 where fewer than five unpaired ranks exist, so those terms add nothing.
		double h1 = hcs[0];
		double h2 = Arith.div(hcs[1], 10.0);
		double h3 = Arith.div(hcs[2], 100.0);
		double h4 = Arith.div(hcs[3], 1000.0);
		double h5 = Arith.div(hcs[4], 10000.0);
		// Each of these adds the first one, two, three or five kicker terms, for hand types that
		// use that many kickers.
		double high1 = h1, high2 = (h1+h2), high3 = (h1+h2+h3), high5 = (h1+h2+h3+h4+h5);//各种使用牌的高牌
		
		if(type == HandType.PAIR || type == HandType.TWO_PAIR || type == HandType.FULL_HOUSE) {
			if(type == HandType.PAIR) {//1对/2对/葫芦
				// e.g. a pair of 9s gives 135 plus three kicker terms.
				points = highpair*15 + high3;//一对两级权重 对-牌
				priorFiveCards(new Integer[] {highpair, hcs[0], hcs[1], hcs[2]});
			}
			if(type == HandType.TWO_PAIR) {
				Collections.sort(multipair);//按点数升序排列对
				int pairs = multipair.size();
				int pr1,pr2;//multipair数上高对[1]/低对[0]
				// With three pairs only the top two score; the lowest pair takes the kicker slot
				// when it outranks the best single card.
				if ( pairs == 3) {
					pr1 = multipair.get(2);
					pr2 = multipair.get(1);
					if(multipair.get(0) > h1) {//第3对牌和最大高牌比较
						hcs[0] = multipair.get(0);
						high1 = hcs[0];
					}
				} else {
					pr1 = multipair.get(1);
					pr2 = multipair.get(0);
				}
				
				// 225 is 15 squared; e.g. kings and fours with an ace kicker give 2925 + 60 + 14 =
				// 2999.
				points = (pr1*225) + (pr2*15) + high1;//二对3级权重 2对高低牌
				priorFiveCards(new Integer[] {pr1, pr2, hcs[0]});
			}
			if(type == HandType.FULL_HOUSE) {
				Collections.sort(multipair);
				Collections.sort(threepair);
				int pairs = multipair.size();
				int threes = threepair.size();
				int pr1 = 0, kry1 = 0, kry2 = 0;//multipair数上高对|threepair高/低三条
				if (pairs == 1) pr1 = multipair.get(0);
				if (pairs > 1) pr1 = multipair.get(1);
				if (threes == 1) kry1 = threepair.get(0);
				else {
					kry1 = threepair.get(1);
					kry2 = threepair.get(0);
				}
				// With two three-of-a-kinds the lower one serves as the pair if it beats any real
				// pair.
				if(kry2 > pr1) pr1 = kry2;//有两个三条的情况
				
				// e.g. nines full of fives give 11,700,000 + 500,000 = 12,200,000.
				points = (kry1*1300000) + (pr1*100000);//葫芦权重 三条高于对子
				
				priorFiveCards(new Integer[] {kry1, pr1});
			}
		}
		
		if(type == HandType.THREE_KIND) {//3条
			for ( i = 2; i < 15; i++) {//找到三条
				if(com.syderio.data.PokerHelper.keyValue(ispair, i) == 3) {
					// 3375 is 15 cubed; e.g. three 7s give 23,625 plus two kicker terms.
					points = (i*3375) + high2;//三条权重
					priorFiveCards(new Integer[] {i, hcs[0], hcs[1]});
				}
			}
		}
		if(type == HandType.FOUR_KIND) {
			for ( i = 2; i < 15; i++) {
				if(com.syderio.data.PokerHelper.keyValue(ispair, i) == 4) {//同点数四张
					// Quads plus trips in seven cards leave no single kicker, so the trips rank is
					// used; otherwise a pair above the best single card takes the kicker place.
					if(hcs[0] == 0 && threepair.size() > 0) {//高牌为0时用三条的点数替换
						hcs[0] =  threepair.get(0);
						high1 = hcs[0];
					} else if(multipair.size() > 0 && multipair.get(0) > h1) {
						hcs[0] =  multipair.get(0);//对子大于高牌时用对子替换
						high1 = hcs[0];
					}
					// e.g. four 8s score 80,000,000 plus the kicker.
					points = (i*10000000) + high1;//四条权重
					priorFiveCards(new Integer[] {i, hcs[0]});
				}
			}
		}
		
		if(type == HandType.NONE) {//散牌，前5大优先
			points = high5;
			priorFiveCards(new Integer[] {hcs[0], hcs[1], hcs[2], hcs[3], hcs[4]});
		}
		
		// These types come only from the flush branch of calculateType(), so some suit has at
		// least five cards and last - 4 is a valid index.
		if(type == HandType.FLUSH || type == HandType.ROYAL_STRAIGHT_FLUSH || type == HandType.STRAIGHT_FLUSH) {//同花,同花顺，皇家同花顺
			int flushsuit = -1;
			Map<Integer, Integer> isflush = com.syderio.data.PokerHelper.arrayCountValues(flush);
			if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_DIAMONDS) > 4) flushsuit = PokerCard.SUIT_DIAMONDS;
			if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_CLUBS) > 4) flushsuit = PokerCard.SUIT_CLUBS;
			if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_HEARTS) > 4) flushsuit = PokerCard.SUIT_HEARTS;
			if(com.syderio.data.PokerHelper.keyValue(isflush, PokerCard.SUIT_SPADES) > 4) flushsuit = PokerCard.SUIT_SPADES;//同花
			//列出同花牌，升序
			List<Integer> flusharray = new ArrayList<Integer>();
			for ( i = 0; i < flush.size(); i++) {
				if(flush.get(i) == flushsuit)
					flusharray.add(values.get(i));
			}
			Collections.sort(flusharray);
			double basic = 250000.0;
			int last = flusharray.size() - 1;
			double c1 = flusharray.get(last) * 1000.0;
			double c2 = flusharray.get(last - 1) * 100.0;
			double c3 = flusharray.get(last - 2) * 10.0;
			double c4 = flusharray.get(last - 3);
			double c5 = flusharray.get(last - 4) / 10.0;
			
			// e.g. A,Q,9,7,3 of one suit give 250000 + 14000 + 1200 + 90 + 7 + 0.3 = 265297.3.
			points = basic+c1+c2+c3+c4+c5;//同花权重，由相同花色最大5张决定
			priorFiveCards(new Integer[] {flusharray.get(last), flusharray.get(last - 1), flusharray.get(last - 2), flusharray.get(last - 3), flusharray.get(last - 4)}, flushsuit);
			
			i = 0; 
			int x = 0; int h = 0;
			int len = flusharray.size();
			//处理A2
			if(flusharray.get(len-1) == 14 && flusharray.get(0) == 2) {
				x = 1;
			}
			// Repeats the straight-flush scan, with h tracking the top of the run; for 14,2,3,4,5
			// the last step sets h = 5.
			for (; i < len-1; i++) {
				if(flusharray.get(i) == flusharray.get(i+1)-1) {//连续
					x++;
					h = flusharray.get(i) + 1;//下一头
				}else{
					if(x > 3) break;//断掉了，已检测出结果，提前退出
					x=0;//顺子中断，从头重新计算
				}
			}
			if(x > 3) {
				points = h*100000000;//同花顺权重
				// prevCard wraps 2 round to the ace, so h = 5 yields 5,4,3,2,14.
				priorFiveCards(new Integer[] {h, prevCard(h), prevCard(h-1), prevCard(h-2), prevCard(h-3)}, flushsuit);
			}
			
			if(x > 3 && h == 14) {
				points = Arith.mul(h, 1E09);
			}
		}

		if(type == HandType.STRAIGHT ) {
			i = 0; 
			int count = 0; 
			int len = sortvalues.size();
			// Holds the ranks of the current run, which may exceed five when the run is longer.
			Set<Integer> cards = new HashSet<Integer>();
			//处理A2
			if(sortvalues.get(len-1) == 14 && sortvalues.get(0) == 2) {
				count = 1;
				cards.add(14);
				cards.add(2);
			}
			
			for (; i < len-1; i++) {
				if(sortvalues.get(i) == sortvalues.get(i+1)-1) {//连续
					cards.add(sortvalues.get(i));
					cards.add(sortvalues.get(i)+1);
					// Each further step overwrites the score, so the highest run end wins; e.g. 6
					// through 10 gives h = 10 and 100,000, and A,2,3,4,5 gives h = 5 and 50,000.
					if(++count > 3) {
						int h = sortvalues.get(i) + 1;//下一头
						points = h*10000;//顺子权重
						priorFiveCards(cards.toArray(new Integer[cards.size()]));
					}
				}else if(sortvalues.get(i) != sortvalues.get(i+1)){
					count=0;//顺子中断，从头重新计算
					cards.clear();
				}
			}
		}
		return points;
	}
	
	/**
	 * Rank below c, wrapping from 2 to the ace: prevCard(2) is 1 + 13 = 14.
	 */
	private Integer prevCard(Integer c) {
		Integer p = c - 1;
		if(p < 2) p += 13;
		return p;
	}

	
	/**
	 * 前5张牌
	 * @param cards
	 */
	private void priorFiveCards(Integer[] cards) {
		priorFiveCards(cards, null);
	}

	/**
	 * copyCards keeps the caller's priority order because cards is sorted below; a non-null flush
	 * limits matches to that suit.
	 */
	private void priorFiveCards(Integer[] cards, Integer flush) {
		priorCards.clear();
		Integer[] copyCards = new Integer[cards.length];
		System.arraycopy(cards, 0, copyCards, 0, cards.length);//保留原顺序用于构造maxCards
		
		// Only the straight branch passes more than five ranks; a window is cut from the sorted
		// ranks, shifted one place down when both 2 and ace are present.
		if (cards.length > 5) {// 优先5张，连续牌处理
			Arrays.sort(cards);
			if (cards[0] == 2 && cards[cards.length - 1] == 14) {// 含A和2
				cards = PokerHelper.subarray(cards, cards.length - 6, cards.length - 1);
			} else {
				cards = PokerHelper.subarray(cards, cards.length - 5, cards.length);
			}
		}
        
		// Matching is by rank, so every card of a chosen rank is taken, which can give more than
		// five.
		for (PokerCard c : handCards) {
			if (PokerHelper.contains(cards, c.getCard())) {
				if (flush == null || c.getSuit() == flush) {
					priorCards.add(c);//匹配优先点数的牌
				}
			}
		}
		
		int len;
		if (priorCards.size() > 5) {//超过5张时去除多余的牌
			// PokerCard.compareTo uses rank alone, so this stable sort keeps cards of equal rank
			// in their handCards order.
			Collections.sort(priorCards);
			len = priorCards.size();
			List<PokerCard> rm = new ArrayList<PokerCard>();
			if (type == HandType.STRAIGHT) {
				for (int i = 0; i < len - 1; i++) {
					if (priorCards.get(i).getCard() == priorCards.get(i + 1).getCard()) {
						rm.add(priorCards.get(i + 1));//同点数只取一张
					}
				}
			} else if (type == HandType.FULL_HOUSE) {
				rm.add(priorCards.get(0));//去掉最小的一张
			} else if (type == HandType.FOUR_KIND) {
				// count ends as the length of the equal-rank run at the top of the list, so 3
				// means the four of a kind holds the four highest places.
				int count = 0;
				for (int i = 0; i < len - 1; i++) {
					if (priorCards.get(i).getCard() == priorCards.get(i + 1).getCard()) {
						count++;//统计末尾连续同点数
					} else {
						count = 0;
					}
				}
				if (count == 3) {// 四条在最后，去掉最小的牌
					if(priorCards.size() == 6) rm.add(priorCards.get(0));
					else {
						rm.add(priorCards.get(0));
						rm.add(priorCards.get(1));
					}
				} else {// 四条不在最后，去掉最大的牌
					if(priorCards.size() == 6) rm.add(priorCards.get(len-1));
					else {
						rm.add(priorCards.get(len-2));
						rm.add(priorCards.get(len-1));
					}
				}
			} else if (type == HandType.TWO_PAIR) {
				rm.add(priorCards.get(0));//去掉最小的一张
			}
			priorCards.removeAll(rm);
		}
		
		// len is reused here as the number of key cards maxCards should hold for this type.
		switch (type) {
		case PAIR:len = 2;break;//maxCards的张数
		case TWO_PAIR:len = 4;break;
		case THREE_KIND:len = 3;break;
		case FOUR_KIND:len = 4;break;
		case NONE:len = 1;break;
		default:len = 5;break;//顺子、同花、葫芦等
		}
		maxCards = new ArrayList<PokerCard>();
		int i = 0;
		// Walks ranks in the caller's priority order, taking matching cards not yet taken and
		// stopping at len; e.g. a pair of 9s passes {9, K, 8, 5} and maxCards gets just the two
		// 9s.
		for (int c : copyCards) {//按优先顺序构造maxCards
			for (PokerCard pc : priorCards) {
				if (c == pc.getCard() && !maxCards.contains(pc)) {
					maxCards.add(pc);
					i++;
					if (i == len) {
						return;
					}
				}
			}
		}

	}

	public List<PokerCard> getMaxCards() {
		return maxCards;
	}
	
	public List<PokerCard> getPriorCards() {
		return priorCards;
	}


	@Override
	public int compareTo(Hand o) {
		double thisVal = this.score;
		double anotherVal = o.score;
		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}

	public String toString() {
		return String.format("%s:%s %s", type, priorCards, score);
	}

	/**
	 * Declared weakest to strongest, but hands are compared by score, not by this order.
	 */
	public enum HandType
	{
		NONE,
		PAIR,
		TWO_PAIR,
		THREE_KIND,
		STRAIGHT,
		FLUSH,
		FULL_HOUSE,
		FOUR_KIND,
		STRAIGHT_FLUSH,
		ROYAL_STRAIGHT_FLUSH,
	}

}
