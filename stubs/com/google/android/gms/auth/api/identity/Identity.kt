// Stand-in for Google Identity One Tap (com.google.android.gms.auth.api.identity): only the members the app
// calls. There is no Google account here. beginSignIn answers with a PendingIntent for an activity intent
// that carries the account's e-mail (Identity.account, EXTRA_EMAIL); that same intent, handed back as the
// sign-in result, gives a credential whose Google id token is "stand-in-google:<email>" (the token format
// the backend stand-in takes for a Google login). A result intent without the extra (the user closed the
// dialog) gives ApiException(Status.RESULT_CANCELED). Saving a password answers with a PendingIntent that
// does nothing.
package com.google.android.gms.auth.api.identity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Identity {
    const val EXTRA_EMAIL = "com.google.android.gms.auth.api.identity.EMAIL"
    private const val ACTION = "com.google.android.gms.auth.api.identity.STAND_IN"

    /** The Google account that signs in. */
    @JvmStatic var account = "google.user@example.com"

    @JvmStatic fun getSignInClient(context: Context) = SignInClient(context)

    @JvmStatic fun getCredentialSavingClient(context: Context) = CredentialSavingClient(context)

    internal fun pendingIntent(context: Context, email: String?) = PendingIntent.getActivity(
        context, if (email != null) 1 else 2, Intent(ACTION).apply { email?.let { putExtra(EXTRA_EMAIL, it) } },
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
}

class BeginSignInRequest private constructor(
    val passwordRequestOptions: PasswordRequestOptions?,
    val googleIdTokenRequestOptions: GoogleIdTokenRequestOptions?,
) {
    class Builder internal constructor() {
        private var password: PasswordRequestOptions? = null
        private var idToken: GoogleIdTokenRequestOptions? = null
        fun setPasswordRequestOptions(options: PasswordRequestOptions) = apply { password = options }
        fun setGoogleIdTokenRequestOptions(options: GoogleIdTokenRequestOptions) = apply { idToken = options }
        fun build() = BeginSignInRequest(password, idToken)
    }

    class PasswordRequestOptions private constructor(val isSupported: Boolean) {
        class Builder internal constructor() {
            private var supported = false
            fun setSupported(supported: Boolean) = apply { this.supported = supported }
            fun build() = PasswordRequestOptions(supported)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    class GoogleIdTokenRequestOptions private constructor(
        val isSupported: Boolean,
        val serverClientId: String?,
        val filterByAuthorizedAccounts: Boolean,
    ) {
        class Builder internal constructor() {
            private var supported = false
            private var clientId: String? = null
            private var filter = true
            fun setSupported(supported: Boolean) = apply { this.supported = supported }
            fun setServerClientId(serverClientId: String) = apply { clientId = serverClientId }
            fun setFilterByAuthorizedAccounts(filterByAuthorizedAccounts: Boolean) = apply { filter = filterByAuthorizedAccounts }
            fun build() = GoogleIdTokenRequestOptions(supported, clientId, filter)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

class SignInPassword(val id: String, val password: String)

class SavePasswordRequest private constructor(val signInPassword: SignInPassword) {
    class Builder internal constructor() {
        private var password: SignInPassword? = null
        fun setSignInPassword(signInPassword: SignInPassword) = apply { password = signInPassword }
        fun build() = SavePasswordRequest(checkNotNull(password))
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

class SignInClient internal constructor(private val context: Context) {
    /**
     * The request is ignored and this always succeeds with Identity.account; Google Identity fails
     * when no account fits the options.
     */
    fun beginSignIn(request: BeginSignInRequest): Task<BeginSignInResult> =
        Tasks.forResult(BeginSignInResult(Identity.pendingIntent(context, Identity.account)))

    fun getSignInCredentialFromIntent(data: Intent?): SignInCredential {
        val email = data?.getStringExtra(Identity.EXTRA_EMAIL) ?: throw ApiException(Status.RESULT_CANCELED)
        return SignInCredential(email, null, "stand-in-google:$email")
    }

    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

class CredentialSavingClient internal constructor(private val context: Context) {
    /**
     * The request is dropped and nothing is saved, unlike Google Identity.
     */
    fun savePassword(request: SavePasswordRequest): Task<SavePasswordResult> =
        Tasks.forResult(SavePasswordResult(Identity.pendingIntent(context, null)))
}
