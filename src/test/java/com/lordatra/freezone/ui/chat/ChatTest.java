package com.lordatra.freezone.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.api.RequestInfo;
import com.lordatra.smi.R;
import com.lordatra.stubs.ChatServer;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private ChatServer server;
    private String url;
    private ChatFragment chat;
    private WebSocket other;

    @Before
    public void openChat() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        server = new ChatServer();
        url = server.begin();
        System.setProperty("chat.url", url);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        chat = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("channelId", "lecture-1");
        chat.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        other = new WebSocketFactory().createSocket(url).connect();
        other.sendText("{\"action\":\"subscribeChannel\",\"channelId\":\"lecture-1\"}");
        Thread.sleep(500);
    }

    @After
    public void closeChat() throws Exception {
        other.disconnect();
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private List<RequestInfo> shown() throws Exception {
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        Field messages = ChatFragment.class.getDeclaredField("messages");
        messages.setAccessible(true);
        return (List<RequestInfo>) messages.get(chat);
    }

    private void type(String text) {
        ((EditText) chat.getView().findViewById(R.id.edittext_chatbox)).setText(text);
        chat.getView().findViewById(R.id.button_chatbox_send).performClick();
    }

    @Test
    public void sentMessageShowsOnceAsOwnAndItsEchoIsDropped() throws Exception {
        List<String> relayed = new java.util.concurrent.CopyOnWriteArrayList<>();
        other.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                relayed.add(text);
            }
        });
        type("hello class");
        List<RequestInfo> messages = shown();
        assertEquals(1, messages.size());
        assertEquals("hello class", messages.get(0).getContent());
        assertEquals(1, relayed.size());
        assertTrue(relayed.get(0).contains("\"content\":\"hello class\""));
        assertEquals(1, ((RecyclerView) chat.getView().findViewById(R.id.reyclerview_message_list)).getAdapter().getItemViewType(0));
    }

    @Test
    public void otherUsersMessagesArriveWithTheirInitialsAndAKeptColour() throws Exception {
        // Each message is added on the UI thread, at the end of the list.
        List<String> inserts = new java.util.concurrent.CopyOnWriteArrayList<>();
        RecyclerView list = chat.getView().findViewById(R.id.reyclerview_message_list);
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserts.add(positionStart + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? "" : " off the UI thread"));
            }
        });
        other.sendText("{\"action\":\"sendMessage\",\"channelId\":\"lecture-1\",\"name\":\"Ann Lee\",\"content\":\"hi\",\"userId\":\"u2\"}");
        other.sendText("{\"action\":\"sendMessage\",\"channelId\":\"lecture-1\",\"name\":\"alice\",\"content\":\"yo\",\"userId\":\"u3\"}");
        other.sendText("{\"action\":\"sendMessage\",\"channelId\":\"lecture-1\",\"name\":\"Ann Lee\",\"content\":\"again\",\"userId\":\"u2\"}");
        other.sendText("{\"action\":\"sendMessage\",\"channelId\":\"lecture-1\",\"name\":\"j\",\"content\":\"ok\",\"userId\":\"u5\"}");
        other.sendText("{\"action\":\"sendMessage\",\"channelId\":\"lecture-1\",\"name\":\" Bo  Li\",\"content\":\"ok\",\"userId\":\"u4\"}");
        List<RequestInfo> messages = shown();
        assertEquals(5, messages.size());
        assertEquals(java.util.Arrays.asList("0", "1", "2", "3", "4"), inserts);
        assertEquals("AL", messages.get(0).getSource().getInitials());
        assertEquals("AL", messages.get(1).getSource().getInitials());
        assertEquals("J", messages.get(3).getSource().getInitials());
        assertEquals("BL", messages.get(4).getSource().getInitials());
        assertEquals(messages.get(0).getColorIndex(), messages.get(2).getColorIndex());
        assertEquals(2, ((RecyclerView) chat.getView().findViewById(R.id.reyclerview_message_list)).getAdapter().getItemViewType(0));
    }

    @Test
    public void leavingTheChatClosesItsSocket() throws Exception {
        assertEquals(2, connectionsOnceThere(2));
        chat.getParentFragmentManager().beginTransaction().remove(chat).commitNow();
        assertEquals(1, connectionsOnceThere(1));
    }

    /** The server's connection count once it is the expected one, or after some 5 s. */
    private int connectionsOnceThere(int expected) throws InterruptedException {
        for (int i = 0; i < 50 && server.getConnections().size() != expected; i++) {
            Thread.sleep(100);
        }
        return server.getConnections().size();
    }

    @Test
    public void emptyMessagesOtherEventsAndOtherChannelsAreNotShown() throws Exception {
        type("");
        chat.handleSocketMessage("{\"event\":\"user_joined\",\"name\":\"Bo Li\",\"content\":\"x\",\"userId\":\"u4\"}");
        other.sendText("{\"action\":\"sendMessage\",\"channelId\":\"lecture-2\",\"name\":\"Bo Li\",\"content\":\"x\",\"userId\":\"u4\"}");
        assertEquals(0, shown().size());
    }
}
