package app.viewmodel;

/**
 * The digits typed on the dialpad, shared by the main screen's lists.
 */
public class PhoneSearchViewModel extends SearchViewModel {
}
