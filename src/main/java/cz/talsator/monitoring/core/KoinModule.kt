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
    single(definition = CoreModuleDefinitionA(buildType))
    single<GetAppStateUseCase>(definition = AppStateUseCaseDefinition)
    single<LogoutUseCase2>(definition = logoutUseCase2Factory)
    // The pairing messages carry the "ios_core_version" property as their version; it must be set
    // at Koin start or resolution fails.
    single<AppContext> {
        MqttPairingRepository(get(), get(), get(), getProperty("ios_core_version"))
    }
    single<DevicePairingUseCase>(definition = CoreModuleDefinition5)
    single<PairingProducerRegistrar>(definition = CoreModuleDefinition6)
    single<PairDeviceUseCase>(definition = CoreModuleDefinition7)
    single<PairingConsumerRegistrar>(definition = CoreModuleDefinition8)
    // The type argument binds this instance only as DeviceDiscoveryRepository. A request for a
    // supertype or interface finds nothing unless it is bound explicitly.
    single<DeviceDiscoveryRepository>(definition = CoreModuleDefinition9())
    single<DeviceDiscoveryService>(definition = DeviceDiscoveryServiceDefinition)
    single<BonjourDiscoverer>(definition = BonjourDiscovererDefinition)
    single<DeviceRepository>(definition = DeviceRepositoryDefinition)
    single<ConnectDeviceUseCase>(definition = ConnectDeviceUseCaseDefinition)
    single<GetPairedDeviceNameUseCase>(definition = GetPairedDeviceNameUseCaseDefinition)
    single<GetSubjectDevicesUseCase>(definition = GetSubjectDevicesUseCaseDefinition)
    single<GetDevicesWithStateUseCase>(definition = GetDevicesWithStateUseCaseDefinition)
    single<GetCameraUseCase>(definition = GetCameraUseCaseDefinition)
    single<GetCapabilitiesUseCase2>(definition = GetCapabilitiesUseCase2Definition)
    single<IsDeviceRegisteredUseCase>(definition = IsDeviceRegisteredUseCaseDefinition)
    single<GetDeviceIdUseCase>(definition = GetDeviceIdUseCaseDefinition)
    single<GetCapabilitiesUseCase>(definition = GetCapabilitiesUseCaseDefinition)
    single<SubjectRepository>(definition = SubjectRepositoryDefinition)
    single<GetSubjectsUseCase>(definition = GetSubjectsUseCaseDefinition)
    single<LinkSubjectUseCase>(definition = LinkSubjectUseCaseDefinition)
    single<LoadInitialSettingsUseCase>(definition = LoadInitialSettingsUseCaseDefinition)
    single<GetSubjectsWithStateUseCase>(definition = GetSubjectsWithStateUseCaseDefinition)
    single<SubjectPhotoUriUseCase>(definition = SubjectPhotoUriUseCaseDefinition)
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
    single<LogoutUseCase>(definition = logoutUseCaseFactory)
    single<IsLoggedInUseCase2>(definition = isLoggedInUseCase2Factory)
    single<GetUserFlagUseCase>(definition = getUserFlagUseCaseFactory)
    single<LogoutUseCase3>(definition = logoutUseCase3Factory)
    single<UserRepository>(definition = CoreModuleDefinition48)
    single<SetUserFlagUseCase>(definition = CoreModuleDefinition49)
    single<TrialEligibilityUseCase>(definition = CoreModuleDefinition50)
    single<VerifyEmailUseCase>(definition = CoreModuleDefinition51)
    single<RegisterUserUseCase>(definition = CoreModuleDefinition52)
    single<LoginUseCase>(definition = CoreModuleDefinition53)
    single<ChangePasswordUseCase>(definition = CoreModuleDefinition54)
    single<DeviceRegistrationUseCase>(definition = CoreModuleDefinition55)
    single<CompleteSetupUseCase>(definition = CoreModuleDefinition56)
    single<GetUserAccountStateUseCase>(definition = CoreModuleDefinition57)
    single<GetUserIdUseCase>(definition = CoreModuleDefinition58)
    single<RemoveDeviceUseCase>(definition = CoreModuleDefinition59)
    single<GetUserLongValueUseCase>(definition = CoreModuleDefinition60)
    single<UpdateUserUseCase>(definition = CoreModuleDefinition61)
    single<IsRegisteredUserUseCase>(definition = CoreModuleDefinition62)
    single<GetHotelUseCase>(definition = CoreModuleDefinition63)
    single<RegisterTokenUseCase>(definition = CoreModuleDefinition64)
    single<UserSessionController>(definition = CoreModuleDefinition65)
    single<IsUserSignedInUseCase>(definition = CoreModuleDefinition66)
    single<IsDeviceLinkedUseCase>(definition = CoreModuleDefinition67)
    single<CheckAccountStateUseCase>(definition = CoreModuleDefinition68)
    single<IsUserActiveUseCase>(definition = CoreModuleDefinition69)
    single<LoginUseCase2>(definition = CoreModuleDefinition70)
    single<LogOutUseCase>(definition = CoreModuleDefinition71)
    single<UserPhotoUriUseCase>(definition = CoreModuleDefinition72)
    single<UploadAvatarUseCase>(definition = CoreModuleDefinition73)
    single<UpdateUserProfileUseCase>(definition = CoreModuleDefinition74)
    single<GetUserTokenUseCase>(definition = CoreModuleDefinition75)
    single<ResetDeviceUseCase>(definition = CoreModuleDefinition76)
    single<DeviceStatusUseCase>(definition = CoreModuleDefinition77)
    single<GetBillingDetailsUseCase>(definition = CoreModuleDefinition78)
    single<BillingUseCase>(definition = CoreModuleDefinition79)
    single<SubscriptionPurchaseUseCase>(definition = CoreModuleDefinition80)
    single<InAppPurchaseUseCase>(definition = CoreModuleDefinition81)
    single<ParseHotelUseCase>(definition = CoreModuleDefinition82)
    single<PurchaseUseCase>(definition = CoreModuleDefinition83)
    single<RestorePurchasesUseCase>(definition = CoreModuleDefinition84)
    single<ServerRepository>(definition = CoreModuleDefinition85())
    // The scheduler receives the same build type that decides analytics debug mode, so both follow
    // a single switch set when the module is created.
    single<WorkScheduler>(definition = CoreModuleDefinitionB(buildType))
    single<BillingRepository>(definition = CoreModuleDefinition87())
    single<SetAutoSyncUseCase>(definition = CoreModuleDefinition88())
    single<UpdateUserUseCase2>(definition = CoreModuleDefinition89())
    single<IsLoggedInUseCase>(definition = CoreModuleDefinition90())
    single<ClearSessionUseCase>(definition = CoreModuleDefinition91())
    single<ClearUserUseCase>(definition = CoreModuleDefinition92())
    single<SyncUserUseCase>(definition = CoreModuleDefinition93())
}
