/*
 * Runs as a Timer job that, once a Context is set, asks SmiIntentService to send a
 * re-authentication event. Around that call it passes strings through decodeText and advances the
 * static keyIndex and keyOffset counters, which all instances share.
 */
package com.lordatra.smi.session;

import android.content.Context;

import com.selvarel.block.BlockDecipher;
import com.lordatra.smi.SmiIntentService;

import java.util.TimerTask;

public final class ReauthTimerTask extends TimerTask {

	private Context context;
	private static char secondKey = '\ucf1b';
	private static char thirdKey = '\uf229';
	private static int keyOffset = 1;
	private static char firstKey = '\ud376';
	private static char fourthKey = '\u490b';
	private static int keyIndex = 0;

	public ReauthTimerTask(Context context) {
		this.context = context;
	}

	/**
	 * Deciphers the input two chars at a time with BlockDecipher.decryptBlock and the four static
	 * keys, so the input length must be even because each step reads chars[i + 1].
	 */
	private static String decodeText(String text) {
		char chars[] = null;
		if (text != null) {
			// With keyIndex at 0, step is 97 and keyOffset becomes 97.
			int step = keyIndex + 97;
			keyOffset = step % 128;
			int parity = step % 2;
			chars = text.toCharArray();
		}
		char result[] = new char[chars.length];
		char block[] = new char[2];
		int i = 0;
		do {
			if (i >= chars.length) {
				break;
			}
			block[0] = chars[i];
			block[1] = chars[i + 1];
			BlockDecipher.decryptBlock(block, firstKey, secondKey, thirdKey, fourthKey);
			result[i] = block[0];
			result[i + 1] = block[1];
			i += 2;
		} while (true);
		// the first decoded char holds the length of the text
		String decoded = new String(result, 1, result[0]);
		int j = 9 + keyIndex;
		keyOffset = j % 128;
		int k = j % 2;
		return decoded;
	}

	/**
	 * The function defined in TimerTask that will get called on the Timer set
	 * through Timer APIs. Sends the re-authentication event through
	 * SmiIntentService when a context is set.
	 */
	@Override
	public final void run() {
		String text;
		try {
			text = decodeText("");
			text.intern();

			String text1;
			text1 = decodeText("");
			text1.intern();

			// Without a context the task stops here and no event is sent.
			if (context == null) {
				return;
			}
		} catch (Exception exception) {
			text = decodeText("");
			text.intern();
			return;
		}

		int i = keyIndex + 35;
		keyOffset = i % 128;
		int k = i % 2;
		try {
			SmiIntentService.sendReAuthEventIntent();
			// With keyIndex at 0, keyOffset is 35, so j is 112 and keyIndex becomes 112.
			int j = keyOffset + 77;
			keyIndex = j % 128;
			int i1 = j % 2;
		} catch (Exception exception1) {
			// A failed send is caught here so that the exception never reaches the Timer thread.
			text = decodeText("");
			text.intern();
		}
	}
}
