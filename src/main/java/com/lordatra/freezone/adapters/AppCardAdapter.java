/*
 * Shows app cards in a RecyclerView followed by one trailing Know More row. setItems stores the
 * list and redraws. getItemCount and getItemViewType map positions 0 to size-1 onto cards and
 * position size onto the trailing row, and onCreateViewHolder inflates the layout for that type.
 * Binding dispatches on the holder subclass: cards load their image with Picasso, retry once on a
 * URL from FreeZoneManager, fill their text, and report clicks and the last card to the fragment
 * given to the constructor as the ItemClickListener.
 */
package com.lordatra.freezone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.interfaces.ItemClickListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppCardAdapter extends RecyclerView.Adapter {
	/**
	 * Count of extra rows added after the cards for the trailing Know More row.
	 */
	private static final int KNOW_MORE = 1;
	static String logTag = "[dmi]AppCardItemAdapter";
	List<AppModel> items;
	ItemClickListener listener;
	private boolean hasMoreItems = true;
	private Context context;
	private String noLimitText;

	public AppCardAdapter(Context context, Fragment fragment) {
		this.context = context;
		// The fragment must implement ItemClickListener, or this cast throws ClassCastException
		// when the adapter is built.
		this.listener = (ItemClickListener) fragment;
		this.noLimitText = this.context.getString(R.string.fz_no_limit);
	}

	@Override
	public int getItemCount() {
		//Return Zero while no list is set so that it wont display the "Know More" card
		if (items == null) {
			return 0;
		} else if (items.size() == 0) {
			return 1;
		} else {
			return items.size() + KNOW_MORE;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The position equal to the list size is the row after the last card, e.g. position 3 with
		// 3 items or position 0 with none; every other position gets the default type 0.
		if (position == items.size()) {
			return 1;
		}
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		AppCardAdapter.CardViewHolder cardViewHolder = (AppCardAdapter.CardViewHolder) holder;
		// Every holder from onCreateViewHolder is a CardViewHolder subclass, so the cast holds.
		// Any exception from binding, such as one from a null category, is caught and printed, so
		// that row stays partly bound instead of crashing.
		try {
			if (cardViewHolder instanceof AppCardViewHolder) {
				cardViewHolder.bind(items.get(position), position);
				cardViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Looks up the item by the position captured at bind time.
						listener.onItemClick(items.get(position));
					}
				});
				if (position == (items.size() - 1)) {
					// After setItems has run, hasMoreItems is false here, so the listener is told
					// no further items are expected.
					listener.onLastItemLoaded(position, hasMoreItems);
				}
			} else {
				//It will hide the Know More card
				cardViewHolder.knowMoreText.setVisibility(View.GONE);
				cardViewHolder.ideaIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//If it is the end of the list then display the "Know More" card.
		if (viewType == 1) {
			View knowMoreView = LayoutInflater.from(context)
					.inflate(R.layout.item_know_more, parent, false);
			return new KnowMoreViewHolder(knowMoreView);
		} else {
			View cardView = LayoutInflater.from(context)
					.inflate(R.layout.item_card_layout, parent, false);
			return new AppCardViewHolder(cardView);
		}
	}

	public final void setItems(List<AppModel> resultItems) {
		items = resultItems;
		//When the items are set, dont ask for more items.
		hasMoreItems = false;
		notifyDataSetChanged();
	}

	/**
	 * Shared by both row kinds, it looks up the views of the card layout and of the Know More
	 * layout. The two subclasses add nothing and differ only in type, which onBindViewHolder
	 * checks.
	 */
	public class CardViewHolder extends RecyclerView.ViewHolder {
		TextView knowMoreText;
		private AppCardAdapter adapter;
		ImageView cardImage;
		private TextView nameText;
		RelativeLayout cardLayout;
		private RelativeLayout studentInfo;
		private TextView episodeText;
		private TextView timeText;
		private ImageView studentImage;
		Context context;
		ImageView ideaIcon;

		public CardViewHolder(View itemView) {
			super(itemView);
			this.adapter = AppCardAdapter.this;
			cardImage = itemView.findViewById(R.id.civ_card_item);
			nameText = itemView.findViewById(R.id.tv_card_name);
			cardLayout = itemView.findViewById(R.id.ll_item_card);
			studentInfo = itemView.findViewById(R.id.rl_studentInfo);
			episodeText = itemView.findViewById(R.id.tv_episode);
			timeText = itemView.findViewById(R.id.tv_card_time);
			studentImage = itemView.findViewById(R.id.iv_student);
			context = itemView.getContext();
			knowMoreText = itemView.findViewById(R.id.tv_know_more_message);
			ideaIcon = itemView.findViewById(R.id.iv_idea);
		}

		public final void bind(AppModel model, int position) {
			// An empty link skips loading, so a recycled holder keeps its previous image.
			if (!model.getImageLink().isEmpty()) {
				Picasso.with(context).load(model.getImageLink()).placeholder(R.drawable.ic_placeholder)
						.into(cardImage, new Callback() {
							@Override
							public void onSuccess() {
								// Do Nothing
							}

							@Override
							public void onError() {
								Log.i(logTag, "Image binding Error: " + position);
								// After the first failure the link is passed through
								// FreeZoneManager.resolveUrl and loaded once more; a second
								// failure is only logged.
								String url = FreeZoneManager.getInstance().resolveUrl(model.getImageLink());
								Picasso.with(context).load(url).placeholder(R.drawable.ic_placeholder)
										.into(cardImage, new Callback() {
											@Override
											public void onSuccess() {
												// Do Nothing
											}

											@Override
											public void onError() {
												Log.i(logTag, "ReAttempt - Image binding Error: " + position);
												// Do Nothing
											}
										});
							}
						});
			}
			String fupLimit = model.getFupLimit();
			String fupType = model.getFupType();
			String fupLimitResult;
			if (fupType == null || fupType.isEmpty()) {
				fupLimitResult = this.adapter.noLimitText;
			}
			if (fupLimit == null || fupLimit.isEmpty()) {
				fupLimitResult = this.adapter.noLimitText;
			}
			this.nameText.setText(model.getName());

			// The category check ignores case, and getCategory() must be non-null. Classroom and
			// web cards hide the student info and time, other cards show them. Only position 0 sets
			// the education icon and label.
			if (model.getCategory().equalsIgnoreCase("classroom") || model.getCategory().equalsIgnoreCase("web")) {
				if (position <= 0) {
					this.studentImage.setImageResource(R.drawable.ic_education);
					this.episodeText.setText("Education");
				}
				this.studentInfo.setVisibility(View.GONE);
				timeText.setVisibility(View.GONE);


			} else {
				this.studentInfo.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);
				// A missing title or timing becomes empty text, so recycled rows show no stale
				// values.
				this.episodeText.setText(!TextUtils.isEmpty(model.getAssetTitle()) ? model.getAssetTitle() : "");
				if (!TextUtils.isEmpty(model.getAssetTiming())) {
					timeText.setText(model.getAssetTiming());
				} else {
					timeText.setText("");
				}


			}
		}
	}


	public final class AppCardViewHolder extends CardViewHolder {
		public AppCardViewHolder(View view) {
			super(view);
		}
	}

	public final class KnowMoreViewHolder extends CardViewHolder {
		public KnowMoreViewHolder(View view) {
			super(view);
		}
	}
}
