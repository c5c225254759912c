/*
 * Broadcasts integer events to registered observers on the main thread, and an observer
 * unsubscribes itself by returning FINISHED.
 */
package app.device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet

    object ObserverHub {

        /** The hub itself, for callers that reach it as ObserverHub.instance. */
        val instance: ObserverHub
            get() = this

        /**
         * Adding the same observer twice has no effect, and removal during iteration is allowed
         * because loops run over a snapshot.
         */
        private val observers = CopyOnWriteArraySet<Observer>()

        fun interface Observer {
            fun onEvent(payload: Int): ObserverResult
        }

        enum class ObserverResult { CONTINUE, FINISHED }

        fun addObserver(observer: Observer) {
            observers += observer
        }
        fun removeObserver(observer: Observer) {
            observers -= observer
        }
        // Observers that answer FINISHED are dropped after being notified.
        fun notifyObservers(payload: Int) {
            // Each call starts its own coroutine, so notifyObservers returns before any observer
            // runs.
            GlobalScope.launch(Dispatchers.Main) {
                for (o in observers) {
                    if (o.onEvent(payload) == ObserverResult.FINISHED)
                        observers -= o
                }
            }
        }



}
