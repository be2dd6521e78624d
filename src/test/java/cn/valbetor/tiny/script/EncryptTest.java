/*
 * Calls the script's Encrypt object, made as `enc` by the page script, and checks digests, Base64
 * and URL coding, file MD5, RSA with a key pair made per test, DES and 3DES. Every result comes
 * back to Java as a string. Decoding with the wrong key, reading a missing file and native signing
 * all yield an empty string instead of an error.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.TinyTestSupport;

/** The script's Encrypt object. */
@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        t.write("page/index.js", "var enc = new Encrypt();");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
    }

    @Test
    public void digestsAndEncodes() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", t.script("enc.md5('abc')"));
        assertEquals("aGVsbG8gVGlueQ==", t.script("enc.base64Encode('hello Tiny')"));
        assertEquals("hello Tiny", t.script("enc.base64Decode('aGVsbG8gVGlueQ==')"));
        // Spaces become '+', and the accented letter is percent-encoded as its two UTF-8 bytes.
        assertEquals("a+b%26c%3D%C3%A9", t.script("enc.urlEncode('a b&c=\u00e9')"));
        assertEquals("a b&c=\u00e9", t.script("enc.urlDecode('a+b%26c%3D%C3%A9')"));

        File file = new File(t.activity.getCacheDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", t.script("enc.fileMD5('local://" + file.getAbsolutePath() + "')"));
        assertEquals("", t.script("enc.fileMD5('local:///no/such/file')"));
    }

    @Test
    public void encryptsWithTheRsaKeyTheWindowHolds() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit pair is made on each run; the keys go to script as NO_WRAP Base64 of
        // their standard encodings, so they fit on one line inside a single-quoted JS string.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String pub = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String priv = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);

        // The window keeps this public key; rsaEncode and rsaVerify, given an empty key argument,
        // work against it, as decoding with the matching private key confirms.
        t.script("window.setRsaPublickKey('" + pub + "')");
        // longer than one 1024-bit block: encrypted block by block
        String text = "0123456789".repeat(15);
        t.script("var cipher = enc.rsaEncode('" + text + "', '')");
        assertEquals(text, t.script("enc.rsaDecode(cipher, '" + priv + "')"));
        // the wrong key gives nothing
        assertEquals("", t.script("enc.rsaDecode(cipher, '" + pub + "')"));

        t.script("var sign = enc.rsaSign('pay 100', '" + priv + "')");
        assertEquals(true, t.script("enc.rsaVerify('pay 100', sign, '')"));
        // The same signature fails for a changed message.
        assertEquals(false, t.script("enc.rsaVerify('pay 900', sign, '')"));
    }

    @Test
    public void encryptsWithDesKeys() {
        String key = "0123456789abcdefghijklmn";
        // A 24-character key.
        Object cipher = t.script("enc.threeDesEncode('secret text', '" + key + "')");
        assertNotEquals("secret text", cipher);
        assertEquals("secret text", t.script("enc.threeDesDecode('" + cipher + "', '" + key + "')"));
        // Decrypting under a different 24-character key gives an empty string.
        assertEquals("", t.script("enc.threeDesDecode('" + cipher + "', 'another key 0123456789ab')"));
        // DES takes the first 8 bytes of the key
        assertEquals(t.script("enc.desEncode('abc', '12345678')"), t.script("enc.desEncode('abc', '12345678tail')"));
    }

    @Test
    public void cannotSignWithoutTheNativeKey() {
        // the key lives in the native tinyLib, which is not there
        assertEquals("", t.script("enc.tinySign('a', 'b')"));
    }
}
