// Stands in for android.arch.lifecycle.ViewModel (lifecycle-viewmodel), as support 28 uses it.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
