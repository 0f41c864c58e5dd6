package app.viewmodel;

/**
 * The name typed in the search bar, shared by the main screen's lists.
 */
public class NameSearchViewModel extends SearchViewModel {
}
