/*
 * Coordinates the main screen's startup and hands one-off events to the activity. On construction
 * it checks the app version in the background and flags a first launch. A current version or a
 * failed check leads to the notification-permission step, which then sends the start URL, while an
 * outdated version shows the update dialog instead. Each event goes through a rendezvous Channel
 * exposed as a Flow, so a send suspends until a collector, wired up through observe, takes the
 * value, and each value reaches only one collector. Dialog and overlay state are held in
 * MutableStateFlow fields, each paired with a read-only view.
 */
package app.ui.observers

import android.net.Uri
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.observers.MessageDialogFragment.ViewState
import auth.Credentials
import auth.Event
import auth.VersionCheck
import bridge.BalanceReader
import bridge.Base64BlobToImageUseCase
import bridge.BiometricGateway
import bridge.CheckVersionsUseCase
import bridge.CredentialRequester
import bridge.CredentialStore
import bridge.GsonHolder
import bridge.IsFreshStartUseCase
import bridge.LogoutHandler
import bridge.MessageParser
import bridge.ProfileReader
import bridge.ProfileWriter
import bridge.RepositoryReader
import bridge.SessionRepository
import bridge.SetFreshStartUseCase
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import pl.prinovia.app.domain.model.EventToWeb
import pl.prinovia.app.ui.MainActivity
import java.io.File

class MainViewModel(
    deepLinkUri: Uri?,
    private val checkVersionsUseCase: CheckVersionsUseCase,
    private val shouldCheckNotificationPermissionUseCase: BalanceReader,
    private val storeNotificationPermissionCheckedUseCase: ProfileWriter,
    private val parseEventFromWebUseCase: MessageParser,
    private val parseEventToWebUseCase: GsonHolder,
    val checkBiometricAvailabilityUseCase: BiometricGateway,
    val isBiometricEnabledUseCase: ProfileReader,
    val setBiometricEnabledUseCase: SessionRepository,
    val saveCredentialsUseCase: LogoutHandler,
    val getCredentialsUseCase: CredentialStore,
    val clearCredentialsUseCase: RepositoryReader,
    val downloadNewVersionUseCase: CredentialRequester,
    val base64BlobToImageUseCase: Base64BlobToImageUseCase,
    private val isFreshStartUseCase: IsFreshStartUseCase,
    private val setFreshStartUseCase: SetFreshStartUseCase
) : ViewModel() {
    /**
     * Rendezvous channel: send waits for a collector, and receiveAsFlow hands each URL to only one
     * collector, so a second collector would split the events between them.
     */
    val urlChannel = Channel<String>()
    val loadUrlEvents = urlChannel.receiveAsFlow()

    private val notificationPermissionChannel = Channel<Unit>()
    val missingNotificationPermissionFlow = notificationPermissionChannel.receiveAsFlow()

    private val eventToWebChannel = Channel<String>()
    val eventToWebFlow = eventToWebChannel.receiveAsFlow()

    private val availabilityChannel = Channel<Unit>()
    val availabilityChannelFlow = availabilityChannel.receiveAsFlow()

    private val credentialsChannel = Channel<Unit>()
    val credentialsChannelFlow = credentialsChannel.receiveAsFlow()

    private val versionChannel = Channel<Unit>()
    val versionChannelFlow = versionChannel.receiveAsFlow()

    private val biometricsChannel = Channel<Unit>()
    val biometricsChannelFlow = biometricsChannel.receiveAsFlow()

    private val setBiometricsChannel = Channel<Boolean>()
    val setBiometricsChannelFlow = setBiometricsChannel.receiveAsFlow()

    val setCredentialsChannel = Channel<Credentials>()
    val biometricAuthFlow = setCredentialsChannel.receiveAsFlow()

    private val clearCredentialsChannel = Channel<Unit>()
    val clearCredentialsChannelFlow = clearCredentialsChannel.receiveAsFlow()

    private val downloadChannel = Channel<Unit>()
    val downloadChannelFlow = downloadChannel.receiveAsFlow()

    private val freshStartChannel = Channel<Unit>()
    val freshStartEvents = freshStartChannel.receiveAsFlow()

    private val analyticsChannel = Channel<Event.MessageData>()
    val analyticsEvents = analyticsChannel.receiveAsFlow()

    val eventChannel = Channel<String>()
    val clipboardFlow = eventChannel.receiveAsFlow()

    val browserChannel = Channel<String>()
    val browserLaunchFlow = browserChannel.receiveAsFlow()

    val apkChannel = Channel<String>()
    val unknownSourcesFlow = apkChannel.receiveAsFlow()

    val fileChannel = Channel<File>()
    val installApkEvents = fileChannel.receiveAsFlow()

    val completionChannel = Channel<Unit>()
    val finishFlow = completionChannel.receiveAsFlow()

    val textChannel = Channel<String>()
    val shareTextFlow = textChannel.receiveAsFlow()

    val imageChannel = Channel<File>()
    val shareImageFlow = imageChannel.receiveAsFlow()

    /**
     * Starts as true so the overlay shows before any state arrives, and the type also allows null.
     */
    val splashOverlayStateFlow = MutableStateFlow<Boolean?>(true)
    val splashOverlayVisible = splashOverlayStateFlow.asStateFlow()

    /**
     * Seeded from the constructor argument and kept mutable so a later link can replace it.
     */
    var deepLinkUri: Uri? = deepLinkUri

    val errorDialogStateFlow = MutableStateFlow<ViewState<String?>>(ViewState.Hidden)
    val errorDialogState = errorDialogStateFlow.asStateFlow()

    val versionStateFlow = MutableStateFlow<ViewState<VersionCheck.UpdateState>>(ViewState.Hidden)
    val updateDialogState = versionStateFlow.asStateFlow()

    val missingPermissionStateFlow = MutableStateFlow<ViewState<Unit>>(ViewState.Hidden)
    val missingPermissionDialogState = missingPermissionStateFlow.asStateFlow()

    val downloadStateFlow = MutableStateFlow<ViewState<String?>>(ViewState.Hidden)
    val downloadFlow = downloadStateFlow.asStateFlow()

    /**
     * Held so that onCleared can cancel it, and it stays null until some caller assigns it.
     */
    var downloadJob: Job? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this runs after
     * every channel above exists. Placing it earlier would let initialize reach channels that are
     * still null.
     */
    init {
        initialize()
    }


    /**
     * Hands the activity to InitObserversCoroutine and suspends for as long as its run does.
     */
    suspend fun observe(activity: MainActivity) = InitObserversCoroutine(activity).run()

    /** The start goes on without waiting for the answer, so nothing here depends on it. */
    fun onNotificationPermission() = Unit

    override fun onCleared() {
        // Coroutines launched in viewModelScope are cancelled by the ViewModel itself, but the
        // download job is cancelled explicitly here.
        downloadJob?.cancel()
    }

    /**
     * The send is launched so callers need not suspend, and it waits until analyticsEvents is
     * collected.
     */
    fun onAnalytics(event: Event.MessageData) {
        viewModelScope.launch {
            analyticsChannel.send(event)
        }
    }

    /**
     * The prompt event is sent before the code is stored, and send suspends until a collector
     * takes it. If the scope is cancelled first, the code is never stored and the prompt is
     * offered again next time. The start URL is sent either way, after the check.
     */
    suspend fun handleNotificationPermission() {
        // the code "17" is stored once the permission request has been shown
        val checkedCodes = shouldCheckNotificationPermissionUseCase.storage.sharedPreferences
            .getStringSet("notification_permission", emptySet()) ?: emptySet()
        if (checkedCodes.none { it == "17" }) {
            notificationPermissionChannel.send(Unit)
            // The set is read again through the writer's storage and copied, because a set
            // returned by getStringSet must not be modified in place.
            val preferences = storeNotificationPermissionCheckedUseCase.storage.sharedPreferences
            val storedCodes = preferences.getStringSet("notification_permission", emptySet()) ?: emptySet()
            val updatedCodes = storedCodes.toMutableSet()
            updatedCodes.add("17")
            preferences.edit {
                putStringSet("notification_permission", updatedCodes)
            }
        }
        // Sent whether or not the prompt was shown, and this is the only place in this class that
        // sends a URL.
        urlChannel.send("https://home.example/")
    }

    fun initialize() {
        viewModelScope.launch {
            // Runs in viewModelScope, so construction does not wait for it, and no URL is sent
            // until this result arrives.
            when (val check = checkVersionsUseCase.repository.checkVersions()) {
                is VersionCheck.Error -> {
                    // The failure is only reported, not shown to the user, and startup goes on as
                    // if the version were current.
                    Firebase.crashlytics.recordException(
                        Exception("MainViewModel, onCheckVersionError, ${check.message}")
                    )
                    //proceed if check failed
                    viewModelScope.launch { handleNotificationPermission() }
                }
                is VersionCheck.UpdateState -> viewModelScope.launch {
                    // Any status other than Current shows the update dialog and skips the
                    // permission step, so no URL is sent from this branch.
                    if (check.status == VersionCheck.UpdateState.UpdateStatus.Current) {
                        handleNotificationPermission()
                    } else {
                        versionStateFlow.emit(ViewState.Visible(check))
                    }
                }
            }
        }
        // Read synchronously during construction, and a missing key counts as a fresh start. The
        // flag is cleared before the event is sent, so a first launch is reported at most once,
        // even if the event is never collected.
        if (isFreshStartUseCase.storage.sharedPreferences.getBoolean("fresh_start", true)) {
            setFreshStartUseCase.storage.sharedPreferences.edit {
                putBoolean("fresh_start", false)
            }
            viewModelScope.launch {
                freshStartChannel.send(Unit)
            }
        }
    }

    fun submitEventToWeb(web: EventToWeb) {
        // A serialization failure yields null, and the event is then dropped without any report.
        val raw = runCatching { parseEventToWebUseCase.gson.toJson(web) }.getOrNull()
        if (raw != null)
            viewModelScope.launch {
                eventToWebChannel.send(raw)
            }
    }
}
