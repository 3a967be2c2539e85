/*
 * Wraps the stream passed to writeTo in a new CountingOutputStream, so every chunk of the
 * multipart body reaches the real stream first and the listener then hears the total written so
 * far. Each writeTo call makes a new counter, so a body written twice reports from zero again. The
 * listener runs on whatever thread writes the body, once per write call.
 */
package com.obdatia.city.yb.vo.interaction;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart request body that tells its listener, as it is written out, how many bytes have
 * gone so far (used to follow a picture upload).
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	// Counts every byte that passes through and reports the running total.
	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// This is a running total, not the chunk size: writes of 4096 and then 1000 bytes
			// report 4096 and then 5096.
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
