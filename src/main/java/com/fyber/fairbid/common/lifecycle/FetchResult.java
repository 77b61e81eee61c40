/*
 * Records the outcome of one fetch together with the wall-clock time it arrived; a null failure
 * means success. The Factory stamps each result with System.currentTimeMillis(). create,
 * createFailure and getFailedFetchResult behave the same, while getUnknown and
 * getAdapterNotStarted supply a fixed failure.
 */
package com.fyber.fairbid.common.lifecycle;

/**
 * The result of one network fetch: success, or its failure, with the time it came.
 */
public class FetchResult {

	private final long time;
	private final FetchFailure fetchFailure;

	public FetchResult(long time, FetchFailure fetchFailure) {
		this.time = time;
		this.fetchFailure = fetchFailure;
	}

	/**
	 * Success depends only on the failure being null, so create(null) also yields a successful
	 * result.
	 */
	public boolean isSuccess() {
		return fetchFailure == null;
	}

	public FetchFailure getFetchFailure() {
		return fetchFailure;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return isSuccess() ? "FetchResult{success}" : "FetchResult{" + fetchFailure + "}";
	}

	public static class Factory {

		public final com.fyber.fairbid.internal.Utils.ClockHelper clock = new com.fyber.fairbid.internal.Utils.ClockHelper();

		public FetchResult getSuccess() {
			return new FetchResult(System.currentTimeMillis(), null);
		}

		public FetchResult create(FetchFailure failure) {
			return new FetchResult(System.currentTimeMillis(), failure);
		}

		public FetchResult createFailure(FetchFailure failure) {
			return create(failure);
		}

		public FetchResult getFailedFetchResult(FetchFailure failure) {
			return create(failure);
		}

		public FetchResult getUnknown() {
			return create(FetchFailure.UNKNOWN);
		}

		public FetchResult getAdapterNotStarted() {
			return create(FetchFailure.ADAPTER_NOT_STARTED);
		}
	}
}
