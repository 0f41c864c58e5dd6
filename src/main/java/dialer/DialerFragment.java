/*
 * Inflates the dialpad, wires its twelve keys to append their character and report a key-down to
 * an optional listener, and wires delete and hide. Unless its arguments turn the call buttons off,
 * it also wires call, save-contact and voicemail long-press, and pushes every edit of the digits
 * into the activity-scoped PhoneSearchViewModel so the lists filter by them.
 */
package dialer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.databinding.DialpadFragmentBinding;
import app.databinding.DialpadKeypadBinding;
import app.dialer.CallUtils;
import app.dialer.ContactUtils;
import app.viewmodel.PhoneSearchViewModel;

/**
 * The dialpad in a bottom sheet. On the main screen it calls, saves contacts and filters the lists
 * by the typed digits; in a call (ARG_DIALPAD_VISIBLE false) it has no call buttons and passes each
 * key to the listener as a tone.
 */
public class DialerFragment extends Fragment {
    public static final String ARG_DIALPAD_VISIBLE = "dialpad_visible";

    public interface Listener {
        void onKeyDown(int keyCode, KeyEvent event);
    }

    private DialpadFragmentBinding binding;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialpadFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // With no arguments at all the full dialpad with call buttons is shown.
        boolean dialpadVisible = args == null || args.getBoolean(ARG_DIALPAD_VISIBLE, true);
        DialpadKeypadBinding keys = binding.includedDialpad;
        // The array order must match the string "0123456789*#" used in the loop, as index i picks
        // both the view and its character.
        View[] keyViews = {keys.key0.getRoot(), keys.key1, keys.key2.getRoot(), keys.key3.getRoot(), keys.key4.getRoot(),
                keys.key5.getRoot(), keys.key6.getRoot(), keys.key7.getRoot(), keys.key8.getRoot(), keys.key9.getRoot(),
                keys.keyStar.getRoot(), keys.keyHex.getRoot()};
        for (int i = 0; i < keyViews.length; i++) {
            final char digit = "0123456789*#".charAt(i);
            // Digit key codes are consecutive, so i=3 gives KEYCODE_3; i=10 is star and i=11 is
            // pound.
            final int keyCode = i < 10 ? KeyEvent.KEYCODE_0 + i : i == 10 ? KeyEvent.KEYCODE_STAR : KeyEvent.KEYCODE_POUND;
            keyViews[i].setOnClickListener(v -> onKey(digit, keyCode));
        }
        binding.deleteButton.setOnClickListener(v -> {
            Editable digits = binding.digitsEditText.getText();
            // Removes only the last character and does nothing on an empty field.
            if (digits.length() > 0) digits.delete(digits.length() - 1, digits.length());
        });
        binding.hideDialpadButton.setOnClickListener(v ->
                BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_HIDDEN));
        if (!dialpadVisible) {
            binding.callButtonsLayout.setVisibility(View.GONE);
            // In-call mode stops here, so there is no voicemail long-press, no call or save action
            // and no search query from the digits.
            return;
        }
        keys.key1.setOnLongClickListener(v -> CallUtils.callVoicemail(requireActivity()));
        binding.callButton.setOnClickListener(v -> CallUtils.placeCall(requireActivity(), digits(), null));
        binding.saveContactButton.setOnClickListener(v -> ContactUtils.insertContact(requireActivity(), digits()));
        // Scoped to the activity so the same instance is shared with the lists that filter by the
        // query.
        PhoneSearchViewModel viewModel = new ViewModelProvider(requireActivity()).get(PhoneSearchViewModel.class);
        binding.digitsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including deletes, so the query always equals the full
                // field text.
                viewModel.setQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; digits and onKey use binding and must not run after this.
        binding = null;
    }

    private String digits() {
        return binding.digitsEditText.getText().toString();
    }

    private void onKey(char digit, int keyCode) {
        binding.digitsEditText.getText().append(digit);
        // Only an ACTION_DOWN event is sent, never a matching key-up.
        if (listener != null) listener.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
}
