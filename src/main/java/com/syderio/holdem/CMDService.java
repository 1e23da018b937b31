package com.syderio.holdem;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the CMD dispatcher, which tells the game server (ip, port) and the HTTP API base to use.
 * Framing as on the game socket: [int32 length][body]. Request body: '$', int32 80, int32 0 (no
 * session), string "SERVER -c<clientId> -v<version> [-s<serverId>] -x1" (string = int32 length +
 * UTF-8). Reply body: '$', int32 241, int32 request id, plain UTF-8 JSON
 * {"result":1,"sid":..,"ip":..,"port":..,"api":"http://host:port"}.
 */
public class CMDService {
	private static final int TIMEOUT = 10 * 1000;

	private final String host;
	private final int port;
	private final String serverId;
	private String clientId;
	private String version;
	private Socket socket;

	public CMDService(String host, int port, String serverId) {
		this.host = host;
		this.port = port;
		this.serverId = serverId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** Blocks until the dispatcher answers, then calls listener.succ, or listener.fail on any failure. */
	public void connectEx(CMDListener listener) {
		JSONObject reply;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			String line = "SERVER -c" + clientId + " -v" + version + (serverId == null ? "" : " -s" + serverId) + " -x1";
			byte[] cmd = line.getBytes("UTF-8");
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(frame);
			out.writeInt(1 + 4 + 4 + 4 + cmd.length);
			out.writeByte('$');
			out.writeInt(80);
			out.writeInt(0);
			out.writeInt(cmd.length);
			out.write(cmd);
			socket.getOutputStream().write(frame.toByteArray());

			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			DataInputStream bin = new DataInputStream(new ByteArrayInputStream(body));
			if (bin.readByte() != '$' || bin.readInt() != 241) {
				throw new IOException("not a dispatcher reply");
			}
			bin.readInt();
			reply = JSONObject.parseObject(new String(body, 9, body.length - 9, "UTF-8"));
		} catch (Exception e) {
			listener.fail(serverId);
			return;
		}
		if (reply != null && reply.getIntValue("result") == 1) {
			listener.succ(reply.getString("sid"), reply.getString("ip"), reply.getIntValue("port"), reply.getString("api"));
		} else {
			listener.fail(serverId);
		}
	}

	public void destroy() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}
}
