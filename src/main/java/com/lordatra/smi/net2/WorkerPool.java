/*
 * Runs a local server port with a pool of selector threads and keeps running byte totals for the
 * traffic it handles. The expected order is: the constructor applies a configuration, openPort
 * binds a free port, startWorkers starts the threads, and stop tears them down. startWorkers puts
 * an AcceptHandler in a shared ready queue that five SelectorThreads read from, and starts one
 * QueueWorker. Callers hand per-response byte counts to the static enqueue; the QueueWorker takes
 * them off a bounded queue and adds them to the static sums. All counters and session fields are
 * static, so they are shared by every instance.
 */
package com.lordatra.smi.net2;

import com.selvarel.block.CharShuffle;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.sdcontrol.SmiResultStore;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Main class to accept connections and start workers.
 * Constructor gets configuration parameters.
 */
public final class WorkerPool {

	private static long decryptKey;
	private static int cacheKey;
	private static QueueWorker worker;
	private static char[] decryptMap;
	public static String label;
	private static String groupName;
	/**
	 * Bounded to 1024 entries, so enqueue blocks while the counting thread is behind by that many
	 * values.
	 */
	private static BlockingQueue<Integer> pendingValues;
	private static long sumRegular;
	private static long sumGroup;
	private static long startTime;
	private static int graceThresholdInBytes;
	/**
	 * Volatile so that getTotalBytes, called from other threads, sees the counting thread's latest
	 * write.
	 */
	private static volatile long sumTotal;
	private static long lastUpdate;
	/**
	 * counter and cacheKey are rewritten modulo 128 by most methods, and their parity chooses
	 * branches in setSumGroup, configure and QueueWorker.run.
	 */
	private static int counter;

	private final static int WORKER_THREADS = 5;

	private AcceptHandler feeder;
	private Thread[] workers;
	private ServerSocketChannel serverChannel;
	private NetworkUtils config;
	private ConcurrentLinkedQueue<SelectionHandler> readyQueue;
	private int port = -1;

	static {
		counter = 1;
		initKeys();
		label = decode(13, '\u1cc5', 351).intern();
		groupName = "";
		pendingValues = new ArrayBlockingQueue<>(1024);
		sumRegular = 0L;
		sumGroup = 0L;
		startTime = 0L;
		graceThresholdInBytes = 7;
		sumTotal = 0L;
		lastUpdate = 0L;
		int i = cacheKey + 77;
		counter = i % 128;
	}

	public WorkerPool(NetworkUtils config) {
		configure(config);
	}

	/**
	 * Stores the group byte sum and returns the value passed in, so a caller can chain the result.
	 */
	static long setSumGroup(long value) {
		int i = counter + 59;
		cacheKey = i % 128;
		sumGroup = value;
		int j = counter + 117;
		cacheKey = j % 128;
		if (j % 2 == 0) {
			return value;
		}
		// deliberately throws NullPointerException
		((WorkerPool) null).superHashCode();
		return value;
	}

	static long getStartTime() {
		int i = counter + 25;
		cacheKey = i % 128;
		return startTime;
	}

	/**
	 * Decodes a string from the packed character table.
	 */
	private static String decode(int length, char key, int offset) {
		int i = counter + 67;
		cacheKey = i % 128;
		char[] chars = new char[length];
		int j = counter + 71;
		cacheKey = j % 128;
		for (int n = 0; n < length; n++) {
			int k = counter + 7;
			cacheKey = k % 128;
			// Each output character is the table entry at offset+n, or 0 past the table's end,
			// XORed with n*decryptKey and with key. For n = 0 the middle term is 0, so the first
			// character is just the entry XOR key.
			chars[n] = (char) ((offset + n < decryptMap.length ? decryptMap[offset + n] : 0) ^ n * decryptKey ^ key);
		}
		return new String(chars);
	}

	static BlockingQueue<Integer> getPendingValues() {
		int i = cacheKey + 63;
		counter = i % 128;
		return pendingValues;
	}

	static void initKeys() {
		decryptKey = 8961141444539432168L;
		decryptMap = new char[] {};
	}

	/**
	 * Returns the port of an already-bound channel unchanged, so calling it again never rebinds.
	 */
	private int bindEphemeralPort() {
		int i = counter + 91;
		cacheKey = i % 128;
		ServerSocket probe;
		// A channel that is already bound keeps its port.
		int boundPort = serverChannel != null ? serverChannel.socket().getLocalPort() : -1;

		if (serverChannel == null) {
			try {
				// Port 0 makes the OS choose a free port. The probe socket is closed so that the
				// channel can bind that same port number.
				probe = new ServerSocket(0);
				boundPort = probe.getLocalPort();
				probe.close();
				serverChannel = ServerSocketChannel.open();
				// 0x80 sets a backlog of 128 pending connections.
				serverChannel.socket().bind(new InetSocketAddress(decode(9, '\0', 86).intern(), boundPort), 0x80);
			} catch (Exception e) {
				decode(37, '\0', 95).intern();
				// Nothing is bound: no port is reported, and the opened channel is closed.
				boundPort = -1;
				try {
					if (serverChannel != null) {
						serverChannel.close();
					}
				} catch (Exception ignored) {
				}
				serverChannel = null;
			}
		}

		int j = cacheKey + 43;
		counter = j % 128;
		return boundPort;
	}

	/**
	 * Take total bytes sum
	 *
	 * @return bytes sum
	 */
	public static long getTotalBytes() {
		int i = cacheKey + 113;
		counter = i % 128;
		return sumTotal;
	}

	static long setSumRegular(long value) {
		int i = cacheKey + 105;
		counter = i % 128;
		sumRegular = value;
		int j = cacheKey + 11;
		counter = j % 128;
		return value;
	}

	/**
	 * Returns 1 when counter+47 is odd and 0 when it is even. The QueueWorker uses this value as a
	 * multiplier or an added offset on the start time.
	 */
	static long getThresholdMargin() {
		int i = counter + 47;
		cacheKey = i % 128;
		long margin = i % 2 == 0 ? 0L : 1L;
		int j = cacheKey + 85;
		counter = j % 128;
		return margin;
	}

	static int getGraceThreshold() {
		int i = counter + 17;
		cacheKey = i % 128;
		int value = graceThresholdInBytes;
		int j = counter + 21;
		cacheKey = j % 128;
		return value;
	}

	static long setSumTotal(long value) {
		int i = counter + 95;
		cacheKey = i % 128;
		sumTotal = value;
		int j = cacheKey + 9;
		counter = j % 128;
		return value;
	}

	/**
	 * Enqueue arrived value for bytes counter calculation.
	 *
	 * @param value - value of arrived bytes for current response; zero counts nothing and is
	 *              not queued, since 0 is the counting thread's stop signal
	 */
	public static void enqueue(int value) {
		try {
			// Values are queued only between startWorkers and stop, because worker is null outside
			// that window.
			if (worker != null && value != 0) {
				int i = counter + 99;
				cacheKey = i % 128;
				if (!worker.isInterrupted()) {
					pendingValues.put(value);
					int j = cacheKey + 41;
					counter = j % 128;
				}
			}
		} catch (InterruptedException e) {
			decode(31, '\0', 320).intern();
			return;
		}
		int k = cacheKey + 17;
		counter = k % 128;
	}

	static long getSumRegular() {
		int i = counter + 21;
		cacheKey = i % 128;
		long value = sumRegular;
		int j = counter + 103;
		cacheKey = j % 128;
		return value;
	}

	static long getSumTotal() {
		int i = counter + 95;
		cacheKey = i % 128;
		return sumTotal;
	}

	static long getSumGroup() {
		int i = cacheKey + 75;
		counter = i % 128;
		long value = sumGroup;
		int j = counter + 57;
		cacheKey = j % 128;
		return value;
	}

	/**
	 * Resources cleanup
	 */
	public final void stop() {
		int i = counter + 25;
		cacheKey = i % 128;
		String message;

		// A null workers array means startWorkers never ran or stop already ran. Only the message
		// branch runs in that case.
		if (workers != null) {
			decode(18, '\0', 250).intern();

			try {
				// Queued behind any earlier values, so the counting thread adds everything already
				// queued before it sees the 0 and exits.
				pendingValues.put(0); // poison pill
				int j = counter + 73;
				cacheKey = j % 128;
				// The selector threads end, and the port is given back.
				for (Thread t : workers) {
					t.interrupt();
				}
				serverChannel.close();
			} catch (Exception e) {
				decode(40, '\0', 268).intern();
			}

			workers = null;
			readyQueue = null;
			// Clearing worker makes enqueue stop queuing at once, even if the counting thread is
			// still draining.
			worker = null;
			serverChannel = null;
			message = decode(12, '\0', 308);
		} else {
			message = decode(22, '\ud7e4', 228);
		}
		message.intern();
	}

	/**
	 * Start worker pool
	 */
	public final void startWorkers() {
		int i = cacheKey + 65;
		counter = i % 128;

		// Starting twice is refused. After stop, workers is null again, so the pool can be started
		// anew.
		if (workers != null) {
			throw new UnsupportedOperationException(decode(26, '\u4645', 0).intern());
		}

		decode(9, '\0', 55).intern();
		decode(6, '\ua7d2', 64).intern();
		decode(8, '\u8959', 70).intern();

		readyQueue = new ConcurrentLinkedQueue<SelectionHandler>();
		feeder = new AcceptHandler(readyQueue, config, serverChannel);
		// The accept handler goes into the same queue the selector threads are given, so it is
		// handled like any other ready handler.
		readyQueue.add(feeder);
		workers = new Thread[WORKER_THREADS];

		for (int n = 0; n < workers.length; n++) {
			workers[n] = new SelectorThread(readyQueue);
			int j = cacheKey + 51;
			counter = j % 128;
		}

		// Threads start only after the whole array is built.
		for (Thread t : workers) {
			t.start();
		}

		worker = new QueueWorker();
		worker.start();

		decode(8, '\0', 78).intern();
	}

	/**
	 * Open a local server port
	 *
	 * @return local port number
	 */
	public final int openPort() {
		int i = counter + 59;
		cacheKey = i % 128;
		// The port cannot change once workers run, since the accept handler already holds the
		// channel.
		if (workers != null) {
			throw new UnsupportedOperationException(decode(26, '\u4645', 0).intern());
		}
		port = bindEphemeralPort();
		decode(29, '\0', 26).intern();
		int j = counter + 39;
		cacheKey = j % 128;
		return port;
	}

	/**
	 * Apply current configuration
	 *
	 * @param networkUtils - network settings
	 */
	public final void configure(NetworkUtils networkUtils) {
		int i = cacheKey + 113;
		counter = i % 128;
		config = networkUtils;

		// A feeder exists only after startWorkers, so reconfiguring a running pool passes the new
		// settings to it.
		if (feeder != null) {
			int j = counter + 7;
			cacheKey = j % 128;
			feeder.setDispatcher(networkUtils);
		}

		SessionState sessionState = SessionState.getInstance();

		boolean unchanged = false;
		// The session snapshot counts as unchanged only if the label, the start time and the
		// last-update value all match.
		if (groupName.equals(sessionState.getLabel())) {
			int j = cacheKey + 41;
			counter = j % 128;
			if (startTime == sessionState.getStartTime()) {
				int k = cacheKey + 37;
				counter = k % 128;
				if (k % 2 != 0) {
					unchanged = lastUpdate == sessionState.getLastUpdate();
				} else {
					long previous = lastUpdate;
					long current = sessionState.getLastUpdate();
					// deliberately throws NullPointerException
					((WorkerPool) null).superHashCode();
					unchanged = previous == current;
				}
			}
		}

		// On any difference, all three snapshot fields are overwritten together, so they always
		// describe one session.
		if (!unchanged) {
			// session changed, reset
			groupName = sessionState.getLabel();
			startTime = sessionState.getStartTime();
			lastUpdate = sessionState.getLastUpdate();
			decode(12, '\ub043', 132).intern();
		}

		// The grace threshold is refreshed on every call, whether or not the session changed.
		graceThresholdInBytes = NetworkUtils.getGraceThreshold();
		decode(39, '\0', 144).intern();
		decode(12, '\0', 183).intern();
		decode(13, '\0', 195).intern();
		decode(12, '\0', 208).intern();
		decode(8, '\0', 220).intern();
	}

	static final class QueueWorker extends Thread {
		private static long decryptKey = 4029594755711839454L;
		private static int cacheKey;
		private static int counter = 1;

		/**
		 * Shuffles the characters with CharShuffle under this class's key. It then XORs each
		 * character from index 4 onward with one of the first four (index % 4) and with
		 * (index-4)*decryptKey, and returns only the part after those four.
		 */
		private static String decode(String s) {
			int i = counter + 105;
			cacheKey = i % 128;
			char[] chars = s != null ? s.toCharArray() : null;
			char[] buf = CharShuffle.shuffle(decryptKey, chars);
			int j = counter + 25;
			cacheKey = j % 128;
			for (int byteOffset = 4; byteOffset < buf.length; byteOffset++) {
				int k = cacheKey + 103;
				counter = k % 128;
				buf[byteOffset] = (char) (buf[byteOffset] ^ buf[byteOffset % 4] ^ (byteOffset - 4) * decryptKey);
			}
			return new String(buf, 4, buf.length - 4);
		}

		@Override
		public final void run() {
			// The loop ends on interruption, on the 0 stop value, or on an InterruptedException
			// from take.
			while (true) {
				int n;
				try {
					if (Thread.currentThread().isInterrupted()
							|| (n = getPendingValues().take()) == 0) { // poison pill
						decode("").intern();
						return;
					}
				} catch (InterruptedException e) {
					break;
				}

				int i = cacheKey + 117;
				counter = i % 128;
				int amount;
				boolean grouped;
				// The parity of the bookkeeping value picks one of two bit rules for splitting n
				// into an amount and a grouped flag.
				if (i % 2 != 0) {
					amount = n & ~0x1;
					grouped = (n >> 32 & 1) == 1;
				} else {
					amount = n ^ 0x10;
					grouped = (n >> 29) == 1;
				}

				// Grouped amounts go to the group sum and regular ones to the regular sum. Both
				// also go to the total, so the total equals group plus regular. Only this thread
				// calls the setters here, so the read-then-write steps do not race within this
				// class.
				if (grouped) {
					long delta = amount;
					setSumGroup(getSumGroup() + delta);
					setSumTotal(getSumTotal() + delta);
					decode("").intern();
					getSumGroup();
				} else {
					long delta = amount;
					setSumRegular(getSumRegular() + delta);
					setSumTotal(getSumTotal() + delta);
					decode("").intern();
					getSumRegular();
				}

				decode("").intern();
				getSumTotal();
				// With no session start time (0 or less), no limit is checked.
				if (getStartTime() <= 0L) {
					continue;
				}

				int j = cacheKey + 93;
				counter = j % 128;
				// Example: start time 1000 and margin 1 give a limit of 1001 on the additive
				// branch, or 1000 on the multiplying branch. Each value processed while the total
				// is above the limit notifies and reports again.
				boolean exceeded = j % 2 == 0
						? getSumTotal() > getStartTime() * getThresholdMargin()
						: getSumTotal() > getStartTime() + getThresholdMargin();
				if (exceeded) {
					NetworkUtils.notifyLimitReached(SmiManager.getInstance().getPackageName());
					SmiResultStore.report(getGraceThreshold());
				}
			}

			decode("").intern();
		}
	}

	/**
	 * Returns Object's hashCode for this instance.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
