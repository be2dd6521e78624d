/*
 * Exposes hashing, Base64, URL coding and symmetric and RSA ciphers to script as string-in,
 * string-out methods. Every public method catches its own failures, so script sees an empty string
 * (false for rsaVerify) instead of an exception. The RSA methods share rsa, which picks the key
 * and splits the data into key-sized blocks, and rsaKey, which turns Base64 text into a key. When
 * no key is passed, both fall back to Window.publicKey.
 */
package cn.valbetor.tiny.script;

import android.text.TextUtils;
import android.util.Base64;

import cn.valbetor.tiny.JNICall;

import com.eclipsesource.v8.V8Object;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Script-facing digests, encodings and ciphers. Binary results are Base64 (no line breaks) and
 * text is UTF-8; a failure is printed and gives an empty string.
 */
public class Encrypt {

    /**
     * Used both to turn input text into bytes and to turn decrypted bytes back into text.
     */
    private static final String UTF8 = "UTF-8";
    /**
     * Shared by rsaEncode and rsaDecode through rsa; the padding it names sets the per-block
     * allowance there.
     */
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String SIGN = "SHA256withRSA";

    public String init(V8Object opts, String... excliude) {
        return null;
    }

    /**
     * MD5 of a file's bytes, as lowercase hex; a "local://" path (as camera and download results
     * give) is read as the plain file path.
     */
    public String fileMD5(String path) {
        InputStream in = null;
        try {
            // The prefix is cut before the file is opened; a null path throws here and gives an
            // empty string.
            if (path.startsWith("local://")) {
                path = path.substring("local://".length());
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // Reads 8 KB at a time, so large files are hashed without being held in memory; len
            // limits each update to the bytes actually read in the last, shorter chunk.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on success and on failure; it stays null if opening the file
            // failed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String md5(String data) {
        try {
            // An MD5 digest is 16 bytes, so a success is 32 hex characters; a null text throws and
            // gives an empty string.
            return toHex(MessageDigest.getInstance("MD5").digest(data.getBytes(UTF8)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String base64Encode(String data) {
        try {
            // NO_WRAP keeps the result on one line; for example, "hi" gives "aGk=".
            return Base64.encodeToString(data.getBytes(UTF8), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String base64Decode(String data) {
        try {
            // DEFAULT decoding accepts both the one-line output of the encoders here and wrapped
            // text; malformed Base64 throws and gives an empty string.
            return new String(Base64.decode(data, Base64.DEFAULT), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * RSA-encrypts the text with the given key, or with the key set by window.setRsaPublickKey
     * when none is given; text longer than one block is encrypted block by block.
     */
    public String rsaEncode(Object data, String key, String... args) {
        try {
            // toString lets script pass numbers or other objects as well as text.
            return Base64.encodeToString(rsa(Cipher.ENCRYPT_MODE, data.toString().getBytes(UTF8), key), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses rsaEncode: Base64 cipher text in, UTF-8 text out, with the same choice of key.
     */
    public String rsaDecode(String data, String key, String... args) {
        try {
            // Base64 is undone first, then each key-sized block is decrypted and the pieces are
            // joined before UTF-8 decoding, so multi-block text comes back as one string.
            return new String(rsa(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), key), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * SHA256withRSA signature of the text with a Base64 PKCS#8 private key.
     */
    public String rsaSign(String data, String privateKey) {
        try {
            // Unlike rsaKey, only PKCS#8 is tried here, with no Window.publicKey fallback; an
            // empty key or a public key fails and gives an empty string.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(SIGN);
            signature.initSign(key);
            signature.update(data.getBytes(UTF8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Checks an rsaSign signature with a public key, or with the window.setRsaPublickKey key when
     * none is given.
     */
    public boolean rsaVerify(String data, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance(SIGN);
            // rsaKey may return a private key; the cast then fails and the check reports false, as
            // any decode or parse failure does.
            signature.initVerify((PublicKey) rsaKey(TextUtils.isEmpty(publicKey) ? Window.publicKey : publicKey));
            signature.update(data.getBytes(UTF8));
            // A signature that does not match gives false; one that cannot be read may throw
            // instead, which also gives false.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * DESede (ECB, PKCS5 padding) with the key's bytes, as the app's other 3DES code does.
     */
    public String threeDesEncode(String data, String key) {
        try {
            // The key must have a length that DESede accepts; otherwise init throws and the result
            // is an empty string.
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "DESede"));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String threeDesDecode(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "DESede"));
            // Base64 is undone before decryption, and the key must be the one given to
            // threeDesEncode.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * DES (ECB, PKCS5 padding) keyed by the first 8 bytes of the key.
     */
    public String desEncode(String data, String key) {
        try {
            // DESKeySpec reads only the first 8 bytes of the key and throws if there are fewer, so
            // a 6-character ASCII key gives an empty string, while "abcdefghXYZ" and "abcdefgh"
            // encrypt alike.
            Key secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8)));
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String urlEncode(String data) {
        try {
            // Spaces become "+" and reserved characters become %XX escapes of their UTF-8 bytes;
            // for example, "a b&c" gives "a+b%26c".
            return URLEncoder.encode(data, UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String urlDecode(String data) {
        try {
            // A "+" turns back into a space; a broken escape such as "%G1" throws and gives an
            // empty string.
            return URLDecoder.decode(data, UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5 of the two texts followed by the key that the native tinyLib holds. Without that library
     * the signature cannot be made, and the result is an empty string.
     */
    public String tinySign(String data, String salt) {
        try {
            // Catches Throwable because a native call that cannot link raises an Error, which
            // catch Exception would miss; md5 handles its own failures. A null text or salt is
            // joined as the word "null".
            return md5(data + salt + JNICall.getTinyKey());
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    private byte[] rsa(int mode, byte[] input, String key) throws Exception {
        // An empty or null key falls back to Window.publicKey; rsaKey then decides whether it is a
        // public or a private key.
        Key rsaKey = rsaKey(TextUtils.isEmpty(key) ? Window.publicKey : key);
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(mode, rsaKey);
        // PKCS#1 padding takes 11 bytes of each block going in
        int block = ((RSAKey) rsaKey).getModulus().bitLength() / 8;
        // A 2048-bit modulus gives 256-byte blocks, so encryption takes 245 bytes at a time: 300
        // bytes of text become blocks of 245 and 55 and produce 512 bytes of output, which
        // decryption reads back in 256-byte blocks.
        if (mode == Cipher.ENCRYPT_MODE) {
            block -= 11;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each doFinal handles one block and leaves the cipher ready for the next, and the outputs
        // are joined in order; empty input skips the loop and gives empty output.
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }

    /**
     * A Base64 X.509 public key, or else a Base64 PKCS#8 private key.
     */
    private Key rsaKey(String key) throws Exception {
        // The same Base64 text is tried as X.509 first and read as PKCS#8 only if that throws; a
        // failure there propagates to the caller's catch.
        byte[] bytes = Base64.decode(key, Base64.DEFAULT);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        try {
            return factory.generatePublic(new X509EncodedKeySpec(bytes));
        } catch (Exception e) {
            return factory.generatePrivate(new PKCS8EncodedKeySpec(bytes));
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes the byte unsigned and %02x pads it to two digits, so -1 gives "ff"
            // and 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
