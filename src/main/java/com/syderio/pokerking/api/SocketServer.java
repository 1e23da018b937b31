/*
 * Keeps one TCP connection and splits its incoming byte stream into length-prefixed packets.
 * connect opens the socket and starts a daemon reader thread. That thread fills a shared buffer
 * and passes each complete packet to onResponse, while subclasses override the on* hooks. write
 * sends raw bytes under a lock on the output stream. A finished read loop, or a write error saying
 * the socket is closed, goes through notifyClose, which clears the connected flag and calls
 * onLostConnectError. The address must be set before connect.
 */
package com.syderio.pokerking.api;

import android.util.Log;

import com.syderio.network.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

public abstract class SocketServer {
	/**
	 * Only a SocketException whose message mentions a closed socket is treated as a lost
	 * connection.
	 */
	private static final Pattern SOCKET_CLOSED_MESSAGE = Pattern.compile("^.*(?:Socket.*closed).*$",Pattern.CASE_INSENSITIVE);
	private static final AtomicLong ID = new AtomicLong();
	private volatile String host;
	private volatile int port;
	private Thread readThread;
	private volatile Socket socket;
	private final ByteArrayBuffer packet = new ByteArrayBuffer(4 * 1024);
	
	/**
	 * Body size announced by the current header, or 0 while no header is pending; only connect and
	 * the reader thread touch it and packet.
	 */
	private int length;
	private volatile OutputStream out;
	
	public SocketServer(){}
	
	public SocketServer(String host,int port){
		this();
		this.host = host;
		this.port = port;
	}
	
	public void setAddress(String host,int port){
		this.host = host;
		this.port = port;
	}
	
	private volatile boolean connected = false;
	 
	public boolean isConnected(){
		return connected;
	}
	
	public boolean haveConnected(){
		return socket != null;
	}
	
	public void connect(){
		// Refuses a second connect while the old reader still runs, since both would share the
		// packet buffer and length.
		if(readThread != null && readThread.isAlive()){
			throw new IllegalStateException();
		}
		try{
			packet.clear();
			length = 0;
			out = null;
			
			socket = new Socket();
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			// Connect timeout is 10000 ms; a failure lands in the catch and fires onConnectError.
			socket.connect(new InetSocketAddress(host,port),10000);
			out = socket.getOutputStream();
			connected = true;
			final long tid = ID.incrementAndGet();
			readThread = new Thread(new ReadJob());
			readThread.setName("game socket read#" + tid );
			readThread.setDaemon(true);
			readThread.start();
			// Runs on the caller's thread after the reader has started, so onResponse may fire
			// before this returns.
			onConnected();
			
		}catch(IOException e){
			Log.e("SOCKET_SERVER", e.getMessage(),e);
			connected = false;
			onConnectError();
		}
		
		
	}
	
	/**连接建立*/
	public void onConnected(){
		
	}
	
	/**连接异常*/
	public void onConnectError(){
		
	}
	
	/**断开*/
	public void onLostConnectError(){
		
	}
	
	public void disconnect(){
		try{
			// Cleared first so the reader loop stops at its next check; closing the socket also
			// ends a blocked read with a SocketException.
			connected = false;
			if(socket != null){
				socket.close();
				out = null;
			}
			if(readThread != null && readThread.isAlive()){
				readThread.interrupt();
				readThread = null;
			}
		}catch(IOException e){
			
		}
	}
	
	public void onResponse(byte[] response){
		
	}
	
	private void notifyClose(){
		connected = false;
		onLostConnectError();
	}
	
	protected boolean write(byte[] request){
		boolean success = false;
		try{
			if(connected){
				if(out != null){
					// Serialises callers so two requests never interleave their bytes on the wire.
					synchronized(out){
						out.write(request);
						success = true;
					}
				}
			}
		}catch(Throwable t){
			if(t instanceof SocketException){
				// String.valueOf turns a null message into "null", so the matcher never receives
				// null.
				if(SOCKET_CLOSED_MESSAGE.matcher(String.valueOf(t.getMessage())).matches()){
					notifyClose();
				}
			}
		}
		return success;
	}
	
	private class ReadJob implements Runnable{

		@Override
		public void run() {
			PushbackInputStream in = null;
			try{
				in = new PushbackInputStream(socket.getInputStream());
			}catch(IOException e){
				notifyClose();
				return ;
			}
			
			while (true) {
				if(!connected){
					break;
				}
				try {
					int available = in.available();
					if (0 < available) {
						// each packet starts with a 4-byte length header
						if (length == 0 && packet.isEmpty()) {
							byte[] b = new byte[4];
							new DataInputStream(in).readFully(b);
							// A header of 0 yields an empty response on this same pass, because
							// packet.length() already equals length.
							length = Packet.byte2int(b, 0);
							if (length < 0) {
								// a negative length cannot frame a packet; drop the connection
								length = 0;
								break;
							}
						}
						if (packet.length() < length) {
							// Reads no more than the rest of the body, so bytes of the next packet
							// stay in the stream; e.g. length 100, 60 buffered, 80 available reads
							// at most 40.
							int min = Math.min(length - packet.length(), available);
							byte[] b = new byte[min];
							int len = in.read(b);
							packet.append(b, 0, len);
						}

						if (length == packet.length()) {
							byte[] response = packet.toByteArray();
							packet.clear();
							length = 0;
							onResponse(response);
						}
						continue;
					}
					// block until more data arrives or the stream ends
					int read = in.read();
					if (0 <= read) {
						in.unread(read);
						continue;
					}
					// read returned -1, meaning the peer closed the stream.
					break;
				} catch (Throwable t) {
					// Any other error is logged and the loop tries again.
					if (t instanceof SocketException) {
						break;
					}
					Log.e("SOCKET_SERVER", t.getMessage(), t);
				}

			}
			
			notifyClose();
		}
		
		
	}
}
