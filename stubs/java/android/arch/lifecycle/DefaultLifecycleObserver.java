package android.arch.lifecycle;

/**
 * Stand-in for lifecycle common-java8's DefaultLifecycleObserver (served by no registry here): the
 * lifecycle library's own FullLifecycleObserver with every callback a no-op by default, so the
 * served lifecycle runtime drives it as it drives the real one.
 */
public interface DefaultLifecycleObserver extends FullLifecycleObserver {

    @Override
    default void onCreate(LifecycleOwner owner) {
    }

    @Override
    default void onStart(LifecycleOwner owner) {
    }

    @Override
    default void onResume(LifecycleOwner owner) {
    }

    @Override
    default void onPause(LifecycleOwner owner) {
    }

    @Override
    default void onStop(LifecycleOwner owner) {
    }

    @Override
    default void onDestroy(LifecycleOwner owner) {
    }
}
