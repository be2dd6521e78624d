/*
 * Drives an AuthcodeEmbed through an EmbedPage. Each test loads the embed with a style, param
 * markup and attributes, then registers script listeners that push onto the page's log array. It
 * then taps buttons in the latest dialog and compares the joined log and the value attribute.
 * JUnit builds a new instance for every test method, so each test gets its own page field. The
 * first test checks the encrypted value end to end by decrypting it with its own private key. The
 * second covers a plain field that keeps its keypad open, and the third an encrypted field with no
 * key.
 */
package com.example.hellotiny.plus.authcode;

import static cn.valbetor.embed.EmbedPage.idle;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;

import cn.valbetor.embed.EmbedPage;
import vn.cimbbank.octo.R;

/**
 * The PIN field made from a page's {@code <embed classid="AuthcodeEmbed" length>}: a tap opens
 * its keypad, the keys fill the cells and send textChange, a full code closes the keypad (blur), and
 * script reads the code back as md5 then RSA with the key script gave window.setRsaPublickKey.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthcodeEmbedTest {

    private final EmbedPage page = new EmbedPage();

    @Test
    public void keypadFillsTheCellsAndScriptReadsTheEncryptedCode() throws Exception {
        // A fresh 1024-bit RSA pair is made per run. Only the public half reaches the page, as its
        // X.509 encoding in Base64.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        page.load("AuthcodeEmbed", "width: 240; height: 40;", "<param name=\"fontColor\" value=\"#ff0000\"/>", "length=\"4\"");
        // Listeners go on after load so every event from the first tap is caught. textChange logs
        // value and digit count, for example "12:2" after the second key.
        page.js("window.setRsaPublickKey('" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "');"
                + "e.addEventListener('focus', function () { log.push('focus'); });"
                + "e.addEventListener('blur', function () { log.push('blur'); });"
                + "e.addEventListener('textChange', function (v, n) { log.push(v + ':' + n); });");
        // Clicking the embed's view opens the keypad, and getLatestDialog picks that dialog since
        // it is the last one shown.
        page.view.performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (int key : new int[]{R.id.password_1, R.id.password_2, R.id.password_3}) {
            keypad.findViewById(key).performClick();
        }
        // The cells are the first child of the embed's view group; length="4" gives four of them.
        ViewGroup cells = (ViewGroup) ((ViewGroup) page.view).getChildAt(0);
        assertEquals(4, cells.getChildCount());
        // The fontColor param "#ff0000" is the same colour as Color.RED. After three keys the cell
        // at index 2 is filled and shows the mask character, not the digit.
        assertEquals(Color.RED, ((TextView) cells.getChildAt(2)).getCurrentTextColor());
        assertEquals("\u25CF", ((TextView) cells.getChildAt(2)).getText().toString());
        // The fourth key fills the last cell. The expected log then has focus from the open, one
        // textChange per key and blur once the code is full. idle(50) lets the queued script
        // callbacks run before the log is read.
        keypad.findViewById(R.id.password_4).performClick();
        idle(50);
        assertEquals("focus,1:1,12:2,123:3,1234:4,blur", page.js("log.join(',')"));

        // Decrypting with the private key shows the value is the key holder's RSA/PKCS#1
        // encryption of the MD5 text.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String value = (String) page.js("e.attributeForName('value')");
        // Signum 1 keeps the digest positive, and %032x pads to 32 lowercase hex digits so leading
        // zeros that BigInteger would drop are kept.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("1234".getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, new String(rsa.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8));
    }

    @Test
    public void plainFieldShowsTheDigitsDropsExtrasClearsAndGivesThePlainCode() throws Exception {
        // unAutoClose keeps the keypad open on a full code, and encrypted="false" makes the cells
        // and the value show the real digits.
        page.load("AuthcodeEmbed", "width: 240; height: 40;", "<param name=\"unAutoClose\" value=\"true\"/>",
                "length=\"2\" encrypted=\"false\"");
        page.js("e.addEventListener('textChange', function (v, n) { log.push(v + ':' + n); });");
        page.view.performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        // With length 2, keys 7 and 8 fill the field. Key 9 is dropped but still sends a
        // textChange with "78:2", clear takes off the last digit ("7:1"), and 5 completes "75".
        for (int key : new int[]{R.id.password_7, R.id.password_8, R.id.password_9, R.id.password_clear, R.id.password_5}) {
            keypad.findViewById(key).performClick();
        }
        idle(50);
        assertEquals("7:1,78:2,78:2,7:1,75:2", page.js("log.join(',')"));
        // The code is full yet the keypad is still showing, which is the unAutoClose effect.
        assertEquals(true, keypad.isShowing());
        ViewGroup cells = (ViewGroup) ((ViewGroup) page.view).getChildAt(0);
        // A plain field shows the digit itself in its cell instead of the mask.
        assertEquals("5", ((TextView) cells.getChildAt(1)).getText().toString());
        // The value is the plain digits, with no hash and no encryption.
        assertEquals("75", page.js("e.attributeForName('value')"));
    }

    @Test
    public void withoutAPublicKeyTheEncryptedCodeIsEmptyNotTheDigits() throws Exception {
        // The key lives in a static field on Window, so nulling it here removes any key a test
        // before left in place.
        cn.valbetor.tiny.script.Window.publicKey = null;
        page.load("AuthcodeEmbed", "width: 240; height: 40;", "", "length=\"1\"");
        page.view.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.password_3).performClick();
        idle(50);
        // With no key the value is the empty string, never the digit that was typed.
        assertEquals("", page.js("e.attributeForName('value')"));
    }
}
