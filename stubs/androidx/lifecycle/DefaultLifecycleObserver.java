// Stand-in for androidx.lifecycle:lifecycle-common-java8 (not in the offline repository): the observer interface that
// coil's ImageRequest.Builder.target uses; every callback does nothing unless overridden.
package androidx.lifecycle;

public interface DefaultLifecycleObserver extends FullLifecycleObserver {
    @Override default void onCreate(LifecycleOwner owner) {}
    @Override default void onStart(LifecycleOwner owner) {}
    @Override default void onResume(LifecycleOwner owner) {}
    @Override default void onPause(LifecycleOwner owner) {}
    @Override default void onStop(LifecycleOwner owner) {}
    @Override default void onDestroy(LifecycleOwner owner) {}
}
