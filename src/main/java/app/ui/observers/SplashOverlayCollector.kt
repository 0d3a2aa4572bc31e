/*
 * Shows the splash overlay on true and hides it on false. GONE also removes it from layout, so the
 * value must be a Boolean.
 */
package app.ui.observers

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import pl.prinovia.app.ui.MainActivity

class SplashOverlayCollector<T>(private val activity: MainActivity) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    activity.binding.splashOverlay.visibility = if (value as Boolean) View.VISIBLE else View.GONE;
  }
}
