package ad.mediation;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A future that runs listeners once it completes.
 */
public interface ListenableFuture<T> extends Future<T> {

	/**
	 * The listener runs on the executor once the future has completed.
	 */
	void addListener(Runnable listener, Executor executor);
}
