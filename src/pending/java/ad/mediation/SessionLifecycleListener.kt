/*
 * Handles PauseSignal callbacks on behalf of a MediationManager. Method b reports the app going to
 * the background, sending an event with the raw user id. Method a computes how long the pause
 * lasted, in seconds. It then waits for the loadedFuture of MediationManager.f(manager) before
 * resuming the session. resumeSession reports the active user, then either starts a new session or
 * reports a return to the foreground, depending on the pause length.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.e_2
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.user.UserInfo
import com.fyber.offerwall.c4_2
import com.fyber.offerwall.EventType
import com.fyber.offerwall.o0_2
import com.fyber.offerwall.x2_2

class SessionLifecycleListener(val manager: MediationManager) :
    PauseSignal.a_2 {

    override fun a(pauseSignal: PauseSignal) {
        // Length of the last pause, in seconds
        val timestampDuration: Long =
            ((if (pauseSignal.b.get()) System.currentTimeMillis() else pauseSignal.e) - pauseSignal.d) / 1000

        // The resume is deferred until loadedFuture completes, and runs on
        // MediationManager.d(manager) as its executor.
        MediationManager.f(manager).loadedFuture.addListener(
            { manager.resumeSession(timestampDuration) },
            MediationManager.d(manager)
        )
    }

    override fun b(pauseSignal: PauseSignal) {
        MediationManager.h(manager).trackBackground()

        val reporter: c4_2 = MediationManager.b(manager)
        val rawUserId = UserInfo.getRawUserId()
        val event: x2_2 = reporter.a.a(EventType.USER_SESSION_IN_BACKGROUND)
        event.k.put("user_id", rawUserId)
        EventSenderUtils.send(reporter.f, event, "event", event, true)
    }

    companion object {
        private fun MediationManager.resumeSession(backgroundTimestampInSeconds: Long) {
            o0_2.a(MediationManager.f(this).reportActiveUserUrl, MediationManager.d(this), e_2.b.j())

            // The comparison is strict. With a timeout of 30, a 30-second pause reports
            // foreground, while a 31-second pause calls start() and sends NEW_USER_SESSION.
            if (backgroundTimestampInSeconds > MediationManager.f(this).sessionBackgroundTimeout) {
                MediationManager.h(this).start()
                val reporter: c4_2 = MediationManager.b(this)
                val rawUserId = UserInfo.getRawUserId()
                val event: x2_2 = reporter.a.a(EventType.NEW_USER_SESSION)
                event.k.put("user_id", rawUserId)
                EventSenderUtils.send(reporter.f, event, "event", event, false)
            } else {
                val reporter: c4_2 = MediationManager.b(this)
                val rawUserId = UserInfo.getRawUserId()
                val event: x2_2 = reporter.a.a(EventType.USER_SESSION_IN_FOREGROUND)
                event.k.put("user_id", rawUserId)
                EventSenderUtils.send(reporter.f, event, "event", event, false)
            }
        }
    }
}
