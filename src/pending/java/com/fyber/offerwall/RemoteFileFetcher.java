/*
 * Callable that opens a remote file connection for path and returns its content, or null when
 * opening fails.
 */
package com.fyber.offerwall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class RemoteFileFetcher implements Callable {
	@NonNull
	public final String path;

	public RemoteFileFetcher(@NonNull final String path) {
		this.path = path;
	}

	@Override
	@Nullable
	public final Object call() throws Exception {
		// Any IOException, including the one thrown for a connection that did not open, is logged
		// and turned into null; other exceptions still propagate to the caller.
		try {
			final RemoteFileConnection connection = new RemoteFileConnection(path)
					.open();
			if (!connection.opened) {
				throw new IOException("The connection has not been opened yet.");
			}
			return connection.content;
		} catch (final IOException e) {
			InternalLogger.Delegate.d("RemoteFileOperation", e.getMessage(), e);
			return null;
		}
	}
}
