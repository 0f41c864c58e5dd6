/*
 * Runs the search bar: every text change is published as the query of the activity-scoped name
 * search view model, which the contacts and recents lists observe. The clear button is visible
 * only while the field has text. Input focus is forwarded to the same view model.
 */
package app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.FragmentSearchBarBinding;
import app.viewmodel.NameSearchViewModel;

/**
 * Main fragment for the search bar.
 */
public class SearchFragment extends Fragment {
    NameSearchViewModel viewModel;
    private FragmentSearchBarBinding binding;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the clear button for any text already in the field before the watcher is attached.
        // It relies on onCreateView having set binding.
        updateClearButton(binding.searchInput.getText());
        // Shared through requireActivity() with ContactsFragment and RecentsFragment, which observe its query.
        viewModel = new ViewModelProvider(requireActivity()).get(NameSearchViewModel.class);
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every change is published, including the empty string after clearing, which
                // makes the contacts list fall back to showing all contacts.
                viewModel.setQuery(String.valueOf(charSequence));
                updateClearButton(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        binding.searchInput.addTextChangedListener(textWatcher);
        binding.searchInput.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));
        binding.cancelButton.setOnClickListener(view -> onClearClicked(view));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSearchBarBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        // Focus goes to the shared view model, whose focus flag the contacts list also sets while
        // scrolling.
        viewModel.setFocused(hasFocus);
    }

    private void onClearClicked(View view) {
        // Setting empty text fires onTextChanged, which clears the query and hides this button.
        binding.searchInput.setText("");
    }

    private void updateClearButton(CharSequence text) {
        final boolean hasText = text.length() > 0;
        binding.cancelButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }
}
