package de.mirorix.framework;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for properly releasing input streams and the associated connection when closing them. Delegates all requests to the contained input stream.
 * 
 */
class ReleasingInputStream extends InputStream {
	/**
	 * Kept as a field; close() disconnects handle, not owner.
	 */
	final HttpRequest owner;
	private HttpRequest handle;
	private InputStream stream;

	/**
	 * Creates an instance of {@link ReleasingInputStream}, associated with the current {@link HttpRequest} request. Closing the stream will also disconnect
	 * the supplied {@link HttpRequest} instance.
	 * 
	 * @param owner
	 *            The container
	 * @param handle
	 *            The request
	 * @param stream
	 *            The contained stream
	 */
	ReleasingInputStream(HttpRequest owner, HttpRequest handle, InputStream stream) {
		this.owner = owner;
		this.handle = handle;
		this.stream = stream;
	}

	/**
	 * Disconnects the associated HTTP connection and closes the contained stream.
	 * 
	 * @throws IOException
	 *             if closing the stream fails
	 */
	@Override
	public void close() throws IOException {
		// The connection is disconnected before the stream is closed, so it is released even if
		// stream.close() throws.
		handle.disconnect();
		stream.close();
	}

	@Override
	public int read() throws IOException {
		// Only the single-byte read is delegated; bulk reads use InputStream's default, which
		// loops over this method.
		return stream.read();
	}
}
