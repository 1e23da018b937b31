/*
 * Drives an Android poker-table view drawn on a SurfaceView. It builds a stage container of table
 * widgets (players, seats, chat bubbles, pots, community cards, dealer chip, command bars) and
 * receives game-state DataObjects through dataObjectReceiver, routing each to a per-type handler.
 * isDataDelayed holds objects back in a queue until firstTimeInit has run, and holds animated ones
 * while animationQueueState is set; each frame of the Handler-posted loop (requestUpdateView, run,
 * updateView) drains at most one of them. surfaceCreated must run first so the stage exists;
 * onTable then rebuilds the per-seat arrays through initTable. Handlers share tableData, the
 * static POTS_CENTER_POS and DataCenter.profile, the local user's profile.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.syderio.data.CProfileData;
import com.syderio.holdem.vo.TableData;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.event.AnteData;
import com.syderio.ui.event.BuyGiftData;
import com.syderio.ui.event.BuyInData;
import com.syderio.ui.event.ChatData;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.EndGameData;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.EventDispatcher;
import com.syderio.ui.event.GiftClickEvent;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.JoinSeatAllData;
import com.syderio.ui.event.JoinSeatData;
import com.syderio.ui.event.LeavSeatData;
import com.syderio.ui.event.NewGameData;
import com.syderio.ui.event.NewHandData;
import com.syderio.ui.event.PlayerActionData;
import com.syderio.ui.event.PlayerClickEvent;
import com.syderio.ui.event.RequestAnteData;
import com.syderio.ui.event.RequestBuyinData;
import com.syderio.ui.event.RequestCmdData;
import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.event.UiEvent;
import com.syderio.ui.utils.PokerSoundMng;
import com.syderio.utils.Timer;
import com.syderio.utils.UILog;

import java.util.Vector;

/**
 * Serves as the view, the frame task posted to its own Handler, and the listener for its timers,
 * players and seat pots. Player click events are turned into typed GiftClickEvent and
 * PlayerClickEvent objects and re-dispatched to whoever listens on this dispatcher.
 */
public class GameUi extends EventDispatcher
        implements SurfaceHolder.Callback, IEventListener, View.OnTouchListener, Runnable, View.OnKeyListener
{
    /**
     * Identity given to the seat pot whose collect animation ends a betting round;
     * onReceivingEvent matches FINISHED events against it.
     */
    private static final String END_ROUND = "End round";

    /**
     * Identity of the sit-request timer, checked in onReceivingEvent when a SCHEDULE event
     * arrives.
     */
    private static final String GAME_SEAT_TIMER = "gameSeatTimer";

    /**
     * Identity of endGameTimer, which paces the end-of-game steps.
     */
    private static final String END_GAME = "End game";

    /**
     * Among the game-type constants, only TYPE_TOUR is compared against gameType in this class, in
     * initTable and startGame.
     */
    public static final String TYPE_QUICK = "quick";

    public static final String TYPE_TOUR = "tour";

    public static final String TYPE_NORMAL = "normal";

    /**
     * Holds the community pot position as [x, y]. It is created in initTable, and setCommunityPots
     * recomputes x from the pot's current width. Because it is static, every instance shares it,
     * and it stays null until initTable has run.
     */
    public static float[] POTS_CENTER_POS;

    /**
     * Scaled to the screen while keeping its ratio; its rect sets the stage size and the centering
     * offsets.
     */
    protected PkBitmap background;

    /**
     * Root container for every table widget; it is created in firstTimeInit, so nothing can be
     * added to it before the surface exists.
     */
    private PkContainer stage;

    /**
     * Checked by onDraw, so nothing is painted after surfaceDestroyed.
     */
    private boolean isSurfaceAlive = false;

    /**
     * While false, requestUpdateView cancels pending frames instead of posting new ones, and run
     * skips updateView.
     */
    private boolean alive = false;

    protected SurfaceView surfaceView;

    /**
     * Incremented by run. Compared with lastFrameRequested so that at most one frame post is
     * outstanding per frame.
     */
    long frameCounter = 0;

    private Handler mHandler;

    /**
     * Holds delayed DataObjects in arrival order; dispatchDataObjectQueue removes them from index
     * 0.
     */
    private Vector<DataObject> dataObjectQueue;

    /**
     * Starts at -1 and is reset there in surfaceCreated, so the first request never matches
     * frameCounter and is always posted.
     */
    private long lastFrameRequested = -1;

    /**
     * Time of the last run. requestUpdateView uses it to keep frames at least 15 ms apart.
     */
    private long lastUpdateViewRPerformed = 0;

    /**
     * Created once and dispatched at the start of every frame, so ENTER_FRAME listeners can
     * advance their animations.
     */
    private Event enterFrameEvent = new UiEvent("ENTER_FRAME");

    /**
     * Half the spare screen width left beside the scaled background, so the table is centered
     * horizontally.
     */
    private float screenHorizontalOffset;

    private float screenVerticalOffset;

    /**
     * Makes firstTimeInit run its body only once, even when the surface is destroyed and created
     * again. Until it is set, isDataDelayed queues every incoming object.
     */
    private boolean alreadyInit = false;

    /**
     * When true, animated DataObjects are queued and the queue is not drained. It starts true, and
     * firstTimeInit and initTable set it to false.
     */
    private boolean animationQueueState = true;

    /**
     * Cleared by stopGameLoop. While false, updateView does not lock the canvas and onTouch
     * ignores input.
     */
    private boolean surfaceExist;

    private String gameType;

    private TableData tableData;

    /**
     * Indexed by seat id and sized to supportMaxPlayer in initTable; the players, chats and
     * winnerPots arrays follow the same indexing.
     */
    Seat[] seats;

    Player[] players;

    PkChat[] chats;

    protected PkImage logoImage;

    protected boolean isVip;

    protected Pot communityPot;

    protected CommunityCards communityCards;

    protected CommunityKind communityKind;

    protected PkImage dealerChip;

    /**
     * Slides the dealer chip from its current spot to the new dealer seat in setDealerChip.
     */
    private MoveAnimation dealerChipMoveAnimation;

    /**
     * One chip display per seat. endClear sets every amount to 0.
     */
    protected WinChips[] winnerPots;

    protected CommandBar commandBar;

    protected SelectAssistBar assistBar;

    /**
     * Started by setGameSitRequested(true). Its SCHEDULE event clears gameSitRequested, so a sit
     * request that never gets a joinSeat reply does not stay pending.
     */
    private Timer gameSeatTimer;

    private boolean gameSitRequested = false;

    protected CameraTipsBar cameraTipsBar;

    /**
     * Reused for each step of the end-game sequence. Each step removes all listeners before adding
     * its own, so only the latest continuation runs.
     */
    private Timer endGameTimer;

    /**
     * Seat the dealer chip currently marks; -1 until the first dealer seat is set.
     */
    protected int dealerChipIndex = -1;

    protected int offSetSeat = 0;

    /**
     * Counts startGame calls; a tour table records baseSmallBlind only when this is 0.
     */
    protected int playCount = 0;

    /**
     * Bubble for chat lines from spectators, or from speakers whose seat does not match their user
     * id.
     */
    protected PkChat viewChat;

    /**
     * Registers this object for surface, touch and key callbacks and loads and scales the plain
     * table background. The stage and its widgets are built later, in firstTimeInit and initTable,
     * once a surface exists and table data arrives.
     */
    public GameUi(SurfaceView surfaceView)
    {
        this.surfaceView = surfaceView;
        this.surfaceView.getHolder().addCallback(this);
        this.surfaceView.setOnTouchListener(this);
        this.surfaceView.setOnKeyListener(this);
        this.surfaceView.setFocusable(true);
        this.surfaceView.setClickable(false);

        // A Handler made with no arguments binds to the constructing thread's Looper, so the whole
        // frame loop and every data handler it drains run on that thread.
        mHandler = new Handler();
        dataObjectQueue = new Vector<DataObject>();

        setIdentity("GameUi");

        surfaceView.setKeepScreenOn(true);

        background = new PkBitmap(this);

        background.setBitmap(PkResouceMng.getInst().getResBitmap("table", true), false,"gameBg");

        background.scaleWithSaveRatio(getScreenWidth(), getScreenHeight(), true);
    }

    public float getBackgroundWidth()
    {
        return background.rect.width;
    }

    public float getBackgroundHeight()
    {
        return background.rect.height;
    }

    public final float getScreenHeight()
    {
        return PkResouceMng.getInst().getScreenHeight();
    }

    public final float getScreenWidth()
    {
        return PkResouceMng.getInst().getScreenWidth();
    }

    /**
     * Called from every surfaceCreated, but the alreadyInit guard means the stage and its
     * persistent widgets are built only once and survive surface recreation.
     */
    protected void firstTimeInit()
    {
        if (!alreadyInit)
        {
            gameSeatTimer = new Timer(true);
            gameSeatTimer.setIdentity(GAME_SEAT_TIMER);
            // The timer is given 15000 and 1 and reports back through the SCHEDULE listener
            // registered on the next line.
            gameSeatTimer.setTimer(15000, 1);
            gameSeatTimer.addEventListener("SCHEDULE", this);

            endGameTimer = new Timer(true);
            endGameTimer.setIdentity(END_GAME);

            // Opens the queue. Objects queued before initialisation start draining one per frame
            // from the first frame on.
            setAnimationState(false);

            stage = new PkContainer(this);

            stage.setSize(getBackgroundWidth(), getBackgroundHeight());

            stage.setAnimateState(2);

            // The offset is the spare width split evenly; for example, a 1280-wide screen with a
            // 1200-wide background gives 40.
            screenHorizontalOffset = (getScreenWidth() - background.rect.width) / 2;

            screenVerticalOffset = (getScreenHeight() - background.rect.height) / 2;

            dealerChip = new PkImage(this, "dealer",true);
            dealerChip.setVisible(false);
            stage.addChild(dealerChip);

            dealerChipMoveAnimation = new MoveAnimation(this, dealerChip);
            dealerChipMoveAnimation.setAnimationTime(200);

            // The spectator bubble is 35 percent of the screen width wide.
            viewChat = new PkChat(this, getScreenWidth() * 0.35f);
            stage.addChild(viewChat);

            cameraTipsBar = new CameraTipsBar(this);
            stage.addChild(cameraTipsBar);
            alreadyInit = true;
        }
    }

    public String getGameType()
    {
        return gameType;
    }

    public void setVip(boolean isVip)
    {
        this.isVip = isVip;
    }

    public void setGameType(String gameType)
    {
        this.gameType = gameType;
    }

    /**
     * Disposes and removes any widgets from a previous table, then recreates one player, seat,
     * chat bubble and winner-chip display per seat of getTableData(). The order of addChild and
     * bringToFront calls sets the drawing order: seats sit under players, and the dealer chip,
     * spectator chat, camera tips and seat chat bubbles end on top. It needs tableData set and
     * firstTimeInit done, because it reads supportMaxPlayer and uses the stage.
     */
    private void initTable()
    {
        int maxPlayer = getTableData().gameTable.supportMaxPlayer;

        if (players != null)
        {
            for (Player p : players)
            {
                p.dispose();
                stage.removeChild(p);
            }
        }

        if (seats != null)
        {
            for (Seat s : seats)
            {
                s.dispose();
                stage.removeChild(s);
            }
        }

        if (chats != null)
        {
            for (PkChat c : chats)
            {
                c.dispose();
                stage.removeChild(c);
            }
        }

        if (communityPot != null)
        {
            communityPot.dispose();
            stage.removeChild(communityPot);
        }

        if (communityCards != null)
        {
            communityCards.dispose();
            stage.removeChild(communityCards);
        }

        if (communityKind != null)
        {
            communityKind.dispose();
            stage.removeChild(communityKind);
        }

        if (assistBar != null)
        {
            assistBar.dispose();
            stage.removeChild(assistBar);
        }

        if (winnerPots != null)
        {
            for (WinChips wc : winnerPots)
            {
                wc.dispose();
                stage.removeChild(wc);
            }
        }

        if (logoImage != null)
        {
            logoImage.dispose();
            stage.removeChild(logoImage);
        }

        // The logo is chosen in sequence: normal by default, vip when isVip is set, and the tour
        // logo whenever the game type is tour, even for a vip table.
        String logoRes = "table_logo_normal";

        if (isVip)
        {
            logoRes = "table_logo_vip";
        }

        if (TYPE_TOUR.equals(getGameType()))
        {
            logoRes = "table_logo_sit";
        }

        logoImage = new PkImage(this, logoRes,true);
        stage.addChild(logoImage);

        communityPot = new Pot(this, true);
        stage.addChild(communityPot);

        players = new Player[maxPlayer];

        seats = new Seat[maxPlayer];

        chats = new PkChat[maxPlayer];

        winnerPots = new WinChips[maxPlayer];

        for (int i = 0; i < maxPlayer; i++)
        {
            players[i] = new Player(this, i);
            stage.addChild(players[i]);
            // Each player forwards its avatar and gift taps here; onReceivingEvent re-dispatches
            // them with the seat and user ids.
            players[i].addEventListener("GIFT_CLICK", this);
            players[i].addEventListener("PLAYER_CLICK", this);
        }

        communityCards = new CommunityCards(this);
        stage.addChild(communityCards);

        communityKind = new CommunityKind(this);
        stage.addChild(communityKind);
        communityKind.hide();

        for (int i = 0; i < maxPlayer; i++)
        {
            // Each seat is built from its player's rect, so the seat lands where that player's
            // avatar is drawn.
            seats[i] = new Seat(this, players[i].rect, i);
            stage.addChild(seats[i]);
        }

        // The seats were added after the players, so the players are raised again to draw above
        // them.
        for (int i = 0; i < maxPlayer; i++)
        {
            stage.bringToFront(players[i]);
        }

        for (int i = 0; i < maxPlayer; i++)
        {
            winnerPots[i] = new WinChips(this);
            stage.addChild(winnerPots[i]);
        }

        // The pot sits centered horizontally, one pot height above the community cards; for
        // example, cards at y=300 with a 40-high pot give y=260.
        POTS_CENTER_POS = new float[2];
        POTS_CENTER_POS[0] = getBackgroundWidth() / 2;
        POTS_CENTER_POS[1] = communityCards.rect.y - communityPot.rect.height;

        // commandBar
        if (commandBar != null)
        {
            commandBar.dispose();
            stage.removeChild(commandBar);
        }
        assistBar = new SelectAssistBar(this);
        stage.addChild(assistBar);
        assistBar.setVisible(false);

        commandBar = new CommandBar(this);
        stage.addChild(commandBar);

        // Reopens the queue after a rebuild, so animated objects held during the previous hand can
        // drain.
        setAnimationState(false);

        stage.bringToFront(dealerChip);

        // The spectator bubble is anchored 20 right of and 10 above the command bar's top-left
        // corner.
        viewChat.setShowPoint(commandBar.rect.x + 20, commandBar.rect.y - 10);
        stage.bringToFront(viewChat);
        viewChat.setVisible(false);

        stage.bringToFront(cameraTipsBar);

        for (int i = 0; i < maxPlayer; i++)
        {
            // Seat chat bubbles are 1.5 times a player's width and are added last, so they draw
            // above everything else.
            chats[i] = new PkChat(this, players[i].rect.width * 1.5f);
            stage.addChild(chats[i]);
            chats[i].setVisible(false);
        }

        initPositions();
    }

    /**
     * Centers the logo horizontally at 33 percent of the background height; the XX_LARGE case sets
     * the same height. For example, a 1200-wide background and a 300-wide logo give x=450.
     */
    private void initPositions()
    {
        float logoX = (getBackgroundWidth() - logoImage.rect.width) / 2;
        float logoY = getBackgroundHeight() * 0.33f;
        switch (PkResouceMng.getInst().getScreenRes())
        {
            case XX_LARGE:
                logoY = getBackgroundHeight() * 0.33f;
                break;
        }

        logoImage.moveToPoint(logoX, logoY);
    }

    /**
     * Clears both loop flags, so requestUpdateView stops posting and updateView stops drawing, and
     * drops any run already queued on the Handler.
     */
    private void stopGameLoop()
    {
        alive = false;
        surfaceExist = false;
        mHandler.removeCallbacks(this);
    }

    /**
     * Dispatches on the event type first and on the identity of the event's current target second.
     * SCHEDULE from the sit timer clears the sit request. FINISHED from the END_ROUND pot reopens
     * the queue and resets every seat pot. Player taps become typed events. Any other type or
     * identity returns false.
     */
    @Override
    public boolean onReceivingEvent(Event event)
    {
        boolean result = true;
        String id = event.getCurrentTarget().getIdentity();
        if ("SCHEDULE".equals(event.getType()))
        {
            if (GAME_SEAT_TIMER.equals(id))
            {
                setGameSitRequested(false);

                return result;
            }
        }
        else if ("FINISHED".equals(event.getType()))
        {
            if (END_ROUND.equals(id))
            {
                setAnimationState(false);
                // Detaching here stops a later animation on the same pot from triggering another
                // seat-pot reset.
                event.getCurrentTarget().removeEventListener("FINISHED", this);
                for (Seat seat : seats)
                {
                    seat.resetSeatPot();
                }

                return result;
            }
        }
        else if ("GIFT_CLICK".equals(event.getType()))
        {
            Player p = (Player) event.getCurrentTarget();
            GiftClickEvent gevent = new GiftClickEvent();
            gevent.seatId = p.seatId;
            gevent.userId = p.getPlayerId();
            dispatchEvent(gevent);

            return result;
        }
        else if ("PLAYER_CLICK".equals(event.getType()))
        {
            Player p = (Player) event.getCurrentTarget();
            PlayerClickEvent gevent = new PlayerClickEvent();
            gevent.seatId = p.seatId;
            gevent.userId = p.getPlayerId();
            dispatchEvent(gevent);

            return result;
        }

        return false;
    }

    /**
     * Only a true value starts the timer. Clearing the flag does not stop a running timer, whose
     * later SCHEDULE just sets it to false again.
     */
    public void setGameSitRequested(boolean requested)
    {
        if (requested)
            gameSeatTimer.start();

        gameSitRequested = requested;
    }

    /**
     * Size changes are not acted on; the offsets keep the values computed from the screen size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    /**
     * Marks the loop alive, builds the stage once, and drops any stale run. lastFrameRequested is
     * reset to -1 so this first request cannot be skipped as a duplicate of the current frame.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        isSurfaceAlive = true;
        alive = true;
        surfaceExist = true;
        firstTimeInit();
        mHandler.removeCallbacks(this);
        lastFrameRequested = -1;
        requestUpdateView();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        stopGameLoop();
        isSurfaceAlive = false;
    }

    /**
     * Returning false leaves every key to the view's default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Handles only down, up and move. Each point is shifted into table coordinates and passed to
     * the stage, and then a frame is requested so the result is drawn. A point is rejected only on
     * an axis whose offset is positive, where it falls in the letterbox beside the background. For
     * example, with offset 40 and width 1200, x=30 is ignored and x=640 becomes local x 600.
     * Because getScreenVerticalOffset returns 0, only the horizontal bounds apply.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean handled = false;

        if (isDataInitlized() && surfaceExist)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // ignore touches outside the table area
                    if (!((getScreenHorizontalOffset() > 0 && (x < getScreenHorizontalOffset() || x > getScreenHorizontalOffset()
                            + getBackgroundWidth())) || (getScreenVerticalOffset() > 0 && (y < getScreenVerticalOffset() || y > getScreenVerticalOffset()
                            + getBackgroundHeight()))))
                    {
                        float localX = x - getScreenHorizontalOffset();
                        float localY = y - getScreenVerticalOffset();

                        TouchEvent touchEvent = new TouchEvent("touch", localX, localY, event.getAction());

                        doTouch(touchEvent);

                        // Postpones the redraw by 1 ms, unless the 15 ms throttle in
                        // requestUpdateView imposes a longer wait.
                        requestUpdateView(1);

                        handled = true;
                    }
                }
                break;
            }
        }

        return handled;
    }

    public float getScreenHorizontalOffset()
    {
        return screenHorizontalOffset;
    }

    /**
     * Returns 0 rather than screenVerticalOffset, so drawing and touch mapping use no vertical
     * shift.
     */
    public float getScreenVerticalOffset()
    {
        return 0;
    }

    /**
     * Always true, so onTouch is gated by surfaceExist alone.
     */
    private boolean isDataInitlized()
    {
        return true;
    }

    protected void doTouch(TouchEvent event)
    {
        stage.onTouch(event);
    }

    public void requestUpdateView()
    {
        this.requestUpdateView(0);
    }

    /**
     * Posts run at most once per frameCounter value: a second request in the same frame does
     * nothing because lastFrameRequested already matches. Runs are kept 15 ms apart; for example,
     * if the last run was at t=1000 and now is 1006, run is posted with a 9 ms delay, and the
     * caller's delay is ignored. Otherwise the given delay is used, or the run is posted at once
     * when the delay is 0. When the loop is not alive, pending runs are cancelled.
     */
    public void requestUpdateView(int delay)
    {
        if (!alive)
        {
            mHandler.removeCallbacks(this);
        }
        else if (frameCounter != lastFrameRequested)
        {
            lastFrameRequested = frameCounter;

            long now = System.currentTimeMillis();
            if (now - lastUpdateViewRPerformed < 15L)
            {
                mHandler.postDelayed(this, 15L - (now - lastUpdateViewRPerformed));
            }
            else if (delay > 0)
            {
                mHandler.postDelayed(this, delay);
            }
            else
            {
                mHandler.post(this);
            }
        }
    }

    /**
     * The timestamp and counter are updated before drawing, so any frame request made during
     * updateView counts as a new frame and can be posted.
     */
    @Override
    public void run()
    {
        lastUpdateViewRPerformed = System.currentTimeMillis();
        frameCounter++;

        if (alive)
        {
            updateView();
        }
    }

    /**
     * Each frame first dispatches ENTER_FRAME to animations, then drains at most one queued
     * DataObject, then draws. The loop re-posts itself only while some ENTER_FRAME listener
     * remains; otherwise it idles until the next requestUpdateView. Exceptions are logged rather
     * than thrown, and the finally block releases a locked canvas even when drawing fails.
     */
    private void updateView()
    {

        Canvas canvas = null;
        SurfaceHolder holder = surfaceView.getHolder();

        try
        {
            dispatchEvent(enterFrameEvent);

            dispatchDataObjectQueue();

            if (surfaceExist)
            {
                canvas = holder.lockCanvas();
                if (canvas != null)
                {
                    onDraw(canvas);
                }
            }

            if (hasEventListener("ENTER_FRAME"))
            {
                requestUpdateView();
            }

        }
        catch (Exception e)
        {
            Log.e("GAME_UI", e.getMessage(), e);
        }
        finally
        {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Translating by the offsets puts the stage origin at the background's top-left corner, so
     * widgets use table coordinates. The background is painted first, then the stage.
     */
    protected void onDraw(Canvas canvas)
    {
        if (isSurfaceAlive)
        {

            canvas.translate(getScreenHorizontalOffset(), getScreenVerticalOffset());

            background.onDraw(canvas);

            stage.onDraw(canvas);
        }
    }

    public void setTableData(TableData tableData)
    {
        this.tableData = tableData;
    }

    public TableData getTableData()
    {

        return tableData;
    }

    /**
     * Entry point for every DataObject; the delay and queue rules are applied in
     * preOnGettingDataObject.
     */
    public final boolean dataObjectReceiver(DataObject dataObject)
    {

        return preOnGettingDataObject(dataObject);
    }

    /**
     * Returns true after queuing the object, and false after requesting a frame so the caller
     * handles it now. Every object is queued before initialisation. After that, only animated
     * objects are queued: while animationQueueState holds the queue, or while the queue is
     * non-empty and the object did not itself come from the queue, so new objects wait behind
     * older ones. For example, END_GAME sets the state to true; a START_GAME that arrives then is
     * queued and runs only after endClear reopens the queue. Non-animated objects pass straight
     * through even when the queue is non-empty.
     */
    protected boolean isDataDelayed(DataObject dataObject, boolean animation)
    {
        boolean result = false;

        if (!alreadyInit || (animation && (animationQueueState || (!dataObjectQueue.isEmpty() && !dataObject.isDispatch))))
        {
            dataObjectQueue.add(dataObject);
            result = true;
        }
        else
        {
            requestUpdateView();
        }

        return result;
    }

    /**
     * UPDATE_GAME_VIEW returns true once queued; otherwise it requests a frame and falls through
     * to the TABLE_DATA branch. There it is checked again and handed to onGettingDataObject, which
     * has no case for it and returns false. Other types go directly to onGettingDataObject, which
     * applies its own delay check.
     */
    private boolean preOnGettingDataObject(DataObject dataObject)
    {
        boolean result = true;
        switch (dataObject.getType())
        {
            case UPDATE_GAME_VIEW:
            {
                if (isDataDelayed(dataObject, false))
                {
                    return result;
                }
                requestUpdateView();
            }
            // falls through to the table data handling
            case TABLE_DATA:
            {
                if (!isDataDelayed(dataObject, false))
                {
                    result = onGettingDataObject(dataObject);
                }
                break;
            }
            default:
                result = onGettingDataObject(dataObject);
                break;
        }

        return result;
    }

    /**
     * Each known type calls its handler unless isDataDelayed queues it. Game-flow types pass
     * animated=true, so they wait for animations; table and seat-membership types pass false. The
     * method returns true for every type listed, whether it was run or queued, and false
     * otherwise. Objects drained from the queue re-enter here directly.
     */
    protected boolean onGettingDataObject(DataObject dataObject)
    {
        boolean result = false;
        UILog.i(dataObject.getType() + "");

        switch (dataObject.getType())
        {
            case TABLE_DATA:
            {
                if (!isDataDelayed(dataObject, false))
                {
                    // The table snapshot is carried in the object's data map under "table".
                    onTable((TableData) dataObject.data.get("table"));
                }

                result = true;

                break;
            }

            case START_GAME:
            {
                if (!isDataDelayed(dataObject, true))
                    startGame((NewGameData) dataObject);

                result = true;

                break;
            }

            case END_ROUND:
            {
                if (!isDataDelayed(dataObject, true))
                    endRound((DataObject.EndRound) dataObject);

                result = true;

                break;
            }

            case JOIN_SEAT:
            {
                if (!isDataDelayed(dataObject, false))
                    joinSeat((JoinSeatData) dataObject);

                result = true;

                break;
            }

            case JOIN_SEAT_ALL:
            {
                if (!isDataDelayed(dataObject, false))
                    joinSeatAll((JoinSeatAllData) dataObject);

                result = true;

                break;
            }

            case LEAVE_SEAT:
            {
                if (!isDataDelayed(dataObject, false))
                    leaveSeat((LeavSeatData) dataObject);

                result = true;

                break;
            }

            case REQUEST_CMD:
            {
                if (!isDataDelayed(dataObject, true))
                    requestCmd((RequestCmdData) dataObject);

                result = true;

                break;
            }

            case PLAYER_ACTION:
            {
                if (!isDataDelayed(dataObject, true))
                    playerAction((PlayerActionData) dataObject);

                result = true;

                break;
            }

            case BUY_IN:
            {
                if (!isDataDelayed(dataObject, true))
                    buyin((BuyInData) dataObject);

                result = true;

                break;
            }

            case REQUEST_ANTE:
            {
                if (!isDataDelayed(dataObject, true))
                    requestAnte((RequestAnteData) dataObject);

                result = true;

                break;
            }

            case ANTE:
            {
                if (!isDataDelayed(dataObject, true))
                    ante((AnteData) dataObject);

                result = true;

                break;
            }

            case END_GAME:
            {
                if (!isDataDelayed(dataObject, true))
                    endGame((EndGameData) dataObject);

                result = true;

                break;
            }

            case NEW_HAND:
            {
                if (!isDataDelayed(dataObject, true))
                    newHand((NewHandData) dataObject);
                result = true;

                break;
            }
            case REQUEST_BUYIN:
            {
                if (!isDataDelayed(dataObject, true))
                    requestBuyin((RequestBuyinData) dataObject);
                result = true;
                break;
            }
            case BUY_GIFT:
            {
                if (!isDataDelayed(dataObject, true))
                    buyGift((BuyGiftData) dataObject);
                result = true;
                break;
            }
            case CHAT:
            {
                if (!isDataDelayed(dataObject, true))
                    chat((ChatData) dataObject);
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Takes the oldest queued object, one per frame, only while the queue is open. Marking it
     * isDispatch lets isDataDelayed pass it through despite the objects still queued behind it.
     */
    private void dispatchDataObjectQueue()
    {
        if (!animationQueueState && !dataObjectQueue.isEmpty())
        {
            DataObject dataObject = dataObjectQueue.remove(0);
            dataObject.isDispatch = true;
            onGettingDataObject(dataObject);
        }
    }

    /**
     * Set to true by endGame and by endRound when a seat pot animates. Cleared by the END_ROUND
     * pot's FINISHED event, endClear, firstTimeInit and initTable.
     */
    public void setAnimationState(boolean state)
    {
        animationQueueState = state;
    }

    public boolean isAnimationQueueState()
    {
        return animationQueueState;
    }

    /**
     * The first table snapshot for a 9-seat table swaps in the "table_9" background and recomputes
     * the stage size and centering offsets; later snapshots keep the current background. The
     * argument is dereferenced after that check, so it must be non-null. The table is then
     * rebuilt, profiles are placed by seatID, the pot, cards and dealer chip are restored, and the
     * seats are rotated if the local user is seated.
     */
    public void onTable(TableData tableData)
    {
        if (getTableData() == null && tableData != null)
        {
            if (tableData.gameTable.supportMaxPlayer == 9)
            {
                background.dispose();
                background.setBitmap(PkResouceMng.getInst().getResBitmap("table_9", true), false,"gameBg");
                background.scaleWithSaveRatio(getScreenWidth(), getScreenHeight(), true);
                stage.setSize(getBackgroundWidth(), getBackgroundHeight());
                stage.setAnimateState(2);
                screenHorizontalOffset = (getScreenWidth() - background.rect.width) / 2;
                screenVerticalOffset = (getScreenHeight() - background.rect.height) / 2;
            }
        }

        // A baseSmallBlind of -1 means none was recorded, so the table's minBlind is used.
        if (tableData.baseSmallBlind == -1)
        {
            tableData.baseSmallBlind = tableData.gameTable.minBlind;
        }

        setTableData(tableData);

        initTable();

        int maxPlayer = tableData.gameTable.supportMaxPlayer;
        int bets = 0;

        CProfileData[] cps = new CProfileData[maxPlayer];

        // Profiles with seatID -1 are not placed in a seat; every seatID must be below
        // supportMaxPlayer to fit cps.
        for (CProfileData cp : tableData.gameTable.userList)
        {
            bets += cp.betChips;
            if (cp.seatID != -1)
                cps[cp.seatID] = cp;
        }

        for (int i = 0; i < maxPlayer; i++)
        {
            if (cps[i] != null)
            {
                players[i].setProfileData(cps[i]);

                // The table's copy of the local user's profile replaces DataCenter.profile, so
                // later seat and chip checks read the table's state.
                if (cps[i].userID == DataCenter.profile.userID)
                {
                    DataCenter.profile = cps[i];
                }
            }
        }

        setCommunityPots(tableData.gameTable.totalCoinInTable);
        // An array copy is passed because setCommunityCards clears pokerList before refilling it.
        setCommunityCards(tableData.gameTable.pokerList.toArray(new ITXSocketManager.Poker[tableData.gameTable.pokerList.size()]));
        setDealerChip(tableData.gameTable.dealerSeatID);

        if (getMyPlayerOnTable() != null)
        {
            // Only a seated local user rotates the layout: the offset seat is computed first, then
            // the dealer chip, players and seats are moved by it.
            PlayerPosUtil.calculateOffsetSeat(this);
            DearPosUtil.moveToOffset(this);
            for (Player p : players)
                PlayerPosUtil.moveToOffset(p);

            for (Seat seat : seats)
                SeatPosUtil.moveToOffset(seat);
        }
    }

    /**
     * The same seat only re-shows the chip, with no animation. A new seat is recorded; a negative
     * id hides the chip, and any other id slides it from its current rect to the DearPosUtil
     * position for that seat.
     */
    private void setDealerChip(int seatId)
    {

        if (dealerChipIndex == seatId)
        {
            dealerChip.setVisible(true);
        }
        else
        {
            if (dealerChipIndex != seatId)

                dealerChipIndex = seatId;

            if (seatId < 0)
                dealerChip.setVisible(false);
            else
            {
                DearPosUtil.DearPosData data = DearPosUtil.getDearPos(this, seatId);

                dealerChip.setVisible(true);
                dealerChipMoveAnimation.setStartingPosition(dealerChip.rect.x, dealerChip.rect.y);
                dealerChipMoveAnimation.setDestination(data.x, data.y);
                dealerChipMoveAnimation.play();
            }
        }
    }

    /**
     * Any reply clears the pending sit request. A result of 1, when the local user is not yet
     * seated, seats DataCenter.profile with status and bet reset to 0, adds it to the user list,
     * rotates the layout around the new seat and hides the command bar.
     */
    public void joinSeat(JoinSeatData data)
    {
        setGameSitRequested(false);

        if (data.result == 1)
        {
            if (getMyPlayerOnTable() == null)
            {

                DataCenter.profile.status = 0;
                DataCenter.profile.betChips = 0;
                DataCenter.profile.seatID = data.seatID;
                getTableData().gameTable.userList.add(DataCenter.profile);
                players[data.seatID].setProfileData(DataCenter.profile);

                PlayerPosUtil.calculateOffsetSeat(this);
                DearPosUtil.moveToOffset(this);
                for (Player p : players)
                {
                    PlayerPosUtil.moveToOffset(p);
                }
                for (Seat seat : seats)
                {
                    SeatPosUtil.moveToOffset(seat);
                }
                commandBar.hide();
            }
        }
    }

    /**
     * Reveals the hole cards of winners that won chips and have both cards, when isNeedShowPoker
     * is 1. It hides the command bar unless a buy-in panel is showing, and holds the queue so
     * later animated objects wait. After the timer's 550 step, the per-winner sequence starts at
     * index 0.
     */
    private void endGame(final EndGameData data)
    {
        if (data.gameResult.isNeedShowPoker == 1)
        {
            for (ITXSocketManager.Winner w : data.gameResult.winners)
            {
                if (w.winChip > 0 && w.poker1 != null && w.poker2 != null)
                {
                    players[w.seatID].showCards(w.poker1, w.poker2);
                }
            }
        }

        if (!commandBar.isHidden() && !commandBar.isShowBuyin() && getMyPlayerOnTable() != null)
            commandBar.hide();

        setAnimationState(true);
        endGameTimer.setTimer(550, 1);
        endGameTimer.start();
        endGameTimer.removeAllListeners();
        endGameTimer.addEventListener("FINISHED", new IEventListener()
        {
            @Override
            public boolean onReceivingEvent(Event event)
            {
                endGame(0, data);

                return true;
            }
        });

        if (data.gameResult.isNeedShowPoker == 1)
        {
            cameraTipsBar.show();
            cameraTipsBar.bringToFront();
        }
    }

    /**
     * Walks the winners one by one. If setWinner leaves a player not marked as a winner, the next
     * index runs immediately; otherwise the next index waits for a 4000 step. After the last
     * winner, a 500 step leads to endClear, which reopens the queue. For example, winners [A
     * marked, B unmarked] give: A shown, 4000 wait, B skipped, 500 wait, endClear. Each winner's
     * seatID must index players.
     */
    private void endGame(final int winIndex, final EndGameData data)
    {
        if (winIndex < data.gameResult.winners.size())
        {
            ITXSocketManager.Winner win = data.gameResult.winners.get(winIndex);
            Player p = players[win.seatID];
            p.setWinner(win, data.gameResult.isNeedShowPoker == 1);

            if (!p.isWinner())
            {
                endGame(winIndex + 1, data);
            }
            else
            {
                endGameTimer.setTimer(4000, 1);
                endGameTimer.start();
                endGameTimer.removeAllListeners();
                endGameTimer.addEventListener("FINISHED", new IEventListener()
                {
                    @Override
                    public boolean onReceivingEvent(Event event)
                    {
                        endGame(winIndex + 1, data);

                        return true;
                    }
                });
            }
        }
        else
        {
            endGameTimer.setTimer(500, 1);
            endGameTimer.start();
            endGameTimer.removeAllListeners();
            endGameTimer.addEventListener("FINISHED", new IEventListener()
            {
                @Override
                public boolean onReceivingEvent(Event event)
                {
                    endClear();

                    return true;
                }
            });
        }
    }

    /**
     * Ends the hand visually: it zeroes the winner chips, clears the pot and cards, and resets
     * each player's cards, in-game flag and timer. It also reopens the queue. newHand calls it
     * too, so a new hand clears leftovers even if the end-game sequence is still running.
     */
    private void endClear()
    {
        for (WinChips wc : winnerPots)
            wc.setAmount(0L);

        setAnimationState(false);
        setCommunityPots(0);
        setCommunityCards(null);

        for (Player p : players)
        {
            p.resetCards();
            p.setInGame(false);
            p.stopActionTimer();
        }

        communityKind.hide();
        if (cameraTipsBar.isShowing())
            cameraTipsBar.hide();
    }

    /**
     * Ignored unless the local user is seated. With fewer coins than the minimum buy-in, the
     * client asks the server to leave the seat; otherwise the buy-in panel is shown.
     */
    private void requestBuyin(RequestBuyinData data)
    {
        if (getMyPlayerOnTable() != null)
        {
            if (data.coins < data.minBuyin)
            {
                TXSocketManager.getInstance().userLeaveSeat();
            }
            else
            {
                commandBar.showBuyin(data);
            }
        }
    }

    /**
     * The seat id is range-checked, so an out-of-range gift is dropped.
     */
    private void buyGift(BuyGiftData data)
    {
        if (data.getSeatID >= 0 && data.getSeatID < players.length)
            players[data.getSeatID].buyGift(data);
    }

    private void newHand(NewHandData data)
    {
        endClear();
        setDealerChip(data.dealer);

        for (Player pl : players)
            pl.newHand(data);
    }

    /**
     * With all chat blocked nothing is shown. A line whose seat holds its sender appears at that
     * seat unless the sender is on the block list. Any other line, including seatID -1, goes to
     * the spectator bubble as "name : text" unless spectator chat is blocked.
     */
    private void chat(ChatData data)
    {
        if (!DataCenter.blockAllChat)
        {
            if (data.seatID != -1 && players[data.seatID].getPlayerId() == data.userID)
            {

                if (!DataCenter.blockList.contains(data.userID))
                {
                    players[data.seatID].showChat(data);
                }
            }
            else if (!DataCenter.blockSpecator)
            {
                viewChat.setText(String.format("%s : %s", data.name, data.text));
                viewChat.calculateToShow();
                viewChat.show();
            }
        }
    }

    /**
     * Registers another player's seating; the profile's seatID must index players.
     */
    public void joinSeatAll(JoinSeatAllData data)
    {
        getTableData().gameTable.userList.add(data.profile);
        players[data.profile.seatID].setProfileData(data.profile);
    }

    /**
     * The waiting time is divided by 1000 in integers, so 15000 gives 15 and 1500 gives 1. Every
     * other player's timer is stopped, so only one countdown runs. The command options and turn
     * sounds appear only when the request is for the local user.
     */
    public void requestCmd(RequestCmdData data)
    {
        Player p = players[data.seatID];

        p.startActionTimer(getTableData().gameTable.waitingTime / 1000);

        for (Player pl : players)
        {

            if (pl != p)
                pl.stopActionTimer();
        }

        p.requestCmd(data);

        if (data.userID == DataCenter.profile.userID)
        {
            commandBar.showRequestCMD(data);
            PokerSoundMng.playTurn();
            PokerSoundMng.requestVerbit();
        }
    }

    /**
     * After a buy-in by the local user, the command bar switches to waiting.
     */
    private void buyin(BuyInData data)
    {
        Player p = players[data.seatID];

        p.buyinAction(data);

        if (p.getPlayerId() == DataCenter.profile.userID)
            commandBar.showWaiting();
    }

    /**
     * Only an existing player at the seat is put in the game and given the countdown, but the
     * other timers are stopped in either case.
     */
    private void requestAnte(RequestAnteData data)
    {
        Player p = players[data.sid];

        if (p.isExist())
        {
            p.setInGame(true);
            p.startActionTimer(data.time);
        }

        for (Player pl : players)
        {

            if (pl != p)
                pl.stopActionTimer();
        }
    }

    private void ante(AnteData data)
    {
        players[data.sid].ante(data);
    }

    /**
     * After the action is applied, a local user who is in the game with chips gets the pre-command
     * bar. lastBetChips is always set for command 3 or 5, and for command 6 only when larger; for
     * example, from 200, a 6 with 150 keeps 200, and a 6 with 400 sets 400.
     */
    public void playerAction(PlayerActionData data)
    {
        Player p = players[data.seatID];
        p.stopActionTimer();
        p.setPlayerAction(data);
        Player myp = getMyPlayerOnTable();
        if (myp != null && myp.isInGame() && myp.getProfileData().chips > 0)
        {
            commandBar.showPreCMD();
        }
        commandBar.closeAssit();
        switch (data.cmdID)
        {
            case 3:
                getTableData().lastBetChips = data.coin;
                break;
            case 5:
                getTableData().lastBetChips = data.coin;
                break;
            case 6:
                if (data.coin > getTableData().lastBetChips)
                {
                    getTableData().lastBetChips = data.coin;
                }
                break;
        }
    }

    /**
     * Removes the first profile with the user id and stops at once, so iteration never continues
     * over the list it has just changed. The seat is then cleared; if the user who left is local,
     * the seat-selection bar returns.
     */
    public void leaveSeat(LeavSeatData data)
    {
        for (CProfileData cp : getTableData().gameTable.userList)
        {
            if (cp.userID == data.userID)
            {

                getTableData().gameTable.userList.remove(cp);

                break;
            }
        }

        players[data.seatID].setProfileData(null);

        if (data.userID == DataCenter.profile.userID)
        {
            commandBar.showSelect();
            commandBar.closeAssit();
        }
    }

    /**
     * Clears the previous cards and pot. Stored blinds are only ever raised (minBlind 50 stays 50
     * for a 25 small blind and becomes 100 for 100), and lastBetChips starts at the big blind. On
     * tour tables, the first game records baseSmallBlind, the blinds are posted as antes of type 1
     * and 2 with uid -1, and the dealer chip moves to the host seat. Finally, the local user sees
     * either the waiting bar or their two cards.
     */
    public void startGame(NewGameData data)
    {
        if (getTableData() != null)
        {
            setCommunityPots(0);
            setCommunityCards(null);

            if (data.smallBlind > getTableData().gameTable.minBlind)
                getTableData().gameTable.minBlind = data.smallBlind;
            if (data.bigBlind > getTableData().gameTable.maxBlind)
                getTableData().gameTable.maxBlind = data.bigBlind;

            getTableData().lastBetChips = data.bigBlind;

            for (Player pl : players)
            {
                pl.startGameAction(data);
            }
        }

        if (TYPE_TOUR.equals(gameType))
        {
            if (playCount == 0){
                getTableData().baseSmallBlind = data.smallBlind;
            }
            AnteData sdata = new AnteData();
            sdata.chip = data.smallBlind;
            sdata.uid = -1;
            sdata.type = 1;
            sdata.sid = data.smallBlindSeatID;

            AnteData bdata = new AnteData();
            bdata.chip = data.bigBlind;
            bdata.uid = -1;
            bdata.sid = data.bigBlindSeatID;
            bdata.type = 2;

            players[sdata.sid].ante(sdata);
            players[bdata.sid].ante(bdata);
            setDealerChip(data.hostSeatID);
        }

        Player p = getMyPlayerOnTable();
        if (p != null && !p.isInGame() && !commandBar.isRequestBuyin())
            commandBar.showWaiting();
        else if (p != null && p.isInGame() && data.poker1 != null && data.poker2 != null)
        {
            p.showMyCards(data.poker1, data.poker2);
            commandBar.showPreCMD();
        }

        playCount++;
    }

    /**
     * Updates the pot and collects every seat's bet. The first seat whose collect returns true
     * gets the END_ROUND identity and this listener, and holds the queue until its animation
     * finishes; when no seat collects, the queue stays open. New board cards are appended, and
     * lastBetChips resets to 0 for the next round.
     */
    public void endRound(DataObject.EndRound endRound)
    {
        if (getTableData() != null)
        {
            setCommunityPots(endRound.totalCoinInTable);

            boolean listenerAdded = false;

            for (Seat seat : seats)
            {
                if (seat.collectSeatPot() && !listenerAdded)
                {
                    listenerAdded = true;
                    seat.seatPot.setIdentity(END_ROUND);
                    seat.seatPot.addEventListener("FINISHED", this);

                    setAnimationState(true);
                }
            }

            if (endRound.pokerList != null && endRound.pokerList.size() > 0)
            {
                tableData.gameTable.pokerList.addAll(endRound.pokerList);
                setCommunityCards(tableData.gameTable.pokerList.toArray(new ITXSocketManager.Poker[tableData.gameTable.pokerList.size()]));
            }

            for (Player pl : players)
                pl.endRoundAction(endRound);

            getTableData().lastBetChips = 0;
        }
    }

    /**
     * Does nothing without table data. A null array clears the board; otherwise pokerList is
     * refilled from the array and passed to the card widget.
     */
    private void setCommunityCards(ITXSocketManager.Poker[] pokers)
    {
        if (getTableData() != null)
        {
            getTableData().gameTable.pokerList.clear();

            if (pokers == null)
            {
                communityCards.setCommunityCards(null);
            }
            else
            {
                for (ITXSocketManager.Poker p : pokers)
                    getTableData().gameTable.pokerList.add(p);

                communityCards.setCommunityCards2(getTableData().gameTable.pokerList);
            }
        }
    }

    /**
     * Does nothing without table data. The amount is set before centering because the pot's width
     * depends on it; for example, a 1200 background with a 100-wide pot puts x at 550. The y
     * position keeps the value from initTable.
     */
    protected void setCommunityPots(int pots)
    {

        if (getTableData() != null)
        {
            getTableData().gameTable.totalCoinInTable = pots;
            communityPot.setAmount(pots);
            POTS_CENTER_POS[0] = (getBackgroundWidth() - communityPot.rect.width) / 2;
            communityPot.moveToPoint(POTS_CENTER_POS[0], POTS_CENTER_POS[1]);
        }
    }

    /**
     * Returns the first existing player with the id, or null when none matches or before initTable
     * has created the players.
     */
    public Player getPlayerOnTable(int playerId)
    {
        if (players != null)
        {
            for (Player player : players)
            {
                if (player.isExist() && player.getPlayerId() == playerId)
                {
                    return player;
                }
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * A non-null result means the local user is seated; many handlers branch on it.
     */
    public Player getMyPlayerOnTable()
    {
        return getPlayerOnTable(DataCenter.profile.userID);
    }

    public boolean isGameSitRequested()
    {
        return gameSitRequested;
    }

    /**
     * Nothing is done on resume; the frame loop restarts from surfaceCreated.
     */
    public void onResume()
    {

    }

    /**
     * Releases the background bitmap and the stage after the dispatcher's own disposal; both are
     * null-checked, since the stage exists only after firstTimeInit.
     */
    @Override
    public void dispose()
    {

        super.dispose();

        if (background != null)
        {
            background.dispose();
        }

        if (stage != null)
        {
            stage.dispose();
        }
    }
}
