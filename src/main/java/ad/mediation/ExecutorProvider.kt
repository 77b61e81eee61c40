package ad.mediation

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs tasks on the main (UI) thread. */
class ExecutorProvider : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
