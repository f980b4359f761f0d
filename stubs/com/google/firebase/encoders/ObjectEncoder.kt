// Stand-in for com.google.firebase.encoders.ObjectEncoder (firebase-encoders, not served), named by
// app/listener/ListenerRegistry; no member of it is called.
package com.google.firebase.encoders

interface ObjectEncoder<T>
