/*
 * Receives a request code and an impressions store, and answers with a boolean.
 */
package ad.mediation;

public interface ResultHandler {
    boolean onResult(int requestCode, ImpressionsStore impressionsStore);
}
