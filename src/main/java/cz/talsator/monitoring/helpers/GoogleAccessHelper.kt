/*
 * Wraps Google One Tap sign-in and the credential-saving API for a FragmentActivity, and reports
 * outcomes through the constructor callbacks. signIn first offers only accounts already authorized
 * for this app. If that fails it retries as signUp with every account, and a signUp failure calls
 * onError. A returned credential goes to onTokenSuccess when it holds an ID token, or to
 * onAccountSuccess when it holds a saved password. savePassword reports back through
 * onSavePassword whether it succeeds or fails.
 */
package cz.talsator.monitoring.helpers

import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SavePasswordRequest
import com.google.android.gms.auth.api.identity.SavePasswordResult
import com.google.android.gms.auth.api.identity.SignInPassword
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import cz.talsator.annie3.R
import timber.log.Timber

class GoogleAccessHelper(
    private val activity: FragmentActivity,
    private val onTokenSuccess: (String) -> Unit = {},
    private val onAccountSuccess: (String, String) -> Unit = { _, _ -> },
    private val onSavePassword: () -> Unit = {},
    private val onError: () -> Unit = {}
) {
    // registerForActivityResult must run before the activity reaches STARTED, so this helper has
    // to be built during activity setup, for example as a field or in onCreate.
    private val savePasswordLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result -> onSavePasswordResult(result) }

    private val signInLauncher =
        activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result -> onSignInResult(result) }

    private val oneTapClient by lazy { Identity.getSignInClient(activity) }

    // true limits the chooser to accounts that already used this app (sign-in); false lists all
    // device accounts (sign-up). Saved passwords are offered either way.
    private fun buildSignInRequest(filterByAuthorizedAccounts: Boolean): BeginSignInRequest {
        return BeginSignInRequest.builder()
            .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build())
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId(activity.getString(R.string.web_client_id))
                    .setFilterByAuthorizedAccounts(filterByAuthorizedAccounts)
                    .build()
            )
            .build()
    }

    // signUpOnFailure chooses the fallback: true retries as sign-up, false ends in onError.
    private fun beginSignIn(request: BeginSignInRequest, signUpOnFailure: Boolean) {
        oneTapClient.beginSignIn(request)
            .addOnSuccessListener { result -> launchSignIn(result) }
            .addOnFailureListener { e -> onSignInFailed(signUpOnFailure, e) }
    }

    private fun launchSignIn(result: BeginSignInResult) {
        try {
            signInLauncher.launch(
                IntentSenderRequest
                    .Builder(result.pendingIntent.intentSender)
                    .build()
            )
            Timber.tag("Google").d("Launched SignIn")
        } catch (e: IntentSender.SendIntentException) {
            Timber.tag("Google").e("Couldn't start One Tap due to: ${e.localizedMessage}")
        }
    }

    // signUp passes false, so at most one fallback happens. An unauthorized sign-in leads to one
    // sign-up attempt, and if that also fails, onError is called.
    private fun onSignInFailed(signUpOnFailure: Boolean, e: Exception) {
        if (signUpOnFailure) {
            signUp()
            Timber.tag("Google").e("No saved credentials found. Let's sign up.")
        } else {
            Timber.tag("Google").e("No saved credentials found due to: $e")
            onError()
        }
    }

    private fun launchSavePassword(result: SavePasswordResult) {
        try {
            savePasswordLauncher.launch(
                IntentSenderRequest.Builder(result.pendingIntent.intentSender).build()
            )
        } catch (e: IntentSender.SendIntentException) {
            Timber.e("Couldn't start password save due to: " + e.localizedMessage)
        }
    }

    // Failure is reported through the same callback as success, so the caller continues either
    // way.
    private fun onSavePasswordFailed(e: Exception) {
        Timber.e("Already saved password: " + e.localizedMessage)
        onSavePassword()
    }

    // The result code is not checked, so a dismissed save dialog also calls onSavePassword.
    private fun onSavePasswordResult(result: ActivityResult) = onSavePassword()

    private fun onSignInResult(result: ActivityResult) {
        Timber.tag("Google").d("handle singInResult: ${result.data}")
        handleSignInIntent(result.data)
    }

    // Public so that a caller holding a One Tap result intent can feed it in directly. The ID
    // token wins over a password. If neither is present, only a log line is written and no
    // callback fires.
    fun handleSignInIntent(intent: Intent?) {
        try {
            val credential = oneTapClient.getSignInCredentialFromIntent(intent)
            val idToken = credential.googleIdToken
            val username = credential.id
            val password = credential.password
            if (idToken != null) {
                Timber.tag("Google").d("Got ID token.")
                onTokenSuccess(idToken)
            } else if (password != null) {
                Timber.tag("Google").d("Got password.")
                onAccountSuccess(username, password)
            } else {
                Timber.d("No ID token or password!")
            }
        } catch (e: ApiException) {
            Timber.tag("Google").e("Failed to google sign-in due to: $e")

            // A user cancel fires no callback. Any other API status calls onError.
            when (e.status) {
                Status.RESULT_CANCELED -> {
                }

                else -> onError()
            }
        }
    }

    // The save request yields a pending intent. Its dialog is shown through savePasswordLauncher,
    // and the result comes back in onSavePasswordResult.
    fun savePassword(email: String, password: String) {
        val signInPassword = SignInPassword(email, password)
        val request = SavePasswordRequest.builder()
            .setSignInPassword(signInPassword)
            .build()

        Identity.getCredentialSavingClient(activity)
            .savePassword(request)
            .addOnSuccessListener { result -> launchSavePassword(result) }
            .addOnFailureListener { e -> onSavePasswordFailed(e) }
    }

    fun signIn() {
        beginSignIn(buildSignInRequest(true), true)
    }

    // The returned Task is not observed, so callers get no signal when sign-out completes.
    fun signOut() {
        oneTapClient.signOut()
    }

    fun signUp() {
        beginSignIn(buildSignInRequest(false), false)
    }
}
