/*
 * Slides a tip bar down from above the top edge and, when tapped, saves a JPEG screenshot of the
 * whole game drawing to external storage, followed by a white flash that fades out. The
 * constructor sizes the bar by screen resolution, lays out label and camera icon, then parks the
 * bar off-screen; show and hide animate between parked and shown positions. A click runs
 * snapShoot, which renders gameUi into an off-screen bitmap and writes it, and the fade's FINISHED
 * event hides the flash again.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.syderio.pokerengin.R;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.ui.animations.FadeAnimation;
import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.utils.I18NUtil;
import com.syderio.utils.UILog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CameraTipsBar extends PkContainer implements IEventListener {

	private Paint bgPaint = new Paint();
	private PkBitmap tipImg;
	private PkLabel label;
	private float showX;
	private float showY;
	private float startX;
	private float startY;
	/**
	 * Density of the camera icon bitmap, later given to the screenshot canvas.
	 */
	private int density;
	private MoveAnimation moveAnimation;
	private PkSprite cameraLightView;
	private FadeAnimation fadeAnimation;
	public static final String ROOT_PATH =
		      Environment.getExternalStorageDirectory().getAbsolutePath()+"/pokerking/screenshot/";
	public CameraTipsBar(GameUi gameUi) {
		super(gameUi);
		tipImg = new PkBitmap(gameUi);
		tipImg.setBitmap("camera",true);
		density = tipImg.getBitmap().getDensity();
		addChild(tipImg);
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setTextSize(16);
		paint.setTypeface(PkResouceMng.getTypeface());
		// Must run before the label is built, since it sets the bar size the label width is taken
		// from and may raise the text size.
		initposition(paint);
		// The label gets the bar width less 1.2 icon widths; the icon then sits just right of the
		// label, centred vertically.
		label = new PkLabel(gameUi, null, paint, rect.width - this.tipImg.rect.width*1.2f, rect.height, 3);
		label.setText(I18NUtil.s(R.string.gametable_snapshoot));
		addChild(label);
		tipImg.moveBy(label.rect.width,(rect.height - tipImg.rect.height)/2);

		moveToPoint(showX, showY);
		
		moveAnimation = new MoveAnimation(gameUi, this);
		moveAnimation.setAnimationTime(200);
		
		// full-screen white flash shown after a screenshot is taken
		cameraLightView = new PkSprite(gameUi){
			@Override
			protected void doDraw(Canvas canvas) {
				// Spans from the negated horizontal offset to the full background width and screen
				// height, so the flash covers the whole background.
				RectF clipRect = new RectF();
				clipRect.left = -gameUi.getScreenHorizontalOffset();
				clipRect.top = 0;
				clipRect.right = gameUi.getBackgroundWidth();
				clipRect.bottom = gameUi.getScreenHeight();
				canvas.drawRoundRect(clipRect, 0, 0, paint);
			}
		};
		cameraLightView.getPaint().setColor(Color.WHITE);
		cameraLightView.setVisible(false);
		
		fadeAnimation = new FadeAnimation(gameUi, new PkSprite[]{cameraLightView});
		fadeAnimation.setAnimationTime(1000);
		fadeAnimation.setFade(0.9f, 0f);
		fadeAnimation.addEventListener("FINISHED", this);
		
		this.setClickable(true);
		addEventListener("CLICK", this);
		
		// Layout above was done at the shown position; the bar now waits parked above the top
		// edge.
		moveToPoint(startX, startY);
	}

	@Override
	public void dispose() {
		super.dispose();
		cameraLightView.dispose();
	}
	
	/**
	 * Width is 50% of the screen on small and medium, 40% on large and 30% above; X_LARGE uses
	 * text size 21, XX_LARGE 26 with height 1.8 icon heights instead of 1.2. A negative horizontal
	 * offset shifts showX right by its size.
	 */
	private void initposition(Paint paint){
		float wid = gameUi.getScreenWidth() * 0.5f;
		float hei = tipImg.rect.height*1.2f;
		PkResouceMng.ScreenResolution res = PkResouceMng.getInst().getScreenRes();
		switch(res){
			case SMALL:
				wid = gameUi.getScreenWidth() * 0.5f;
				break;
			case MEDIUM:
				wid = gameUi.getScreenWidth() * 0.5f;
				break;
			case LARGE:
				wid = gameUi.getScreenWidth() * 0.4f;
				break;
			case X_LARGE:
				paint.setTextSize(21);
				wid = gameUi.getScreenWidth() * 0.3f;
				break;
			case XX_LARGE:
				paint.setTextSize(26);
				hei = tipImg.rect.height*1.8f;
				wid = gameUi.getScreenWidth() * 0.3f;
				break;
		}
		
		this.setSize(wid, hei);
		
		startY =  -rect.height;
		
		if(gameUi.getScreenHorizontalOffset() < 0){
			showX = (-gameUi.getScreenHorizontalOffset()) + (gameUi.getScreenWidth() - rect.width)/2;
			startX = showX;
		}else{
			showX = startX = (gameUi.getScreenWidth() - rect.width)/2;
		}
		showY = 0;
	}
	public void show(){
		// Slides in only when the snap button is enabled and external storage is mounted; hide
		// checks storage only.
		if(DataCenter.show_snap_button){
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if(sdCardExist){
				moveAnimation.setStartingPosition(startX, startY);
				moveAnimation.setDestination(showX, showY);
				moveAnimation.play();
			}
		}
	}
	 
	public boolean isShowing(){
		// True only when y equals showY exactly, so mid-animation it reads false.
		return rect.y == showY;
	}
	
	public void hide(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			moveAnimation.setStartingPosition(showX, showY);
			moveAnimation.setDestination(startX, startY);
			moveAnimation.play();
		}
	}

	@Override
	public boolean onReceivingEvent(Event e) {
		if(Event.CLICK.equals(e.getType())){
			// Hiding first makes doDraw skip the bar, keeping it out of the screenshot; exceptions
			// are logged so the bar always comes back.
			setVisible(false);
			try {
				snapShoot();
			} catch (Exception e1) {
				Log.e("CameraTipsBar", e1.getLocalizedMessage(), e1);
			}
			setVisible(true);
			return true;
		}else{
			// Any other event, here the fade's FINISHED, hides the flash.
			cameraLightView.setVisible(false);
		}
		
		return false;
	}
	
	protected void doDraw(Canvas canvas) {
		// The flash is drawn before the visibility check, so it still shows while the bar is
		// hidden.
		cameraLightView.onDraw(canvas);
		if(!isVisible){
			return;
		}
		RectF r = new RectF();
		r.left = rect.x;
		r.top = rect.y;
		r.right = rect.getRight();
		r.bottom = rect.getBottom();
		// Alpha 136 with zero red, green and blue gives a translucent black background.
		bgPaint.setColor((136 << 24) + (0 << 16) + (0 << 8) + 0);
		canvas.drawRoundRect(r, 0, 0, bgPaint);

		super.doDraw(canvas);
	}
	
	public boolean onTouch(TouchEvent e) {
		return super.onTouch(e);
	}
	
	private void snapShoot() {

		Bitmap drawingBitmap = Bitmap.createBitmap(gameUi.surfaceView.getWidth(), gameUi.surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas bitCanvas = new Canvas(drawingBitmap);
	    bitCanvas.setDensity(density);
	    gameUi.onDraw(bitCanvas);

	    
	
	    File dirFile = new File(ROOT_PATH);
	    if(!dirFile.exists()){ 
	        dirFile.mkdirs(); 
	    }
	      
	    Date date = new Date();

	    Bitmap cropBitmap = drawingBitmap.copy(drawingBitmap.getConfig(), false);
	    
	    // Date.getYear counts from 1900 and getMonth from 0, hence the offsets; fields are not
	    // zero-padded.
	    String fileName = "PK"+(date.getYear()+1900)+"-"+(date.getMonth()+1)+"-"+date.getDate()+"-"+date.getHours()+"-"+date.getMinutes()+"-"+date.getSeconds()+".jpg";
	    File myCaptureFile = new File(ROOT_PATH, fileName);
		try {
	    	  
	    	FileOutputStream out = new FileOutputStream(myCaptureFile);  
	    	
	    	// JPEG quality 80; the stream is closed whether compress succeeds or not.
	    	if(cropBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)){ 
	    	    out.flush(); 
	    	    out.close();  
	    	}else{
	    		out.close(); 
	    	}
	    	cropBitmap.recycle();
	    	drawingBitmap.recycle();
	    	
	    	// Reached whenever no exception was thrown while writing.
	    	Toast.makeText(gameUi.surfaceView.getContext(), "Screenshot has saved in "+ROOT_PATH, Toast.LENGTH_LONG).show();
	    	
	    	cameraLightView.setVisible(true);
	    	fadeAnimation.play();
		} catch (FileNotFoundException e) {
			UILog.e(e);
		} catch (IOException e) {
			UILog.e(e);
		} 
	}  

}
