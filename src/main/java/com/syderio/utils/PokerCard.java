/*
 * Holds one playing card as an integer rank, where 11 to 14 show as J, Q, K and A, plus a suit
 * code from 1 to 4. It converts to and from a short code such as "14S", and to a display name with
 * the suit in Chinese. Ordering uses rank alone, while equality and hashing use both rank and
 * suit.
 */
package com.syderio.utils;

import java.io.Serializable;

public class PokerCard implements Comparable<PokerCard>,Serializable{
    public final static int SUIT_SPADES=1;//黑桃
    public final static int SUIT_HEARTS=2;//红桃
    public final static int SUIT_DIAMONDS=3;//方片
    public final static int SUIT_CLUBS=4;//梅花

    
    /**
     * Rank 0 and suit 0 mark no card; Hand passes this rank when counting ranks.
     */
    public final static PokerCard NULL = new PokerCard(0, 0);
    
    private int card;
    private int suit;

    public PokerCard(int card,int suit){
        this.card=card;
        this.suit=suit;
    }

    /**
     * Parses the toCode() form: rank digits then the suit letter S, H, D or C, e.g. "14S".
     */
    public PokerCard(String code){
        this.card=Integer.parseInt(code.substring(0, code.length()-1));
        // An unknown suit letter gives indexOf -1, so suit becomes 0.
        this.suit="SHDC".indexOf(code.charAt(code.length()-1))+1;
    }

    public int getCard() {
        return card;
    }

    public void setCard(int card) {
        this.card = card;
    }

    public char getCardChar(){
    	char c = 0;
		switch (card) {
		case 11:
			c = 'J';
			break;
		case 12:
			c = 'Q';
			break;
		case 13:
			c = 'K';
			break;
		case 14:
			c = 'A';
			break;
		default:
			// Ranks outside 11 to 14 give their first decimal digit.
			c = Integer.toString(card).charAt(0);
			break;
		}
    	return c;
    }
    
    public int getSuit() {
        return suit;
    }


    public String toString() {
        String str = null;
        switch(suit) {
            case SUIT_SPADES:
                str = "黑桃";
                break;
            case SUIT_HEARTS:
                str = "红桃";
                break;
            case SUIT_DIAMONDS:
                str = "方片";
                break;
            case SUIT_CLUBS:
                str = "梅花";
                break;
        }
        switch(card) {
			case 11:
				str += "J";
				break;
			case 12:
				str += "Q";
				break;
			case 13:
				str += "K";
				break;
			case 14:
				str += "A";
				break;
			default:
				str +=  card;
				break;
		}
        return str;
    }
    
    public String toCode() {
        String code = ""+card;
        // A suit outside 1 to 4 adds no letter, so the code is the rank digits alone.
        switch(suit) {
            case SUIT_SPADES:
                code += "S";//spades
                break;
            case SUIT_HEARTS:
                code += "H";//红桃
                break;
            case SUIT_DIAMONDS:
            		code += "D";//方片
            		break;
            case SUIT_CLUBS:
            		code += "C";
			break;
        }
        return code;
	}
    
    
    /**
     * Two cards of equal rank compare as 0 even when their suits differ and equals() is false.
     */
    @Override
    public int compareTo(PokerCard o) {
        int thisVal = this.card;
        int anotherVal = o.getCard();
        return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
    }
    
    public boolean equals(Object obj) {
    		boolean same = false;
    		if(obj != null && obj instanceof PokerCard) {
			PokerCard p = (PokerCard)obj;
			if(p.card == card && p.suit == suit) {
				same = true;
			}
		}
		return same;
    }

    /**
     * Follows equals: rank and suit.
     */
    public int hashCode() {
    		// Distinct for each rank and suit while suit stays within 0 to 4, e.g. the king of
    		// clubs gives 69 and the ace of spades 71.
    		return card * 5 + suit;
    }

}
