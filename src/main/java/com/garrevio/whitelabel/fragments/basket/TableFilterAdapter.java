/*
 * Holds the full list of names and the list being shown; setItems replaces both, and the filter
 * narrows the shown list to names containing the typed text, ignoring case. Each row is a platform
 * simple_list_item_1 text view whose tap hands its name to an optional listener. As with any
 * android.widget.Filter, performFiltering runs off the main thread and publishResults on it.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The table, room or custom place names of the searchable picker; the filter keeps the names that
 * contain the typed text, ignoring case.
 */
class TableFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    interface OnTableSelectedListener {
        void onTableSelected(String table);
    }

    /**
     * shown starts as the same list as items, so all names appear before any filtering.
     */
    private List<String> items = new ArrayList<>();
    private List<String> shown = items;
    /**
     * May stay null; row taps then do nothing.
     */
    private OnTableSelectedListener listener;

    void setItems(String[] names) {
        items = Arrays.asList(names);
        // Resets any earlier filter; for example, a list filtered to 2 of 10 names shows all 5
        // names after setItems with 5.
        shown = items;
        notifyDataSetChanged();
    }

    void setOnTableSelectedListener(OnTableSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String name = shown.get(position);
        ((TextView) holder.itemView).setText(name);
        holder.itemView.setOnClickListener(v -> {
            // Skipped when no listener was set.
            if (listener != null) {
                listener.onTableSelected(name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Both sides are lowercased with Locale.ROOT, so "rO" matches "Room 12"; an empty
                // query matches every name because every string contains "".
                String text = query.toString().toLowerCase(Locale.ROOT);
                List<String> found = new ArrayList<>();
                // Always filters from the full list, not the shown one, so deleting typed
                // characters widens the results again.
                for (String item : items) {
                    if (item.toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // The filtered list replaces the shown list until the next filter or setItems.
                shown = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
