// Stands in for android.arch.lifecycle.ViewModelStoreOwner (lifecycle-viewmodel), as support 28 uses it.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
