/*
 * Builds the Koin module from which the app's dependency graph is resolved. coreModule takes a
 * BuildType and returns a module in which every entry is a single, so each bound type yields one
 * shared instance per Koin application. Most entries pass Koin a definition that is either named
 * directly or obtained by a call. Only the pairing repository is built inline, from other resolved
 * dependencies plus a Koin property. The build type reaches just two entries, the analytics
 * tracker and the work scheduler.
 */
package cz.talsator.monitoring.core

import app.analytics.AnalyticsTracker
import app.billing.BillingRepository
import cz.talsator.monitoring.messenger.repositories.pairing.AppContext
import cz.talsator.monitoring.messenger.repositories.pairing.MqttPairingRepository
import cz.talsator.monitoring.core.domain.GetDevicesWithStateUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour.BonjourDiscoverer
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.models.BuildType
import app.device.repository.DeviceRepository
import org.koin.dsl.module
import app.monitoring.servers.ServerRepository
import app.subject.repository.SubjectRepository
import app.usecase.BillingUseCase
import app.usecase.ChangePasswordUseCase
import app.usecase.CheckAccountStateUseCase
import app.usecase.ClearSessionUseCase
import app.usecase.ClearUserUseCase
import app.usecase.CompleteSetupUseCase
import app.usecase.ConnectDeviceUseCase
import app.usecase.DeleteMediaUseCase
import app.usecase.DeviceDiscoveryService
import app.usecase.DeviceRegistrationUseCase
import app.usecase.DeviceStatusUseCase
import app.usecase.FetchSubjectAuthUseCase
import app.usecase.GetBillingDetailsUseCase
import app.usecase.GetCameraUseCase
import app.usecase.GetCapabilitiesUseCase
import app.usecase.GetCapabilitiesUseCase2
import app.usecase.GetDeviceIdUseCase
import app.usecase.GetAppStateUseCase
import app.usecase.DevicePairingUseCase
import app.usecase.GetHotelUseCase
import app.usecase.PairDeviceUseCase
import app.usecase.GetPairedDeviceNameUseCase
import app.usecase.GetSubjectDevicesUseCase
import app.usecase.GetSubjectUseCase
import app.usecase.GetSubjectUseCase2
import app.usecase.GetSubjectsWithStateUseCase
import app.usecase.GetUserAccountStateUseCase
import app.usecase.GetUserFlagUseCase
import app.usecase.GetUserIdUseCase
import app.usecase.GetUserLongValueUseCase
import app.usecase.GetUserTokenUseCase
import app.usecase.InAppPurchaseUseCase
import app.usecase.IsDeviceLinkedUseCase
import app.usecase.IsDeviceRegisteredUseCase
import app.usecase.IsLoggedInUseCase
import app.usecase.IsLoggedInUseCase2
import app.usecase.IsRegisteredUserUseCase
import app.usecase.IsUserActiveUseCase
import app.usecase.IsUserRegisteredUseCase
import app.usecase.IsUserSignedInUseCase
import app.usecase.LinkSubjectUseCase
import app.usecase.LoadInitialSettingsUseCase
import app.usecase.LogOutUseCase
import app.usecase.LoginUseCase
import app.usecase.LoginUseCase2
import app.usecase.LogoutUseCase
import app.usecase.LogoutUseCase3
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
import app.usecase.PairingConsumerRegistrar
import app.usecase.LogoutUseCase2
import app.usecase.GetSubjectsUseCase
import app.usecase.SubjectDeviceDiscoveryUseCase
import app.usecase.SubjectListUseCase
import app.usecase.SubjectPhotoUriUseCase
import app.usecase.SubjectQueryUseCase
import app.usecase.SubscriptionPurchaseUseCase
import app.usecase.SyncSubjectUseCase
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
import app.usecase.UserSessionUseCase
import app.usecase.VerifyEmailUseCase
import app.work.WorkScheduler

/**
 * Hlavní Koin modul pro monitoring aplikaci.
 */
fun coreModule(buildType: BuildType) = module {
    // Koin creates each single lazily on first request and keeps it for the lifetime of the Koin
    // application, so the order of definitions in this module does not matter. The analytics
    // tracker gets the build type of the module.
    single(definition = AnalyticsTrackerDefinition(buildType))
    // Unlike the analytics entry above, which lets Koin infer its key from the definition's return
    // type, this entry and all the following ones name the key type in angle brackets. The
    // definition must therefore produce a subtype of that type, and callers must ask for exactly
    // that type.
    single<GetAppStateUseCase>(definition = AppStateUseCaseDefinition)
    // Referenced by name rather than called, like most entries before the server repository, so
    // the value is passed unchanged. A definition that needs an argument, such as the build type,
    // has to be called, as the analytics and work scheduler entries are.
    single<LogoutUseCase2>(definition = logoutUseCase2Factory)
    // The pairing messages carry the "ios_core_version" property as their version; it must be set
    // at Koin start or resolution fails.
    single<AppContext> {
        // Registered only under AppContext, so get<AppContext>() yields this
        // MqttPairingRepository, while a request for MqttPairingRepository itself finds no
        // definition. The three get() calls take their types from the constructor parameters and
        // run when AppContext is first requested; if any of those types is absent from the loaded
        // modules, creation fails at that moment.
        MqttPairingRepository(get(), get(), get(), getProperty("ios_core_version"))
    }
    single<DevicePairingUseCase>(definition = DevicePairingUseCaseDefinition)
    // The producer and consumer registrars are separate keys, so each gets its own singleton even
    // if both definitions build the same class.
    single<PairingProducerRegistrar>(definition = PairingProducerRegistrarDefinition)
    single<PairDeviceUseCase>(definition = PairDeviceUseCaseDefinition)
    single<PairingConsumerRegistrar>(definition = PairingConsumerRegistrarDefinition)
    // Obtained by a call, which runs every time coreModule is invoked, whereas the neighbouring
    // entries hand over the value they name.
    single<DeviceDiscoveryRepository>(definition = DeviceDiscoveryRepositoryDefinition())
    // A separate key from DeviceDiscoveryRepository, so the discovery service and the discovery
    // repository are independent singletons.
    single<DeviceDiscoveryService>(definition = DeviceDiscoveryServiceDefinition)
    single<BonjourDiscoverer>(definition = BonjourDiscovererDefinition)
    single<DeviceRepository>(definition = DeviceRepositoryDefinition)
    single<ConnectDeviceUseCase>(definition = ConnectDeviceUseCaseDefinition)
    single<GetPairedDeviceNameUseCase>(definition = GetPairedDeviceNameUseCaseDefinition)
    single<GetSubjectDevicesUseCase>(definition = GetSubjectDevicesUseCaseDefinition)
    single<GetDevicesWithStateUseCase>(definition = GetDevicesWithStateUseCaseDefinition)
    single<GetCameraUseCase>(definition = GetCameraUseCaseDefinition)
    // GetCapabilitiesUseCase2 and GetCapabilitiesUseCase are distinct keys with distinct
    // singletons. Swapping one for the other at an injection site changes which definition runs.
    single<GetCapabilitiesUseCase2>(definition = GetCapabilitiesUseCase2Definition)
    single<IsDeviceRegisteredUseCase>(definition = IsDeviceRegisteredUseCaseDefinition)
    single<GetDeviceIdUseCase>(definition = GetDeviceIdUseCaseDefinition)
    single<GetCapabilitiesUseCase>(definition = GetCapabilitiesUseCaseDefinition)
    // One repository instance exists per Koin application, so any subject use case that requests
    // SubjectRepository shares that instance and whatever state it holds.
    single<SubjectRepository>(definition = SubjectRepositoryDefinition)
    single<GetSubjectsUseCase>(definition = GetSubjectsUseCaseDefinition)
    single<LinkSubjectUseCase>(definition = LinkSubjectUseCaseDefinition)
    single<LoadInitialSettingsUseCase>(definition = LoadInitialSettingsUseCaseDefinition)
    single<GetSubjectsWithStateUseCase>(definition = GetSubjectsWithStateUseCaseDefinition)
    single<SubjectPhotoUriUseCase>(definition = SubjectPhotoUriUseCaseDefinition)
    // UploadSubjectMediaUseCase2 and UploadSubjectMediaUseCase are unrelated as Koin keys, and the
    // same holds for the other numbered pairs in this block. Koin matches requests by exact type,
    // so a suffix decides which definition a caller receives.
    single<UploadSubjectMediaUseCase2>(definition = uploadSubjectMediaUseCase2Factory)
    single<UpdateSubjectUseCase2>(definition = updateSubjectUseCase2Factory)
    single<UploadSubjectMediaUseCase>(definition = uploadSubjectMediaUseCaseFactory)
    single<SelectSubjectUseCase>(definition = selectSubjectUseCaseFactory)
    single<DeleteMediaUseCase>(definition = deleteMediaUseCaseFactory)
    single<FetchSubjectAuthUseCase>(definition = fetchSubjectAuthUseCaseFactory)
    single<UpdateSubjectUseCase>(definition = updateSubjectUseCaseFactory)
    single<GetSubjectUseCase2>(definition = getSubjectUseCase2Factory)
    single<SyncSubjectUseCase>(definition = syncSubjectUseCaseFactory)
    single<SubjectDeviceDiscoveryUseCase>(definition = subjectDeviceDiscoveryUseCaseFactory)
    single<SubjectListUseCase>(definition = subjectListUseCaseFactory)
    single<PrepareDiscoveryUseCase>(definition = prepareDiscoveryUseCaseFactory)
    single<SubjectQueryUseCase>(definition = subjectQueryUseCaseFactory)
    single<GetSubjectUseCase>(definition = getSubjectUseCaseFactory)
    single<IsUserRegisteredUseCase>(definition = isUserRegisteredUseCaseFactory)
    single<UserSessionUseCase>(definition = userSessionUseCaseFactory)
    // LogoutUseCase, LogoutUseCase2, LogoutUseCase3 and LogOutUseCase (capital O) are four
    // distinct keys, each holding its own instance. Asking for one never returns another, so the
    // spelling at the injection site selects the behaviour.
    single<LogoutUseCase>(definition = logoutUseCaseFactory)
    // Pairs with IsLoggedInUseCase near the end of the module, a separate key with a separate
    // definition.
    single<IsLoggedInUseCase2>(definition = isLoggedInUseCase2Factory)
    single<GetUserFlagUseCase>(definition = getUserFlagUseCaseFactory)
    single<LogoutUseCase3>(definition = logoutUseCase3Factory)
    // From here on, the definitions are named in capitalised Definition form instead of the
    // lowercase factory names above. Both forms are passed the same way, and Koin treats them
    // alike.
    single<UserRepository>(definition = UserRepositoryDefinition)
    single<SetUserFlagUseCase>(definition = SetUserFlagUseCaseDefinition)
    single<TrialEligibilityUseCase>(definition = TrialEligibilityUseCaseDefinition)
    single<VerifyEmailUseCase>(definition = VerifyEmailUseCaseDefinition)
    single<RegisterUserUseCase>(definition = RegisterUserUseCaseDefinition)
    // LoginUseCase and LoginUseCase2 are separate singletons, resolved by whichever type the
    // caller names.
    single<LoginUseCase>(definition = LoginUseCaseDefinition)
    single<ChangePasswordUseCase>(definition = ChangePasswordUseCaseDefinition)
    single<DeviceRegistrationUseCase>(definition = DeviceRegistrationUseCaseDefinition)
    single<CompleteSetupUseCase>(definition = CompleteSetupUseCaseDefinition)
    single<GetUserAccountStateUseCase>(definition = GetUserAccountStateUseCaseDefinition)
    single<GetUserIdUseCase>(definition = GetUserIdUseCaseDefinition)
    single<RemoveDeviceUseCase>(definition = RemoveDeviceUseCaseDefinition)
    single<GetUserLongValueUseCase>(definition = GetUserLongValueUseCaseDefinition)
    single<UpdateUserUseCase>(definition = UpdateUserUseCaseDefinition)
    single<IsRegisteredUserUseCase>(definition = IsRegisteredUserUseCaseDefinition)
    single<GetHotelUseCase>(definition = GetHotelUseCaseDefinition)
    single<RegisterTokenUseCase>(definition = RegisterTokenUseCaseDefinition)
    // UserSessionController and UserSessionUseCase are different keys, so requesting one does not
    // create or return the other.
    single<UserSessionController>(definition = UserSessionControllerDefinition)
    single<IsUserSignedInUseCase>(definition = IsUserSignedInUseCaseDefinition)
    single<IsDeviceLinkedUseCase>(definition = IsDeviceLinkedUseCaseDefinition)
    single<CheckAccountStateUseCase>(definition = CheckAccountStateUseCaseDefinition)
    single<IsUserActiveUseCase>(definition = IsUserActiveUseCaseDefinition)
    single<LoginUseCase2>(definition = LoginUseCase2Definition)
    single<LogOutUseCase>(definition = LogOutUseCaseDefinition)
    single<UserPhotoUriUseCase>(definition = UserPhotoUriUseCaseDefinition)
    single<UploadAvatarUseCase>(definition = UploadAvatarUseCaseDefinition)
    single<UpdateUserProfileUseCase>(definition = UpdateUserProfileUseCaseDefinition)
    single<GetUserTokenUseCase>(definition = GetUserTokenUseCaseDefinition)
    single<ResetDeviceUseCase>(definition = ResetDeviceUseCaseDefinition)
    single<DeviceStatusUseCase>(definition = DeviceStatusUseCaseDefinition)
    // The billing, purchase and restore use cases are each their own key, so every one of them is
    // a single independent instance.
    single<GetBillingDetailsUseCase>(definition = GetBillingDetailsUseCaseDefinition)
    single<BillingUseCase>(definition = BillingUseCaseDefinition)
    single<SubscriptionPurchaseUseCase>(definition = SubscriptionPurchaseUseCaseDefinition)
    single<InAppPurchaseUseCase>(definition = InAppPurchaseUseCaseDefinition)
    single<ParseHotelUseCase>(definition = ParseHotelUseCaseDefinition)
    single<PurchaseUseCase>(definition = PurchaseUseCaseDefinition)
    single<RestorePurchasesUseCase>(definition = RestorePurchasesUseCaseDefinition)
    // From here to the end of the module, every definition is obtained by a call that runs once
    // per coreModule invocation.
    single<ServerRepository>(definition = ServerRepositoryDefinition())
    // buildType is captured when the module is built. A different BuildType needs a new module,
    // and singles already created keep the value they were given.
    single<WorkScheduler>(definition = WorkSchedulerDefinition(buildType))
    // Declared after the billing use cases, but because creation is lazy, a use case that resolves
    // BillingRepository still finds it.
    single<BillingRepository>(definition = BillingRepositoryDefinition())
    single<SetAutoSyncUseCase>(definition = SetAutoSyncUseCaseDefinition())
    single<UpdateUserUseCase2>(definition = UpdateUserUseCase2Definition())
    // The unsuffixed counterpart of IsLoggedInUseCase2, registered under its own key.
    single<IsLoggedInUseCase>(definition = IsLoggedInUseCaseDefinition())
    // ClearSessionUseCase and ClearUserUseCase are separate keys with separate singletons.
    single<ClearSessionUseCase>(definition = ClearSessionUseCaseDefinition())
    single<ClearUserUseCase>(definition = ClearUserUseCaseDefinition())
    // Last entry. A second single for a key already present would either replace this one or be
    // rejected, depending on the Koin application's override setting.
    single<SyncUserUseCase>(definition = SyncUserUseCaseDefinition())
}
