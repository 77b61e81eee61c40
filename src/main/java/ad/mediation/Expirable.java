/*
 * Describes a timed item with start, end and current times that can be reset.
 */
package ad.mediation;

public interface Expirable {
    long getCurrentTime();
    void reset();
    long getStartTime();
    long getEndTime();
}
