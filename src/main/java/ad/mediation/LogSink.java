/*
 * Receives log messages at three levels: info, warning and error.
 */
package ad.mediation;

public interface LogSink {

    void logInfo(String message);

    void logWarning(String message);

    void logError(String message);
}
