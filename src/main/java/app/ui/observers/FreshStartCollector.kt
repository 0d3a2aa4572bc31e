/*
 * Logs one fixed analytics event per fresh-start emission, with no parameters. The emitted value
 * itself is ignored.
 */
package app.ui.observers

import app.analytics.AnalyticsTracker
import kotlinx.coroutines.flow.FlowCollector
import pl.prinovia.app.ui.MainActivity

class FreshStartCollector<T>(private val activity: MainActivity) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    AnalyticsTracker.logEvent(activity, "fresh_start_5", null);
  }
}
