package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The name typed in the search bar, shared by the main screen's lists.
 */
public class NameSearchViewModel extends ViewModel {
    private final MutableLiveData<String> query = new MutableLiveData<>();
    private boolean focused;

    public LiveData<String> getQuery() {
        return query;
    }

    public void setQuery(String text) {
        query.setValue(text);
    }

    public void setFocused(boolean hasFocus) {
        focused = hasFocus;
    }
}
