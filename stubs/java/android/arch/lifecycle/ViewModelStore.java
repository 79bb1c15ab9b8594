// Stands in for android.arch.lifecycle.ViewModelStore (lifecycle-viewmodel), as support 28 uses it.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> map = new HashMap<>();

    void put(String key, ViewModel viewModel) {
        ViewModel old = map.put(key, viewModel);
        // The library calls onCleared on any replaced model, even the same instance.
        if (old != null && old != viewModel) {
            old.onCleared();
        }
    }

    ViewModel get(String key) {
        return map.get(key);
    }

    public final void clear() {
        for (ViewModel viewModel : map.values()) {
            viewModel.onCleared();
        }
        map.clear();
    }
}
