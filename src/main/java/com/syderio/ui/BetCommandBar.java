/*
 * Shows the betting controls for one pending action request: three labelled buttons, a countdown
 * beside a timer icon, and a slider for picking an amount. showRequestCMD stores the request,
 * labels the buttons from its cmdType and starts the countdown. Button clicks reach clickBtn
 * through onReceivingEvent, and clickBtn either posts an action through TXSocketManager and hides
 * the parent CommandBar, or swaps the buttons for the slider and the game's assist bar. The
 * slider's FINISHED listener posts the chosen amount, while CANCEL returns to the buttons through
 * resetBetBtns.
 */
package com.syderio.ui;

import android.graphics.Color;
import android.graphics.Paint;

import com.syderio.network.TXSocketManager;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.RequestCmdData;
import com.syderio.ui.utils.I18NUtil;
import com.syderio.ui.utils.PokerSoundMng;
import com.syderio.utils.Timer;

public class BetCommandBar extends PkContainer implements IEventListener{
	public static final int COMMAND_NONE = 0x80000000;
	public static final int COMMAND_BET = 0;
	public static final int COMMAND_FOLD = 1;
	public static final int COMMAND_CHECK = 2;
	public static final int COMMAND_RAISE = 3;
	public static final int COMMAND_CALL = 4;
	
	private LabelButton mUiBtn1;
	private LabelButton mUiBtn2;
	private LabelButton mUiBtn3;
	private SliderBar sliderBar;
	private PkImage mUiTimer;
	private PkLabel mUiTimeLabel;
	/**
	 * Request being answered; it stays null until showRequestCMD, and clickBtn and resetBetBtns do
	 * nothing while it is null.
	 */
	private RequestCmdData cmdData;
	private Timer mTimer;
	/**
	 * After start() this holds an absolute deadline in epoch milliseconds.
	 */
	private long deadline = 20;
	/**
	 * Set by start and cleared after the first warning sound, so the bing plays at most once per
	 * countdown.
	 */
	private boolean playBing = false;
	private static final int TIMERNUMCOLOR = Color.argb(255, 255, 192, 0);
	private static final int TIMERNUMOUTCOLOR = Color.argb(255, 211, 2, 2);
	
	public BetCommandBar(GameUi gameUi, float width, float height) {
		super(gameUi, width, height);
		
		mUiTimer = new PkImage(gameUi, "timer", true);
		addChild(mUiTimer);
		Paint paint = new Paint();
		paint.setColor(TIMERNUMCOLOR);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(32);
		paint.setTypeface(PkResouceMng.getTypeface());
		mUiTimeLabel = new PkLabel(gameUi,null, paint, PkLabel.WRAP_CONTENT, rect.height, 3);
		addChild(mUiTimeLabel);
		
		// Must run here, because it positions things relative to the timer image and label created
		// above and creates the three buttons that the listener registrations below depend on.
		initpos();
		
		sliderBar = new SliderBar(gameUi,rect.width, rect.height);
		sliderBar.setLabel(I18NUtil.cmd_raise()+":");
		addChild(sliderBar);
		// Starts hidden over the same area as the buttons; clickBtn shows it in their place for
		// raise or bet.
		sliderBar.moveToPoint(rect.x, rect.y);
		sliderBar.setVisible(false);
		
		
		mTimer = new Timer(true);
		mTimer.setIdentity("Wait Timer");
		mTimer.setTimer(1000, 0);
		mTimer.addEventListener("SCHEDULE", this);
		
		mUiBtn1.addEventListener("CLICK", this);
		mUiBtn2.addEventListener("CLICK", this);
		mUiBtn3.addEventListener("CLICK", this);
		
		sliderBar.addEventListener("FINISHED", new IEventListener() {
			
			@Override
			public boolean onReceivingEvent(Event e) {
				// send the amount chosen on the slider for the pending request type
				switch(cmdData.cmdType){
				// Types 1 and 5 label button 2 as raise and post code 3, type 4 labels it as bet
				// and posts code 5; any other type posts nothing but still hides the bar.
				case 1: 
					TXSocketManager.getInstance().postACMD((byte) 3, (int)sliderBar.getValue());
					break;
				case 4: 
					TXSocketManager.getInstance().postACMD((byte) 5,(int)sliderBar.getValue());
					break;
				case 5: 
					TXSocketManager.getInstance().postACMD((byte) 3, (int)sliderBar.getValue());
					break;
				}
				((CommandBar)getParent()).hide();
				closeAssit();
				return true;
			}
		});
		
		sliderBar.addEventListener("CANCEL", new IEventListener() {
			
			@Override
			public boolean onReceivingEvent(Event e) {
				// Brings back the buttons and timer for the same request; labels are left as
				// showRequestCMD set them.
				resetBetBtns();
				closeAssit();
				return true;
			}
		});
	}
	
	/**
	 * Undoes the slider view: shows timer and label, hides the slider, and shows all three buttons
	 * except button 1 for types 3 and 7, matching showRequestCMD; with no request nothing changes.
	 */
	private void resetBetBtns()
	{
		if(cmdData != null){
			mUiTimer.setVisible(true);
			mUiTimeLabel.setVisible(true);
			sliderBar.setVisible(false);
			switch(cmdData.cmdType){
			case 1:
				mUiBtn1.setVisible(true);
				mUiBtn2.setVisible(true);
				mUiBtn3.setVisible(true);
				break;
			case 2:
				mUiBtn1.setVisible(true);
				mUiBtn2.setVisible(true);
				mUiBtn3.setVisible(true);
				break;
			case 3: 
				mUiBtn1.setVisible(false);
				mUiBtn2.setVisible(true);
				mUiBtn3.setVisible(true);
				break;
			case 4: 
				mUiBtn1.setVisible(true);
				mUiBtn2.setVisible(true);
				mUiBtn3.setVisible(true);
				break;
			case 5: 
				mUiBtn1.setVisible(true);
				mUiBtn2.setVisible(true);
				mUiBtn3.setVisible(true);
				break;
			case 6: 
				mUiBtn1.setVisible(true);
				mUiBtn2.setVisible(true);
				mUiBtn3.setVisible(true);
				break;
			case 7: 
				mUiBtn1.setVisible(false);
				mUiBtn2.setVisible(true);
				mUiBtn3.setVisible(true);
				break;
			}
			((CommandBar)getParent()).show();
		}
	}
	/**
	 * Everything is made visible first, then each type sets labels; types 3 and 7 hide button 1,
	 * so button 2 carries fold there, and call labels show the table's lastBetChips.
	 */
	public void showRequestCMD(RequestCmdData cmd){
		this.cmdData = cmd;
		mUiTimer.setVisible(true);
		mUiTimeLabel.setVisible(true);
		mUiBtn1.setVisible(true);
		mUiBtn2.setVisible(true);
		mUiBtn3.setVisible(true);
		sliderBar.setVisible(false);
		int lastBet = gameUi.getTableData().lastBetChips;
		switch(cmd.cmdType){
		case 1:
			mUiBtn1.setLabel(I18NUtil.cmd_fold());
			mUiBtn2.setLabel(I18NUtil.cmd_raise());
			mUiBtn3.setLabel(I18NUtil.cmd_call(lastBet));
			break;
		case 2:
			mUiBtn1.setLabel(I18NUtil.cmd_fold());
			mUiBtn2.setLabel(I18NUtil.cmd_allin());
			mUiBtn3.setLabel(I18NUtil.cmd_call(lastBet));
			break;
		case 3: 
			mUiBtn1.setVisible(false);
			mUiBtn2.setLabel(I18NUtil.cmd_fold());
			mUiBtn3.setLabel(I18NUtil.cmd_allin());
			break;
		case 4: 
			mUiBtn1.setLabel(I18NUtil.cmd_fold());
			mUiBtn2.setLabel(I18NUtil.cmd_bet());
			mUiBtn3.setLabel(I18NUtil.cmd_check());
			break;
		case 5: 
			mUiBtn1.setLabel(I18NUtil.cmd_fold());
			mUiBtn2.setLabel(I18NUtil.cmd_raise());
			mUiBtn3.setLabel(I18NUtil.cmd_check());
			break;
		case 6: 
			mUiBtn1.setLabel(I18NUtil.cmd_fold());
			mUiBtn2.setLabel(I18NUtil.cmd_allin());
			mUiBtn3.setLabel(I18NUtil.cmd_check());
			break;
		case 7: 
			mUiBtn1.setVisible(false);
			mUiBtn2.setLabel(I18NUtil.cmd_fold());
			mUiBtn3.setLabel(I18NUtil.cmd_call(lastBet));
			break;
		}
		
		// waitingTime is divided by 1000 with integer division, so 15500 becomes a 15-second
		// countdown.
		start(gameUi.getTableData().gameTable.waitingTime/1000);
	}
	
	
	/**
	 * num is the button position 1 to 3, and the type table here must stay in step with the labels
	 * in showRequestCMD; a num with no entry for the type sets no flag and only hides the bar.
	 */
	private void clickBtn(int num)
	{
		if(cmdData != null){
			boolean fold = false;
			boolean check = false;
			boolean raiseTo = false;
			boolean allin = false;
			boolean call = false;
			boolean betTo = false;
			// map the pressed button to an action for the current request type
			switch(cmdData.cmdType){
			case 1:
				switch(num){
				case 1: fold = true;break;
				case 2: raiseTo = true;break;
				case 3: call = true;break;
				}
				break;
			case 2:
				switch(num){
				case 1: fold = true;break;
				case 2: allin = true;break;
				case 3: call = true;break;
				}
				break;
			case 3: 
				switch(num){
				case 2: fold = true;break;
				case 3: allin = true;break;
				}
				break;
			case 4: 
				switch(num){
				case 1: fold = true;break;
				case 2: betTo = true;break;
				case 3: check = true;break;
				}
				break;
			case 5: 
				switch(num){
				case 1: fold = true;break;
				case 2: raiseTo = true;break;
				case 3: check = true;break;
				}
				break;
			case 6: 
				switch(num){
				case 1: fold = true;break;
				case 2: allin = true;break;
				case 3: check = true;break;
				}
				break;
			case 7: 
				switch(num){
				case 2: fold = true;break;
				case 3: call = true;break;
				}
				break;
			}
			
			// At most one flag is set, so at most one of these posts goes out, each with amount 0;
			// raise and bet post nothing here because their amount comes later from the slider.
			if(fold){
				TXSocketManager.getInstance().postACMD((byte) 1, 0);
			}else if(check){
				TXSocketManager.getInstance().postACMD((byte) 2, 0);
			}else if(call){
				TXSocketManager.getInstance().postACMD((byte) 4, 0);
			}else if(allin){
				TXSocketManager.getInstance().postACMD((byte) 6, 0);
			}
			
			// Raise and bet replace buttons and countdown with the slider, and the timer keeps
			// running meanwhile.
			if(!raiseTo&&!betTo){
				((CommandBar)getParent()).hide();
			}else{
				mUiTimer.setVisible(false);
				mUiTimeLabel.setVisible(false);
				mUiBtn1.setVisible(false);
				mUiBtn2.setVisible(false);
				mUiBtn3.setVisible(false);
				if(raiseTo){
					sliderBar.setLabel(I18NUtil.cmd_raise()+":");
				}else{
					sliderBar.setLabel(I18NUtil.cmd_bet()+":");
				}
				sliderBar.setVisible(true);
				int min = cmdData.minValue;
				int max = cmdData.maxValue;
				// Keeps the range from inverting: minValue 400 with maxValue 250 gives min 250, so
				// the slider range is 250 to 250.
				min = min>max?max:min;
				sliderBar.setDiff(max, min);
				sliderBar.setValue(min);
				((CommandBar)getParent()).show();
				
				showAssist();
			}
		}
	}
	
	/**
	 * Hands the slider to the assist bar with the slider's range, then centres the assist bar
	 * horizontally over this bar and sets it padding above its top edge.
	 */
	private void showAssist()
	{
		gameUi.assistBar.setSliderBar(sliderBar);
		gameUi.assistBar.show((int)sliderBar.min, (int)sliderBar.max);
		gameUi.assistBar.moveToPoint(rect.x+(rect.width - gameUi.assistBar.rect.width)/2,
				rect.y-gameUi.assistBar.rect.height-gameUi.assistBar.padding);
	}
	
	private void closeAssit()
	{
		if(gameUi.assistBar.isVisible){
			gameUi.assistBar.hide();
		}
	}
	
	
	/**
	 * Stores an absolute deadline, e.g. maxSecond 15 gives now plus 15000 ms, re-arms the sound
	 * and resets label text and colour.
	 */
	public void start(int maxSecond){
		this.deadline = System.currentTimeMillis()+1000*maxSecond;
		mTimer.start();
		playBing = true;
		mUiTimeLabel.setText(String.format("00 : %02d",maxSecond));
		mUiTimeLabel.getPaint().setColor(TIMERNUMCOLOR);
	}
	
	public void stop(){
		mTimer.stop();
	}

	@Override
	public boolean onReceivingEvent(Event e) {
		// Remaining time comes from the wall clock rather than from counting ticks, so late ticks
		// do not drift; division truncates, so 4999 ms left shows 4.
		if("SCHEDULE".equals(e.getType())){
			long now = System.currentTimeMillis();
			int surSecond = (int)((deadline - now)/1000);
			// At zero the timer stops and the value is clamped, so the label never shows a
			// negative number.
			if(surSecond <= 0){
				mTimer.stop();
				surSecond = 0;
			}
			
			// From 5 seconds down the digits turn red; the sound also requires the command bar to
			// still be awaiting a request.
			if(surSecond <= 5){
				mUiTimeLabel.getPaint().setColor(TIMERNUMOUTCOLOR);
				if(playBing&&gameUi.commandBar.isRequestCMD()){
					playBing = false;
					PokerSoundMng.playBing();
				}
				
			}
			mUiTimeLabel.setText(String.format("00 : %02d",surSecond));
			return true;
		}else if("CLICK".equals(e.getType())){
			if(e.getCurrentTarget() == mUiBtn1){
				clickBtn(1);
			}else if(e.getCurrentTarget() == mUiBtn2){
				clickBtn(2);
			}else if(e.getCurrentTarget() == mUiBtn3){
				clickBtn(3);
			}
			return true;
		}
		return false;
	}

	/**
	 * On LARGE and bigger screens the timer image moves right by 5% of the background width and is
	 * centred vertically; the placeholder text gives the label a width before it is placed 5 px
	 * right of the image.
	 */
	private void initpos(){
		PkResouceMng.ScreenResolution res = PkResouceMng.getInst().getScreenRes();
		switch(res){
		case LARGE:
			mUiTimer.moveBy(gameUi.getBackgroundWidth() * 0.05f,
					(rect.height - mUiTimer.rect.height)/2);
			break;
		case X_LARGE:
			mUiTimer.moveBy(gameUi.getBackgroundWidth() * 0.05f,
					(rect.height - mUiTimer.rect.height)/2);
			break;
		case XX_LARGE:
			mUiTimer.moveBy(gameUi.getBackgroundWidth() * 0.05f,
					(rect.height - mUiTimer.rect.height)/2);
			break;
		}
				
		mUiTimeLabel.setText("00 : 00");
		mUiTimeLabel.moveToPoint(mUiTimer.rect.getRight() + 5,mUiTimeLabel.rect.y);
		
		// Buttons share the width right of the label equally, e.g. right edge 900 and label right
		// 300 give 200 each, placed left to right.
		float btnWid = (rect.getRight() - mUiTimeLabel.rect.getRight())/3;
		mUiBtn1 = new LabelButton(gameUi, btnWid, rect.height);
		mUiBtn2 = new LabelButton(gameUi, btnWid, rect.height);
		mUiBtn3 = new LabelButton(gameUi, btnWid, rect.height);
		addChild(mUiBtn1);
		addChild(mUiBtn2);
		addChild(mUiBtn3);
		mUiBtn1.moveToPoint(mUiTimeLabel.rect.getRight(),rect.y);
		mUiBtn2.moveToPoint(mUiBtn1.rect.getRight(),rect.y);
		mUiBtn3.moveToPoint(mUiBtn2.rect.getRight(),rect.y);
		mUiBtn1.setLabel("FOLD");
		mUiBtn2.setLabel("BET");
		mUiBtn3.setLabel("CHECK");
	}

}
