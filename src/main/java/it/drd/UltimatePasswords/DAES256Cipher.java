/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding, and adds helpers that pad a text
 * key to 32 characters, make 16-byte IVs and derive an AES key from a password. Each encrypt or
 * decrypt call builds a new Cipher from the caller's IV and raw key bytes, so calls share no
 * cipher state. The variants ending in Throw pass every setup exception to the caller; the plain
 * variants print setup failures. CambioPasswordDB reads every stored record with the old password
 * and writes each one back with the new one.
 */
package it.drd.UltimatePasswords;

import android.content.Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DAES256Cipher {
    private static final String RANDOM_ALGORITHM = "SHA-512";
    /**
     * Filler for keyTo32Char; its 32 characters are what let substring(key.length(), 32) complete
     * any key of up to 32 characters.
     */
    public static final String KEY_DEFAULT = "12345678901234567890123456789012";
    private static final String Salt = "03xy9zstwq8r4s1uv67";
    private static final String KEY_ALGORITHM = "AES";
    private static final String SECRET_KEY_ALGORITHM = "PBCQohuQJA076Ddo992UnhNDE-GGL-SY";
    private static final int PBE_ITERATION_COUNT = 100;
    private static final int PBE_KEY_LENGTH = 256;
    private static final int IV_LENGTH = 16;


    /**
     * keyBytes must be 16, 24 or 32 bytes and iv exactly 16, or init throws. Padding always adds 1
     * to 16 bytes, so a 20-byte input yields 32 bytes of ciphertext and a 16-byte input also
     * yields 32.
     */
    public static byte[] encryptThrow(byte[] iv, byte[] keyBytes, byte[] textBytes)
            throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

        return cipher.doFinal(textBytes);
    }

    /**
     * Same transformation as encryptThrow, but exceptions from getInstance and init are caught and
     * printed, so only IllegalBlockSizeException and BadPaddingException reach the caller as
     * checked exceptions.
     */
    public static byte[] encrypt(byte[] iv, byte[] keyBytes, byte[] textBytes)
            throws IllegalBlockSizeException,
            BadPaddingException {

        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return cipher.doFinal(textBytes);
    }

    /**
     * Needs the same key bytes and IV used to encrypt, and textBytes must be a multiple of 16
     * bytes or doFinal throws IllegalBlockSizeException. A wrong key usually fails the padding
     * check with BadPaddingException, while a wrong IV only garbles the first 16 output bytes,
     * because CBC uses the IV for the first block alone.
     */
    public static byte[] decryptThrow(byte[] iv, byte[] keyBytes, byte[] textBytes)
            throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        return cipher.doFinal(textBytes);

    }

    /**
     * Decryption counterpart of encrypt: setup exceptions are printed, and only the block-size and
     * padding exceptions are declared.
     */
    public static byte[] decrypt(byte[] iv, byte[] keyBytes, byte[] textBytes)
            throws IllegalBlockSizeException,
            BadPaddingException {

        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return cipher.doFinal(textBytes);

    }

    /**
     * Appends the tail of KEY_DEFAULT starting at position key.length(). For "abc", substring(3,
     * 32) adds 29 characters, giving "abc45678901234567890123456789012". An empty key returns
     * KEY_DEFAULT itself, a 32-character key comes back unchanged, and a longer key makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String keyTo32Char(String key) {
        String chiaveInterna = key + KEY_DEFAULT.substring(key.length(), 32);
    return chiaveInterna;

    }
    /**
     * Returns a new IV_LENGTH array holding the same fixed bytes on every call, unlike the random
     * bytes from generateIV.
     */
    public static byte[] generateIVBase(){
        byte[] ivbyte = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        return ivbyte;
    }

    /**
     * Any exception, including RANDOM_ALGORITHM being unavailable, returns null rather than
     * throwing, so callers must check for null before using the IV.
     */
    public static byte[] generateIV() {
        SecureRandom sr = null;
        byte[] ivByte = null;
        try {
            sr = SecureRandom.getInstance(RANDOM_ALGORITHM);
            ivByte = new byte[IV_LENGTH];
            sr.nextBytes(ivByte);
        } catch (Exception e){
            return null;
        }
        return ivByte;
    }
    /**
     * Runs a PBEKeySpec through the factory named by SECRET_KEY_ALGORITHM. The spec uses the
     * constant salt as UTF-8 bytes, 100 iterations and 256 requested bits. The encoded result is
     * then rewrapped as an AES key. Any failure, including a null password, is swallowed and null
     * is returned.
     */
    public SecretKey getSecretKey(String password) {
        try {
            PBEKeySpec keySpec =
                    new PBEKeySpec(password.toCharArray(),
                                   Salt.getBytes("UTF-8"),
                                   PBE_ITERATION_COUNT,
                                   PBE_KEY_LENGTH);
            SecretKey keyTmp = SecretKeyFactory.getInstance(SECRET_KEY_ALGORITHM).generateSecret(keySpec);
            return new SecretKeySpec(keyTmp.getEncoded(), KEY_ALGORITHM);
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Both lists are read in full with the old password before any update, so no record is read
     * after being rewritten. The source stays opened with passwordvecchia throughout, and every
     * field of each item is passed back with newPassword.
     */
    public static void CambioPasswordDB(String passwordvecchia, String newPassword, Context context) {
        DataSource datasource = new DataSource(context);
        datasource.open(passwordvecchia);
        List<Scheda> schede = datasource.getAllScheda(passwordvecchia);
        List<Tipologia> tipologie = datasource.getAlltipologia(passwordvecchia);
        for (int i = 0; i < schede.size(); i++) {
            final Scheda item = schede.get(i);
            datasource.aggiornaschedaDaItem(newPassword, item.getpIdScheda(), item.getpIdTipologia(), item.getpNomeServizio(), item.getpDescrizioneScheda(),
                    item.getpLogin(), item.getpPassword(), item.getpDataUltimoUtilizzo(), item.getpNumeroUtilizzo(),
                    item.getpPreferito(), item.getpColore(), item.getpWww(), item.getpImmagine());
        }
        for (int i = 0; i < tipologie.size(); i++) {
            final Tipologia item = tipologie.get(i);
            datasource.aggiornaTipologiaDaItem(newPassword,item.getpIdTipologia(), item.getpDescrizioneTipologia());
        }

        datasource.close();

    }

}
