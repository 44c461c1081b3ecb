/*
 * Lists the catalogs from the data layer in a vertical recycler and forwards the one the user
 * picks to the navigation controller chosen by the view key given to newInstance. The adapter is
 * created in onCreate with this fragment as its listener, and refreshContent fills it once per
 * non-empty load. Catalogs stream into a local list on the main thread, and when the stream
 * completes the list gets navigation entries appended and is handed to the adapter in one update.
 */
package com.talrerel.osmose.android.activities.screenshotator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.adapters.CatalogAdapter;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView;
import com.talrerel.osmose.android.listeners.CatalogListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.common.ErrorBuilder;
import com.talrerel.osmose.core.app.modules.ControllerApp;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public final class CatalogFragment extends BaseFragment implements CatalogListener {
    private NavigationView catalogController;
    private CatalogAdapter adapter;

    public static CatalogFragment newInstance(final @NonNull ViewKey targetedController) {
        final CatalogFragment fragment = new CatalogFragment();

        final Bundle args = new Bundle();
        // The opening mode comes from the key's name: if it contains "DRAWER" in any letter case,
        // the mode is DRAWER, otherwise NORMAL.
        BaseFragment.initializeArgs(
                args,
                targetedController.name().toUpperCase().contains("DRAWER")
                        ? BaseFragment.FragmentOpeningMode.DRAWER
                        : BaseFragment.FragmentOpeningMode.NORMAL,
                targetedController
        );

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        catalogController = (NavigationView) getBaseController().controllerFor(targetedController);

        // A null controller aborts attachment with a ClassCastException whose message names the
        // host activity's class.
        if (catalogController != null) return;
        throw new ClassCastException(getActivity().getLocalClassName() + " must implement CatalogController");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CatalogAdapter(this);
        // Registering this fragment as a listener routes item selections to onCatalogSelected.
        adapter.listeners.add(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basic_recycler, container, false);

        final RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        addRecyclerBuilder(RecyclerBuilder.createLinear(recycler, adapter, LinearLayoutManager.VERTICAL)
                .addDecoration(getResources().getDimensionPixelOffset(R.dimen.catalog_recyclers_itemsmargin)));

        return view;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so a selection or refresh after detach finds no
        // controller.
        catalogController = null;
        super.onDetach();
    }

    @Override
    public void onCatalogSelected(final @NonNull Catalog catalog) {
        catalogController.showCatalog(catalog);
    }

    @Override
    public void refreshContent(ControllerApp.Refreshable... refreshables) {
        // Loading is skipped when the activity reports no refresh is needed or the adapter already
        // holds items. A load that ends with an empty list leaves the count at zero, so the next
        // refresh tries again.
        if (!BaseActivity.shouldRefresh(null, refreshables) || adapter.getItemCount() > 0) return;
        // Filled across the stream's emissions and read only on completion; observing on the main
        // thread keeps these writes and the adapter update on one thread.
        final List<CatalogAdapter.ListItem> list = Lists.newArrayList();
        // The subscription is stored under the CATALOG key, so each fragment has one slot for this
        // load.
        subscriptions.set(LoadType.CATALOG, DataLayer.catalogs()
                .forSelf(catalogController.isFullscreen())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(catalog -> addCatalogItem(list, catalog), this::showError, () -> addNavigationButtons(list))
        );
    }

    private void addCatalogItem(final @NonNull List<CatalogAdapter.ListItem> list, final @NonNull Catalog catalog) {
        list.add(adapter.new ListItem(catalog));
    }

    private void showError(Throwable throwable) {
        getBaseController().onError(ErrorBuilder.from(throwable).withDefaultMessage(getString(R.string.error_generic)).error);
    }

    private void addNavigationButtons(@NonNull List<CatalogAdapter.ListItem> list) {
        // Navigation entries are added only after at least one catalog. For example, three
        // catalogs in fullscreen mode give five items: three catalogs, a counter entry and a
        // button row. In any other mode they give four, and an empty stream passes an empty list
        // to the adapter.
        if (!list.isEmpty()) {
            if (catalogController.getNavigationMode() == NavigationView.NavigationMode.FULLSCREEN)
                list.add(adapter.new ListItem(false, getBaseController().getCount()));
            list.add(adapter.new ListItem(true, getResources().getDimensionPixelOffset(R.dimen.navigation_buttons_height)));
        }
        adapter.updateItems(list);
    }

    /**
     * Names the slot under which refreshContent stores its catalog subscription.
     */
    enum LoadType {
        CATALOG,
    }
}
