/*
 * Drives the main screen's startup. Creating the view model runs a version check. An error is
 * recorded to Crashlytics and a success of type 1 continue straight to the start step, while other
 * successes expose the result in dialogFlow for the screen to show. The start step may signal
 * pageFlow once per install and then always sends the fixed start address on urlFlow. The activity
 * and web view client observe these flows. Web events go out through eventFlow after mapping to
 * JSON.
 */
package app.ui

import android.net.Uri
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.domain.model.VersionResult
import app.domain.usecase.BiometricUseCase
import app.domain.usecase.CheckVersionUseCase
import app.domain.usecase.EventMapper
import app.domain.usecase.LoginUseCase
import app.domain.usecase.NotificationUseCase
import app.domain.usecase.PermissionRepository
import app.domain.usecase.SessionUseCase
import app.domain.usecase.SettingsProvider
import app.domain.usecase.UrlUseCase
import app.domain.usecase.VersionUseCase
import app.domain.usecase.WebEventUseCase
import app.ui.ConfirmDialogFragment.ConfirmState
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import pl.prinovia.app.domain.model.EventToWeb

class MainViewModel(
    uri: Uri?,
    private val checkVersionUseCase: CheckVersionUseCase,
    private val settingsProvider: SettingsProvider,
    private val permissionRepository: PermissionRepository,
    private val notificationUseCase: NotificationUseCase,
    private val eventMapper: EventMapper,
    private val urlUseCase: UrlUseCase,
    private val sessionUseCase: SessionUseCase,
    private val webEventUseCase: WebEventUseCase,
    private val biometricUseCase: BiometricUseCase,
    private val versionUseCase: VersionUseCase,
    private val loginUseCase: LoginUseCase,
) : ViewModel() {
    /**
     * Deep link handed in at creation. MainWebViewClient loads it on the first finished page and
     * then sets it back to null.
     */
    var pendingUri: Uri? = uri
    /**
     * Conflated, so an address not yet collected is replaced by a newer one, and receiveAsFlow
     * delivers each value to only one collector. It is public so the web view client can send into
     * it directly.
     */
    val urlChannel = Channel<String>(Channel.CONFLATED)
    val urlFlow = urlChannel.receiveAsFlow()
    private val pageChannel = Channel<Unit>(Channel.CONFLATED)
    val pageFlow = pageChannel.receiveAsFlow()
    private val eventChannel = Channel<String>(Channel.CONFLATED)
    val eventFlow = eventChannel.receiveAsFlow()
    private val versionChannel = Channel<VersionResult>(Channel.CONFLATED)
    val versionFlow = versionChannel.receiveAsFlow()
    /**
     * Starts true and turns false only through pageFinished.
     */
    private val loadingState = MutableStateFlow(true)
    val loadingFlow = loadingState.asStateFlow()
    private val permissionState = MutableStateFlow<ConfirmState>(ConfirmState.Hidden)
    val permissionFlow = permissionState.asStateFlow()
    private val dialogState = MutableStateFlow<ConfirmState>(ConfirmState.Hidden)
    val dialogFlow = dialogState.asStateFlow()
    private val updateState = MutableStateFlow<ConfirmState>(ConfirmState.Hidden)
    val updateFlow = updateState.asStateFlow()

    init {
        initialize()
    }

    /**
     * Launches a new check on every call, so a reload while a check is still running leaves two
     * checks in flight.
     */
    private fun initialize() {
        viewModelScope.launch {
            when(val result = checkVersionUseCase.check()) {
                is VersionResult.Error -> {
                    Firebase.crashlytics.recordException(Exception("MainViewModel, onCheckVersionError, ${result.reason}"))
                    viewModelScope.launch { markNotificationPermissionAsked() }
                }
                is VersionResult.Success -> {
                    viewModelScope.launch {
                        // Type 1 skips the dialog; for example, type 2 puts Visible(result) into
                        // dialogState and the start address is not sent.
                        if (result.type == 1) {
                            markNotificationPermissionAsked()
                        } else {
                            dialogState.value = ConfirmState.Visible(result)
                        }
                    }
                }
            }
        }
    }
    /**
     * Repeats the whole version check and start step, including the dialog for non-type-1 results.
     */
    fun reload() {
        initialize()
    }
    fun pageFinished() {
        loadingState.value = false
    }
    /**
     * If map throws or returns null, the event is silently dropped.
     */
    fun submitEventToWeb(event: EventToWeb) {
        runCatching { eventMapper.map(event) }
            .getOrNull()?.let { jsonEvent ->
                viewModelScope.launch { eventChannel.send(jsonEvent) }
            }
    }
    /**
     * The marker "8" in the "notification_permission" set means pageFlow has already fired. It is
     * read through settingsProvider's preferences and written through permissionRepository's
     * preferences.
     */
    private suspend fun markNotificationPermissionAsked() {
        val asked = (settingsProvider.storage.preferences.getStringSet("notification_permission", emptySet()) ?: emptySet())
            .any { it == "8" }
        if (!asked) {
            pageChannel.send(Unit)
            val preferences = permissionRepository.storage.preferences
            // A new set is built because SharedPreferences callers must not modify the set
            // returned by getStringSet. Other entries are kept.
            val askedPermissions = LinkedHashSet(preferences.getStringSet("notification_permission", emptySet()) ?: emptySet())
            askedPermissions.add("8")
            preferences.edit { putStringSet("notification_permission", askedPermissions) }
        }
        // Sent whether or not the marker was already there, so the start page loads on every pass.
        urlChannel.send("https://app.example/")
    }
}
