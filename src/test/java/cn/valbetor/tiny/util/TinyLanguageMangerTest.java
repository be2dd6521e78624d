/*
 * Checks several things about language packs: that packs listed as URLs are read into
 * TinyLanguage.langs, that a page script can read and query them, and that a pack which is not
 * JSON is left out. It also checks how the app language is chosen and stored. setUp turns on
 * multi-language mode, writes update copies of two packs, hands the URL list straight to the
 * manager and fixes the matched languages. restore puts back every static it touched, including
 * the default Locale, because those values outlive a single test.
 */
package cn.valbetor.tiny.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyLanguage;
import cn.valbetor.tiny.TinyTestSupport;

/** Language packs found under assets/<dir>/lang, loaded into TinyLanguage.langs, and the app language. */
@RunWith(RobolectricTestRunner.class)
public class TinyLanguageMangerTest {

    private TinyTestSupport t;
    private Locale locale;
    private String defLanguage;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        defLanguage = TinyLanguage.DefLanguage;
        TinyConfig.multiLanguage = true;
        t = new TinyTestSupport();
        // hot-update copies of the packs the app ships in assets/mainAPP/lang (en, vi, zh)
        t.write("mainAPP/lang/en.js", "var en = {\"greeting\": \"Hello\", \"bye\": \"Goodbye\"}");
        t.write("mainAPP/lang/vi.js", "{\"greeting\": \"Xin chao\"}");
        // what the scan of assets/<dir>/lang finds; Robolectric's AssetManager.list("") gives whole
        // paths instead of the top folders, so the scan itself cannot run here
        TinyLanguageManger.getInstance().setLangUrls(URLS);
        TinyLanguage.MatchedLanguage = new String[] {"en", "vi", "zh"};
    }

    /**
     * zh.js is listed but never written; the first test finds it loaded as an empty pack.
     */
    private static final String[] URLS = {"file:///mainAPP/lang/en.js", "file:///mainAPP/lang/vi.js", "file:///mainAPP/lang/zh.js"};

    @After
    public void restore() {
        TinyConfig.multiLanguage = false;
        TinyLanguage.langs.clear();
        TinyLanguage.MatchedLanguage = null;
        Locale.setDefault(locale);
        TinyLanguage.DefLanguage = defLanguage;
    }

    @Test
    public void loadsEveryPackAndThenCallsBack() throws Exception {
        AtomicInteger done = new AtomicInteger();
        // waitFor blocks until the callback has fired, and the count of 1 shows it fires once for
        // all three URLs together.
        Tiny.initLanguage(t.activity, URLS, done::incrementAndGet);
        TinyTestSupport.waitFor(() -> done.get() > 0);
        assertEquals(1, done.get());
        assertEquals("Hello", TinyLanguage.langs.get("en").get("greeting"));
        assertEquals("Goodbye", TinyLanguage.langs.get("en").get("bye"));
        assertEquals("Xin chao", TinyLanguage.langs.get("vi").get("greeting"));
        // the shipped pack that no update replaced is empty
        assertTrue(TinyLanguage.langs.get("zh").isEmpty());
    }

    @Test
    public void aPageReadsThePacksAndLooksTextsUp() throws Exception {
        // readLang makes the packs available to the page, and lang(key, language) looks the key up
        // in the named pack.
        t.write("page/index.js", "window.readLang(); var text = window.lang('greeting', 'vi');");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        assertEquals("Xin chao", t.script("text"));
    }

    @Test
    public void skipsAPackThatIsNotJson() throws Exception {
        // Overwrites vi.js with text that is not JSON: that pack is left out, while en still
        // loads.
        t.write("mainAPP/lang/vi.js", "not a language pack");
        AtomicInteger done = new AtomicInteger();
        Tiny.initLanguage(t.activity, URLS, done::incrementAndGet);
        TinyTestSupport.waitFor(() -> done.get() > 0);
        assertEquals("Hello", TinyLanguage.langs.get("en").get("greeting"));
        assertEquals(false, TinyLanguage.langs.containsKey("vi"));
    }

    @Test
    public void choosesTheDeviceLanguageWhenAPackMatchesItElseTheDefault() {
        TinyLanguageManger manager = TinyLanguageManger.getInstance();
        LocalStorage storage = LocalStorage.getInstance(t.activity);
        // With the setting stored as 'false' and a pack matching 'vi', readLanguage stores 'vi'
        // under LANGUAGE_KEY.
        storage.saveString(TinyLanguage.SETTING_KEY, "false", true);
        manager.setAppLanguage("vi");
        assertEquals("vi", manager.lang());
        manager.readLanguage();
        assertEquals("vi", storage.loadString(TinyLanguage.LANGUAGE_KEY, true));

        // no pack for simplified Chinese: the app's default language is stored
        TinyLanguage.DefLanguage = "en";
        // zh-Hans sets the default Locale to simplified Chinese, but none of en, vi or zh matches
        // it as a pack. So once LANGUAGE_KEY is cleared, readLanguage stores DefLanguage, 'en'.
        manager.setAppLanguage("zh-Hans");
        assertEquals("zh-Hans", manager.lang());
        assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
        storage.saveString(TinyLanguage.LANGUAGE_KEY, "", true);
        manager.readLanguage();
        assertEquals("en", storage.loadString(TinyLanguage.LANGUAGE_KEY, true));
    }
}
