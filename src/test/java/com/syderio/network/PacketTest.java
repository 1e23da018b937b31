package com.syderio.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.syderio.pokerking.api.SocketServer;

/** The game-socket frame: what the client writes and what the older manager and the socket read. */
public class PacketTest {

	@Test
	public void requestFrameHasLengthHeaderAndReadsBack() throws Exception {
		// GameSocket's request with no session: '$', 80, 0, the command line.
		Packet p = new Packet();
		p.writeByte((byte) '$');
		p.writeInt(80);
		p.writeInt(0);
		p.writeString("GETMYCOIN -x3");
		p.finishPacket();
		byte[] frame = p.getPacket();

		byte[] expected = new byte[] { 0, 0, 0, 0x1a, '$', 0, 0, 0, 0x50, 0, 0, 0, 0, 0, 0, 0, 0x0d,
				'G', 'E', 'T', 'M', 'Y', 'C', 'O', 'I', 'N', ' ', '-', 'x', '3' };
		assertArrayEquals(expected, frame);
		assertEquals(frame.length - 4, Packet.byte2int(frame, 0));

		Packet in = new Packet();
		in.setPacket(Arrays.copyOfRange(frame, 4, frame.length));
		assertEquals('$', in.readByte());
		assertEquals(80, in.readInt());
		assertEquals(0, in.readInt());
		assertEquals("GETMYCOIN -x3", in.readString());
		assertFalse(in.isReadAvailable());
	}

	@Test
	public void readsUtf8StringsNumbersAndChars() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		byte[] name = "Zo\u00eb".getBytes("UTF-8");
		out.writeInt(name.length);
		out.write(name);
		out.writeLong(5000000000L);
		out.writeFloat(2.5f);
		out.writeInt(-7);
		out.writeChars("ok");
		out.writeByte(1);

		Packet in = new Packet();
		in.setPacket(bos.toByteArray());
		assertEquals("Zo\u00eb", in.readString());
		assertEquals(5000000000L, in.readLong());
		assertEquals(2.5f, in.readFloat(), 0f);
		assertEquals(-7, in.readInt());
		assertEquals("ok", new String(in.readCharArray(2)));
		assertTrue(in.isReadAvailable());
		assertEquals(1, in.readByte());
		assertFalse(in.isReadAvailable());
		assertEquals(-2, Packet.byte2int(new byte[] { 9, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe }, 1));
	}

	@Test
	public void socketReadsFramesWhoseHeaderArrivesInTwoSegments() throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final BlockingQueue<byte[]> got = new LinkedBlockingQueue<byte[]>();
		SocketServer client = new SocketServer("127.0.0.1", ss.getLocalPort()) {
			@Override
			public void onResponse(byte[] response) {
				got.add(response);
			}
		};
		client.connect();
		Socket peer = ss.accept();
		OutputStream out = peer.getOutputStream();
		out.write(new byte[] { 0, 0 });
		out.flush();
		Thread.sleep(300);
		out.write(new byte[] { 0, 3, 'a', 'b', 'c', 0, 0, 0, 1, 'd' });
		out.flush();
		assertArrayEquals("abc".getBytes("UTF-8"), got.poll(5, TimeUnit.SECONDS));
		assertArrayEquals("d".getBytes("UTF-8"), got.poll(5, TimeUnit.SECONDS));
		client.disconnect();
		peer.close();
		ss.close();
	}
}
