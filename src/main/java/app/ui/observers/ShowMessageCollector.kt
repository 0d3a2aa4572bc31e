/*
 * Sends each emitted message to analytics, using its name as the event name and its params as the
 * parameters. A value of another type fails the cast.
 */
package app.ui.observers

import app.analytics.AnalyticsTracker
import auth.Event
import kotlinx.coroutines.flow.FlowCollector
import pl.prinovia.app.ui.MainActivity

class ShowMessageCollector<T>(private val activity: MainActivity) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    AnalyticsTracker.logEvent(activity, (value as Event.MessageData).name, (value as Event.MessageData).params);
  }
}
