/*
 * Encrypts and decrypts text with AES in CBC mode, using an IV and key taken from one constructor
 * string, and converts bytes to and from lowercase hex. encrypt pads the text with spaces to a
 * 16-byte multiple and returns raw bytes; bytesToHex turns them into hex, which is the form
 * decrypt expects. Each call re-initialises the one shared Cipher, so the mode left by the
 * previous call does not matter.
 */
package app.http;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private Cipher cipher;
	private IvParameterSpec ivSpec;
	private SecretKeySpec keySpec;
	private String iv;
	private String keyText;
	
	//the first 16 characters are the IV, the rest is the key
	public AesCipher(String key) {
		// The IV must be 16 bytes, and AES needs a key of 16, 24 or 32 bytes, so the whole string
		// must be 32, 40 or 48 bytes long once encoded with the default charset.
		this.iv = key.substring(0 , 16);
		this.keyText = key.substring(16);
		this.ivSpec = new IvParameterSpec(this.iv.getBytes());
		this.keySpec = new SecretKeySpec(this.keyText.getBytes() , "AES");
		try {
			this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch(NoSuchAlgorithmException e) {
		} catch(NoSuchPaddingException e) {
		}
	}
	
	//pads with spaces; a full block is added when the length is already a multiple of 16
	private static String padToBlock(String str) {
		// Because the cipher uses NoPadding, the input must already fill whole blocks. For
		// example, a length of 20 gives 20 % 16 = 4, so 12 spaces are added and the result is 32
		// characters.
		int count = 16 - (str.length() % 16);
		for(int i = 0 ; count > i ; i++) {
			str += " ";
		}
		return str;
	}

	public static String bytesToHex(byte[] data) {
		if(data == null) return null;
		String str = "";
		int len = data.length;
		for(int i = 0 ; len > i ; i++) {
			// Bytes below 16 get a leading zero so that every byte takes exactly two digits. For
			// example, 5 becomes "05" and (byte)-1 becomes "ff".
			if(16 > (data[i] & 0xFF)) {
				str += "0" + Integer.toHexString(data[i] & 0xFF);
			} else {
				str += Integer.toHexString(data[i] & 0xFF);
			}
		}
		return str;
	}

	public static byte[] hexToBytes(String str) {
		if(str == null) return null;
		if(str.length() < 2) return null;
		// An odd final digit is dropped. For example, "0aff" gives {10, -1}.
		int len = str.length() / 2;
		byte[] b = new byte[len];
		int i = 0;
		while(len > i) {
			b[i] = (byte)Integer.parseInt(str.substring(i * 2, i * 2 + 2) , 16);
			i++;
		}
		return b;
	}
	
	public byte[] decrypt(String str) throws Exception {
		if(str == null || str.length() == 0) {
			throw new Exception("Empty string");
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// The trailing spaces added by encrypt stay in the result. The hex must decode to a
			// multiple of 16 bytes.
			byte[] decrypt = cipher.doFinal(hexToBytes(str));
			return decrypt;
		} catch(Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}
	
	public byte[] encrypt(String str) throws Exception {
		if(str == null || str.length() == 0) {
			throw new Exception("Empty string");
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] encrypt = cipher.doFinal(padToBlock(str).getBytes());
			return encrypt;
		} catch(Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}
}
