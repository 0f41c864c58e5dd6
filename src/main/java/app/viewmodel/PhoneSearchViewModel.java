package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The digits typed on the dialpad, shared by the main screen's lists.
 */
public class PhoneSearchViewModel extends ViewModel {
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
