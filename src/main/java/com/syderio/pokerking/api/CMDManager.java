/*
 * Chooses a server from the configured list and asks it for the game server's location. chooseCMD
 * picks a random "host:port" entry from cmdServers, which ConfUtil.getConf fills. MakeCMD saves
 * the success and failure callbacks and connects on a background thread. The CMDService then calls
 * succ or fail on this object. succ publishes the returned address into HoldemServerApi's static
 * fields before it runs the callback.
 */
package com.syderio.pokerking.api;

import com.syderio.common.StringUtils;
import com.syderio.common.ThreadUtil;
import com.syderio.common.math.RandomUtils;
import com.syderio.holdem.CMDListener;
import com.syderio.holdem.CMDService;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

public class CMDManager implements CMDListener {
	/**
	 * Default address, replaced by chooseCMD whenever cmdServers has entries.
	 */
	public static String SERVER_HOST = "cm1.service.example";
	public static int SERVER_PORT = 20020;

	public static List<String> cmdServers = new ArrayList<String>();

	public CMDManager() {
		chooseCMD();
	}

	public void chooseCMD() {
		List<String> allList = cmdServers;
		if (allList != null && allList.size() != 0) {
			// The draw is taken modulo the list size, which keeps the index inside the list; with
			// three servers a draw of 17 gives index 2.
			int ccIndex = RandomUtils.nextInt(allList.size() * 10) % allList.size();
			String serverString = allList.get(ccIndex);
			// Each entry must hold a host and a port separated by a colon.
			String[] arr = StringUtils.split(serverString, ':');
			SERVER_HOST = arr[0];
			SERVER_PORT = Integer.parseInt(arr[1]);
		} else {
			// With no servers the host and port keep their current values, and the user gets a
			// cannot-connect message whose action exits through HoldemSocketApi.
			Utils.showMessage(null,Utils.getString(R.string.cannot_connect_server), null,
					null,
					Utils.postToUI(new Runnable() {
						@Override
						public void run() {
							HoldemSocketApi.exit();
						}
					}));
		}
	}

	private CMDService cmd;

	private Runnable succ;
	private Runnable fail;

	/**
	 * Calling this again before a result arrives replaces the stored callbacks and the service, so
	 * the result then goes to the newer pair.
	 */
	public void MakeCMD(String serverId, final Runnable s, final Runnable f) {
		this.succ = s;
		this.fail = f;
		cmd = new CMDService(SERVER_HOST, SERVER_PORT, serverId);
		cmd.setClientId("1");
		cmd.setVersion(HoldemServerApi.APP_VERSION);
		ThreadUtil.execute(new Runnable() {
			public void run() {
				cmd.connectEx(CMDManager.this);
			}
		});
	}

	@Override
	public void fail(String serverId) {
		// The service is destroyed before the failure callback runs.
		cmd.destroy();
		if (this.fail != null) {
			fail.run();
		}
	}

	@Override
	public void succ(String serverId, String ip, int port, String api) {
		HoldemServerApi.SERVER_ID = serverId;
		HoldemServerApi.SERVER_IP = ip;
		HoldemServerApi.SERVER_PORT = port;
		// Both base URLs come from the returned api value, so "X" gives "X/api/" and "X/mobile/".
		HoldemServerApi.API_SERVER = api + "/api/";
		HoldemServerApi.MOBILE_SERVER = api + "/mobile/";

		// This must come after MOBILE_SERVER is set, because the PayPal URL is built on it.
		HoldemServerApi.PayPal_url = HoldemServerApi.MOBILE_SERVER + HoldemServerApi.PayPal_url_sufix;
		HoldemServerApi.getInstance().setServerId(serverId);
		cmd.destroy();
		if (this.succ != null) {
			this.succ.run();
		}
	}
}
