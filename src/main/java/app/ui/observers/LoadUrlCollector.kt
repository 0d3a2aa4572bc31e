/*
 * Loads each emitted string into the activity's WebView. A non-null value that is not a String
 * fails the cast.
 */
package app.ui.observers

import kotlinx.coroutines.flow.FlowCollector
import pl.prinovia.app.ui.MainActivity

class LoadUrlCollector<T>(private val activity: MainActivity) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    activity.binding.webView.loadUrl(value as String?);
  }
}
