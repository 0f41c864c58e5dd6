/*
 * Shows the call log in a RecyclerView, filled from a single loader that starts only when
 * READ_CALL_LOG is granted, on activity creation or on a later resume. Phone and name queries from
 * the activity-scoped search view models restart that loader, once it exists, with one filter
 * argument. Each delivered cursor replaces the adapter's data and switches between the list and an
 * empty state. When the list is longer than the screen, a fast scroller is shown and kept in sync
 * while scrolling.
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

import app.recents.CallLogAdapter;
import app.base.BaseFragment;
import app.databinding.FragmentRecentsBinding;
import app.dialer.ContactTextUtils;
import app.loader.RecentsLoader;
import app.vehicle.FabController;
import app.viewmodel.NameSearchViewModel;
import app.viewmodel.PhoneSearchViewModel;
import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;

public class RecentsFragment extends BaseFragment
    implements
        LoaderManager.LoaderCallbacks,
        FabController.IconProvider,
        FabController.Refreshable,
        View.OnScrollChangeListener {
  /**
   * Same id as the contacts screen; loader ids are scoped to each fragment's own LoaderManager, so
   * they do not clash.
   */
  private static final int DATA_LOADER = 1;

  private FragmentRecentsBinding binding;
  LinearLayoutManager layoutManager;
  CallLogAdapter adapter;

  /**
   * A restart carries only its own key, so a phone search drops any earlier name filter, and
   * nothing happens before the loader has been started.
   */
  private void searchByPhone(String query) {
    if (isLoaderActive()) {
      final Bundle args = new Bundle();
      args.putString("phone_number", query);
      LoaderManager.getInstance(this).restartLoader(DATA_LOADER, args, this);
    }
  }

  private void searchByName(String query) {
    if (isLoaderActive()) {
      final Bundle args = new Bundle();
      args.putString("contact_name", query);
      LoaderManager.getInstance(this).restartLoader(DATA_LOADER, args, this);
    }
  }

  /**
   * A null or empty cursor shows the empty-state view, whose title setupList sets to the recents
   * text.
   */
  private void showCalls(Cursor data) {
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
   * Retried on each resume, and skipped once a loader exists so the current filter is kept.
   */
  private void loadCallsIfPermitted() {
    if (!isLoaderActive()) {
      if (ContactTextUtils.hasPermission(getContext(), Manifest.permission.READ_CALL_LOG)) {
        startLoader();
      }
    }
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    String phoneNumber = null;
    String contactName = null;
    if (args != null && args.containsKey("phone_number")) {
      phoneNumber = args.getString("phone_number");
    }
    if (args != null && args.containsKey("contact_name")) {
      contactName = args.getString("contact_name");
    }
    return new RecentsLoader(getContext(), phoneNumber, contactName);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Kept local rather than as fields, because this screen only observes queries and sets no
    // focus flags when scrolling.
    final PhoneSearchViewModel phoneViewModel = new ViewModelProvider(requireActivity()).get(PhoneSearchViewModel.class);
    phoneViewModel.getQuery().observe(getViewLifecycleOwner(), query -> searchByPhone(query));
    final NameSearchViewModel nameViewModel = new ViewModelProvider(requireActivity()).get(NameSearchViewModel.class);
    nameViewModel.getQuery().observe(getViewLifecycleOwner(), query -> searchByName(query));
    loadCallsIfPermitted();
    setupList();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FragmentRecentsBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so the view is not held past its lifetime; later callbacks would find a null
    // binding.
    binding = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    loadCallsIfPermitted();
  }

  @Override
  public int[] getIconIds() {
    return new int[] {
      // Dialpad drawable
      R.drawable.ic_dialpad_24dp,
    };
  }

  protected void setupList() {
    layoutManager =
        new LinearLayoutManager(getContext()) {
          @Override
          public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
            final int lastAdaptersPosition = findLastVisibleItemPosition();
            final int firstAdaptersPosition = findFirstVisibleItemPosition();
            // Example: rows 3 to 12 visible gives 10 on screen, and 40 call entries exceed that,
            // so the fast scroller is shown.
            final int childrenOnScreen = lastAdaptersPosition - firstAdaptersPosition + 1;
            if (adapter.getItemCount() > (childrenOnScreen)) {
              // The scroller shows, and its scroll listener is attached, only when the list is
              // longer than the screen.
              binding.fastScroller.setVisibility(View.VISIBLE);
              binding.recyclerView.setOnScrollChangeListener(RecentsFragment.this);
            } else {
              binding.fastScroller.setVisibility(View.GONE);
            }
          }
        };
    // Starts with no cursor until the loader delivers one.
    adapter = new CallLogAdapter(getContext(), /* cursor */ null);
    binding.recyclerView.setLayoutManager(layoutManager);
    binding.recyclerView.setAdapter(adapter);
    binding.emptyState.title.setText(R.string.empty_recents_title);
  }

  private boolean isLoaderActive() {
    return LoaderManager.getInstance(this).getLoader(DATA_LOADER) != null;
  }

  private void startLoader() {
    LoaderManager.getInstance(this).initLoader(DATA_LOADER, /* args= */ null, this);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // The cast assumes the delivered data is a Cursor.
    handleCursor(loader, (Cursor) data);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // Drops the cursor the loader is releasing.
    adapter.changeCursor(null);
  }

  @Override
  public void refresh() {
    // Throws ClassCastException if requireActivity() is not MainActivity.
    MainActivity activity = (MainActivity) requireActivity();
    // Refreshing this tab only expands the activity's sheet.
    activity.setSheetExpanded(true);
  }

  @Override
  public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    // Only the fast scroller is synced, since this list has no pinned section header.
    binding.fastScroller.syncPosition(binding.recyclerView);
  }

  public void handleCursor(Loader loader, Cursor data) {
    showCalls(data);
  }
}
