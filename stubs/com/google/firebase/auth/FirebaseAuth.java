// Stand-in for the e-mail/password sign-in service (not served here): it checks the accounts
// listed in a properties file (e-mail=password), stubs/accounts.properties unless the system
// property firebase.accounts names another, and keeps the signed-in user for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();
    static final Map<String, String> changedPasswords = new ConcurrentHashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void signOut() {
        setUser(null);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String stored = changedPasswords.containsKey(email) ? changedPasswords.get(email) : accounts().getProperty(email);
        if (stored != null && stored.equals(password)) {
            final FirebaseUser user = new FirebaseUser(email);
            setUser(user);
            source.setResult(() -> user);
        } else {
            source.setException(new Exception("The e-mail or the password is wrong"));
        }
        return source.getTask();
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }

    static Properties accounts() {
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("firebase.accounts", "stubs/accounts.properties"))) {
            accounts.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return accounts;
    }
}
