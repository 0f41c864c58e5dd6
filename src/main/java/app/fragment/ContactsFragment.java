/*
 * Shows the device contacts in a RecyclerView, filled from a single loader started only once
 * READ_CONTACTS is granted, either when the activity is created or on a later resume. Search text
 * arrives through two activity-scoped view models. Each new query restarts that same loader with a
 * phone or name argument, but only after the loader already exists. Every delivered cursor goes
 * into the adapter and switches the screen between the list and an empty state. Scrolling keeps
 * the fast scroller in sync, moves a pinned section header overlay, and sets focus flags on both
 * view models.
 */
package app.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recents.ContactsAdapter;
import app.base.BaseFragment;
import app.databinding.ContactsFragmentBinding;
import app.dialer.ContactTextUtils;
import app.loader.ContactsLoader;
import app.vehicle.FabController;
import app.viewmodel.NameSearchViewModel;
import app.viewmodel.PhoneSearchViewModel;
import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;

/**
 * Fragment for Contacts list.
 */
public class ContactsFragment extends BaseFragment
        implements
        LoaderManager.LoaderCallbacks,
        FabController.IconProvider,
        FabController.Refreshable,
        View.OnScrollChangeListener {

    /**
     * Single loader id shared by startLoader, both search methods and isLoaderActive, so each
     * search replaces the one running query instead of adding another.
     */
    private static final int DATA_LOADER = 1;

    /**
     * Holds the views from onCreateView until onDestroyView, and every method that touches it
     * assumes the view exists.
     */
    private ContactsFragmentBinding binding;
    /**
     * Created in setupList; the anonymous layout manager reads the adapter, and showContacts hands
     * both to the fast scroller.
     */
    LinearLayoutManager layoutManager;
    ContactsAdapter adapter;
    /**
     * Kept as fields, unlike in the recents list, because the scroll listener in setupList writes
     * their focus flags.
     */
    private PhoneSearchViewModel phoneViewModel;
    private NameSearchViewModel nameViewModel;

    /**
     * The restart carries only the phone_number key, so onCreateLoader sees no name and any
     * earlier name filter is dropped. Nothing happens until a loader exists, so queries that
     * arrive before loading has started are ignored.
     */
    private void searchByPhone(final String query) {
        if (isLoaderActive()) {
            final Bundle args = new Bundle();
            args.putString("phone_number", query);
            LoaderManager.getInstance(this).restartLoader(DATA_LOADER, args, this);
        }
    }

    private void searchByName(final String query) {
        if (isLoaderActive()) {
            final Bundle args = new Bundle();
            args.putString("contact_name", query);
            LoaderManager.getInstance(this).restartLoader(DATA_LOADER, args, this);
        }
    }

    /**
     * Runs for every delivered cursor. Re-attaching the fast scroller keeps it in step with the
     * new row set, and a null cursor or one with zero rows switches to the empty-state view.
     */
    private void showContacts(Cursor data) {
        adapter.changeCursor(data);
        binding.fastScroller.attach(adapter, layoutManager);
        if (data != null && data.getCount() > 0) {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.emptyState.emptyView.setVisibility(View.GONE);
        } else {
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyState.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onActivityCreated and again on each onResume, so a permission granted later
     * starts loading on the next resume. Once a loader exists it is left alone and keeps its
     * current query.
     */
    private void loadContactsIfPermitted() {
        if (!isLoaderActive()) {
            if (ContactTextUtils.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                startLoader();
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Example: startLoader passes null args, so both values stay null and showAll becomes
        // true. A name query "ann" gives contactName "ann", phoneNumber null and showAll false.
        String phoneNumber = null;
        String contactName = null;
        boolean showAll = false;
        if (args != null && args.containsKey("phone_number")) {
            phoneNumber = args.getString("phone_number");
        }
        if (args != null && args.containsKey("contact_name")) {
            contactName = args.getString("contact_name");
        }
        // Without any query the loader lists every contact.
        if ((contactName == null || contactName.isEmpty()) && (phoneNumber == null || phoneNumber.isEmpty())) {
            showAll = true;
        }
        ContactsLoader loader = new ContactsLoader(getContext(), phoneNumber, contactName);
        loader.setShowAll(showAll);
        return loader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // SearchFragment gets NameSearchViewModel from the same requireActivity() owner, so its typed text
        // reaches searchByName through this observer.
        phoneViewModel = new ViewModelProvider(requireActivity()).get(PhoneSearchViewModel.class);
        // Both observers are tied to the view lifecycle, so they stop at onDestroyView and are
        // added again for each new view.
        phoneViewModel.getQuery().observe(getViewLifecycleOwner(), query -> searchByPhone(query));
        nameViewModel = new ViewModelProvider(requireActivity()).get(NameSearchViewModel.class);
        nameViewModel.getQuery().observe(getViewLifecycleOwner(), query -> searchByName(query));
        // setupList runs after the permission check and builds the adapter and layout manager that
        // the loader callbacks and scroll handlers dereference.
        loadContactsIfPermitted();
        setupList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ContactsFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view hierarchy is not held; any callback running after this
        // would find a null binding.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContactsIfPermitted();
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        binding.fastScroller.syncPosition(binding.recyclerView);
        final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        final int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // With no fully visible row there is no section to compare, so the header is left
        // unchanged.
        if (firstCompletelyVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }
        final String pinnedTitle = adapter.getSectionTitle(firstCompletelyVisiblePosition);
        // True unless the list sits at the very top with row 0 fully shown.
        if (firstVisiblePosition != firstCompletelyVisiblePosition || firstVisiblePosition != 0) {
            final String firstLetter = adapter.getSectionTitle(firstVisiblePosition);
            // Example: the top row is partly hidden and both it and the first full row are in
            // section "M". The overlay then shows "M" and both rows hide their own headers. If the
            // full row is in "N" instead, the overlay hides and both rows show their headers, so
            // the "N" header scrolls up in place.
            final boolean sameSection = firstLetter.equals(pinnedTitle);
            if (sameSection) {
                binding.itemHeader.textView.setText(pinnedTitle);
                binding.itemHeader.textView.setVisibility(View.VISIBLE);
                ContactsAdapter.ContactViewHolder upNext = getViewHolder(firstVisiblePosition);
                upNext.getHeaderView().setVisibility(View.INVISIBLE);
                ContactsAdapter.ContactViewHolder current = getViewHolder(firstCompletelyVisiblePosition);
                current.getHeaderView().setVisibility(View.INVISIBLE);
            } else {
                binding.itemHeader.textView.setVisibility(View.INVISIBLE);
                ContactsAdapter.ContactViewHolder next = getViewHolder(firstVisiblePosition);
                next.getHeaderView().setVisibility(View.VISIBLE);
                ContactsAdapter.ContactViewHolder current = getViewHolder(firstCompletelyVisiblePosition);
                current.getHeaderView().setVisibility(View.VISIBLE);
            }
        } else {
            // At the top the adapter restores the row headers itself and the overlay is hidden.
            adapter.updateSectionVisibility();
            binding.itemHeader.textView.setVisibility(View.INVISIBLE);
        }
    }

    protected void setupList() {
        layoutManager =
                new LinearLayoutManager(getContext()) {
                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        super.onLayoutChildren(recycler, state);
                        final int lastAdaptersPosition = findLastVisibleItemPosition();
                        final int firstAdaptersPosition = findFirstVisibleItemPosition();
                        // Example: rows 0 to 9 visible gives 10 on screen. With 25 items the fast
                        // scroller is shown and onScrollChange is registered; with 8 items the
                        // scroller is hidden.
                        final int childrenOnScreen = lastAdaptersPosition - firstAdaptersPosition + 1;
                        if (adapter.getItemCount() > childrenOnScreen) {
                            binding.fastScroller.setVisibility(View.VISIBLE);
                            binding.recyclerView.setOnScrollChangeListener(ContactsFragment.this);
                        } else {
                            binding.fastScroller.setVisibility(View.GONE);
                        }
                    }
                };
        adapter = new ContactsAdapter(getContext(), null /* cursor */);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(layoutManager);
        // Scroll state drives focus flags. A drag or fling marks the phone search as focused and
        // clears name focus, and reaching idle clears phone focus.
        binding.recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_IDLE:
                                phoneViewModel.setFocused(false);
                                break;
                            case RecyclerView.SCROLL_STATE_DRAGGING:
                                phoneViewModel.setFocused(true);
                                nameViewModel.setFocused(false);
                                break;
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                phoneViewModel.setFocused(true);
                                nameViewModel.setFocused(false);
                                break;
                            default:
                                phoneViewModel.setFocused(false);
                        }
                    }
                });
        binding.emptyState.title.setText(R.string.empty_contact_title);
    }

    /**
     * Returns null for positions not currently laid out. The cast assumes the adapter creates only
     * ContactViewHolder rows.
     */
    private ContactsAdapter.ContactViewHolder getViewHolder(int position) {
        return (ContactsAdapter.ContactViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Only checks that a loader with this id exists, not that it has finished loading.
     */
    private boolean isLoaderActive() {
        return LoaderManager.getInstance(this).getLoader(DATA_LOADER) != null;
    }

    private void startLoader() {
        // Null args make onCreateLoader build an unfiltered show-all loader, and initLoader reuses
        // an existing loader with this id rather than creating a new one.
        LoaderManager.getInstance(this).initLoader(DATA_LOADER, /* args= */ null, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast assumes the delivered data is a Cursor.
        handleCursor(loader, (Cursor) data);
    }

    @Override
    public int[] getIconIds() {
        // A one-element icon list read through FabController.IconProvider.
        return new int[] {
                // Dialpad drawable
                R.drawable.ic_dialpad_24dp,
        };
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader is releasing its data, so the adapter drops the old cursor; the list and
        // empty-state visibility are not updated here.
        adapter.changeCursor(null);
    }

    /**
     * Public entry that sends a cursor through the same display path as onLoadFinished.
     */
    public void handleCursor(Loader loader, Cursor data) {
        showContacts(data);
    }

    @Override
    public void refresh() {
        // Throws ClassCastException if requireActivity() is anything other than MainActivity.
        MainActivity activity = (MainActivity) requireActivity();
        // Refreshing this tab only expands the activity's sheet; the list is not reloaded.
        activity.setSheetExpanded(true);
    }
}
