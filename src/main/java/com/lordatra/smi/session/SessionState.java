/*
 * Holds one process-wide session record: an activity flag, a status code, timing values, identity
 * and token strings, a connection type and a SessionSettings object. getInstance creates that
 * record lazily under the class lock, reset swaps in a fresh default one, and the static
 * getSettings reads settings through getInstance, so it also sees a reset. Getters are public and
 * setters protected; with the private constructor, only code in this package can change a field.
 * Every accessor also advances two static counters modulo 128, and in several of them one parity
 * of the new value leads to a NullPointerException through superHashCode. setExpiry stores expiry
 * on the local clock, shifted by baseTime.
 */
package com.lordatra.smi.session;

import com.selvarel.block.CharShuffle;

import java.util.concurrent.atomic.AtomicLong;

public class SessionState
{
    /** The limits FreeZoneManager tells apart: a daily one and the fair-usage (total) one, user or promotion. */
    public static final SdLimitMessage DAILY_LIMIT = SdLimitMessage.USER_DAILY_LIMIT;
    public static final SdLimitMessage DAILY_LIMIT_ALT = SdLimitMessage.PROMOTION_DAILY_LIMIT;
    public static final SdLimitMessage FUP_LIMIT = SdLimitMessage.USER_TOTAL_LIMIT;
    public static final SdLimitMessage FUP_LIMIT_ALT = SdLimitMessage.PROMOTION_TOTAL_LIMIT;
    /**
     * Set only by initKey, which the static initializer calls before any instance exists.
     * decryptString uses it both as the CharShuffle.shuffle seed and as a per-position multiplier.
     */
    private static long xorKey;

    /**
     * Read and written only while holding the SessionState class lock, in getInstance and reset.
     * It stays null until the first of those calls.
     */
    private static SessionState instance;

    private boolean active;

    /**
     * The constructor sets -1 here, so a caller can tell an unset code from a real one as long as
     * no setter stores -1.
     */
    private int statusCode;

    /**
     * The only atomic field; every other field is a plain field with no locking. The constructor
     * sets -1, and setExpiry stores a local wall-clock time in milliseconds.
     */
    private AtomicLong expiry;

    private long lastUpdate;

    private long startTime;

    /**
     * Has a setter but no getter. Its only reader is setExpiry, which subtracts it, so set it
     * before calling setExpiry.
     */
    private long baseTime;

    private long timeout;

    private long counter;

    private String name;

    private String token;

    private String endpoint;

    private String label;

    private String refreshToken;

    private String accessToken;

    private String sessionId;

    private String userId;

    private String deviceId;

    private String region;

    private ConnectionType connectionType;

    private SessionSettings settings;

    /**
     * All threads share guardIndex and guardStep, and they are updated without a lock. Each
     * accessor adds a fixed odd constant to one counter and stores the sum modulo 128 in the
     * other. The parity of that sum picks a branch, so the path a call takes depends on every
     * accessor call made before it.
     */
    private static int guardIndex;

    private static int guardStep;

    static void initKey()
    {
        // Must run before decryptString, and the constructor calls decryptString, so the static
        // initializer calls this first.
        xorKey = 8675614580557656531L;
    }

    /**
     * Swaps in a fresh instance holding the defaults. References obtained earlier keep pointing at
     * the old object and its old settings.
     */
    public static void reset()
    {
        // Under the same lock as getInstance, so no caller sees the field between the two steps.
        synchronized (SessionState.class)
        {
            // Both assignments happen inside the same lock getInstance takes. A caller therefore
            // gets either the old instance or the new one, never null.
            instance = null;
            instance = new SessionState();
        }
        // This counter update runs after the lock is released.
        int step = guardIndex + 113;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    /**
     * Every string starts as "" rather than null, so getters return a non-null value until a
     * setter stores null.
     */
    private SessionState()
    {
        this.active = false;
        this.statusCode = -1;
        this.expiry = new AtomicLong(-1L);
        this.lastUpdate = 0;

        this.startTime = 0;
        this.baseTime = 0;
        this.timeout = 0;
        this.counter = 0;
        this.name = "";
        this.token = "";
        this.endpoint = "";
        this.label = "";
        this.refreshToken = "";
        this.accessToken = "";
        this.sessionId = "";
        this.userId = "";
        this.deviceId = "";
        this.region = "";
        // The result is thrown away. The call only advances the guard counters inside
        // decryptString and interns the decoded string.
        decryptString("\u5350\u4891\u531e\uF90D\u3AEE\u5906\uEBAF\uFE93").intern();
        this.connectionType = ConnectionType.DEFAULT;

        // A new SessionSettings with each instance, so after reset, getSettings hands out a new
        // settings object.
        this.settings = new SessionSettings();

    }

    public static SessionState getInstance()
    {
        // The null check and the creation happen under one lock, so two threads calling at once
        // still get the same instance.
        synchronized (SessionState.class)
        {
            if (instance == null)
            {
                instance = new SessionState();
            }
            return instance;
        }
    }

    public final boolean isActive()
    {
        int step = guardIndex + 81;
        guardStep = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 1)
        {
        }
        else
        {
        }
        return this.active;
    }

    /**
     * Protected and final, and the constructor is private, so in practice only classes in this
     * package can flip the flag.
     */
    protected final void setActive(boolean active)
    {
        int step = guardIndex + 95;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.active = active;
        step = guardIndex + 115;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    public final int getStatusCode()
    {
        int step = guardStep + 55;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        int result = this.statusCode;
        step = guardIndex + 83;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        return result;
    }

    protected final void setStatusCode(int statusCode)
    {
        int step = guardIndex + 71;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.statusCode = statusCode;
        step = guardStep + 93;
        guardIndex = step % 128;
        if ((step % 2 != 0 ? 47 : 87) != 87)
        {
        }
        else
        {
        }
    }

    public final long getExpiry()
    {
        int step = guardIndex + 53;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        long result = this.expiry.get();
        step = guardStep + 79;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        return result;
    }

    /**
     * The argument is a time on the same scale as baseTime, not a local time.
     */
    protected final void setExpiry(long expiry)
    {
        int step = guardStep + 79;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        // Example: baseTime 1000 and expiry 61000 give diff 60000; with the local clock at 5000000
        // the stored value is 5060000. With the default baseTime of 0, the argument is treated as
        // an offset from now.
        long diff = expiry - this.baseTime;
        // Uses the clock at the moment of the call, so calling again with the same argument later
        // moves the stored expiry forward.
        this.expiry.set(System.currentTimeMillis() + diff);
        step = guardStep + 79;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    public final long getLastUpdate()
    {
        int step = guardIndex + 121;
        guardStep = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
        return this.lastUpdate;
    }

    protected final void setLastUpdate(long lastUpdate)
    {
        int step = guardIndex + 87;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.lastUpdate = lastUpdate;
        step = guardIndex + 35;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    public final long getStartTime()
    {
        int step = guardStep + 37;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        long result = this.startTime;
        step = guardIndex + 65;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        return result;
    }

    protected final void setStartTime(long startTime)
    {
        int step = guardStep + 21;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        this.startTime = startTime;
        step = guardIndex + 77;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    protected final void setBaseTime(long baseTime)
    {
        int step = guardIndex + 95;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.baseTime = baseTime;
        step = guardStep + 107;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    public final long getTimeout()
    {
        // Reads guardIndex and writes guardStep. Example: with guardIndex at 1, its value after
        // the static initializer, step is 100, which is even, so the field is returned directly.
        // An odd step reaches the null call and throws.
        int step = guardIndex + 99;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
            return this.timeout;
        }
        long result = this.timeout;
        ((SessionState) null).superHashCode();
        return result;
    }

    protected final void setTimeout(long timeout)
    {
        int step = guardStep + 3;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
        // No range check: zero or a negative value is stored as given.
        this.timeout = timeout;
    }

    public final long getCounter()
    {
        int step = guardIndex + 85;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        long result = this.counter;
        step = guardStep + 45;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        return result;
    }

    protected final void setCounter(long counter)
    {
        int step = guardIndex + 99;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.counter = counter;
        step = guardIndex + 101;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    public final String getName()
    {
        int step = guardStep + 117;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
        String result = this.name;
        step = guardStep + 69;
        guardIndex = step % 128;
        // Only an odd step returns here. An even step throws after the field has been read.
        if (step % 2 != 0)
        {
            return result;
        }
        ((SessionState) null).superHashCode();
        return result;
    }

    protected final void setName(String name)
    {
        int step = guardStep + 29;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
        this.name = name;
    }

    public final String getToken()
    {
        int step = guardStep + 83;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
        return this.token;
    }

    protected final void setToken(String token)
    {
        int step = guardIndex + 67;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.token = token;
        step = guardStep + 29;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
    }

    public final String getEndpoint()
    {
        int step = guardStep + 71;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
        return this.endpoint;
    }

    protected final void setEndpoint(String endpoint)
    {
        int step = guardIndex + 13;
        guardStep = step % 128;
        if (step % 2 != 0)
        {
        }
        this.endpoint = endpoint;
        step = guardStep + 45;
        guardIndex = step % 128;
        // The field is stored before this check, so the new endpoint stays even when an even step
        // leads to the throwing call.
        if (step % 2 != 0)
        {
            return;
        }
        ((SessionState) null).superHashCode();
    }

    public final String getLabel()
    {
        int step = guardStep + 27;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
        String result = this.label;
        step = guardStep + 37;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
            return result;
        }
        ((SessionState) null).superHashCode();
        return result;
    }

    protected final void setLabel(String label)
    {
        int step = guardIndex + 5;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.label = label;
        step = guardStep + 85;
        guardIndex = step % 128;
        // The label is already stored when an even step reaches the throwing call.
        if (step % 2 == 0)
        {
            ((SessionState) null).superHashCode();
        }
    }

    public final String getRefreshToken()
    {
        int step = guardIndex + 113;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
        String result = this.refreshToken;
        step = guardStep + 77;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
        return result;
    }

    protected final void setRefreshToken(String refreshToken)
    {
        // Both branches store the value before anything can throw, so the field always ends up
        // updated. The odd branch then throws.
        int step = guardIndex + 121;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
            this.refreshToken = refreshToken;
        }
        else
        {
            this.refreshToken = refreshToken;
            ((SessionState) null).superHashCode();
        }
        step = guardStep + 67;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
            ((SessionState) null).superHashCode();
        }
    }

    public final String getAccessToken()
    {
        int step = guardStep + 55;
        guardIndex = step % 128;
        // Reads guardStep and writes guardIndex, the reverse of getTimeout. An even step throws
        // after the read.
        if (step % 2 == 0)
        {
            String result = this.accessToken;
            ((SessionState) null).superHashCode();
            return result;
        }
        else
        {
            return this.accessToken;
        }
    }

    protected final void setAccessToken(String accessToken)
    {
        int step = guardIndex + 53;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        this.accessToken = accessToken;
        step = guardIndex + 29;
        guardStep = step % 128;
        if (step % 2 != 0)
        {
            ((SessionState) null).superHashCode();
        }
    }

    public final String getSessionId()
    {
        int step = guardIndex + 91;
        guardStep = step % 128;
        String result;
        // Here an odd step reaches the throwing call, the opposite parity from getAccessToken.
        if (step % 2 == 0)
        {
            result = this.sessionId;
        }
        else
        {
            result = this.sessionId;
            ((SessionState) null).superHashCode();
        }
        step = guardStep + 81;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        return result;
    }

    protected final void setSessionId(String sessionId)
    {
        int step = guardStep + 81;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        this.sessionId = sessionId;
        step = guardStep + 49;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
    }

    public final String getUserId()
    {
        int step = guardIndex + 117;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
        String result = this.userId;
        step = guardStep + 31;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        return result;
    }

    protected final void setUserId(String userId)
    {
        int step = guardStep + 85;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        this.userId = userId;
        step = guardIndex + 43;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
    }

    public final String getDeviceId()
    {
        int step = guardStep + 67;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
        }
        else
        {
        }
        return this.deviceId;
    }

    protected final void setDeviceId(String deviceId)
    {
        int step = guardStep + 45;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
        this.deviceId = deviceId;
        step = guardStep + 55;
        guardIndex = step % 128;
        if (step % 2 == 0)
        {
            ((SessionState) null).superHashCode();
        }
    }

    public final String getRegion()
    {
        int step = guardIndex + 41;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
        String result = this.region;
        step = guardIndex + 91;
        guardStep = step % 128;
        if (step % 2 != 0)
        {
        }
        return result;
    }

    protected final void setRegion(String region)
    {
        int step = guardStep + 67;
        guardIndex = step % 128;
        // Both branches store the region first. Only the even branch then throws.
        if (step % 2 == 0)
        {
            this.region = region;
            ((SessionState) null).superHashCode();
        }
        else
        {
            this.region = region;
        }
        step = guardIndex + 45;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
    }

    public final ConnectionType getConnectionType()
    {
        int step = guardIndex + 91;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
        return this.connectionType;
    }

    protected final void setConnectionType(ConnectionType connectionType)
    {
        int step = guardStep + 23;
        guardIndex = step % 128;
        // The even branch throws after storing. The odd branch stores and returns normally.
        if (step % 2 == 0)
        {
            this.connectionType = connectionType;
            ((SessionState) null).superHashCode();
            return;
        }
        this.connectionType = connectionType;
    }

    private static String decryptString(String hexEncoded)
    {
        char[] characters = null;
        if (hexEncoded != null)
        {
            int step = guardIndex + 85;
            guardStep = step % 128;
            if (step % 2 == 0)
            {
            }
            characters = hexEncoded.toCharArray();
        }
        // CharShuffle.shuffle is seeded with xorKey. Its first four output characters then act as
        // a repeating key for the rest.
        char[] shuffled = CharShuffle.shuffle(xorKey, characters);

        // Positions 0 to 3 are only read, never rewritten: the loop starts at 4, and a % 4 points
        // back into them.
        for (int a = 4; a < shuffled.length; a++)
        {
            int step = guardStep + 43;
            guardIndex = step % 128;
            if (step % 2 == 0)
            {
            }

            // (a - 4) * xorKey is a long, so the XOR widens to long and the char cast keeps only
            // the low 16 bits. Example: for a = 6, the character is mixed with shuffled[2] and
            // with 2 * xorKey.
            shuffled[a] = (char) (shuffled[a] ^ shuffled[a % 4] ^ (a - 4) * xorKey);
        }

        // The four key characters are dropped, so the result is four characters shorter than the
        // shuffled array.
        return new String(shuffled, 4, shuffled.length - 4);
    }

    public static SessionSettings getSettings()
    {
        int step = guardIndex + 21;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        // Goes through getInstance, so this creates the instance if none exists yet. After a reset
        // it returns the new instance's settings, not an earlier one.
        SessionSettings result = SessionState.getInstance().settings;
        step = guardStep + 75;
        guardIndex = step % 128;
        if (step % 2 != 0)
        {
            return result;
        }
        ((SessionState) null).superHashCode();
        return result;
    }

    // Called on a null receiver by the integrity guards, so it always throws NullPointerException there.
    private int superHashCode()
    {
        return super.hashCode();
    }

    static
    {
        // Runs first so that decryptString has its key before any constructor can run.
        SessionState.initKey();
        instance = null;
        guardIndex = 1;
        guardStep = 0;

        // 1 + 55 = 56, so guardStep leaves the initializer at 56 and guardIndex at 1.
        int step = guardIndex + 55;
        guardStep = step % 128;
        if (step % 2 == 0)
        {
        }
        else
        {
        }
    }
}
