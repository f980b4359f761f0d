/*
 * Builds two Koin modules that describe how the app's ViewModels and a few helper singletons are
 * constructed, and nothing is created until a screen or another definition asks for it.
 * viewModelsModule registers one viewModel factory per screen. Each factory pulls its use cases
 * from the Koin graph with get<T>() and receives the BuildType passed to the function, so the
 * build type is captured once when the module is built rather than looked up. helpersModule
 * registers NotificationHelper, AppReviewHelper and ImageEncoder as singles. ChatbotVM depends on
 * the ImageEncoder defined there, so both modules have to be loaded into the same Koin
 * application.
 */
package cz.talsator.monitoring

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager

import app.main.MonitoringViewModel
import app.usecase.CheckAccountStateUseCase
import app.usecase.ChangePasswordUseCase
import app.usecase.ClearSessionUseCase
import app.usecase.ClearUserUseCase
import app.usecase.CompleteSetupUseCase
import app.usecase.ConnectDeviceUseCase
import app.usecase.DeleteMediaUseCase
import app.usecase.DeviceDiscoveryService
import app.usecase.DevicePairingUseCase
import app.usecase.DeviceRegistrationUseCase
import app.usecase.FetchSubjectAuthUseCase
import app.usecase.GetAppStateUseCase
import app.usecase.GetBillingDetailsUseCase
import app.usecase.GetCameraUseCase
import app.usecase.GetCapabilitiesUseCase
import app.usecase.GetDeviceIdUseCase
import app.usecase.GetPairedDeviceNameUseCase
import app.usecase.GetSubjectDevicesUseCase
import app.usecase.GetSubjectsUseCase
import app.usecase.GetSubjectsWithStateUseCase
import app.usecase.GetSubjectUseCase
import app.usecase.GetSubjectUseCase2
import app.usecase.GetUserAccountStateUseCase
import app.usecase.GetUserFlagUseCase
import app.usecase.GetUserIdUseCase
import app.usecase.GetUserTokenUseCase
import app.usecase.InAppPurchaseUseCase
import app.usecase.IsDeviceRegisteredUseCase
import app.usecase.IsLoggedInUseCase
import app.usecase.IsLoggedInUseCase2
import app.usecase.IsRegisteredUserUseCase
import app.usecase.IsUserActiveUseCase
import app.usecase.IsUserRegisteredUseCase
import app.usecase.IsUserSignedInUseCase
import app.usecase.LinkSubjectUseCase
import app.usecase.LogOutUseCase
import app.usecase.LoadInitialSettingsUseCase
import app.usecase.LogoutUseCase
import app.usecase.LogoutUseCase2
import app.usecase.LogoutUseCase3
import app.usecase.LoginUseCase
import app.usecase.LoginUseCase2
import app.usecase.PairDeviceUseCase
import app.usecase.PairingConsumerRegistrar
import app.usecase.PairingProducerRegistrar
import app.usecase.ParseHotelUseCase
import app.usecase.PrepareDiscoveryUseCase
import app.usecase.PurchaseUseCase
import app.usecase.RegisterTokenUseCase
import app.usecase.RegisterUserUseCase
import app.usecase.RemoveDeviceUseCase
import app.usecase.ResetDeviceUseCase
import app.usecase.RestorePurchasesUseCase
import app.usecase.SelectSubjectUseCase
import app.usecase.SetAutoSyncUseCase
import app.usecase.SetUserFlagUseCase
import app.usecase.SubjectDeviceDiscoveryUseCase
import app.usecase.SubjectListUseCase
import app.usecase.SubjectPhotoUriUseCase
import app.usecase.SubjectQueryUseCase
import app.usecase.SubscriptionPurchaseUseCase
import app.usecase.SyncUserUseCase
import app.usecase.TrialEligibilityUseCase
import app.usecase.UpdateSubjectUseCase
import app.usecase.UpdateSubjectUseCase2
import app.usecase.UpdateUserProfileUseCase
import app.usecase.UpdateUserUseCase
import app.usecase.UpdateUserUseCase2
import app.usecase.UploadAvatarUseCase
import app.usecase.UploadSubjectMediaUseCase
import app.usecase.UploadSubjectMediaUseCase2
import app.usecase.UserPhotoUriUseCase
import app.usecase.UserSessionController
import app.usecase.VerifyEmailUseCase

import cz.talsator.monitoring.core.domain.GetDevicesWithStateUseCase
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.helpers.AppReviewHelper
import cz.talsator.monitoring.helpers.ImageEncoder
import cz.talsator.monitoring.helpers.NotificationHelper
import cz.talsator.monitoring.ui.DebugVM
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.billing.BillingVM
import cz.talsator.monitoring.ui.dashboard.DashboardVM
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.monitoring.master.MasterActivityVM
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivityVM
import cz.talsator.monitoring.ui.onboarding.OnBoardingViewModel
import cz.talsator.monitoring.ui.pairing.fragments.consumer.ConsumerVM
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerVM
import cz.talsator.monitoring.ui.pairing.fragments.start.PairingVM
import cz.talsator.monitoring.ui.pairing.fragments.start.StartPairingVM
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotVM
import cz.talsator.monitoring.ui.settings.devices.DevicesVM
import cz.talsator.monitoring.ui.settings.feedback.FeedbackVM
import cz.talsator.monitoring.ui.settings.hotel.HotelVM
import cz.talsator.monitoring.ui.splash.SplashActivityVM
import cz.talsator.monitoring.ui.subjects.SubjectsVM

import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

// ViewModel-only module
fun viewModelsModule(buildType: BuildType) = module {
    // Each viewModel block is a factory tied to the requesting screen's ViewModelStore. Koin runs
    // the lambda on the first request from that owner and resolves every get<T>() at that moment,
    // so a type with no definition in any loaded module fails at runtime here, not at compile
    // time.
    viewModel {
        // getProperty reads the value registered as default_subject_name in the Koin properties,
        // and this call gives no default value, so the property must be supplied when Koin starts.
        // Arguments are positional and follow the order of MainActivityVM's constructor
        // parameters.
        MainActivityVM(
            getProperty("default_subject_name"),
            get<DeviceDiscoveryService>(),
            get<GetSubjectDevicesUseCase>(),
            get<GetSubjectsUseCase>(),
            get<LinkSubjectUseCase>(),
            get<SetUserFlagUseCase>(),
            get<SubjectQueryUseCase>()
        )
    }
    viewModel {
        // buildType is the enclosing function's parameter, not a Koin lookup, so DebugVM sees
        // whatever value was passed when viewModelsModule was built.
        DebugVM(
            get<RemoveDeviceUseCase>(),
            get<SetAutoSyncUseCase>(),
            get<PurchaseUseCase>(),
            get<UserSessionController>(),
            get<UpdateUserUseCase2>(),
            get<GetUserTokenUseCase>(),
            get<GetDeviceIdUseCase>(),
            get<GetCapabilitiesUseCase>(),
            buildType
        )
    }
    // PairingVM registers the anonymous user; the producer and consumer steps are in separate ViewModels
    // with their own registrars.
    viewModel { PairingVM(get<TrialEligibilityUseCase>()) }
    // StartPairingVM is built from the same single TrialEligibilityUseCase dependency as PairingVM
    // above.
    viewModel { StartPairingVM(get<TrialEligibilityUseCase>()) }
    viewModel {
        // ProducerVM and ConsumerVM both take UpdateUserUseCase but differ in their registrar: the
        // producer side gets PairingProducerRegistrar plus DevicePairingUseCase and
        // ConnectDeviceUseCase, while the consumer side gets PairingConsumerRegistrar and
        // PairDeviceUseCase.
        ProducerVM(
            get<DevicePairingUseCase>(),
            get<PairingProducerRegistrar>(),
            get<ConnectDeviceUseCase>(),
            get<UpdateUserUseCase>()
        )
    }
    viewModel {
        ConsumerVM(
            get<PairDeviceUseCase>(),
            get<PairingConsumerRegistrar>(),
            get<UpdateUserUseCase>()
        )
    }
    viewModel {
        // SplashActivityVM needs only the app-state lookup and the session clearer.
        SplashActivityVM(
            get<GetAppStateUseCase>(),
            get<ClearSessionUseCase>()
        )
    }
    viewModel {
        OnBoardingViewModel(
            get<LogoutUseCase2>(),
            buildType
        )
    }
    viewModel {
        // MonitoringViewModel is the only ViewModel here that takes CheckAccountStateUseCase, and
        // every other dependency it has reappears in DashboardVM.
        MonitoringViewModel(
            get<GetPairedDeviceNameUseCase>(),
            get<IsUserSignedInUseCase>(),
            get<UserSessionController>(),
            get<IsLoggedInUseCase>(),
            get<ClearUserUseCase>(),
            get<SyncUserUseCase>(),
            get<CheckAccountStateUseCase>(),
            get<GetUserIdUseCase>(),
            get<SubjectListUseCase>(),
            get<PrepareDiscoveryUseCase>(),
            get<SelectSubjectUseCase>(),
            buildType
        )
    }
    viewModel {
        // DevicesVM shares ConnectDeviceUseCase with ProducerVM and DeviceDiscoveryService with
        // several other screens.
        DevicesVM(
            get<GetDevicesWithStateUseCase>(),
            get<ConnectDeviceUseCase>(),
            get<ResetDeviceUseCase>(),
            get<DeviceDiscoveryService>()
        )
    }
    viewModel {
        // get<Application>() resolves to the application Koin was started with. SlaveActivityVM
        // and MasterActivityVM both take it first, along with LoadInitialSettingsUseCase,
        // UpdateSubjectUseCase and GetSubjectUseCase2.
        SlaveActivityVM(
            get<Application>(),
            get<LoadInitialSettingsUseCase>(),
            get<GetUserFlagUseCase>(),
            get<LogoutUseCase3>(),
            get<GetCameraUseCase>(),
            get<IsDeviceRegisteredUseCase>(),
            get<UpdateSubjectUseCase>(),
            get<GetSubjectUseCase2>(),
            get<SubjectDeviceDiscoveryUseCase>(),
            buildType
        )
    }
    viewModel {
        // Unlike the slave side, MasterActivityVM also receives AudioManager and both
        // GetSubjectUseCase and GetSubjectUseCase2. It takes LogoutUseCase, which is a different
        // type from LogoutUseCase3 on the slave side.
        MasterActivityVM(
            get<Application>(),
            get<AudioManager>(),
            get<LoadInitialSettingsUseCase>(),
            get<IsLoggedInUseCase2>(),
            get<LogoutUseCase>(),
            get<IsUserRegisteredUseCase>(),
            get<UpdateSubjectUseCase>(),
            get<GetSubjectUseCase2>(),
            get<FetchSubjectAuthUseCase>(),
            get<GetSubjectUseCase>(),
            buildType
        )
    }
    viewModel {
        // DashboardVM receives every dependency of MainActivityVM, including the
        // default_subject_name property. It also receives every dependency of MonitoringViewModel
        // except CheckAccountStateUseCase, for 18 constructor arguments in total.
        DashboardVM(
            getProperty("default_subject_name"),
            get<DeviceDiscoveryService>(),
            get<GetSubjectDevicesUseCase>(),
            get<GetSubjectsUseCase>(),
            get<LinkSubjectUseCase>(),
            get<GetPairedDeviceNameUseCase>(),
            get<SetUserFlagUseCase>(),
            get<IsUserSignedInUseCase>(),
            get<UserSessionController>(),
            get<IsLoggedInUseCase>(),
            get<ClearUserUseCase>(),
            get<SyncUserUseCase>(),
            get<GetUserIdUseCase>(),
            get<SubjectListUseCase>(),
            get<SubjectQueryUseCase>(),
            get<PrepareDiscoveryUseCase>(),
            get<SelectSubjectUseCase>(),
            buildType
        )
    }
    viewModel {
        // SubjectsVM takes UploadSubjectMediaUseCase2 before UploadSubjectMediaUseCase. Both are
        // distinct types, so swapping them would not compile.
        SubjectsVM(
            get<GetSubjectsWithStateUseCase>(),
            get<LinkSubjectUseCase>(),
            get<UpdateSubjectUseCase2>(),
            get<SubjectPhotoUriUseCase>(),
            get<UploadSubjectMediaUseCase2>(),
            get<UploadSubjectMediaUseCase>(),
            get<SelectSubjectUseCase>(),
            get<DeleteMediaUseCase>(),
            get<DeviceDiscoveryService>()
        )
    }
    viewModel {
        // FeedbackVM and ChatbotVM both start from UpdateUserProfileUseCase.
        FeedbackVM(
            get<UpdateUserProfileUseCase>()
        )
    }
    viewModel {
        // ImageEncoder comes from the single in helpersModule, so ChatbotVM can be created only
        // when that module is loaded too.
        ChatbotVM(
            get<UpdateUserProfileUseCase>(),
            get<IsRegisteredUserUseCase>(),
            get<UserPhotoUriUseCase>(),
            get<UploadAvatarUseCase>(),
            get<ImageEncoder>()
        )
    }
    viewModel {
        // AccountVM takes 13 use cases, and the trailing comma after the last one is legal Kotlin
        // that changes nothing. LogOutUseCase here is a different type from the LogoutUseCase
        // given to MasterActivityVM.
        AccountVM(
            get<LoginUseCase>(),
            get<RegisterUserUseCase>(),
            get<LoginUseCase2>(),
            get<VerifyEmailUseCase>(),
            get<ChangePasswordUseCase>(),
            get<DeviceRegistrationUseCase>(),
            get<CompleteSetupUseCase>(),
            get<GetUserAccountStateUseCase>(),
            get<GetUserIdUseCase>(),
            get<IsRegisteredUserUseCase>(),
            get<RestorePurchasesUseCase>(),
            get<LogOutUseCase>(),
            get<IsUserActiveUseCase>(),
        )
    }
    viewModel {
        // BillingVM keeps subscription and one-off in-app purchases as separate use cases next to
        // the billing details lookup.
        BillingVM(
            get<GetBillingDetailsUseCase>(),
            get<SubscriptionPurchaseUseCase>(),
            get<InAppPurchaseUseCase>(),
        )
    }
    viewModel {
        // HotelVM shares IsRegisteredUserUseCase with AccountVM and ChatbotVM.
        HotelVM(
            get<RegisterTokenUseCase>(),
            get<IsRegisteredUserUseCase>(),
            get<ParseHotelUseCase>(),
        )
    }
}

/**
 * buildType is captured by the closure in the same way as in viewModelsModule, and here it reaches
 * only AppReviewHelper.
 */
fun helpersModule(buildType: BuildType) = module {
    // A single is created lazily on its first request, and the same instance is then returned for
    // the lifetime of the Koin container.
    single {
        // NotificationManager must be resolvable from a loaded module, or the first request fails.
        // app_name is read from the Koin properties in the same way as default_subject_name.
        NotificationHelper(
            get<Context>(),
            get<NotificationManager>(),
            getProperty("app_name")
        )
    }
    single { AppReviewHelper(get<Application>(), buildType) }
    // androidApplication() returns the Application registered through androidContext when Koin
    // starts and fails if none was registered. The ContentResolver is read once, when this single
    // is first built.
    single { ImageEncoder(androidApplication().contentResolver) }
}
