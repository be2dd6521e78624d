/*
 * Builds a TEdragList inside an EmbedPage and fills it through setParam('data'). The row images
 * come from a loopback server that hands the same PNG back for any path. Touches are dispatched
 * straight to the RecyclerView with one shared down time, so they make up a single gesture. Script
 * listeners push onto the page's log, and the tests compare it after each gesture. NATIVE graphics
 * mode lets the served PNG decode into a real bitmap.
 */
package com.example.hellotiny.tedraglist;

import static cn.valbetor.embed.EmbedPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import cn.valbetor.embed.EmbedPage;
import cn.valbetor.tiny.TinyTestSupport;
import vn.cimbbank.octo.R;

/**
 * The drag list made from a page's {@code <embed classid="TEdragList">}: rows from script's
 * data with their images fetched from a server on loopback, a drag on a row's handle reorders the
 * rows and the lift sends the new order (moveDone), and a tap on a row's check image sends
 * deleteDone with its position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TEdragListTest {

    /**
     * Made by serveImage() and stopped after each test. It stays null in the test that serves
     * nothing.
     */
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * An 8 by 8 red PNG is encoded once and served for every path, so all six image URLs load the
     * same picture.
     */
    private String serveImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Unlike EmbedPage.touch, the caller passes the down time. Giving every event of a drag the
     * same down time keeps them in one gesture, and the event is recycled after dispatch.
     */
    private static void touch(View v, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragOnTheHandleReordersTheRowsAndATapOnTheCheckDeletes() throws Exception {
        String url = serveImage();
        EmbedPage page = new EmbedPage();
        page.load("TEdragList", "width: 300; height: 400;", "", "");
        // moveDone logs the row names in their new order joined by '/', and deleteDone logs the
        // position it gets.
        page.js("e.addEventListener('moveDone', function (a) { var n = []; for (var i = 0; i < a.length; i++) n.push(a[i].name); log.push(n.join('/')); });"
                + "e.addEventListener('deleteDone', function (p) { log.push('delete' + p); });"
                + "e.setParam('data', [{imgAdd: '" + url + "/a.png', name: 'Ann', imgAddress: '" + url + "/b.png'},"
                + " {imgAdd: '" + url + "/c.png', name: 'Bob', imgAddress: '" + url + "/d.png'},"
                + " {imgAdd: '" + url + "/e.png', name: 'Cat', imgAddress: '" + url + "/f.png'}])");
        RecyclerView list = page.view.findViewById(R.id.rv_main);
        // The three data entries give three laid-out rows, in data order.
        assertEquals(3, list.getChildCount());
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        final ImageView title = list.getChildAt(0).findViewById(R.id.iv_persontitle);
        // Images load asynchronously, so the test waits until the row's image view holds a decoded
        // bitmap.
        TinyTestSupport.waitFor(() -> title.getDrawable() instanceof BitmapDrawable);
        assertNotNull(title.getDrawable());

        View handle = list.getChildAt(0).findViewById(R.id.iv_touch);
        // The touch point is the handle's horizontal centre offset by the row's left edge, with
        // the row's vertical centre as y, both in the list's coordinates.
        float x = handle.getLeft() + handle.getWidth() / 2f + list.getChildAt(0).getLeft();
        float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down on the first row's handle, then moves of 40 and 80 pixels with idles between, so
        // the drag starts and the first row passes the second.
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_MOVE, x, y + 40);
        idle(20);
        touch(list, down, MotionEvent.ACTION_MOVE, x, y + 80);
        idle(50);
        touch(list, down, MotionEvent.ACTION_UP, x, y + 80);
        // The long idle lets the move settle before the log is read. The first row dropped below
        // the second gives the order second, first, third.
        idle(500);
        assertEquals("Bob/Ann/Cat", page.js("log.join(',')"));

        // After the reorder, adapter position 2 is still the third entry, and a tap on its check
        // image sends deleteDone with 2.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_item_check).performClick();
        idle(50);
        assertEquals("Bob/Ann/Cat,delete2", page.js("log.join(',')"));
    }

    @Test
    public void aLiftOnTheListSendsTheOrderEvenWithoutAMove() throws Exception {
        EmbedPage page = new EmbedPage();
        page.load("TEdragList", "width: 300; height: 400;", "", "");
        // options set a name text size and colour. Empty image addresses still build rows.
        page.js("e.addEventListener('moveDone', function (a) { log.push(a.length); });"
                + "e.setParam('options', {textFont: '20', textColor: '#ff0000'});"
                + "e.setParam('data', [{imgAdd: '', name: 'Ann', imgAddress: ''}, {imgAdd: '', name: 'Bob', imgAddress: ''}])");
        RecyclerView list = page.view.findViewById(R.id.rv_main);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_name);
        // textColor "#ff0000" is the same colour as Color.RED, applied to every row's name.
        assertEquals(Color.RED, name.getCurrentTextColor());
        long down = SystemClock.uptimeMillis();
        // A down and up at one point with no move still sends moveDone with all rows in their
        // unchanged order.
        touch(list, down, MotionEvent.ACTION_DOWN, 50, 300);
        touch(list, down, MotionEvent.ACTION_UP, 50, 300);
        idle(50);
        assertEquals("2", page.js("log.join(',')"));
    }
}
