// Stand-in for com.google.android.gms.tasks (Play services tasks): only the members the app calls. Every
// task is complete when it is made (Tasks.forResult / Tasks.forException), and a listener added to it runs
// at once on the caller's thread.
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

class Task<TResult> internal constructor(private val value: TResult?, val exception: Exception?) {
    val isComplete: Boolean get() = true
    val isSuccessful: Boolean get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: TResult get() = if (exception == null) value as TResult else throw IllegalStateException(exception)

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>) = apply { if (isSuccessful) listener.onSuccess(result) }
    fun addOnFailureListener(listener: OnFailureListener) = apply { exception?.let { listener.onFailure(it) } }
    fun addOnCompleteListener(listener: OnCompleteListener<TResult>) = apply { listener.onComplete(this) }
}

object Tasks {
    @JvmStatic fun <TResult> forResult(result: TResult) = Task(result, null)
    @JvmStatic fun <TResult> forException(e: Exception) = Task<TResult>(null, e)
}
