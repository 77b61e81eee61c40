/*
 * Immutable start and end times with optional auction data attached. The two-argument constructor
 * leaves that data null, and nothing checks that start comes before end.
 */
package ad.mediation;

public abstract class TimeWindow {

    public final long start;
    public final long end;

    public com.fyber.offerwall.AuctionData getExtras() {
        return this.extras;
    }

    public final com.fyber.offerwall.AuctionData extras;

    public TimeWindow(long start, long end) {
        this(start, end, null);
    }

    public TimeWindow(long start, long end, com.fyber.offerwall.AuctionData extras) {
        this.start = start;
        this.end = end;
        this.extras = extras;
    }
}
