/*
 * Multipart entity that counts bytes written by wrapping each writeTo stream.
 */
package cn.valbetor.tiny.net;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	private ByteListener listener;

	public void setListener(ByteListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new wrapper per call restarts the count at zero; the listener must be set beforehand,
		// as the wrapper calls it unconditionally.
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}
}
