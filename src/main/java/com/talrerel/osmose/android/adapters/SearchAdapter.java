/*
 * Turns search criteria into RecyclerView rows and writes the user's input back into the criteria
 * and into a ShadeSearch. createItem maps each SearchItem to a row and expands a multiple-choice
 * item into a collapsible MultipleHeaderItem with one checkbox row per choice. setItems stores the
 * ShadeSearch and replaces the list. Switch, checkbox and text edits update the SearchItem model,
 * push the matching tag or string into the ShadeSearch and call SearchListener.onSearchChanged.
 * Binds detach a view's change listener before setting its state, so restoring a row is not
 * treated as a user edit.
 */
package com.talrerel.osmose.android.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.ComparableItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.android.util.recycler.items.SectionableItem;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.android.util.views.TalrerelTextView;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;

import java.util.List;
import java.util.Locale;

public final class SearchAdapter extends ItemAdapter<RecyclerItem<SearchItem, ? extends eu.davidea.viewholders.FlexibleViewHolder>> {
  private final SearchListener listener;
  /**
   * Set by setItems; the change handlers write into it, so setItems has to run before the user can
   * edit a row.
   */
  private ShadeSearch shadeSearch;

  public SearchAdapter(Fragment fragment, SearchListener listener) {
    super(fragment);
    showAllHeaders();
    this.listener = listener;
  }

  public final void setItems(
      List<RecyclerItem<SearchItem, ? extends eu.davidea.viewholders.FlexibleViewHolder>> items, ShadeSearch shadeSearch) {
    this.shadeSearch = shadeSearch;
    updateItems(items);
  }

  /**
   * Create a RecyclerItem for a SearchItem. For a multiple item, this means
   * a header holding one sub item per choice.
   */
  public final RecyclerItem<SearchItem, ? extends eu.davidea.viewholders.FlexibleViewHolder> createItem(SearchItem searchItem) {
    // The header starts collapsed, and each sub item is given the header so that a change to one
    // choice can refresh the whole group; items that are not multiple-choice get a null header.
    if (searchItem.type() == SearchItem.SearchItemType.MULTIPLE) {
      final MultipleHeaderItem item = new MultipleHeaderItem(searchItem);
      for (final SearchItemMultipleSubItem sub : ((SearchItemMultiple) searchItem).subItems()) {
        item.addSubItem(new SearchItemViewItem(sub, item));
      }
      return item;
    } else {
      return new SearchItemViewItem(searchItem, null);
    }
  }

  /**
   * Clears every item's value, redraws all rows, clears the user values in the ShadeSearch when
   * one was given, and notifies the listener once at the end.
   */
  public final void resetValues() {
    // Items
    for (final RecyclerItem<SearchItem, ? extends eu.davidea.viewholders.FlexibleViewHolder> item : copyItems(false)) {
      item.content().reset();
    }

    // Notify all items changed
    notifyItemRangeChanged(0, getItemCount());

    // Shade
    if (shadeSearch != null) {
      shadeSearch.resetUserValues();
    }

    // Notify
    listener.onSearchChanged();
  }

  /**
   * Called after each user edit and after resetValues; it carries no data, so the receiver reads
   * the current state from the items or the ShadeSearch.
   */
  public interface SearchListener {
    void onSearchChanged();
  }

  public final class SearchItemViewItem extends SectionableItem {

    private SearchItemViewItem(SearchItem searchItem, MultipleHeaderItem header) {
      super(searchItem, header);
    }

    @Override
    public final int getLayoutResInternal() {
      // An unknown type throws, so a new SearchItemType needs a case here, in the bind switch and
      // in the holder constructor.
      switch (((SearchItem) content()).type()) {
        case MULTIPLE:
          return R.layout.item_search_multichoice;
        case BASIC:
          return R.layout.item_search_switch;
        case MULTIPLE_SUBITEM:
          return R.layout.item_search_multichoice_item;
        case SEPARATOR:
          return R.layout.item_search_separator;
        case STRING:
          return R.layout.item_search_string;
        default:
          throw new IllegalArgumentException("Unsupported search item type");
      }
    }

    @Override
    public final eu.davidea.viewholders.FlexibleViewHolder createViewHolderInternal(eu.davidea.flexibleadapter.FlexibleAdapter adapter, View itemView) {
      // The type is passed so that the holder looks up only the views of that type's layout.
      return new SearchItemViewHolder(itemView, ((SearchItem) content()).type(), adapter);
    }

    @Override
    public final eu.davidea.viewholders.FlexibleViewHolder createEmptyViewHolderInternal(eu.davidea.flexibleadapter.FlexibleAdapter adapter, View itemView) {
      // Builds a holder without looking up any child views.
      return new SearchItemViewHolder(itemView, adapter);
    }

    @Override
    public final void bindViewHolderInternal(
        eu.davidea.flexibleadapter.FlexibleAdapter adapter, eu.davidea.viewholders.FlexibleViewHolder vh, int position, List payloads) {
      final SearchItemViewHolder holder = (SearchItemViewHolder) vh;

      switch (((SearchItem) this.content()).type()) {
        case BASIC:
          final SearchItemBasic item = (SearchItemBasic) content();
          holder.switchView.setText(item.label());
          // bindSwitch runs posted to the view; it detaches the listener before setChecked, so
          // showing the stored state does not run onSwitchChanged and re-add or remove the tag.
          holder.switchView.post(() -> bindSwitch(holder, item));
          break;
        case MULTIPLE_SUBITEM:
          final SearchItemMultipleSubItem subItem = (SearchItemMultipleSubItem) content();

          // Binding data
          holder.checkBox.setText(subItem.label());

          // Avoid toggle event
          holder.checkBox.setOnCheckedChangeListener(null);
          holder.checkBox.setChecked(subItem.isSelected());

          // Listen to the user's changes
          holder.checkBox.setOnCheckedChangeListener((v, isChecked) -> onSubItemChanged(subItem, v, isChecked));

          // Disable the default entry while no item is selected
          if (subItem.isDefault() && subItem.parent().selectedItemsCount() <= 0) {
            holder.checkBox.setEnabled(false);
          } else {
            holder.checkBox.setEnabled(true);
          }

          break;
        case SEPARATOR:
          // Nothing to bind
          break;
        case STRING:
          final SearchItemString itemString = (SearchItemString) content();

          // Binding data
          holder.label.setText(itemString.label());
          // An absent value is shown through orNull() on the optional.
          holder.userString.setText(itemString.value().orNull());

          break;
        default:
          throw new IllegalArgumentException("Unsupported search item type");
      }
    }

    /**
     * Passes the choice's tag, its new state and the ShadeSearch to the parent's setSelected, then
     * refreshes the header and its choices starting at the header's global position, found through
     * a new MultipleHeaderItem wrapping the same parent. For example, a header at position 4 with
     * 3 choices refreshes positions 4 to 7, so the count label and the enabled state of the
     * default entry are updated.
     */
    private void onSubItemChanged(SearchItemMultipleSubItem subItem, CompoundButton v, boolean isChecked) {
      // Update the sub item as isChecked
      subItem.parent().setSelected(subItem.tag(), isChecked, shadeSearch);

      // Refresh the header and all its sub items
      SearchAdapter.this.notifyItemRangeChanged(
          SearchAdapter.this.getGlobalPositionOf((eu.davidea.flexibleadapter.items.IFlexible) new MultipleHeaderItem(subItem.parent())),
          ((MultipleHeaderItem) header).getSubItemsCount() + 1);

      // Call listener
      listener.onSearchChanged();
    }

    /**
     * Restores the switch from the model with the listener detached, then attaches the holder's
     * listener again.
     */
    private void bindSwitch(SearchItemViewHolder holder, SearchItemBasic item) {
      // Avoid toggle event
      holder.switchView.setOnCheckedChangeListener(null);
      // Binding data
      holder.switchView.setChecked(item.selected());
      // Listen to the user's changes
      holder.bindSwitchListener();
    }
  }

  /**
   * Holds only the views used by its row type; the others stay null.
   */
  public final class SearchItemViewHolder extends ExpandableViewHolder {
    private TextView label;
    private EditText userString;
    private CheckBox checkBox;
    private SwitchCompat switchView;

    public SearchItemViewHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
      super(itemView, adapter);
    }

    public SearchItemViewHolder(
        View view,
        SearchItem.SearchItemType type,
        eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
      this(view, adapter);

      switch (type) {
        case BASIC:
          switchView = (SwitchCompat) view.findViewById(R.id.item_search_switch);
          // Attaches the listener once per holder; onSwitchChanged reads the item at the holder's
          // current adapter position instead of a captured item, so a recycled holder writes to
          // the row it now shows.
          switchView.post(this::bindSwitchListener);
          break;
        case MULTIPLE_SUBITEM:
          // For a choice row the layout root is the CheckBox itself.
          checkBox = (CheckBox) view;
          break;
        case SEPARATOR:
          // No view to bind
          break;
        case STRING:
          label = (TextView) view.findViewById(R.id.item_search_label);
          userString = (EditText) view.findViewById(R.id.item_search_user_string);
          // The watcher is attached once per holder and looks up the item by position on each
          // change, so it follows the holder when the holder is recycled.
          userString.post(this::bindTextWatcher);
          break;
        default:
          throw new IllegalArgumentException("Unsupported about item type");
      }
    }

    private void bindSwitchListener() {
      this.switchView.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    /**
     * Ignores the change unless the item at the holder's position is BASIC; a checked switch adds
     * the item's tag at item.position in the ShadeSearch, and an unchecked one removes it.
     */
    private void onSwitchChanged(CompoundButton v, boolean isChecked) {
      // Model
      final SearchItem searchItem = (SearchItem) ((RecyclerItem) SearchAdapter.this.getItem(getFlexibleAdapterPosition())).content();

      // Nullity
      if (searchItem == null) {
        return;
      }

      if (searchItem.type().equals(SearchItem.SearchItemType.BASIC)) {
        final SearchItemBasic item = (SearchItemBasic) searchItem;
        item.setSelected(isChecked);

        if (isChecked) {
          shadeSearch.addTag(item.position, item.tag().id());
        } else {
          shadeSearch.removeTag(item.position, item.tag().id());
        }

        // Notify
        listener.onSearchChanged();
      }
    }

    private void bindTextWatcher() {
      userString.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          // Model
          final SearchItem searchItem = (SearchItem) ((RecyclerItem) SearchAdapter.this.getItem(SearchItemViewHolder.this.getFlexibleAdapterPosition())).content();

          // Nullity
          if (searchItem == null) {
            return;
          }

          if (searchItem.type().equals(SearchItem.SearchItemType.STRING)) {
            final SearchItemString item = (SearchItemString) searchItem;
            // Optional.of means a cleared field stores a present empty string, not an absent
            // value, and the ShadeSearch receives the same Optional.
            item.setValue(Optional.of(s.toString()));

            // Set the user string
            shadeSearch.setSearchString(item.value());

            // Notify
            listener.onSearchChanged();
          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      });
    }
  }

  /**
   * Starts collapsed; only MULTIPLE content is supported, and bind throws for any other type.
   */
  public static final class MultipleHeaderItem extends ComparableItem {

    private MultipleHeaderItem(SearchItem searchItem) {
      super(searchItem);
      setExpanded(false);
    }

    @Override
    public int getLayoutRes() {
      return R.layout.item_search_multichoice;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
      return new MultipleHeaderViewHolder(view, adapter, ((SearchItem) content()).type());
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, RecyclerView.ViewHolder vh, int i, List list) {
      final MultipleHeaderViewHolder holder = (MultipleHeaderViewHolder) vh;

      switch (((SearchItem) content()).type()) {
        case MULTIPLE:
          final SearchItemMultiple item = (SearchItemMultiple) content();

          // Binding data
          holder.label.setText(item.label());

          // Select count label
          final int count = item.selectedItemsCount();
          // With 0 choices selected the count is blank and the row is not selected; with 3 the
          // count reads "(3)" in the default locale and the row is shown as selected.
          if (count <= 0) {
            holder.selectedCount.setText(null);

            // Show as not selected
            holder.itemView.setSelected(false);
          } else {
            holder.selectedCount.setText(String.format(Locale.getDefault(), "(%d)", count));

            // Show as selected
            holder.itemView.setSelected(true);
          }

          // The arrow points up while the choices are expanded and down while they are collapsed.
          holder.arrow.setImageResource(isExpanded() ? R.drawable.ic_action_arrow_top : R.drawable.ic_action_arrow_bottom);
          break;
        default:
          throw new IllegalArgumentException("Unsupported search item type");
      }
    }
  }

  /**
   * Finds the label, count and arrow views only for MULTIPLE and throws for any other type.
   */
  static final class MultipleHeaderViewHolder extends eu.davidea.viewholders.ExpandableViewHolder {
    private final TextView label;
    private final TalrerelTextView selectedCount;
    private final TalrerelImageView arrow;

    MultipleHeaderViewHolder(
        View view,
        eu.davidea.flexibleadapter.FlexibleAdapter adapter,
        SearchItem.SearchItemType type) {
      super(view, adapter);
      switch (type) {
        case MULTIPLE:
          label = (TextView) itemView.findViewById(R.id.item_search_label);
          selectedCount = (TalrerelTextView) itemView.findViewById(R.id.item_search_selected_count);
          arrow = (TalrerelImageView) itemView.findViewById(R.id.item_search_arrow);
          break;
        default:
          throw new IllegalArgumentException("Unsupported about item type");
      }
    }

    @Override
    public final boolean isViewExpandableOnClick() {
      // A click anywhere on the header toggles the expansion, showing or hiding its choice rows.
      return true;
    }
  }
}
