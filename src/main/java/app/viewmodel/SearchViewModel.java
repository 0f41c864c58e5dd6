package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * A search query typed on the main screen and shared by its lists, with the focus of its field.
 */
public abstract class SearchViewModel extends ViewModel {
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
