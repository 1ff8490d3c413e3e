package com.obsavan.smartbible.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectable Adapter
 *
 * Adapter enabling items multi-selection with cab
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "m";

    //List for storing selected items
    private final SparseBooleanArray selectedKeys;

    SelectableAdapter() {
        // Selection is kept by adapter position, not by item, so it does not follow items when
        // rows are inserted or removed.
        selectedKeys = new SparseBooleanArray();
    }

    /**
     * Indicates if the item at position position is selected
     * @param position Position of the item to check
     * @return true if the item is selected
     */
    boolean isSelected(int position) {
        // Builds the full key list on every call, so the cost grows with the number of selected
        // rows.
        return getSelectedItems().contains(position);
    }

    /**
     * Toggle the selection status of the item at a given position
     * @param position Position of the item to toggle the selection status for
     */
    public void toggleSelection(int position) {
        // Deselecting deletes the key instead of storing false, so the array size always equals
        // the selected count.
        if (selectedKeys.get(position, false)) {
            selectedKeys.delete(position);
        } else {
            selectedKeys.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Select all items
     */
    public void selectAll() {
        // Each row is notified, and then the whole data set, so every row is redrawn.
        for (int i = 0; i < getItemCount(); i++) {
            if(!selectedKeys.get(i, false)){
                selectedKeys.put(i, true);
            }
            notifyItemChanged(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Clear the selection status for all items
     */
    public void clearSelection() {
        // Positions are copied before clearing so the rows that were selected can still be
        // refreshed.
        List<Integer> selection = getSelectedItems();
        selectedKeys.clear();

        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    /**
     * Count the selected items
     * @return Selected items count
     */
    public int getSelectedCount() {
        return selectedKeys.size();
    }

    /**
     * Indicates the list of selected positions
     * @return List of selected positions
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys sorted, so positions come back in ascending order.
        List<Integer> items = new ArrayList<>(selectedKeys.size());
        for (int i = 0; i < selectedKeys.size(); i++) {
            items.add(selectedKeys.keyAt(i));
        }
        return items;
    }
}
