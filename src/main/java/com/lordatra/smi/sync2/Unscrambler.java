package com.lordatra.smi.sync2;

import com.selvarel.block.CharMixer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class Unscrambler {

	private static long salt = -6610579041156661794L;


	public static String currentTimeHash() {
		try {
			StringBuilder sb = new StringBuilder();
			Date time = new Date(System.currentTimeMillis());
			Calendar c = Calendar.getInstance();
			c.setTime(time);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);

			int min = c.get(Calendar.MINUTE);

			// round the minute down to a quarter hour
			round: {
				if (min >= 0) {
					int next = stateA + 81;
					stateB = next % 128;
					if (next % 2 != 0 ? min < 13 : min < 15) {
						c.set(Calendar.MINUTE, 0);
						break round;
					}
				}
				if (min >= 15) {
					int next = stateA + 7;
					stateB = next % 128;
					if (next % 2 != 0 ? min < 84 : min < 30) {
						c.set(Calendar.MINUTE, 15);
						next = stateB + 115;
						stateA = next % 128;
						break round;
					}
				}
				if (min >= 30) {
					int next = stateA + 31;
					stateB = next % 128;
					if (next % 2 != 0 ? min < 9 : min < 45) {
						c.set(Calendar.MINUTE, 30);
						break round;
					}
				}
				c.set(Calendar.MINUTE, 45);
			}

			sb.append(c.getTimeInMillis());

			return digest(sb.toString());
		} catch (Exception e) {
			decryptString(-2000807548, "",
					"", '\u576a', "")
					.intern();
			decryptString(0, "", "", '\u0af6',
					"").intern();
		}
		return null;
	}

	public static String digest(String buffer) {
		try {
			int next = stateA + 121;
			stateB = next % 128;
			MessageDigest md = MessageDigest
					.getInstance(decryptString(1114049498,
									"", "", '\uba41', "")
							.intern());
			md.update(
					buffer.getBytes(decryptString(0, "", "",
							'\0', "").intern()),
					0, buffer.length());

			String hex = toHex(md.digest());
			next = stateA + 91;
			stateB = next % 128;
			return hex;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}


	private static int stateA = 1;
	private static int stateB = 0;
	private static int stateC = 0;
	private static char separator = 0;

	private static String decryptString(final int hash,
			final String keyString1, final String keyString2,
			final char interval, final String encryptedString) {
		char[] encrypted = null;
		if (encryptedString != null) {
			encrypted = encryptedString.toCharArray();
			int next = stateA + 77;
			stateB = next % 128;
		}

		char key2[] = null;
		if (keyString2 != null) {
			int next = stateA + 99;
			stateB = next % 128;
			key2 = keyString2.toCharArray();
		}

		char key1[] = null;
		if (keyString1 != null) {
			key1 = keyString1.toCharArray();
			int next = stateB + 1;
			stateA = next % 128;
		}

		char[] nonce1 = java.util.Arrays.copyOf(key1, Math.max(key1.length, 4)); // empty keys read as zeros
		char[] nonce2 = java.util.Arrays.copyOf(key2, Math.max(key2.length, 4));

		nonce1[0] ^= interval;
		nonce2[2] += hash;

		char[] values = encrypted;
		char[] decrypted = new char[values.length];

		for (int i = 0, end = decrypted.length; i < end; i++) {
			CharMixer.mixStep(nonce1, nonce2, i);
			decrypted[i] = (char) (values[i] ^ nonce1[(i + 3) % 4]
					^ salt ^ stateC ^ separator);
		}
		return new String(decrypted);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		int next = stateA + 115;
		stateB = next % 128;
		for (int b : bytes) {
			int nibble = b >>> 4 & 0x0f;
			for (int j = 0; j < 2; j++) {
				if (nibble >= 0) {
					next = stateA + 55;
					stateB = next % 128;
					nibble += nibble > 9 ? 87 : 48;
				} else {
					nibble += 87;
				}
				result.append((char) nibble);
				nibble = b & 0x0f;
			}
		}
		return String.valueOf(result);
	}

	public static String deriveKey(String password, String salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKeyFactory f =
				SecretKeyFactory.getInstance(
						decryptString(0, "", "", '\u05d8', "")
								.intern());
		KeySpec ks = new PBEKeySpec(password.toCharArray(), salt.getBytes(),
				20, 256);
		SecretKey s = f.generateSecret(ks);
		String key = toHex(s.getEncoded());
		int next = stateB + 51;
		stateA = next % 128;

		return key;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}

}
