package cz.talsator.monitoring.core

import app.analytics.AnalyticsTracker
import app.billing.BillingRepository
import context.AppContext
import cz.talsator.monitoring.core.domain.GetDevicesWithStateUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour.BonjourDiscoverer
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.models.BuildType
import app.device.repository.DeviceRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import app.monitoring.servers.ServerRepository
import subject.SubjectRepository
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
import usecase.GetDeviceStateUseCase
import usecase.GetDiscoveredDevicesUseCase
import app.usecase.GetHotelUseCase
import usecase.GetLocalDeviceUseCase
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
import usecase.ObserveDiscoveryUseCase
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
import usecase.StartDiscoveryUseCase
import usecase.StopDiscoveryUseCase
import usecase.SubjectAvatarUseCase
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
    // application, so the order of definitions in this module does not matter. Only
    // BuildType.DEBUG turns analytics debug mode on; every other build type gives false.
    single {
        AnalyticsTracker(
            isDebug = buildType == BuildType.DEBUG
        )
    }
    // repository is resolved by its parameter type when this use case is first requested. It does
    // not depend on the repository definition appearing earlier in the module.
    single<StartDiscoveryUseCase> {
        StartDiscoveryUseCase(
            repository = get(),
        )
    }
    single<StopDiscoveryUseCase> {
        StopDiscoveryUseCase(
            repository = get(),
        )
    }
    // androidContext() only works when startKoin was given an Android context. Without one,
    // resolving this or any other definition that calls it fails at first use, not at module load.
    single<AppContext> {
        AppContext(androidContext())
    }
    single<GetDiscoveredDevicesUseCase> {
        GetDiscoveredDevicesUseCase(
            repository = get(),
        )
    }
    single<ObserveDiscoveryUseCase> {
        ObserveDiscoveryUseCase(
            repository = get(),
        )
    }
    single<GetLocalDeviceUseCase> {
        GetLocalDeviceUseCase(
            repository = get(),
        )
    }
    single<GetDeviceStateUseCase> {
        GetDeviceStateUseCase(
            repository = get(),
        )
    }
    // The type argument binds this instance only as DeviceDiscoveryRepository. A request for a
    // supertype or interface finds nothing unless it is bound explicitly.
    single<DeviceDiscoveryRepository> {
        DeviceDiscoveryRepository()
    }
    // This builds its own BonjourDiscoverer instead of resolving the single registered below. The
    // service and anyone who injects BonjourDiscoverer therefore hold two separate instances, and
    // state in one is not seen by the other.
    single<DeviceDiscoveryService> {
        DeviceDiscoveryService(
            discoverer = BonjourDiscoverer(context = androidContext()),
            repository = get()
        )
    }
    // Singles registered for BonjourDiscoverer receive this instance, which is distinct from the
    // one created inside DeviceDiscoveryService.
    single<BonjourDiscoverer> {
        BonjourDiscoverer(context = androidContext())
    }
    // Like the subject, user, server and billing repositories, this repository keeps the context
    // returned by androidContext() for as long as the Koin application lives.
    single<DeviceRepository> {
        DeviceRepository(
            androidContext()
        )
    }
    single<ConnectDeviceUseCase> {
        ConnectDeviceUseCase(
            repository = get(),
        )
    }
    single<GetPairedDeviceNameUseCase> {
        GetPairedDeviceNameUseCase(
            repository = get(),
        )
    }
    single<GetSubjectDevicesUseCase> {
        GetSubjectDevicesUseCase(
            repository = get(),
        )
    }
    single<GetDevicesWithStateUseCase> {
        GetDevicesWithStateUseCase(
            repository = get(),
        )
    }
    single<GetCameraUseCase> {
        GetCameraUseCase(
            repository = get(),
        )
    }
    single<GetCapabilitiesUseCase2> {
        GetCapabilitiesUseCase2(
            repository = get(),
        )
    }
    single<IsDeviceRegisteredUseCase> {
        IsDeviceRegisteredUseCase(
            repository = get(),
        )
    }
    single<GetDeviceIdUseCase> {
        GetDeviceIdUseCase(
            repository = get(),
        )
    }
    single<GetCapabilitiesUseCase> {
        GetCapabilitiesUseCase(
            repository = get(),
        )
    }
    single<SubjectRepository> {
        SubjectRepository(
            androidContext()
        )
    }
    single<SubjectAvatarUseCase> {
        SubjectAvatarUseCase(
            repository = get()
        )
    }
    single<LinkSubjectUseCase> {
        LinkSubjectUseCase(
            repository = get()
        )
    }
    single<LoadInitialSettingsUseCase> {
        LoadInitialSettingsUseCase(
            repository = get()
        )
    }
    single<GetSubjectsWithStateUseCase> {
        GetSubjectsWithStateUseCase(
            repository = get()
        )
    }
    single<SubjectPhotoUriUseCase> {
        SubjectPhotoUriUseCase(
            repository = get()
        )
    }
    single<UploadSubjectMediaUseCase2> {
        UploadSubjectMediaUseCase2(
            repository = get()
        )
    }
    single<UpdateSubjectUseCase2> {
        UpdateSubjectUseCase2(
            repository = get()
        )
    }
    single<UploadSubjectMediaUseCase> {
        UploadSubjectMediaUseCase(
            repository = get()
        )
    }
    single<SelectSubjectUseCase> {
        SelectSubjectUseCase(
            repository = get()
        )
    }
    single<DeleteMediaUseCase> {
        DeleteMediaUseCase(
            repository = get()
        )
    }
    single<FetchSubjectAuthUseCase> {
        FetchSubjectAuthUseCase(
            repository = get()
        )
    }
    single<UpdateSubjectUseCase> {
        UpdateSubjectUseCase(
            repository = get()
        )
    }
    single<GetSubjectUseCase2> {
        GetSubjectUseCase2(
            repository = get()
        )
    }
    single<SyncSubjectUseCase> {
        SyncSubjectUseCase(
            repository = get()
        )
    }
    single<SubjectDeviceDiscoveryUseCase> {
        SubjectDeviceDiscoveryUseCase(
            repository = get()
        )
    }
    single<SubjectListUseCase> {
        SubjectListUseCase(
            repository = get()
        )
    }
    // Both the subject and the device repository are needed here. Both are singles, so this use
    // case sees the same instances as every other consumer.
    single<PrepareDiscoveryUseCase> {
        PrepareDiscoveryUseCase(
            subjectRepository = get(),
            deviceRepository = get()
        )
    }
    // The lambda defers the lookup until the use case invokes it. The type it resolves comes from
    // the provider parameter's declared type, and because the target is a single, every call
    // returns the same instance.
    single<SubjectQueryUseCase> {
        SubjectQueryUseCase(
            provider = { get() },
            subjectRepository = get()
        )
    }
    single<GetSubjectUseCase> {
        GetSubjectUseCase(
            subjectRepository = get()
        )
    }
    single<IsUserRegisteredUseCase> {
        IsUserRegisteredUseCase(
            repository = get()
        )
    }
    single<UserSessionUseCase> {
        UserSessionUseCase(
            repository = get()
        )
    }
    single<LogoutUseCase> {
        LogoutUseCase(
            repository = get()
        )
    }
    single<IsLoggedInUseCase2> {
        IsLoggedInUseCase2(
            repository = get()
        )
    }
    single<GetUserFlagUseCase> {
        GetUserFlagUseCase(
            repository = get()
        )
    }
    single<LogoutUseCase3> {
        LogoutUseCase3(
            repository = get()
        )
    }
    single<UserRepository> {
        UserRepository(
            androidContext()
        )
    }
    single<SetUserFlagUseCase> {
        SetUserFlagUseCase(
            repository = get()
        )
    }
    // The empty parentheses after the type argument change nothing; this declares the same kind of
    // single as the definitions without them.
    single<TrialEligibilityUseCase>() {
        TrialEligibilityUseCase(
            userRegistry = get()
        )
    }
    single<VerifyEmailUseCase>() {
        // Argument names such as userRegistry, deviceRegistry and accountRepository do not select
        // a binding. Each get() resolves by the parameter's declared type, so each of those types
        // needs exactly one matching definition, or the first resolution fails.
        VerifyEmailUseCase(
            userRegistry = get(),
            deviceRegistry = get(),
            accountRepository = get()
        )
    }
    single<RegisterUserUseCase>() {
        RegisterUserUseCase(
            userRegistry = get(),
            deviceRepository = get(),
            accountRepository = get()
        )
    }
    single<LoginUseCase>() {
        LoginUseCase(
            userRegistry = get(),
            deviceRepository = get(),
            accountRepository = get()
        )
    }
    single<ChangePasswordUseCase>() {
        ChangePasswordUseCase(
            userRegistry = get(),
            deviceRepository = get(),
            accountRepository = get()
        )
    }
    single<DeviceRegistrationUseCase>() {
        DeviceRegistrationUseCase(
            userRegistry = get(),
            deviceRepository = get(),
            accountRepository = get()
        )
    }
    single<CompleteSetupUseCase>() {
        CompleteSetupUseCase(
            userRegistry = get(),
            deviceRepository = get(),
            accountRepository = get()
        )
    }
    single<GetUserAccountStateUseCase>() {
        GetUserAccountStateUseCase(
            userRegistry = get()
        )
    }
    single<GetUserIdUseCase>() {
        GetUserIdUseCase(
            userRegistry = get()
        )
    }
    single<RemoveDeviceUseCase>() {
        RemoveDeviceUseCase(
            userRegistry = get()
        )
    }
    single<GetUserLongValueUseCase>() {
        GetUserLongValueUseCase(
            userRegistry = get()
        )
    }
    single<UpdateUserUseCase>() {
        UpdateUserUseCase(
            userRegistry = get(),
            deviceRegistry = get(),
            accountRepository = get()
        )
    }
    single<IsRegisteredUserUseCase>() {
        IsRegisteredUserUseCase(
            userRegistry = get()
        )
    }
    single<GetHotelUseCase>() {
        GetHotelUseCase(
            userRegistry = get()
        )
    }
    single<RegisterTokenUseCase>() {
        RegisterTokenUseCase(
            userRegistry = get()
        )
    }
    single<UserSessionController>() {
        UserSessionController(
            userRegistry = get()
        )
    }
    single<IsUserSignedInUseCase>() {
        IsUserSignedInUseCase(
            userRegistry = get()
        )
    }
    single<IsDeviceLinkedUseCase>() {
        IsDeviceLinkedUseCase(
            userRegistry = get()
        )
    }
    single<CheckAccountStateUseCase>() {
        CheckAccountStateUseCase(
            userRegistry = get()
        )
    }
    single<IsUserActiveUseCase>() {
        IsUserActiveUseCase(
            userRegistry = get()
        )
    }
    single<LoginUseCase2>() {
        LoginUseCase2(
            userRegistry = get(),
            deviceRepository = get(),
            accountRepository = get()
        )
    }
    single<LogOutUseCase>() {
        LogOutUseCase(
            userRegistry = get()
        )
    }
    single<UserPhotoUriUseCase>() {
        UserPhotoUriUseCase(
            userRegistry = get()
        )
    }
    single<UploadAvatarUseCase>() {
        UploadAvatarUseCase(
            userRegistry = get()
        )
    }
    single<UpdateUserProfileUseCase>() {
        UpdateUserProfileUseCase(
            userRegistry = get()
        )
    }
    single<GetUserTokenUseCase>() {
        GetUserTokenUseCase(
            userRegistry = get()
        )
    }
    single<ResetDeviceUseCase>() {
        ResetDeviceUseCase(
            userRegistry = get()
        )
    }
    single<DeviceStatusUseCase>() {
        DeviceStatusUseCase(
            userRegistry = get()
        )
    }
    single<GetBillingDetailsUseCase>() {
        GetBillingDetailsUseCase(
            userRegistry = get()
        )
    }
    single<BillingUseCase>() {
        BillingUseCase(
            userRegistry = get()
        )
    }
    single<SubscriptionPurchaseUseCase>() {
        SubscriptionPurchaseUseCase(
            userRegistry = get()
        )
    }
    single<InAppPurchaseUseCase>() {
        InAppPurchaseUseCase(
            userRegistry = get()
        )
    }
    single<ParseHotelUseCase>() {
        ParseHotelUseCase(
            userRegistry = get()
        )
    }
    single<PurchaseUseCase>() {
        PurchaseUseCase(
            userRegistry = get()
        )
    }
    single<RestorePurchasesUseCase>() {
        RestorePurchasesUseCase(
            userRegistry = get()
        )
    }
    single<ServerRepository> {
        ServerRepository(
            androidContext()
        )
    }
    // The scheduler receives the same build type that decides analytics debug mode, so both follow
    // a single switch set when the module is created.
    single<WorkScheduler>() {
        WorkScheduler(
            context = androidContext(),
            buildType = buildType
        )
    }
    single<BillingRepository> {
        BillingRepository(
            androidContext(),
        )
    }
    single<SetAutoSyncUseCase> {
        SetAutoSyncUseCase(
            repository = get(),
        )
    }
    // Unlike UpdateUserUseCase, this variant resolves only the user and account dependencies, with
    // no device registry.
    single<UpdateUserUseCase2> {
        UpdateUserUseCase2(
            userRegistry = get(),
            accountRepository = get()
        )
    }
    single<IsLoggedInUseCase> {
        IsLoggedInUseCase(
            userRegistry = get()
        )
    }
    single<ClearSessionUseCase> {
        ClearSessionUseCase(
            userRegistry = get()
        )
    }
    // ClearUserUseCase and SyncUserUseCase take a parameter named repository, while the
    // neighbouring user use cases name it userRegistry. Either way the binding is chosen only by
    // the declared type.
    single<ClearUserUseCase> {
        ClearUserUseCase(
            repository = get()
        )
    }
    single<SyncUserUseCase> {
        SyncUserUseCase(
            repository = get()
        )
    }
}
