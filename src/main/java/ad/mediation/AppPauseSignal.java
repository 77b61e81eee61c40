/*
 * Turns activity lifecycle callbacks into an app-wide pause signal with a grace delay. When an
 * activity pauses, a delayed message is posted on the main thread. If no activity resumes before
 * it fires, the handler sets the shared paused flag, stamps the pause time and notifies listeners.
 * A resume cancels any pending message and, if the signal was paused, records the resume time and
 * notifies listeners. So moving between two activities gives no pause as long as the next resume
 * comes within the delay.
 */
package ad.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.Logger;

import java.util.Locale;

public class AppPauseSignal extends PauseSignal implements Application.ActivityLifecycleCallbacks {
    public final Handler handler;
    public final int pauseDelayMs;
    private static final int MESSAGE_PAUSE_SIGNAL = 123;

    public AppPauseSignal(int pauseDelayMs, String name) {
        super(name);
        this.pauseDelayMs = pauseDelayMs;
        this.handler = new Handler(Looper.getMainLooper(), this::handlePauseMessage);
    }

    private boolean handlePauseMessage(Message msg) {
        if (msg.what == MESSAGE_PAUSE_SIGNAL) {
            // compareAndSet lets the pause fire once; a message that arrives when already paused
            // is consumed without notifying again.
            if (paused.compareAndSet(false, true)) {
                Logger.info(String.format(Locale.ENGLISH, "PauseSignal \"%s\" is pausing...", name));
                pauseTime = System.currentTimeMillis();
                resumeTime = pauseTime;
                
                for (Object listener : pauseListeners) {
                    ((PauseSignal.Listener) listener).onPause(this);
                }
            }
            // Returning true tells the Handler the message was handled; other message codes fall
            // through with false.
            return true;
        }
        return false;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityStarted(Activity activity) {}

    @Override
    public final void onActivityStopped(Activity activity) {}

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityDestroyed(Activity activity) {}

    @Override
    public final void onActivityPaused(Activity activity) {
        // Posts only when no message is pending and the signal is not already paused, so rapid
        // pauses don't stack. For example, with a 1000 ms delay, a pause at 0 and another at 300
        // still fire once, at 1000.
        if (!handler.hasMessages(MESSAGE_PAUSE_SIGNAL) && !paused.get()) {
            handler.sendEmptyMessageDelayed(MESSAGE_PAUSE_SIGNAL, pauseDelayMs);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Cancelling first stops a pending pause from firing after the user is back, even if the
        // signal never paused.
        handler.removeMessages(MESSAGE_PAUSE_SIGNAL);
        
        if (paused.compareAndSet(true, false)) {
            resumeTime = System.currentTimeMillis();
            // paused was just cleared, so the logged span is resumeTime minus pauseTime; a pause
            // at 10000 and a resume at 12500 log 2500ms.
            Logger.info(String.format(
                    Locale.ENGLISH,
                    "PauseSignal \"%s\" is resuming after %dms",
                    name,
                    (paused.get() ? System.currentTimeMillis() : resumeTime) - pauseTime));
            
            for (Object listener : pauseListeners) {
                ((PauseSignal.Listener) listener).onResume(this);
            }
        }
    }
}
