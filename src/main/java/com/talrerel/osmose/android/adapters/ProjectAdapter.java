/*
 * Binds projects into rows and reports their taps and buttons to every registered
 * AppProjectController. ProjectItem holds a project, or none for header and footer rows, and its
 * compareTo orders two projects by whatever ItemSorting.projectSorting returns at the time of the
 * comparison. Each bind resets the row's side margins, loads the project's photo and wires the
 * visualize and delete buttons. A row tap goes through canSelect, which reports the details
 * request and never selects the row.
 */
package com.talrerel.osmose.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.interfaces.controllers.AppProjectController;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The projects list's adapter: a row per project (its photo and name; a tap opens its details, its
 * buttons open it in 3D or delete it, through the listening controllers), plus spacer rows of a
 * given height. Rows keep the list's side margin; projects follow the sorting the user chose
 * (ItemSorting.projectSorting), which the database query cannot give for prices.
 */
public final class ProjectAdapter extends ItemAdapter<ProjectAdapter.ProjectItem> {
    /**
     * An insertion-ordered set: a controller added twice is told only once, and controllers are
     * told in the order they were added.
     */
    private final Set<AppProjectController> listeners = new LinkedHashSet<>();
    private final int sideMargin;

    public ProjectAdapter(final Fragment fragment, final int sideMargin) {
        super(fragment);
        this.sideMargin = sideMargin;
    }

    /** The controller told of the rows' taps and buttons. */
    public ProjectAdapter addListener(final AppProjectController listener) {
        listeners.add(listener);
        // Returns this so that several addListener calls can be chained.
        return this;
    }

    @Override
    protected boolean canSelect(final ProjectItem item, final int position) {
        // Every controller receives the details tap; returning false keeps the row unselected,
        // also when no controller is registered.
        for (final AppProjectController listener : listeners) {
            listener.onProjectDetailsClicked(item.content());
        }
        return false;
    }

    public static final class ProjectItem extends BaseItem<Project, ProjectViewHolder> {
        private final ProjectAdapter adapter;

        public ProjectItem(final ProjectAdapter adapter, final Project project) {
            super(project);
            this.adapter = adapter;
        }

        /** A row without project: a header, or a footer, of the given height. */
        public ProjectItem(final ProjectAdapter adapter, final boolean isFooter, final int height) {
            super(isFooter, height);
            this.adapter = adapter;
        }

        @Override
        public int compareTo(final RecyclerItem<Project, ProjectViewHolder> that) {
            // Rows without a project fall back to the base ordering; only two project rows use the
            // chosen sorting.
            if (type() != ItemType.OTHER || that.type() != ItemType.OTHER) {
                return super.compareTo(that);
            }
            final Project first = content();
            final Project second = that.content();
            // The sorting is read on every comparison, so a new choice applies at the next sort.
            // Example: NAME puts "alpha" before "Beta" because case is ignored; NAME_INVERSED puts
            // "Beta" first.
            switch (ItemSorting.projectSorting()) {
                case DATE:
                    // Orders rows oldest update first; DATE_INVERSED swaps the operands to put the
                    // newest first.
                    return first.getLastUpdateDate().compareTo(second.getLastUpdateDate());
                case DATE_INVERSED:
                    return second.getLastUpdateDate().compareTo(first.getLastUpdateDate());
                case NAME:
                    return first.name().compareToIgnoreCase(second.name());
                case NAME_INVERSED:
                    return second.name().compareToIgnoreCase(first.name());
                case PRICE:
                    return first.getTotalPrice().compareTo(second.getTotalPrice());
                case PRICE_INVERSED:
                    return second.getTotalPrice().compareTo(first.getTotalPrice());
                default:
                    // Throws for any sorting value that has no case above.
                    throw new IllegalArgumentException("Unsupported sorting : " + ItemSorting.projectSorting());
            }
        }

        @Override
        protected int getLayoutResInternal() {
            return R.layout.item_project;
        }

        @Override
        protected ProjectViewHolder createViewHolderInternal(final eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, final View view) {
            return new ProjectViewHolder(view, flexibleAdapter);
        }

        @Override
        protected ProjectViewHolder createEmptyViewHolderInternal(final eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, final View view) {
            return new ProjectViewHolder(view, flexibleAdapter);
        }

        @Override
        protected void bindViewHolderInternal(final eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, final ProjectViewHolder holder,
                                              final int position, final List payloads) {
            final Project project = content();
            // The row must have margin layout params. The margins are set on every bind because
            // holders are reused between rows.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = adapter.sideMargin;
            params.rightMargin = adapter.sideMargin;
            holder.itemView.setLayoutParams(params);
            holder.name.setText(project.name());
            if (project.mainPhoto().isPresent()) {
                // The photo is loaded without extra request options; a project without a photo
                // gets the placeholder.
                adapter.getRequestManager(holder.photo.getContext()).load(project.mainPhoto().get()).into(holder.photo);
            } else {
                holder.photo.setImageResource(R.drawable.placeholder_no_photo);
            }
            // Both buttons tell every controller, passing the project bound to this row.
            holder.visualize.setOnClickListener(v -> {
                for (final AppProjectController listener : adapter.listeners) {
                    listener.onProjectVisualizeClicked(project);
                }
            });
            holder.delete.setOnClickListener(v -> {
                for (final AppProjectController listener : adapter.listeners) {
                    listener.onProjectDeleteClicked(project);
                }
            });
        }
    }

    public static final class ProjectViewHolder extends ExpandableViewHolder {
        private final TextView name;
        private final ImageView photo;
        private final View visualize;
        private final View delete;

        /**
         * Header and footer holders look up the same views as project rows.
         */
        ProjectViewHolder(final View itemView, final eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(itemView, adapter);
            name = itemView.findViewById(R.id.item_project_name);
            photo = itemView.findViewById(R.id.item_project_photo);
            visualize = itemView.findViewById(R.id.item_project_visualize);
            delete = itemView.findViewById(R.id.item_project_delete);
        }
    }
}
