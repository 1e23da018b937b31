/*
 * Builds and parses game-socket frames: writes append big-endian fields to an internal buffer,
 * finishPacket prefixes the length, and getPacket returns the bytes; for reading, setPacket wraps
 * a received array and the read methods consume it in order.
 */
package com.syderio.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One game-socket frame, big-endian. A string is an int32 byte length followed by its UTF-8
 * bytes. finishPacket puts the 4-byte length of the body in front, as the socket reader expects.
 */
public class Packet {
	/**
	 * Writing and reading use separate buffers; reads need setPacket first.
	 */
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ByteArrayInputStream bin;
	private DataInputStream in;

	public void writeByte(byte b) {
		out.write(b);
	}

	public void writeInt(int v) {
		// High byte first; write keeps the low eight bits, so 300 gives 00 00 01 2C.
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	public void writeString(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeInt(b.length);
		out.write(b, 0, b.length);
	}

	/**
	 * Call once after the last write: a second call would prefix the whole frame again.
	 */
	public void finishPacket() {
		byte[] body = out.toByteArray();
		out.reset();
		writeInt(body.length);
		out.write(body, 0, body.length);
	}

	public byte[] getPacket() {
		return out.toByteArray();
	}

	public void setPacket(byte[] data) {
		bin = new ByteArrayInputStream(data);
		in = new DataInputStream(bin);
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public long readLong() throws IOException {
		return in.readLong();
	}

	public float readFloat() throws IOException {
		return in.readFloat();
	}

	public String readString() throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/** Reads n two-byte chars. */
	public char[] readCharArray(int n) throws IOException {
		char[] c = new char[n];
		for (int i = 0; i < n; i++) {
			c[i] = in.readChar();
		}
		return c;
	}

	public boolean isReadAvailable() {
		return bin.available() > 0;
	}

	/**
	 * Masks stop sign extension, so bytes FF FF FF FE give -2 and 00 00 01 2C gives 300.
	 */
	public static int byte2int(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}
}
