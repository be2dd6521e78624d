/*
 * Runs SQL through the script's DataBase object, which the page script opens on c18.db, and reads
 * each result back from the script's `out` object as JSON. Callbacks run asynchronously, so every
 * check first waits for its key to appear. Success comes back as status "400" and failure as
 * "402", each with a resultData array of rows.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.TinyTestSupport;

/** The script's DataBase object on SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        // `out` is where the callbacks leave their results, since they run after t.script has
        // returned.
        t.write("page/index.js", "var out = {}; var db = new DataBase('c18.db');");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
    }

    private JSONObject await(String key) throws Exception {
        // Polls until the callback has stored a string under the key, then parses it.
        TinyTestSupport.waitFor(() -> t.script("out." + key) instanceof String);
        return new JSONObject((String) t.script("out." + key));
    }

    @Test
    public void storesRowsAndReadsThemBack() throws Exception {
        // Each statement starts inside the previous one's callback, so the table exists before the
        // insert and the row exists before the select.
        t.script("db.executeSql('CREATE TABLE person (id INTEGER, name TEXT)', function(r) {"
                + "  out.create = r;"
                + "  db.executeSqlWithParams('INSERT INTO person VALUES (?, ?)', '7,\"An\"', function(r) {"
                + "    out.insert = r;"
                + "    db.selectSqlWithParams('SELECT id, name FROM person WHERE id = ?', '7', function(r) { out.select = r; });"
                + "  });"
                + "})");
        assertEquals("400", await("create").getString("status"));
        assertEquals("400", await("insert").getString("status"));
        JSONObject select = await("select");
        assertEquals("400", select.getString("status"));
        JSONArray rows = select.getJSONArray("resultData");
        assertEquals(1, rows.length());
        // Row values are read as strings, keyed by column name.
        assertEquals("7", rows.getJSONObject(0).getString("id"));
        assertEquals("An", rows.getJSONObject(0).getString("name"));

        t.script("db.selectSql('SELECT * FROM person WHERE id = 8', function(r) { out.none = r; })");
        JSONObject none = await("none");
        assertEquals("400", none.getString("status"));
        // A query that matches nothing still succeeds, with an empty resultData.
        assertEquals(0, none.getJSONArray("resultData").length());
    }

    @Test
    public void reportsStatementsThatFail() throws Exception {
        t.script("db.executeSql('CREATE TABLEX broken', function(r) { out.bad = r; })");
        assertEquals("402", await("bad").getString("status"));
        t.script("db.selectSql('SELECT * FROM nowhere', function(r) { out.missing = r; })");
        JSONObject missing = await("missing");
        assertEquals("402", missing.getString("status"));
        // A failed select still carries a resultData array, and it is empty.
        assertEquals(0, missing.getJSONArray("resultData").length());
    }
}
