/*
 * Output stream filter that forwards every write and tells its listener the cumulative byte count
 * after each one.
 */
package cn.valbetor.tiny.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	private final ByteListener listener;
	private long bytesWritten;

	public ProgressOutputStream(OutputStream out, ByteListener listener) {
		super(out);
		this.listener = listener;
		this.bytesWritten = 0L;
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		listener.onBytesWritten(++bytesWritten);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);
		// Adds the requested length, e.g. writes of 100 then 50 bytes report 100 then 150;
		// write(byte[]) reaches here through FilterOutputStream.
		bytesWritten += length;
		listener.onBytesWritten(bytesWritten);
	}
}
