/*
 * Keeps a set of selected row positions for a RecyclerView adapter and redraws each row whose
 * state changes, so subclasses can ask isSelected while binding.
 */
package com.obsavan.smartbible.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionTrackingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "n";
    private final SparseBooleanArray selectedKeys;

    SelectionTrackingAdapter(){
        selectedKeys = new SparseBooleanArray();
    }

    public void clearSelection(){
        // Positions are copied before clearing so exactly the rows that were selected get redrawn.
        List<Integer> selections = getSelectedItems();
        selectedKeys.clear();
        for (Integer i: selections){
            notifyItemChanged(i);
        }
    }

    boolean isSelected(int position){
        return getSelectedItems().contains(position);
    }

    public int getSelectedCount(){
        return selectedKeys.size();
    }

    public void toggleSelection(int position){
        // An absent key reads as false, so the first toggle selects.
        if (selectedKeys.get(position)){
            selectedKeys.delete(position);
        }
        else {
            selectedKeys.put(position,true);
        }
        notifyItemChanged(position);
    }

    /**
     * Positions come back in ascending order.
     */
    List<Integer> getSelectedItems(){
        List<Integer> items = new ArrayList<>(selectedKeys.size());
        for (int i = 0; i < selectedKeys.size(); i++){
            items.add(selectedKeys.keyAt(i));
        }
        return items;
    }



}
