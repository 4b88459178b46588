package com.lordatra.smi.session;

import com.selvarel.block.FeistelCipher;

public final class SessionSettings {

	private static int keyOffset;
	private static int keyIndex;
	private static int[] keyData;

	private String name;
	private String token;
	private String label;

	private boolean ready;

	private ConnectionState state;

	private boolean active = false;

	private int batchSize = 10;
	private int retryCount = 2;
	private int intervalMinutes = 15;

	private boolean autoRetry = true;
	private boolean locked = false;
	private boolean paused = false;

	private int threadCount = 10;
	private int timeoutSeconds = 720;
	private int pollSeconds = 60;
	private int maxAttempts = 5;

	private int offset = 0;
	private int sequence = 0;
	private int priority = 3;
	private int mode = ConfigConstants.DEFAULT_MODE.value;
	private int limit;
	private int delay;
	private boolean connected = false;
	private boolean hidden = false;
	private boolean visible = false;

	static {
		keyOffset = 1;
		keyIndex = 0;
		keyData = new int[] {};
	}

	public SessionSettings() {
		int[] packedText = new int[] { 887185760, 1698128554 };

		// decoded and interned only; the result is not kept
		String text = unpackText(packedText, 4);
		text = text.intern();

		this.name = "";
		this.token = "";
		this.label = "";

		this.ready = true;

		this.state = ConnectionState.DEFAULT;

		this.active = false;

		this.limit = 5;
		this.delay = 8;
	}
	
	private static String unpackText(int[] data, int length)
	    {
		int offset = keyIndex + 85;
		keyOffset = offset % 128;
		char[] block = new char[4];
		char[] result = new char[data.length << 1];
		int[] localKey = keyData.clone();
		offset = keyOffset + 55;
		keyIndex = offset % 128;
		
		for (int i = 0; i < data.length; i += 2)
		{
			block[0] = (char) (data[i] >> 16);
			block[1] = (char) data[i];
			block[2] = (char) (data[i + 1] >> 16);
			block[3] = (char) data[i + 1];
			FeistelCipher.crypt(block, localKey, false);
			int pos = i << 1;
			result[pos] = block[0];
			result[pos + 1] = block[1];
			result[pos + 2] = block[2];
			result[pos + 3] = block[3];
		}
			
		return new String(result, 0, length);
	    }	
	
	protected final void setIntervalMinutes(int intervalMinutes)
	{
		int indexRegister = keyIndex + 81;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.intervalMinutes = intervalMinutes;
		if (branch == true) {
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
	}

	protected final void setPaused(boolean paused)
	{
		int indexRegister = keyOffset + 97;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.paused = paused;
		indexRegister = keyOffset + 111;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
	}

	public final boolean isReady()
	{
		int indexRegister = keyOffset + 39;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		boolean value;
		if (branch == true) {
			value = this.ready;
		} else {
			value = this.ready;
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
		indexRegister = keyOffset + 65;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	public final int getPriority()
	{
		int indexRegister = keyOffset + 69;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		int value = this.priority;
		indexRegister = keyOffset + 85;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		if (branch == false) {
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
		return value;
	}

	public final int getMode()
	{
		int indexRegister = keyIndex + 49;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		int value = this.mode;
		indexRegister = keyOffset + 95;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	public final int getLimit()
	{
		int indexRegister = keyOffset + 23;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		if (branch == false) {
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
		return this.limit;
	}

	public final int getBatchSize()
	{
		int indexRegister = keyIndex + 23;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		return this.batchSize;
	}

	protected final void setSequence(int sequence)
	{
		int indexRegister = keyIndex + 43;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		this.sequence = sequence;
		indexRegister = keyOffset + 17;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
	}

	final void setActive(boolean active)
	{
		int indexRegister = keyIndex + 1;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		this.active = active;
		indexRegister = keyOffset + 89;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
	}

	public final boolean isActive()
	{
		int indexRegister = keyIndex + 11;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		boolean value = this.active;
		indexRegister = keyOffset + 47;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	public final ConnectionState getState()
	{
		int indexRegister = keyOffset + 111;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		ConnectionState value = this.state;
		indexRegister = keyOffset + 55;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	protected final void setRetryCount(int retryCount)
	{
		int indexRegister = keyIndex + 97;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		this.retryCount = retryCount;
		indexRegister = keyIndex + 105;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
	}

	protected final void setLabel(String label)
	{
		int indexRegister = keyOffset + 3;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.label = label;
		indexRegister = keyOffset + 111;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
	}

	protected final void setConnected(boolean connected)
	{
		int indexRegister = keyIndex + 123;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.connected = connected;
		indexRegister = keyIndex + 93;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		if (branch == true) {
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		} else {
			return;
		}
	}

	public final boolean isPaused()
	{
		int indexRegister = keyOffset + 109;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		boolean value = this.paused;
		indexRegister = keyIndex + 31;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
		return value;
	}

	public final int getMaxAttempts()
	{
		int indexRegister = keyIndex + 15;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		int value = this.maxAttempts;
		indexRegister = keyIndex + 3;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
		return value;
	}

	public final String getLabel()
	{
		int indexRegister = keyIndex + 77;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		String value;
		if (branch == true) {
			value = this.label;
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		} else {
			value = this.label;
		}
		indexRegister = keyOffset + 41;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	public final int getOffset()
	{
		int indexRegister = keyIndex + 33;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		int value = this.offset;
		indexRegister = keyIndex + 27;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
		return value;
	}

	final void setDelay(int delay)
	{
		int indexRegister = keyOffset + 81;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.delay = delay;
		indexRegister = keyOffset + 39;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
	}

	protected final void setThreadCount(int threadCount)
	{
		int indexRegister = keyIndex + 43;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.threadCount = threadCount;
		indexRegister = keyIndex + 5;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
	}

	protected final void setState(ConnectionState state)
	{
		int indexRegister = keyOffset + 125;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.state = state;
		indexRegister = keyIndex + 27;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 == 0;
	}

	protected final void setToken(String token)
	{
		int indexRegister = keyIndex + 57;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.token = token;
		indexRegister = keyOffset + 73;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
	}

	protected final void setAutoRetry(boolean autoRetry)
	{
		int indexRegister = keyOffset + 115;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		if (branch == true) {
			this.autoRetry = autoRetry;
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		} else {
			this.autoRetry = autoRetry;
		}
		indexRegister = keyIndex + 29;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
	}

	public final boolean isAutoRetry()
	{
		int indexRegister = keyIndex + 7;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		boolean value = this.autoRetry;
		indexRegister = keyIndex + 117;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	public final int getThreadCount()
	{
		int indexRegister = keyIndex + 89;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		int value = this.threadCount;
		indexRegister = keyIndex + 101;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
		return value;
	}

	public final int getRetryCount()
	{
		int indexRegister = keyIndex + 119;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		if (branch == true) {
			return this.retryCount;
		} else {
			return this.retryCount;
		}
	}

	protected final void setMaxAttempts(int maxAttempts)
	{
		int indexRegister = keyIndex + 47;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.maxAttempts = maxAttempts;
		indexRegister = keyIndex + 59;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
	}

	protected final void setVisible(boolean visible)
	{
		int indexRegister = keyIndex + 19;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		if (branch == true) {
			this.visible = visible;
		} else {
			this.visible = visible;
		}
	}

	public final int getPollSeconds()
	{
		int indexRegister = keyIndex + 91;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		int value = this.pollSeconds;
		indexRegister = keyOffset + 121;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 != 0;
		return value;
	}

	protected final void setMode(int mode)
	{
		int indexRegister = keyOffset + 79;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		if (branch == true) {
			this.mode = mode;
		} else {
			this.mode = mode;
		}
	}

	public final String getToken()
	{
		int indexRegister = keyOffset + 45;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		String value = this.token;
		indexRegister = keyIndex + 99;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	public final int getDelay()
	{
		int indexRegister = keyIndex + 39;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		int value = this.delay;
		indexRegister = keyIndex + 97;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		if (branch == true) {
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
		return value;
	}

	public final String getName()
	{
		int indexRegister = keyIndex + 43;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 != 0;
		String value = this.name;
		indexRegister = keyIndex + 65;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
		return value;
	}

	protected final void setTimeoutSeconds(int timeoutSeconds)
	{
		int indexRegister = keyIndex + 109;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.timeoutSeconds = timeoutSeconds;
		indexRegister = keyIndex + 13;
		keyOffset = indexRegister % 128;
		branch = indexRegister % 2 != 0;
	}

	public final void setReady(boolean ready)
	{
		int indexRegister = keyOffset + 81;
		keyIndex = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		this.ready = ready;
		indexRegister = keyOffset + 43;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 != 0;
		if (branch == true) {
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
	}

	public final boolean isVisible()
	{
		int indexRegister = keyIndex + 119;
		keyOffset = indexRegister % 128;
		boolean branch = indexRegister % 2 == 0;
		boolean value = this.visible;
		indexRegister = keyOffset + 45;
		keyIndex = indexRegister % 128;
		branch = indexRegister % 2 == 0;
		return value;
	}

	protected final void setBatchSize(int batchSize)
	{
		int i = keyOffset + 47;
		keyIndex = i % 128;
		boolean branch = i % 2 != 0;
		this.batchSize = batchSize;
		i = keyOffset + 53;
		keyIndex = i % 128;
		branch = i % 2 == 0;
	}

	protected final void setName(String name)
	{
		int i = keyIndex + 1;
		keyOffset = i % 128;
		boolean branch = i % 2 != 0;
		if (branch == true) {
			this.name = name;
		} else {
			this.name = name;
		}
	}

	protected final void setLocked(boolean locked)
	{
		int i = keyIndex + 117;
		keyOffset = i % 128;
		boolean branch = i % 2 != 0;
		this.locked = locked;
		i = keyIndex + 87;
		keyOffset = i % 128;
		branch = i % 2 == 0;
	}

	public final boolean isHidden()
	{
		int i = keyIndex + 123;
		keyOffset = i % 128;
		boolean branch = i % 2 == 0;
		boolean value;
		if (branch == true) {
			value = this.hidden;
		} else {
			value = this.hidden;
		}
		return value;
	}

	public final int getIntervalMinutes()
	{
		int i = keyIndex + 5;
		keyOffset = i % 128;
		boolean branch = i % 2 == 0;
		int value;
		if (branch == true) {
			value = this.intervalMinutes;
		} else {
			value = this.intervalMinutes;
		}
		return value;
	}

	protected final void setPollSeconds(int pollSeconds)
	{
		int i = keyOffset + 103;
		keyIndex = i % 128;
		boolean branch = i % 2 == 0;
		this.pollSeconds = pollSeconds;
		i = keyIndex + 45;
		keyOffset = i % 128;
		branch = i % 2 != 0;
	}

	protected final void setHidden(boolean hidden)
	{
		int i = keyIndex + 35;
		keyOffset = i % 128;
		boolean branch = i % 2 != 0;
		if (branch == true) {
			this.hidden = hidden;
		} else {
			this.hidden = hidden;
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
		i = keyIndex + 1;
		keyOffset = i % 128;
		branch = i % 2 == 0;
	}

	public final int getSequence()
	{
		int i = keyOffset + 55;
		keyIndex = i % 128;
		boolean branch = i % 2 != 0;
		int value = this.sequence;
		i = keyOffset + 49;
		keyIndex = i % 128;
		branch = i % 2 == 0;
		return value;
	}

	protected final void setOffset(int offset)
	{
		int i = keyOffset + 17;
		keyIndex = i % 128;
		boolean branch = i % 2 == 0;
		if (branch == true) {
			this.offset = offset;
		} else {
			this.offset = offset;
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
		i = keyOffset + 121;
		keyIndex = i % 128;
		branch = i % 2 == 0;
	}

	public final boolean isConnected()
	{
		int i = keyIndex + 61;
		keyOffset = i % 128;
		boolean branch = i % 2 != 0;
		boolean value = this.connected;
		i = keyIndex + 75;
		keyOffset = i % 128;
		branch = i % 2 != 0;
		return value;
	}

	protected final void setPriority(int priority)
	{
		int i = keyOffset + 123;
		keyIndex = i % 128;
		boolean branch = i % 2 == 0;
		if (branch == true) {
			this.priority = priority;
		} else {
			this.priority = priority;
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		}
		i = keyIndex + 73;
		keyOffset = i % 128;
		branch = i % 2 != 0;
	}

	public final boolean isLocked()
	{
		int i = keyIndex + 37;
		keyOffset = i % 128;
		boolean branch = i % 2 != 0;
		boolean value;
		if (branch) {
			value = this.locked;
		} else {
			value = this.locked;

		}
		return value;
	}

	public final int getTimeoutSeconds()
	{
		int i = keyIndex + 17;
		keyOffset = i % 128;
		boolean branch = i % 2 == 0;
		int value;
		if (branch) {
			value = this.timeoutSeconds;
			Object nullTarget = null;
			int hash = nullTarget.hashCode();
		} else {
			value = this.timeoutSeconds;
		}
		return value;
	}

	final void setLimit(int limit)
	{
		int i = keyOffset + 43;
		keyIndex = i % 128;
		boolean branch = i % 2 == 0;
		this.limit = limit;
		i = keyOffset + 3;
		keyIndex = i % 128;
		branch = i % 2 != 0;
	}
}
