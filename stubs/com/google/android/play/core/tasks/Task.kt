// Stand-in for com.google.android.play.core.tasks (Play Core tasks): only the members the app calls. Every
// task is complete when it is made, and a listener added to it runs at once on the caller's thread.
package com.google.android.play.core.tasks

fun interface OnCompleteListener<ResultT> {
    fun onComplete(task: Task<ResultT>)
}

class Task<ResultT> internal constructor(private val value: ResultT?, val exception: Exception?) {
    val isComplete: Boolean get() = true
    val isSuccessful: Boolean get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: ResultT get() = if (exception == null) value as ResultT else throw IllegalStateException(exception)

    fun addOnCompleteListener(listener: OnCompleteListener<ResultT>) = apply { listener.onComplete(this) }

    companion object {
        internal fun <ResultT> of(value: ResultT) = Task(value, null)
        internal fun <ResultT> failed(e: Exception) = Task<ResultT>(null, e)
    }
}
