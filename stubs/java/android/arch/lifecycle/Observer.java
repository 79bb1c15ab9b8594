// Stands in for android.arch.lifecycle.Observer (lifecycle-livedata), as support 28 uses it.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
