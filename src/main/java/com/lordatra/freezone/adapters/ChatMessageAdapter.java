/*
 * Renders chat messages in a RecyclerView, with a sent layout for the user's own messages and a
 * received layout for others. getItemViewType chooses type 1 or 2 from the message source, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the body, a
 * name-and-time header and the sender initials, and for received messages it also sets a coloured
 * badge. The list is held by reference, so the caller's changes show once the adapter is notified.
 */
package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.api.RequestInfo;
import com.lordatra.smi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ChatMessageAdapter extends RecyclerView.Adapter {

    private List<RequestInfo> messages;

    public ChatMessageAdapter(List<RequestInfo> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getSource() must be non-null, since each row calls isOwn() on it here and again when
        // binding.
        if (messages.get(position).getSource().isOwn()) {
            return 1;
        } else {
            //message received
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        RequestInfo message = messages.get(position);
        // A null body clears the recycled row's text.
        String chatMessage = message.getContent();
        if (message.getContent() != null) {
            messageViewHolder.chatMessage.setText(chatMessage);
        } else {
            messageViewHolder.chatMessage.setText("");
        }
        // getTimestamp() is read as milliseconds since the epoch. "hh:mm aa" formats it as 12-hour
        // time with an AM/PM marker in the device's default time zone, e.g. "03:05 PM", giving a
        // header like "name • 03:05 PM".
        Date date = new Date(message.getTimestamp());
        DateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        String header = message.getSource().getName() + " \u2022 " + dateFormat.format(date);
        messageViewHolder.nameTime.setText(header);
        messageViewHolder.senderProfile.setText(message.getSource().getInitials());

        // Only received messages are recoloured. A colour index of 0, 1 or 2 picks a yellow, green
        // or blue profile badge, and any other index leaves the background unchanged.
        if (!message.getSource().isOwn()) {
            if (message.getColorIndex() == 0) {
                messageViewHolder.senderProfile.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_yellow);
            } else if(message.getColorIndex() == 1) {
                messageViewHolder.senderProfile.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_green);
            }else if (message.getColorIndex() == 2) {
                messageViewHolder.senderProfile.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_blue);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns 1 or 2, so each row gets one of these two layouts.
        if (viewType == 1) {
            View messageView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent, parent, false);
            return new MessageViewHolder(messageView);
        } else if (viewType == 2) {
            View messageView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_received, parent, false);
            return new MessageViewHolder(messageView);
        }
        return null;
    }

    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView senderProfile;
        TextView nameTime;
        TextView chatMessage;

        /**
         * The same holder serves both layouts, so binding needs views with these three ids in each
         * of them.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
            senderProfile = itemView.findViewById(R.id.profile);
            nameTime = itemView.findViewById(R.id.name_time);
            chatMessage = itemView.findViewById(R.id.chat_message);
        }
    }
}
