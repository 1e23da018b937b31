/*
 * Draws a chat bubble that collects recent messages and paints them over one of four backgrounds,
 * picked by the screen quadrant of an anchor point. setText passes each message to ChatTextList,
 * which drops lines older than TIME_OUT and joins the rest with newlines. calculateToShow then
 * picks the background, sizes the label and the bubble, and places the bubble so one of its
 * corners sits on the point. show starts a timer whose FINISHED event hides the bubble, and a
 * click hides it at once. Call setShowPoint and setText before calculateToShow, which sizes and
 * places the bubble only when content is non-null.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.utils.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天气泡组件
 */
public class PkChat extends PkGroup implements IEventListener {

	/**
	 * Age in milliseconds after which a stored line is dropped, checked only when the next line is
	 * appended.
	 */
	public static final int TIME_OUT = 15000;
	private static class ChatText {
		protected String text;
		protected long timestamp;
		public ChatText(String text) {
			super();
			this.text = text;
			timestamp = System.currentTimeMillis();
		}
		/**
		 * The comparison is strict, so a line exactly TIME_OUT old is still kept.
		 */
		public boolean isTimeout() {
			return System.currentTimeMillis() - timestamp > TIME_OUT;
		}
		
	}
	
	/**
	 * Per-bubble message history; it reads the owner's isVisible to decide whether to start fresh.
	 */
	private static class ChatTextList {
		private List<ChatText> textList = new ArrayList<ChatText>();
		private PkChat pkChat;
		
		public ChatTextList(PkChat pkChat) {
			super();
			this.pkChat = pkChat;
		}
		
		public void appendText(String text) {
			// Null clears the history and adds nothing, so getText then returns an empty string
			// and content becomes "" rather than null.
			if (text == null) {
				textList.clear();
				return;
			}
			// A hidden bubble drops earlier lines, so the next show displays only the new message.
			if (!pkChat.isVisible) {
				textList.clear();
			}
			
			// Walks backwards so that removing by index does not skip the element after a removed
			// one.
			for (int i = textList.size() - 1; i >= 0; i--) {
				if (textList.get(i).isTimeout()) {
					textList.remove(i);
				}
			}
			textList.add(new ChatText(text));
		}
		
		public String getText() {
			// Lines are separated by '\n' with no trailing one, e.g. ["hi","ok"] gives "hi\nok";
			// that newline later forces multi-line layout.
			StringBuffer sb = new StringBuffer();
			for (ChatText ct : textList) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(ct.text);
			}
			return sb.toString();
		}
		
		
	}
	
	private PkLabel text;
	private PChatBg bottomLeftBg;
	private PChatBg bottomRightBg;
	private PChatBg topLeftBg;
	private PChatBg topRightBg;
	
	private PChatBg currentBg;
	
	private String content;
	private float textMaxWidth;
	
	private float showX;
	private float showY;
	private ChatTextList chatTextList;
	
	private Timer showTimer;
	
	/**
	 * 构造函数
	 * @param maxWidth 本聊天图形能占用的最大宽度
	 */
	public PkChat(GameUi gameUi, float maxWidth) {
		super(gameUi);
		// Inherited width limit: the bubble never gets wider than this, and calTextMaxSize
		// subtracts the background edges from it to get the text width.
		this.maxWidth = maxWidth;
		Paint pointPaint = new Paint();
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setAntiAlias(true);
		pointPaint.setTextSize(16);
		pointPaint.setTypeface(PkResouceMng.getTypeface());
		
		text = new PkLabel(gameUi, null, pointPaint, maxWidth, 1f, 0x14);
		text.setMultiLine(true);
		addChild(text);
		
		setClickable(true);
		initBg();
		
		showTimer = new Timer(true);
		showTimer.setTimer(10000L, 1);
		// The timer's FINISHED event and this component's own CLICK event both arrive at
		// onReceivingEvent.
		showTimer.addEventListener("FINISHED", this);
		addEventListener("CLICK", this);
		chatTextList = new ChatTextList(this);
	}
	
	/**
	 * All four backgrounds become children so they move with the group, but doDraw paints only
	 * currentBg.
	 */
	private void initBg() {
		bottomLeftBg = new PChatBg(gameUi);
		bottomLeftBg.setBgImages("chat_top_left", "chat_top_center", "chat_top_right", 
				"chat_left_center", "chat_right_center", "chat_bottom_left", "chat_bottom_center", "chat_bottom_right", "chat_center");
		addChild(bottomLeftBg);
		
		bottomRightBg = new PChatBg(gameUi);
		bottomRightBg.setBgImages(
				"chat_top_left_br", "chat_top_center", "chat_top_right_br", 
				"chat_left_center_br", "chat_right_center_br", "chat_bottom_left_br", "chat_bottom_center", "chat_bottom_right_br", "chat_center");
		addChild(bottomRightBg);
		
		topLeftBg = new PChatBg(gameUi);
		topLeftBg.setBgImages("chat2_top_left", "chat2_top_center", "chat2_top_right", 
				"chat2_left_center", "chat2_right_center", "chat2_bottom_left", "chat2_bottom_center", "chat2_bottom_right", "chat_center");
		addChild(topLeftBg);
		
		topRightBg = new PChatBg(gameUi);
		topRightBg.setBgImages(
				"chat2_top_left_tr", "chat2_top_center", "chat2_top_right_tr", 
				"chat2_left_center_tr", "chat2_right_center_tr", "chat2_bottom_left_tr", "chat2_bottom_center", "chat2_bottom_right_tr", "chat_center");
		addChild(topRightBg);
		
		// currentBg must be set before calTextMaxSize, which reads its edge widths.
		currentBg = bottomLeftBg;
		calTextMaxSize();
		initTextSize();
	}
	
	/**
	 * 初始化文本尺寸
	 */
	private void initTextSize() {
		// Only these three resolutions set minimum sizes; any other keeps the inherited minWidth
		// and minHeight. XX_LARGE also enlarges the text.
		PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();
		
		switch (resolution) {
		case LARGE:
			minWidth = 50;
			minHeight = 50;
			break;
			
		case X_LARGE:
			minWidth = 100;
			minHeight = 50;
			break;
		
		case XX_LARGE:
			minWidth = 150;
			minHeight = 70;
			text.getPaint().setTextSize(24);
			break;
		}
		
	}
	
	/**
	 * Point in screen coordinates; it takes effect on the next calculateToShow.
	 */
	public void setShowPoint(float x, float y) {
		this.showX = x;
		this.showY = y;
	}
	
	@Override
	public boolean onReceivingEvent(Event event) {
		if ("FINISHED".equals(event.getType())) {
			// The timer has already run out, so this only hides; a click goes through hide, which
			// also stops the timer.
			setVisible(false);
			return true;
			
		} else if ("CLICK".equals(event.getType())) {
			hide();
			return true;
		}
		
		return false;
		
	}
	
	public void show() {
		setVisible(true);
		// Re-arms the timer to 15 s on every show, replacing the 10 s set in the constructor.
		showTimer.setTimer(15000L, 1);
		showTimer.start();
	}
	
	public void hide() {
		setVisible(false);
		showTimer.stop();
	}

	/**
	 * 根据当前接收到的点，来计算如何显示该聊天内容和哪个图形
	 */
	public void calculateToShow() {
		// Quadrant test against the screen centre. On an 800x480 screen the point (100,300) has
		// 100<400 and 300>=240, so bottomLeftBg is chosen and the bubble is later placed above the
		// point.
		float centerX = gameUi.getScreenWidth() / 2.0F;
		float centerY = gameUi.getScreenHeight() / 2.0F;
		
		if (showX < centerX) {
			if (showY < centerY) {
				currentBg = topLeftBg;
			} else {
				currentBg = bottomLeftBg;
			}
		} else {
			if (showY < centerY) {
				currentBg = topRightBg;
			} else {
				currentBg = bottomRightBg;
			}
		}
		
		// Recomputed because each background can have different edge widths.
		calTextMaxSize();
		
		if (content != null) {
			float textWidth = text.getPaint().measureText(content);
			
			boolean forceToMulti = false; //是否有回车符
			if (content.indexOf('\n') >= 0) {
				forceToMulti = true;
			}
			
			// Multi-line when the text has a newline or is wider than textMaxWidth. The label
			// first gets the full width so it can wrap, then is set to the height it reports after
			// setText.
			if (forceToMulti || textWidth > textMaxWidth) {
				text.setMultiLine(true);
				text.setSize(textMaxWidth, rect.height);
				text.setText(content);
				text.setSize(textMaxWidth, text.getHeight());
				
				// Multi-line bubbles always take the full maxWidth.
				currentBg.setSizeWithContentHeight(
						maxWidth, text.getHeight());
				
			} else {
				text.setMultiLine(false);
				text.setSize(textMaxWidth, rect.height);
				text.setText(content);
				// Single line: the label shrinks to the measured text width. For example, edges of
				// 10 and 12 around 80 px of text give a bubble 102 px wide.
				text.setSize(textWidth, text.getHeight());
				
				currentBg.setSizeWithContentHeight(
						currentBg.getLeftEdgeWidth() + textWidth + currentBg.getRightEdgeWidth(), 
						text.getHeight());
				
			}
			
			float toWidth = currentBg.rect.width;
			float toHeight = currentBg.rect.height;
			
			// Clamps to the resolution minimums; the background is resized only if a clamp changed
			// something.
			if (toWidth < minWidth) {
				toWidth = minWidth;
			}
			
			if (toHeight < minHeight) {
				toHeight = minHeight;
			}
			
			if ((toWidth != currentBg.rect.width
					|| toHeight != currentBg.rect.height)
					) {
				
				currentBg.setSize(toWidth, toHeight);
			}
			
			// The group takes the bubble's size, so rect.width and rect.height below are the
			// bubble's.
			setSize(toWidth, toHeight);
			
			// Places the bubble so the show point is its corner facing the point, e.g. for
			// bottomRightBg the point becomes the bubble's bottom-right corner.
			if (currentBg == topLeftBg) {
				moveToPoint(showX, showY);
			} else if (currentBg == topRightBg) {
				moveToPoint(showX - rect.width, showY);
			} else if (currentBg == bottomLeftBg) {
				moveToPoint(showX, showY - rect.height);
				
			} else if (currentBg == bottomRightBg) {
				moveToPoint(showX - rect.width, showY - rect.height);
			}
			
			// Insets the label by the background's left edge width and its getLeftEdgeHeight
			// value.
			text.moveToPoint(rect.x + currentBg.getLeftEdgeWidth(), rect.y + currentBg.getLeftEdgeHeight());
		}
		
	}
	
	/**
	 * Appends instead of replacing; content is the joined history, and nothing is laid out again
	 * until calculateToShow runs.
	 */
	public void setText(String content) {
		chatTextList.appendText(content);
		this.content = chatTextList.getText();
	}
	
	public String getText() {
		return content;
	}
	
	private void calTextMaxSize() {
		// E.g. maxWidth 300 with edges 10 and 12 leaves 278 for text.
		textMaxWidth = maxWidth 
				- currentBg.getLeftEdgeWidth()
				- currentBg.getRightEdgeWidth();
	}
	
	@Override
	protected void doDraw(Canvas canvas) {
		// Paints directly instead of through PkGroup's child loop, so the three unused backgrounds
		// stay hidden.
		currentBg.onDraw(canvas);
		text.onDraw(canvas);
	}
	
}
