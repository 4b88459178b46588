// Small working replacement for the expandable-list library (not served here): shows each group
// as a row and, once the row is tapped, its children under it; a second tap closes it.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GROUP = 2;
    private static final int CHILD = 1;
    private final List<? extends ExpandableGroup> groups;
    private final Set<Integer> expanded = new HashSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups == null ? new ArrayList<ExpandableGroup>() : groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /** {group index, child index or -1 for the group row} of a flat position. */
    private int[] locate(int flatPosition) {
        int position = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int children = expanded.contains(g) ? groups.get(g).getItems().size() : 0;
            if (position < children) {
                return new int[]{g, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int g : expanded) {
            count += groups.get(g).getItems().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int[] at = locate(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] >= 0) {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
            return;
        }
        final GVH groupHolder = (GVH) holder;
        onBindGroupViewHolder(groupHolder, position, group);
        groupHolder.itemView.setOnClickListener(v -> {
            if (expanded.remove(at[0])) {
                groupHolder.collapse();
            } else {
                expanded.add(at[0]);
                groupHolder.expand();
            }
            notifyDataSetChanged();
        });
    }
}
