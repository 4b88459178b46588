/*
 * Shows FAQ topics as expandable groups whose children are FAQDescription entries, using the
 * thoughtbot expandable RecyclerView library. The library decides whether a flat position is a
 * group or a child and calls the matching create and bind method here. Group rows show the topic
 * title and child rows show one description. When a topic opens or closes, the library calls
 * expand or collapse on its holder, which turns the arrow and toggles the separator.
 */
package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.smi.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public final class FAQItemAdapter extends ExpandableRecyclerViewAdapter<FAQItemAdapter.FAQGroupViewHolder, FAQItemAdapter.FAQChildViewHolder> {

    protected FAQItemAdapter() {
        super(null);
    }

    @Override
    public FAQGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View topicView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_topic, parent, false);
        return new FAQGroupViewHolder(topicView);
    }

    @Override
    public FAQChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View descriptionView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_description, parent, false);
        return new FAQChildViewHolder(descriptionView);
    }

    @Override
    public void onBindChildViewHolder(FAQChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The group must be a FAQGroup, or this cast throws; childIndex picks the description
        // within that group's items.
        final FAQDescription faqDescription = ((FAQGroup) group).getItems().get(childIndex);
        holder.description.setText(faqDescription.getDescription());
    }

    @Override
    public void onBindGroupViewHolder(FAQGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.title.setText(group.getTitle());
    }

    public static class FAQGroup extends ExpandableGroup<FAQDescription> {

        protected FAQGroup() {
            super(null);
        }
    }

    // Descriptions

    public final class FAQChildViewHolder extends ChildViewHolder {

        TextView description;

        public FAQChildViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.tv_faq_description);
        }
    }

    // Topics

    public final class FAQGroupViewHolder extends GroupViewHolder {

        TextView title;
        private View separator;
        private ImageView arrow;

        public FAQGroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_faq_topic);
            arrow = itemView.findViewById(R.id.iv_up_down);
            separator = itemView.findViewById(R.id.view_seperator_topic);
        }

        @Override
        public void collapse() {
            // Rotates the arrow from 180 back to 360 degrees around its centre over 300 ms, once.
            // fillAfter keeps the arrow at the end angle instead of snapping back to the layout's
            // orientation when the animation finishes.
            Animation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
            // The separator shows only while the topic is collapsed.
            separator.setVisibility(View.VISIBLE);
        }

        @Override
        public void expand() {
            // Mirror of collapse: turns the arrow from 360 to 180 degrees, and
            // DecelerateInterpolator slows it toward the end.
            Animation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
            separator.setVisibility(View.GONE);
        }
    }

}
