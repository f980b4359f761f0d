/*
 * Loads billing details as soon as the view model is created and runs in-app and subscription
 * purchases, publishing each flow's progress as sealed-class states through three LiveData
 * streams. Each action launches a coroutine on the view model itself, sets a Loading state, calls
 * its use case, then maps success to a data-carrying state and known exception types to specific
 * error states. A successful purchase of either kind calls loadBillingDetails again, so the lists
 * returned by getInAppDetails and getSubscriptionDetails are rebuilt from fresh data. Those
 * getters only return data while the billing state is BillingLoaded.
 */
package cz.talsator.monitoring.ui.billing

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.usecase.GetBillingDetailsUseCase
import app.usecase.InAppPurchaseUseCase
import app.usecase.SubscriptionPurchaseUseCase
import cz.talsator.monitoring.core.models.BillingDetails
import cz.talsator.monitoring.core.models.InAppDetail
import cz.talsator.monitoring.core.models.InAppPurchaseResult
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.device.exceptions.PurchaseCancelledException
import cz.talsator.monitoring.device.onFailure
import cz.talsator.monitoring.device.onSuccess
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.network.exceptions.UserNotFoundException
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch

class BillingVM(
    private val billingDetails: GetBillingDetailsUseCase,
    private val purchaseSubscription: SubscriptionPurchaseUseCase,
    private val purchaseInApp: InAppPurchaseUseCase,
) : BaseVM() {

    /**
     * Starts at Idle, while the two purchase streams start with no value, so their observers
     * receive nothing until a purchase is started.
     */
    private val billingDetailsState = MutableLiveData<BillingDetailsState>(BillingDetailsState.Idle)
    val billingDetailsLiveData: LiveData<BillingDetailsState> = billingDetailsState

    private val purchaseSubscriptionState = MutableLiveData<PurchaseSubscriptionState>()
    val purchaseSubscriptionLiveData: LiveData<PurchaseSubscriptionState> =
        purchaseSubscriptionState

    private val purchaseInAppState = MutableLiveData<PurchaseInAppState>()
    val purchaseInAppLiveData: LiveData<PurchaseInAppState> = purchaseInAppState

    init {
        loadBillingDetails()
    }

    fun loadBillingDetails() {
        launch {
            // Assigning value directly rather than with postValue requires this coroutine to run
            // on the main thread.
            billingDetailsState.value = BillingDetailsState.Loading
            // The use case receives the running coroutine scope as its input; any failure is
            // mapped so that only NoInternetException and UserNotFoundException get dedicated
            // states and every other exception becomes Error.
            billingDetails.execute(this)
                .onSuccess { it: BillingDetails ->
                    billingDetailsState.value = BillingDetailsState.BillingLoaded(it)
                }.onFailure { ex: Exception ->
                    billingDetailsState.value = when (ex) {
                        is NoInternetException -> BillingDetailsState.NoInternetError
                        is UserNotFoundException -> BillingDetailsState.UserNotFound
                        else -> BillingDetailsState.Error
                    }
                }
        }
    }

    /**
     * Any state other than BillingLoaded yields an empty list, including Loading during the reload
     * that follows a purchase, so a caller reading this at that moment sees no products.
     */
    fun getInAppDetails(): List<InAppDetail> {
        return (billingDetailsLiveData.value as? BillingDetailsState.BillingLoaded)?.billingDetails?.inApps
            ?: emptyList()
    }

    fun getSubscriptionDetails(): List<SubscriptionDetail> {
        return (billingDetailsLiveData.value as? BillingDetailsState.BillingLoaded)?.billingDetails?.subscriptions
            ?: emptyList()
    }

    fun startInAppPurchase(activity: Activity, inAppDetail: InAppDetail) {
        launch {
            // The input carries the Activity the use case needs to start the purchase, plus this
            // coroutine scope.
            val input = InAppPurchaseUseCase.Input(
                activity,
                inAppDetail,
                this
            )
            purchaseInAppState.value = PurchaseInAppState.Loading
            purchaseInApp.execute(input)
                .onSuccess {
                    purchaseInAppState.value = PurchaseInAppState.InAppSuccess(it)
                    // A successful purchase sends billingDetailsState through Loading and then
                    // BillingLoaded or an error state again, independently of the purchase state
                    // set just above.
                    loadBillingDetails()
                }
                .onFailure { ex: Exception ->
                    purchaseInAppState.value = when (ex) {
                        is PurchaseCancelledException -> PurchaseInAppState.Cancelled
                        is NoInternetException -> PurchaseInAppState.NoInternetError
                        else -> PurchaseInAppState.Error
                    }
                }
        }
    }

    fun startSubscriptionPurchase(activity: Activity, subscriptionDetail: SubscriptionDetail) {
        launch {
            val input = SubscriptionPurchaseUseCase.Input(
                activity,
                subscriptionDetail,
                this
            )
            // Loading is set before execute, so observers see it even when the purchase fails at
            // once.
            purchaseSubscriptionState.value = PurchaseSubscriptionState.Loading
            purchaseSubscription.execute(input)
                .onSuccess {
                    purchaseSubscriptionState.value = PurchaseSubscriptionState.SubscriptionSuccess(it)
                    loadBillingDetails() // refresh
                }
                .onFailure { ex ->
                    purchaseSubscriptionState.value = when (ex) {
                        is PurchaseCancelledException -> PurchaseSubscriptionState.Cancelled
                        is NoInternetException -> PurchaseSubscriptionState.NoInternetError
                        else -> PurchaseSubscriptionState.Error
                    }
                }
        }
    }

    /**
     * BillingLoaded is the only state carrying data, and both list getters depend on it.
     */
    sealed class BillingDetailsState {
        object Idle : BillingDetailsState()
        object Loading : BillingDetailsState()
        data class BillingLoaded(val billingDetails: BillingDetails) : BillingDetailsState()
        object UserNotFound : BillingDetailsState()
        object NoInternetError : BillingDetailsState()
        object Error : BillingDetailsState()
    }

    /**
     * Outcomes of one subscription purchase, as observed through purchaseSubscriptionLiveData;
     * SubscriptionSuccess wraps the use case result.
     */
    sealed class PurchaseSubscriptionState {
        object Loading : PurchaseSubscriptionState()
        data class SubscriptionSuccess(val result: SubscriptionPurchaseResult) : PurchaseSubscriptionState()
        object Cancelled : PurchaseSubscriptionState()
        object ValidationError : PurchaseSubscriptionState()
        object VerificationError : PurchaseSubscriptionState()
        object SavePurchaseError : PurchaseSubscriptionState()
        object NoInternetError : PurchaseSubscriptionState()
        object Error : PurchaseSubscriptionState()
        object ConfigurationNotFoundError : PurchaseSubscriptionState()

    }

    /**
     * Outcomes of one in-app purchase, mirroring the subscription states; InAppSuccess wraps the
     * use case result.
     */
    sealed class PurchaseInAppState {
        object Loading : PurchaseInAppState()
        data class InAppSuccess(val result: InAppPurchaseResult) : PurchaseInAppState()
        object Cancelled : PurchaseInAppState()
        object ValidationError : PurchaseInAppState()
        object VerificationError : PurchaseInAppState()
        object SavePurchaseError : PurchaseInAppState()
        object NoInternetError : PurchaseInAppState()
        object Error : PurchaseInAppState()
        object ConfigurationNotFoundError : PurchaseInAppState()
    }
}
