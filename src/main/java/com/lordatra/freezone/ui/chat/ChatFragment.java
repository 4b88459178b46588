/*
 * Shows a live chat channel whose messages come both from the user's own sends and from frames on
 * a WebSocket. onCreate builds the current user from the device's Android ID and the
 * FreeZoneManager user name. onCreateView reads the channel ID from the arguments, wires the list
 * and send button, opens the socket and subscribes to the channel once connected. onClick shows
 * the typed text at once and sends it as a sendMessage frame. Incoming frames are posted to the UI
 * thread, where handleSocketMessage appends channel_message events from other users, so a user's
 * own echoed message is not shown twice.
 */
package com.lordatra.freezone.ui.chat;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.adapters.ChatMessageAdapter;
import com.lordatra.freezone.api.RequestInfo;
import com.lordatra.smi.R;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ChatFragment extends Fragment implements View.OnClickListener
{
    private RecyclerView messageList;
    private EditText messageInput;
    private Button sendButton;
    /**
     * Set from the "channelId" argument in onCreateView and stays null when the fragment has no
     * arguments. Both the subscribe frame and every send frame read it.
     */
    String channelId;

    /**
     * Created in onCreateView and read by the connect listener, which sends its subscribe frame
     * through this field rather than through its callback parameter.
     */
    WebSocket socket;

    private ChatMessageAdapter adapter;
    /**
     * Created once in onCreate and handed to the adapter, so the adapter shows this same list.
     * Every append goes through addMessage, which also notifies the view of the insert.
     */
    private List<RequestInfo> messages;
    private ChatUser currentUser;

    /**
     * Raw map from user ID to a color index in 0..2, filled lazily by colorIndexFor. A user keeps
     * the same index for as long as this fragment lives.
     */
    private Map userColors;

    /**
     * Builds two-letter initials. One word gives its first two letters, "alice" becomes "AL", or
     * its one letter. Two or more words give the first letter of the first two, "Ann Lee" becomes
     * "AL"; leading and repeated spaces are skipped. The name must be non-null. "UN" is returned
     * only when the name is empty or all spaces.
     */
    private static String initialsOf(String name)
    {
        String initials = "UN";
        // After trim, splitting on runs of spaces gives one empty element only when the name was
        // empty or all spaces, and otherwise gives no empty elements.
        String[] split = name.trim().split(" +");
        if (split.length == 1 && !split[0].isEmpty())
        {
            initials = split[0].substring(0, Math.min(2, split[0].length()));
        }
        else if (split.length > 1)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(split[0].substring(0, 1));
            sb.append(split[1].substring(0, 1));
            initials = sb.toString();
        }
        return initials.toUpperCase();
    }

    /**
     * Compares case-insensitively against the Android ID kept in currentUser. userId must be
     * non-null.
     */
    private boolean isCurrentUser(String userId) {
        return userId.equalsIgnoreCase(currentUser.getUserId());
    }

    /**
     * Returns a stable index per user. The first call for a user draws it with
     * SecureRandom.nextInt(3) and stores it, and later calls parse the stored Integer back through
     * toString. Two users can get the same index.
     */
    private int colorIndexFor(String userId) {
        int colorIndex;
        if (userColors.containsKey(userId)) {
            colorIndex = Integer.parseInt(userColors.get(userId).toString());
        } else {
            colorIndex = new SecureRandom().nextInt(3);
            userColors.put(userId, colorIndex);
        }
        return colorIndex;
    }

    /**
     * Appends one message stamped with the current time, then notifies the list and scrolls to it.
     * Own messages carry no color index, while others get one from colorIndexFor. It changes the
     * adapter's list, so it has to run on the UI thread.
     */
    private void addMessage(String name, String content, String userId, boolean isOwn) {
        String initials = initialsOf(name);
        ChatUser sender = new ChatUser(initials, name, userId, isOwn);
        if (isOwn) {
            messages.add(new RequestInfo(content, sender, System.currentTimeMillis()));
        } else {
            RequestInfo message = new RequestInfo(content, sender,
                    System.currentTimeMillis(), colorIndexFor(userId));
            messages.add(message);
        }
        scrollToLatest();
    }

    /**
     * Uses the last index on the assumption that the item just appended is the last one; with a
     * single message, this notifies and scrolls to index 0.
     */
    private void scrollToLatest() {
        messageList.getAdapter().notifyItemInserted(messages.size() - 1);
        messageList.smoothScrollToPosition(messages.size() - 1);
    }

    @Override
    public final void onClick(View view) {
        String message = messageInput.getText().toString();
        // Empty input is ignored. The box is cleared and the message shown locally before sendText
        // runs, so an exception while building or sending is swallowed after the text has already
        // left the box.
        if (message != null && !message.isEmpty()) {
            messageInput.setText("");
            try {
                JSONObject  jsonObj = new JSONObject();
                String name = this.currentUser.getName();
                jsonObj.put("content", message);
                jsonObj.put("action", "sendMessage");
                jsonObj.put("name", name);
                jsonObj.put("userId", currentUser.getUserId());
                jsonObj.put("channelId", channelId);
                addMessage(name, message, currentUser.getUserId(), true);
                socket.sendText(jsonObj.toString());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        messages = new ArrayList<>();
        // The Android ID becomes this user's chat ID. handleSocketMessage compares against it to
        // recognize this device's own echoed messages.
        String androidId = Settings.Secure.getString(getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        // The user name must satisfy initialsOf: non-null.
        String userName = FreeZoneManager.getInstance().getUserName();

        currentUser = new ChatUser(initialsOf(userName), userName, androidId, true);
        userColors = new HashMap();

    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            channelId = arguments.getString("channelId");
        }
        View root = inflater.inflate(R.layout.fragment_chat_message_list, container, false);
        this.messageList = root.findViewById(R.id.reyclerview_message_list);
        this.messageInput = root.findViewById(R.id.edittext_chatbox);
        this.sendButton = root.findViewById(R.id.button_chatbox_send);
        // The adapter gets the list created in onCreate, so onCreate must run before this.
        this.adapter = new ChatMessageAdapter(messages);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(adapter);

        sendButton.setOnClickListener(this);
        // Connection attempts give up after 5000 ms.
        WebSocketFactory factory = new WebSocketFactory()
                .setConnectionTimeout(5000);
        try {
            // The endpoint comes from the chat.url system property, with a built-in default when
            // the property is unset.
            socket = factory.createSocket(System.getProperty("chat.url", "wss://chat-api.example/dev"));
            socket.addListener(new WebSocketAdapter() {
                @Override
                public void onConnected(WebSocket socket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(socket, headers);
                    // The subscribe frame is sent from the socket's own thread once the handshake
                    // completes. Without it the server has no channel to deliver frames for.
                    try {
                        JSONObject  jsonObj = new JSONObject();
                        jsonObj.put("action", "subscribeChannel");
                        jsonObj.put("channelId", channelId);
                        ChatFragment.this.socket.sendText(jsonObj.toString());
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onTextMessage(WebSocket webSocket, final String payload) {
                    // Frames arrive on the socket's thread; the list and its view change on the UI thread.
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, where addMessage may safely change the list
                            // and notify the adapter.
                            ChatFragment.this.handleSocketMessage(payload);
                        }
                    });
                }
            });
            // Returns at once; onConnected and onTextMessage later fire on the socket's thread.
            socket.connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onCreateView opens a new socket each time, so this one is closed with its view.
        if (socket != null) {
            // The view is gone after this, so frames that arrive later would have no list to post
            // to.
            socket.disconnect();
        }
    }

    /**
     * Parses a JSON frame that needs the string fields name, content, event and userId. getString
     * throws when any of them is missing, and the catch then drops the frame. Only channel_message
     * events, in any letter case, from another user are appended. For example, a frame with event
     * "CHANNEL_MESSAGE" and another device's userId is shown, while the same frame carrying this
     * device's Android ID is skipped.
     */
    public final void handleSocketMessage(String payload)
    {
        try {
            String name;
            String content;
            String event;
            String userId;
            boolean isOwn;

            JSONObject jsonObject = new JSONObject(payload);
            name = jsonObject.getString("name");
            content = jsonObject.getString("content");
            event = jsonObject.getString("event");
            userId = jsonObject.getString("userId");
            if (userId == null) {
                userId = "";
            }
            isOwn = isCurrentUser(userId);
            if ("channel_message".equalsIgnoreCase(event) && !isOwn) {
                // isOwn is always false at this point, so the message gets a color index.
                addMessage(name, content, userId, isOwn);
            }
        } catch (Exception ignored) {
        }
    }
}
