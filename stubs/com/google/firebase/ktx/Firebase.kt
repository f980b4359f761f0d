// Stand-in for com.google.firebase.ktx (Firebase core ktx): the Firebase object and initialize.
package com.google.firebase.ktx

import android.content.Context
import com.google.firebase.FirebaseApp

object Firebase

fun Firebase.initialize(context: Context): FirebaseApp? = FirebaseApp.initializeApp(context)
