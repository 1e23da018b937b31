/*
 * Routes the account, lobby and friend calls of HoldemServerApi over one persistent game socket
 * instead of plain HTTP. Most requests build a map with short keys and pass it to the
 * MessageCenter singleton, wrapped in a GameListenerAdapter that hands the reply to the caller's
 * QAsyncHandler. Connecting goes through changeServer, which disconnects and lets CMDManager pick
 * a server, and then checkAndConnect0, which registers this object for socket and notify events
 * and runs the waiting task once the server sends WELCOME. The on handler reacts to those events:
 * it takes the salt from WELCOME, shows the starter-bonus, server-stop and login-elsewhere
 * dialogs, and offers a reconnect dialog when the link drops while logged in. Shared static state
 * is the login-elsewhere flag, the re-login listener and a small debug log buffer.
 */
package com.syderio.pokerking.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PKUtils;
import com.syderio.common.StringUtils;
import com.syderio.common.WrapHandler;
import com.syderio.common.WrapResultHandler;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.IGame;
import com.syderio.pokerking.PKActivity;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.utils.INetResLoad;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HoldemSocketApi extends HoldemServerApi implements GameListener {
	/**
	 * Text view of the on-screen debug overlay. It stays null until debugView has run, and dLog
	 * only appends to it once it is set.
	 */
	private static TextView debug_tx;
    /**
     * Shared exit action for the "exit" buttons of the connection-lost and no-network dialogs,
     * wrapped by Utils.postToUI.
     */
    private static final Runnable exitUIRun = Utils.postToUI(new Runnable() {
        @Override
		public void run() {
            HoldemSocketApi.exit();
        }
    });
	
	/**
	 * Passed to loginSessid after a reconnect. Once the session login reply arrives, it calls
	 * MessageCenter.resendCommands.
	 */
	private static GameListener reLogin = new GameListener() {
		
		@Override
		public void on(GameEvent evt) {

			MessageCenter.getInst().resendCommands();
		}
	};

	/**
	 * Set once the server reports a login from another device. From then on netCloseNotify returns
	 * without a dialog, so a reconnect prompt never appears on top of the forced-exit dialog. It
	 * is volatile because on() writes it and static code reads it.
	 */
	private static volatile boolean mloginAnotherDevice = false;


	public boolean isChangeServer() {
		return isChangeServer;
	}

	public void setChangeServer(boolean isChangeServer) {
		this.isChangeServer = isChangeServer;
	}

	/**
	 * When true, a CLOSE event is not treated as a lost connection, so no reconnect dialog appears
	 * during a server switch. changeServer does not set it; callers do that through
	 * setChangeServer.
	 */
	private boolean isChangeServer = false;

	/**
	 * Rebuilt by finishLogin on each login and sorted by ascending "type". The getter returns this
	 * same live list.
	 */
	private List<JSONObject> sitAndGoTypeList = new ArrayList<JSONObject>();
	
	/**
	 * Disconnects, clears the session and finishes the current activity before System.exit(0) ends
	 * the process; nothing after that call runs.
	 */
	public static void exit() {
		getInst().getGameSocket().disconnect();
		getInst().clearSession();
		Activity active = Utils.getCurrentActivity();
		if (active != null)	active.finish();
		System.exit(0);
	}

	private final GameSocket gameSocket;
	
	/**
	 * Creates the single GameSocket and installs GameSocketManager2 as the TXSocketManager
	 * instance. It adds a shutdown hook that disconnects, and an INetResLoad that forwards image
	 * and gift lookups to this API. The hook and the forwarders call getInst() instead of
	 * capturing this, so they look up the shared instance when they run.
	 */
	protected HoldemSocketApi() {
		gameSocket =  new GameSocket();
		TXSocketManager.setInstance(new GameSocketManager2());
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				HoldemSocketApi.getInst().getGameSocket().disconnect();
			}
		}));
        INetResLoad.setInst(new INetResLoad(){

            @Override
            public void loadUserHeadImage(long userId, QAsyncHandler<Bitmap> callback) {
                HoldemSocketApi.getInst().loadUserHeadImage(userId, callback);
            }

            @Override
            public void loadGiftImage(int giftID, QAsyncHandler<Bitmap> callback) {
                HoldemSocketApi.getInst().loadGiftImage(giftID, callback);
            }

            @Override
            public String giftUrl(int giftId) {
                return HoldemSocketApi.getInst().giftUrl(giftId);
            }
        });
	}
	
	public GameSocket getGameSocket() {
		return gameSocket;
	}
	
	/**
	 * Reports only the socket state; whether a user is logged in is tracked separately by isLogin.
	 */
	public boolean isConnected() {
		return gameSocket.isConnected();
	}
	
	/**
	 * getInst() casts the result, so it relies on the shared instance being a HoldemSocketApi. One
	 * lock with HoldemServerApi.getInstance(): GameSocket's send thread, started while the first
	 * instance is built, must wait for it rather than build a second one.
	 */
	public synchronized static HoldemServerApi getInstance() {
		return HoldemServerApi.getInstance();
	}
	
	public static HoldemSocketApi getInst() {
		return (HoldemSocketApi)getInstance();
	}
	
	/**
	 * When the socket is down, pushes a LOGIN command with null parameters. Its listener removes
	 * itself from the "LOGIN" listeners before running the task, so the task runs once. When the
	 * socket is up, the task runs at once on the calling thread.
	 */
	public void ifLoginedRun(final Runnable task) {
		if (!isConnected()) {
			MessageCenter.getInst().pushcommand("LOGIN", null, new GameListener() {
				@Override
				public void on(GameEvent evt) {
					HoldemSocketApi.getInst().getGameSocket().removeListener("LOGIN", this);
					task.run();
				}
			});
		} else {
			task.run();
		}
	}
	
	@Override
	public void logout(Activity context, Runnable callback) {
		super.logout(context, callback);
		getInst().getGameSocket().disconnect();
		getInst().getGameSocket().setSessid(null);
		getInst().clearSession();
		CacheUtil.clear();
		System.gc();
	}
	
	@Override
	public void autoLogin(final PKActivity activity, final QAsyncHandler<String> callback) {
        Runnable succ = Utils.postToUI(new Runnable() {
            @Override
            public void run() {
                autoLogin0( activity,  callback);
            }
        });

        Runnable fail = Utils.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onThrowable(null, null);
            }
        });

        new CMDManager().MakeCMD(null, succ, fail);
	}

    /**
     * Disconnects first so that the next checkAndConnect0 finds the socket closed and opens a new
     * connection to SERVER_IP and SERVER_PORT, which MakeCMD may have changed.
     */
    public void changeServer(String serverId, Runnable succ, Runnable fail){

        gameSocket.disconnect();
        new CMDManager().MakeCMD(serverId, succ, fail);
    }

    @Override
    public void autoLogin0(final PKActivity activity, final QAsyncHandler<String> callback) {
        checkAndConnect0(Utils.postToUI(new Runnable() {
            @Override
            public void run() {
                autoLogin1(activity, callback);
            }
        }));
    }

	
	/**
	 * Full connect path: choose a server, then connect and wait for WELCOME before running task.
	 * If no server can be reached, a "cannot connect" dialog is shown and its button exits the
	 * app.
	 */
	public void checkAndConnect(final Runnable task) {
        Runnable succ = Utils.postToUI(new Runnable() {
            public void run() {
                checkAndConnect0(task);
            }
        });

        Runnable fail = Utils.postToUI(new Runnable() {
            @Override
            public void run() {
                Utils.showMessage(null, Utils.getString(R.string.cannot_connect_server), null, null, Utils.postToUI(new Runnable() {
                    public void run() {
                        HoldemSocketApi.exit();
                    }
                }));
            }
        });

        changeServer(null, succ, fail);
	}

    /**
     * Synchronized, so two callers cannot both see a closed socket and register listeners and
     * connect twice. If the socket is already connected, task runs at once on the calling thread;
     * otherwise it waits for the next WELCOME. A null task just connects.
     */
    public synchronized void checkAndConnect0(final Runnable task) {
        if (!gameSocket.isConnected()) {
            // Clears any leftover socket state before the address is set and a new connection is
            // opened.
            gameSocket.disconnect();

            // Resets AES.my_salt to its starting value for the new connection; the WELCOME branch
            // of on replaces it with the salt the server sends.
            AES.my_salt = "YOUR_INITIAL_SALT";
            gameSocket.setAddress(SERVER_IP, SERVER_PORT);
            // CONNECT, CLOSE and IO_ERROR events all go to on(), which decides whether to show the
            // connection-lost dialog.
            gameSocket.addListener("CONNECT", this);
            gameSocket.addListener("CLOSE", this);
            gameSocket.addListener("IO_ERROR", this);

            // Drops this object's notify registrations before asking again for table, message,
            // new-message, welcome, server-stop and login-elsewhere notifications, all handled in
            // on().
            MessageCenter.getInst().dropNotify(this);
            MessageCenter.getInst().askTableNotify(this);
            MessageCenter.getInst().askMessageNotify(this);
            MessageCenter.getInst().askNewMessageNotify(this);
            MessageCenter.getInst().askWellcomeNotify(this);
            MessageCenter.getInst().askServerStopNotify(this);
            MessageCenter.getInst().askLoginAnotherNotify(this);

            if (task != null) {
                // A one-shot listener: it runs task on the next WELCOME only. on() gets the same
                // WELCOME separately and reads the salt from it.
                gameSocket.addListener("WELCOME", new GameListenerOnce() {
                    public void doOn(GameEvent evt) {
                        task.run();
                    }
                });
            }


            // Connects only after every listener is in place, so CONNECT and WELCOME events cannot
            // arrive before anyone is listening.
            gameSocket.connect();
        } else if (task != null) {
            task.run();
        }
    }
	
	/**
	 * Lets the posted Runnable in autoLogin0 reach the base class autoLogin0; a plain autoLogin0
	 * call inside that anonymous class would resolve to this override and connect again.
	 */
	private void autoLogin1(PKActivity activity, QAsyncHandler<String> callback) {
		super.autoLogin0(activity, callback);
	}
	
	@Override
	public synchronized void on(GameEvent evt) {
		boolean loginAnother = false;
		
		boolean closeNotify = false;
		
		if (evt.isNotify()) {
			if ("WELCOME".equals(evt.getType())) {
				// The server's salt replaces the starting value, and setProtocol then sends
				// "o"="2" with no reply listener.
				AES.my_salt = evt.getJsonObj().getString("salt");
				setProtocol();
			} else if ("MESSAGE".equals(evt.getType())) {
				JSONObject obj = evt.getJsonObj();
				String title = obj.getString("title");
				String content = obj.getString("text");
				Byte type = obj.getByte("type");
				int chips = obj.getIntValue("chip");

                // Only messages of type 1 lead to the starter-bonus dialog; other types are
                // ignored here.
                if(type == 1){
                    onRecvStarterBonus(title, content, chips);
                }
			} else  if ("SERVERSTOP".equals(evt.getType())) {

				String title = Utils.getString(R.string.game_server_stop_title);
				String content = Utils.getString(R.string.game_server_stop_content);
				String ok = Utils.getString(R.string.game_server_stop_ok);
				Utils.showMessage(null, title, content, ok, null, null,null, Utils.postToUI(new Runnable() {
					public void run() {
						HoldemSocketApi.exit();
					}
				}));
			} else if ("LOGININANOTHER".equals(evt.getType())) {
				loginAnother = true;
			}
		}
		
		// A GAME event with code 131 is handled the same way as the LOGININANOTHER notify.
		if(evt.getType().equals("GAME") && evt.getCode() == 131){
			loginAnother = true;
		} else if (evt.getType().equals("CLOSE")) {

			if (getInst().isChangeServer() == false) {
				closeNotify = true;
			} else {
				//切换服务器的时候不网络断开不做提示
				closeNotify = false;
			}

		} else if (evt.getType().equals("IO_ERROR")) {
			closeNotify = true;
		}

		// Shows the reconnect dialog only if a user is logged in, and not while the current
		// activity implements IGame.
		if(closeNotify == true && this.isLogin()){
			if(Utils.currentActivity == null || IGame.class.isInstance(Utils.currentActivity) == false){
				netCloseNotify();
			}
		}
		
		if (loginAnother) {
			// The flag is set before the dialog, so any later drop stays silent in netCloseNotify.
			// The dialog's OK button closes the TXSocketManager system and then exits the process.
			mloginAnotherDevice = true;
			String title = Utils.getString(R.string.login_another_device_title);
			String content = Utils.getString(R.string.login_another_device_content);
			String ok = Utils.getString(R.string.login_another_device_ok);
			Utils.showMessage(null, title, content, ok, null, Utils.postToUI(new Runnable() {
				public void run() {
					TXSocketManager.getInstance().closeSystem();
					HoldemSocketApi.exit();
				}
			}), null, null);
		}
	}
	
	/**
	 * Reconnect flow: the dialog's reconnect button shows a progress dialog and queues a task with
	 * GameSocket.addTask. That task returns at once if the socket is already connected; otherwise
	 * it waits for a network address, reconnects, and then logs in again with the stored session
	 * id. The exit button runs exitUIRun.
	 */
	public static void netCloseNotify() {
		if (mloginAnotherDevice) return;
		String message = Utils.getString(R.string.lost_connection);
		String reconnectText = Utils.getString(R.string.reconnect_server);
		Utils.showMessage(null, null, message, reconnectText, Utils.getString(R.string.exit), Utils.postToUI(new Runnable() {
			@Override
			public void run() {
				if (Utils.getCurrentActivity() != null){
					final ProgressDialog pd = new ProgressDialog(Utils.getCurrentActivity());
					pd.setTitle(Utils.getString(R.string.reconnecting_server));
					pd.show();

					GameSocket.addTask(new Runnable() {						
						@Override
						public void run() {
							// The connection may have come back while the task waited in the
							// queue; in that case it only closes the progress dialog.
							if (HoldemSocketApi.getInst().isConnected()) {
								if (pd.isShowing()){
									pd.dismiss();
								}
								return;
							}
							final Runnable task = new Runnable() {
								@Override
								public void run() {
									if (pd.isShowing()){
										// Any error from dismiss is ignored, so the session login
										// below still runs.
										try {
											pd.dismiss();
										}catch(Throwable e){

										}
									}
									// Logs in with the stored session id instead of email and
									// password; reLogin then resends MessageCenter's commands.
									HoldemSocketApi.getInst().loginSessid(HoldemSocketApi.getInst().getSessid(), reLogin);
								}
							};
							checkNetWorkAndRun(new Runnable() {
								@Override
								public void run() {
									HoldemSocketApi.getInst().checkAndConnect0(task);
								}
							});
						}
					});
				}
			}
		}), exitUIRun, null);
	}
	
	/**
	 * While Utils.getLocalIpAddress returns null, shows a "network not available" dialog whose
	 * retry button calls this method again. It keeps doing so until an address appears or the user
	 * picks exit. Once an address exists, task runs on the calling thread.
	 */
	public static void checkNetWorkAndRun(final  Runnable task) {
		if (Utils.getLocalIpAddress() == null) {
			String message = Utils.getString(R.string.network_not_available);
			String reconnectText = Utils.getString(R.string.reconnect_server);
			Utils.showMessage(null, null, message, reconnectText, Utils.getString(R.string.exit),  new Runnable() {
				@Override
				public void run() {
					checkNetWorkAndRun(task);
				}
			},  exitUIRun, null);
		} else {
			task.run();
		}
	}
	
	@Override
	public void signUp(final String email, final String pwd, final String screenName, final QAsyncHandler<String> callback) {
		if (!isConnected()) {
			checkAndConnect(new Runnable() {
				@Override
				public void run() {
					signUp(email, pwd, screenName, callback);
				}
			});
		} else {
			String encodeNick = URLEncoder.encode(screenName);
			String imei = PKUtils.getImei(HoldemApplication.app);
			Map<String,String> map = new HashMap<String,String>();
			map.put("u", email);
			map.put("l", "1");
			map.put("p", pwd);
			map.put("d", "1");
			map.put("v", APP_VERSION);
			map.put("i", imei);
			map.put("n", encodeNick);
			WrapHandler<String> h = new WrapHandler<String>(callback) {
				@Override
				public void doSuccess(String Content, Object cookie) throws Exception {
					setEmail(email);
					setPasswd(pwd);
				}			
			};
			MessageCenter.getInst().askSignup(map, new GameListenerAdapter(h));
		}
	}
	
	@Override
	public void login(final String email, final String pwd, final QAsyncHandler<String> callback) {
		if (!isConnected()) {
			checkAndConnect(new Runnable() {
				@Override
				public void run() {
					login(email, pwd, callback);
				}
			});
		} else {
			
			String imei = PKUtils.getImei(HoldemApplication.app);
			Map<String,String> map = new HashMap<String,String>();
			map.put("u", email);
			map.put("l", "1");
			map.put("p", pwd);
			map.put("d", "1");
			map.put("w", "" + HoldemApplication.app.getWidth());
			map.put("h", "" + HoldemApplication.app.getHeight());
			map.put("v", APP_VERSION);
			map.put("i", imei);
			map.put("o", "2");
			WrapHandler<String> h = new WrapHandler<String>(callback) {
				@Override
				public void doSuccess(String Content, Object cookie) throws Exception {
					finishLogin(Content, email, pwd);
				}			
			};
			MessageCenter.getInst().askLogin(map, new GameListenerAdapter(h));
		}
	}
	
	@Override
	protected void finishLogin(String Content, String email, String pwd)
			throws Exception {
		super.finishLogin(Content, email, pwd);
		gameSocket.setSessid(this.getSessid());
        JSONArray sitNgoTyps = getSitNGoTypes();
        // Cleared before refilling, so a second login does not add duplicate entries.
        sitAndGoTypeList.clear();
        if(sitNgoTyps != null){
            for(int i = 0; i< sitNgoTyps.size(); i++){
                sitAndGoTypeList.add(sitNgoTyps.getJSONObject(i));
            }
        }

        Collections.sort(sitAndGoTypeList, new Comparator<JSONObject>() {
            public int compare(JSONObject o1, JSONObject o2) {
                return o1.getIntValue("type") - o2.getIntValue("type");
            }
        });

	}

    public List<JSONObject> getSitAndGoTypeList(){
        return this.sitAndGoTypeList;
    }
	
	@Override
	public void loginFacebook(final String access_token, final QAsyncHandler<String> callback) {
		if (!isConnected()) {
			checkAndConnect(new Runnable() {
				@Override
				public void run() {
					loginFacebook(access_token, callback);
				}
			});
		} else {
			
			String imei = PKUtils.getImei(HoldemApplication.app);
			Map<String,String> map = new HashMap<String,String>();
			map.put("a", access_token);
			map.put("l", "1");
			map.put("d", "1");
			map.put("w", "" + HoldemApplication.app.getWidth());
			map.put("h", "" + HoldemApplication.app.getHeight());
			map.put("v", APP_VERSION);
			map.put("i", imei);
			map.put("o", "2");
			WrapHandler<String> h = new WrapHandler<String>(callback) {
				@Override
				public void doSuccess(String Content, Object cookie) throws Exception {
					finishLogin(Content, null, null);
				}			
			};
			MessageCenter.getInst().askLoginFB(map, new GameListenerAdapter(h));
		}
	}
	
	@Override
	public void getLastMessage(QAsyncHandler callback) {
		MessageCenter.getInst().askLastMessage(new GameListenerAdapter(callback));
	}
	
	@Override
	public void getNewMessageCount(QAsyncHandler callback) {
		MessageCenter.getInst().askNewMessageCount(new GameListenerAdapter(callback));
	}

    @Override
    public void getUserInfo(long userId, QAsyncHandler callback) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("u", "" + userId);
        MessageCenter.getInst().askGetUserInfo(map, new GameListenerAdapter(callback));
    }
    
    @Override
	public void postGPS(double latitude, double longitude, QAsyncHandler callback) {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("a", "" + latitude);
    	map.put("n", "" + longitude);
    	MessageCenter.getInst().askPostGPS(map, new GameListenerAdapter(callback));
	}
	
	/**
	 * Sends the purchase over the socket with the signed data and signature URL-encoded. The HTTP
	 * variant below sends them as they are, and throws IllegalStateException unless a user is
	 * logged in.
	 */
	public void verifyGoogleInapp(String signedData, String signature, QAsyncHandler callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("d", URLEncoder.encode(signedData));
		map.put("s", URLEncoder.encode(signature));
		map.put("p", HoldemApplication.app.getPackageName().trim());
		MessageCenter.getInst().askGoogleInApp(map, new GameListenerAdapter(callback));
	}

	public void verifyGoogleInappHttp(String signedData, String signature, QAsyncHandler callback) {
		if (!isLogin()) throw new IllegalStateException();
		String url = "https://billing.example/checkout/verify";
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", this.getUserId().toString());
		map.put("d", signedData);
		map.put("s", signature);
		map.put("p", HoldemApplication.app.getPackageName().trim());
		httpClient.httpPost(url, map, callback, null, 1);
	}

	@Override
	public void clearGPS(QAsyncHandler<?> callback) {
		MessageCenter.getInst().askClearGps(new GameListenerAdapter(callback));
	}
	
	@Override
	public void clearUserGift(QAsyncHandler<String> callback) {
		WrapHandler<String> wh = new WrapHandler<String>(callback) {
			@Override
			public void doSuccess(String Content, Object cookie) throws Exception {
				setGiftId(0);
			}
		};
		MessageCenter.getInst().askClearGift(new GameListenerAdapter(wh));
	}
	
	@Override
	public void getOnlineCount(QAsyncStringHandler handle) {
		WrapHandler<String> wh = new WrapHandler<String>(handle) {
			@Override
			public void doSuccess(String Content, Object cookie) throws Exception {
				JSONObject obj = JSONObject.parseObject(Content);
				setOnlineCount(obj.getLongValue("count"));
			}
		};
		MessageCenter.getInst().askGetOnline(new GameListenerAdapter(wh));
	}
	
	@Override
	public void getPaypalList(QAsyncHandler callback) {
		MessageCenter.getInst().askPaypalList(new GameListenerAdapter(callback));
	}
	
	@Override
	public void getGiftList(QAsyncHandler<JSONObject> callback) {
		// The gift list is cached after the first successful fetch (result 1). The cached path
		// calls onCompleted(200, ...) synchronously, before this method returns.
		if (this.getGiftData() != null) {
			callback.onCompleted(200, getGiftData(), null);
		} else {		
			// A reply whose result is not 1 throws with the raw content as the message, so nothing
			// is cached and the next call fetches again.
			WrapResultHandler<String, JSONObject> cb = new WrapResultHandler<String, JSONObject>(callback) {					
				@Override
				public JSONObject doSuccess(String Content, Object cookie) throws Exception {
					JSONObject data = JSONObject.parseObject(Content);
					if (data.getIntValue("result") != 1) {
						throw new Exception(Content);
					}
					setGiftData(data);
					return getGiftData();
				}
			};	
			MessageCenter.getInst().askGetGiftList(new GameListenerAdapter(cb));
		}
	}
	
	@Override
	public void searchFriends(int pageNo, String key, QAsyncHandler callback) {
		// A blank key returns at once without sending anything and without calling the callback.
		if (StringUtils.isBlank(key)) {
			return;
		}
		key = URLEncoder.encode(key);
		Map<String, String> map = new HashMap<String, String>();
		map.put("k", key);
		map.put("n", "" + pageNo);
		MessageCenter.getInst().askSearchFriends(map, new GameListenerAdapter(callback));
	}
	
	@Override
	public void findFriends(int pageNo, QAsyncHandler callback) {
		MessageCenter.getInst().askGetFriends(new GameListenerAdapter(callback));
	}
	
	@Override
	public void findOnlineFriends(QAsyncHandler callback) {
		findFriends(1, callback);
	}
	
	@Override
	public void getTopRank(QAsyncHandler callback) {
		MessageCenter.getInst().askTopRank(new GameListenerAdapter(callback));
	}
	
	/**
	 * Called from the WELCOME branch of on with a null listener, so any reply is not handled here.
	 */
	public void setProtocol() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("o", "2");
		MessageCenter.getInst().askProtocol(map, null); 
	}
	
	public void getTableInfo(String tableId, QAsyncHandler callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", tableId);
		MessageCenter.getInst().askTableInfo(map, new GameListenerAdapter(callback));
	}

	/**
	 * Does not check the connection first. On the reply, finishLogin reads the raw JSON. If it
	 * throws, the process exits and callback is never called; otherwise callback gets the same
	 * event.
	 */
	public void loginSessid(String sessid, final GameListener callback) {
		String imei = PKUtils.getImei(HoldemApplication.app);
		Map<String,String> map = new HashMap<String,String>();
		map.put("l", "1");
		map.put("d", "1");
		map.put("w", "" + HoldemApplication.app.getWidth());
		map.put("h", "" + HoldemApplication.app.getHeight());
		map.put("v", APP_VERSION);
		map.put("i", imei);
		map.put("s", sessid);
		map.put("o", "2");
		GameListener l = new GameListener() {
			@Override
			public void on(GameEvent evt) {
				try {
					finishLogin(evt.getJson(), null, null);
				} catch (Exception e) {
					HoldemSocketApi.exit();
					return;
				}
				callback.on(evt);
			}
		};
		MessageCenter.getInst().askLogin(map, l);

	}
	
	@Override
	public void readMessage(Long messageId, QAsyncHandler callback) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "" + messageId);
		MessageCenter.getInst().askReadMessage(map, new GameListenerAdapter(callback));
	}
	
	@Override
	public void removeFriend(long friendId, QAsyncHandler<String> callback) {
		WrapHandler<String> w = new WrapHandler<String>(callback) {
			@Override
			public void doSuccess(String Content, Object cookie) throws Exception {
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("f", "" + friendId);
		MessageCenter.getInst().askRemoveFriend(map, new GameListenerAdapter(w));
	}
	
	@Override
	public void requestFriend(long friendId, QAsyncHandler<String> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("f", "" + friendId);
		MessageCenter.getInst().askRequestFriend(map, new GameListenerAdapter(callback));
	}
	
	public void acceptFriend(long friendId, QAsyncHandler<String> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("f", "" + friendId);
		MessageCenter.getInst().askAcceptFriend(map, new GameListenerAdapter(callback));
	}
	
	@Override
	protected void acceptedFriend(long friendId) {
		acceptFriend(friendId, null);
	}
	
	@Override
	public void modifyUserInfo(final String newScreenName, final String newPassword, QAsyncHandler<String> callback) {
		String passwd = getPasswd();
		Map<String, String> map = new HashMap<String, String>();
		map.put("n", StringUtils.isNotBlank(newScreenName) ? (URLEncoder.encode(newScreenName)) : newScreenName);
		map.put("o", passwd);
		map.put("p", newPassword != null ? newPassword : passwd);
		if (newPassword != null) {
			callback = new WrapHandler<String>(callback) {
				@Override
				public void doSuccess(String Content, Object cookie) throws Exception {
					int result = JSONObject.parseObject(Content).getIntValue("result");
					if (result == 1) {
						setPasswd(newPassword);
					}
				}
			};
		}
		MessageCenter.getInst().askModifyUserInfo(map, new GameListenerAdapter(new ModifyUserInfoHandler(callback, newPassword)));
	}
	
	@Override
	public void getMyCoin(QAsyncHandler<Long> callback) {
		// Reads "coin" from the reply, stores it with setCoin and returns it as the result for the
		// callback.
		WrapResultHandler<String, Long> wh = new WrapResultHandler<String, Long>(callback) {
			@Override
			public Long doSuccess(String Content, Object cookie) throws Exception {
				long coin = JSONObject.parseObject(Content).getLongValue("coin");
				setCoin(coin);
				return coin;
			}
		};
		MessageCenter.getInst().askGetMyCoin(new GameListenerAdapter(wh));
	}
	
	@Override
	public void updateTable(int tableId, int seatId, QAsyncHandler<String> callback) {
	}

	@Override
	public void getTableList(String roomId, QAsyncHandler<?> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("r", roomId);
		// The adapter carries "room" and roomId along with the reply, so the callback can tell
		// which room's list arrived.
		MessageCenter.getInst().askGetTableList(map, new GameListenerWithCookieAdapter("room", roomId, callback));
	}
	
	public void getTime(QAsyncStringHandler callback) {
		MessageCenter.getInst().askGetTime(new GameListenerAdapter(callback));
	}

	/**
	 * Only when DEBUG is set: inflates the overlay, replays the buffered lines and adds it as a
	 * 500 by 200 box at the top of the decor view, 20 pixels down with a transparent background.
	 * It then scrolls the enclosing ScrollView to the end.
	 */
	public static void debugView(Activity activity) {
		if (DEBUG) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View debugView = inflater.inflate(R.layout.debug_show, null);
			debugView.setClickable(false);
			debug_tx = (TextView) debugView.findViewById(R.id.debug_text);
			synchronized (debug_log) {
				for (String line : debug_log) {
					debug_tx.append(line+"\n");
				}
			}
			debug_tx.setBackgroundColor(Color.argb(0, 0, 0, 0));
			debug_tx.setClickable(true);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(500, 200);
			lp.leftMargin = 0;
			lp.topMargin = 20;
			lp.gravity = Gravity.TOP;
			View v = activity.getWindow().getDecorView();

			((FrameLayout)v).addView(debugView, lp);
			ScrollView sv = (ScrollView) debug_tx.getParent();
            if(sv != null){
                sv.scrollTo(0, debug_tx.getHeight() + 5);
            }
		}
	}
	/**
	 * Holds at most the 20 newest debug lines. Access locks on the list itself because dLog and
	 * debugView can run on different threads.
	 */
	private static List<String> debug_log = new ArrayList<String>();
	public static void dLog(final String log) {
		if (DEBUG) {
			synchronized (debug_log) {
				debug_log.add(log);
				// Example: adding a 21st line makes the size 21, so the oldest line is removed and
				// 20 remain.
				while(debug_log.size() > 20) {
					debug_log.remove(0);
				}
			}
			if (debug_tx != null) {
                // The append is posted, and the scroll is posted again from inside it, so the
                // scroll runs in a later message than the append and can use the text view's
                // updated height.
                Utils.post(new Runnable() {
                    public void run() {
                        debug_tx.append(log + "\n");
                        Utils.post(new Runnable() {
                            public void run() {
                                ScrollView sv = (ScrollView) debug_tx.getParent();

                                if(sv != null){
                                    sv.scrollTo(0, debug_tx.getHeight() + 5);
                                }
                            }
                        });
                    }
                });
			}
		}
	}

    /**
     * Finds the first "N of M" or "N / M" in content; "Day 2 of 7" gives n1 "2" and n2 "7". With
     * no match, both stay empty strings. The chips, n1 and n2 then fill the recv_content format
     * string.
     */
    public void onRecvStarterBonus(String title, String content, int chips){
        Pattern p = Pattern.compile("(\\d+) (of|/) (\\d+)");// 匹配的模式
        Matcher m = p.matcher(content);
        String n1 = "";
        String n2 = "";
        if (m.find()) {
           n1 = m.group(1);
           n2 = m.group(3);
        }
        Log.e("n1+n2", n1+ " "+ n2);
        String cString = String.format(HoldemApplication.app.getResources().getString(R.string.recv_content), chips + "", n1, n2 );
        Utils.showMessage(null, cString, null, null);
    }
	
}
