/*
 * Starts the app process before any activity runs: onCreate initializes Firebase, then
 * AnalyticsProvider, then Koin with the app module, two module sets from app packages and
 * useCaseModule. useCaseModule registers the bridge objects as singletons; Koin resolves their
 * constructor parameters from the other modules and creates each one on its first get.
 */
package pl.prinovia.app

import analytics.AnalyticsProvider
import android.app.Application
import androidx.biometric.BiometricManager
import app.di.AppModule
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
import com.google.firebase.FirebaseApp
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

class PrinoViaApp : Application() {

    /** What MainViewModelFactory's get() calls take, on the repository that app.di2 registers. */
    private val useCaseModule = module {
        singleOf(::CheckVersionsUseCase)
        singleOf(::BalanceReader)
        singleOf(::ProfileWriter)
        // The lambda hands out MessageParser itself instead of constructing one.
        single { MessageParser }
        singleOf(::GsonHolder)
        // BiometricManager.from needs a Context, which get() resolves from the other modules.
        single { BiometricGateway(BiometricManager.from(get())) }
        singleOf(::ProfileReader)
        singleOf(::SessionRepository)
        singleOf(::LogoutHandler)
        singleOf(::CredentialStore)
        singleOf(::RepositoryReader)
        singleOf(::CredentialRequester)
        singleOf(::Base64BlobToImageUseCase)
        singleOf(::IsFreshStartUseCase)
        singleOf(::SetFreshStartUseCase)
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        AnalyticsProvider.init(this)
        // Tests load one more module after this has started, adding a Retrofit aimed at a local
        // server.
        startKoin {
            modules(
                module(moduleDeclaration = AppModule(this@PrinoViaApp)),
                app.di2.AppModules.allModules,
                app.ui.observers.AppModules.appModule,
                useCaseModule
            )
        }
    }
}
