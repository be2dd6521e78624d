/*
 * Tests two script plug-ins against Robolectric shadows. CalendarEvent is checked for what it
 * inserts into and deletes from the calendar provider and for the view intent it starts.
 * LocalNotificationPlus is checked for the alarm it schedules, and that alarm's broadcast is then
 * fired so the notification that LocalNotificationReceiver posts can be inspected. The page
 * script's plug helper gives every plug-in success and error callbacks that store their argument
 * in out, which the test reads back with t.script.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.frame.TinyActivity;

/** CalendarEvent on the calendar provider; LocalNotificationPlus through the alarm to LocalNotificationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CalendarNotificationTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        // plug returns the same object it was given, so a script can wrap a constructor call and
        // keep using the result.
        t.write("page/index.js", "var out = {};"
                + "function plug(o) { o.success = function(v) { out.ok = v; }; o.error = function(m) { out.error = m; }; return o; }");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
    }

    @Test
    public void addsOpensAndDeletesACalendarEventWithItsReminder() throws Exception {
        t.script("var cal = plug(new CalendarEvent());"
                + "cal.data = {title: 'Pay the bill', description: 'Electricity', location: 'Home',"
                + "  start: '2030-05-01 09:30', end: '2030-05-01 10:00', alarm: true, minutes: 15};"
                + "cal.insert();");
        ShadowContentResolver resolver = shadowOf(t.activity.getContentResolver());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // Two inserts are expected because alarm is true: the event first, then its reminder.
        assertEquals(2, inserts.size());
        assertEquals(Uri.parse(CalendarEvent.calenderEventURL), inserts.get(0).getUri());
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals("Pay the bill", event.getAsString("title"));
        assertEquals("Home", event.getAsString("eventLocation"));
        // The expected start uses the same pattern and locale as the script's start string.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse("2030-05-01 09:30").getTime();
        assertEquals(Long.valueOf(start), event.getAsLong("dtstart"));
        assertEquals(Integer.valueOf(1), event.getAsInteger("hasAlarm"));

        // The success callback receives the new event's id as a script number, so it is read
        // through Number.
        double id = ((Number) t.script("out.ok")).doubleValue();
        assertEquals(id, ((Number) t.script("cal.calendar_id")).doubleValue(), 0);
        ContentValues reminder = inserts.get(1).getContentValues();
        assertEquals(Uri.parse(CalendarEvent.calenderReminderURL), inserts.get(1).getUri());
        // The reminder refers back to the event through event_id and keeps the 15 minutes given in
        // the data.
        assertEquals(Long.valueOf((long) id), reminder.getAsLong("event_id"));
        assertEquals(Integer.valueOf(15), reminder.getAsInteger("minutes"));

        t.script("cal.open()");
        // getNextStartedActivity removes and returns the most recent intent started by the
        // application.
        Intent view = shadowOf(t.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(CalendarEvent.calenderEventURL + "/" + (long) id, view.getDataString());
        assertEquals(start, view.getLongExtra("beginTime", 0));

        // The key is written evantID here, the same way as the method name deleteEvant.
        t.script("cal.data = {evantID: '" + (long) id + "'}; cal.deleteEvant();");
        assertEquals("success", t.script("out.ok"));
        assertEquals(Uri.parse(CalendarEvent.calenderEventURL + "/" + (long) id), resolver.getDeletedUris().get(0));

        // an id that is no number goes to the error callback
        t.script("cal.data = {evantID: 'tomorrow'}; cal.deleteEvant();");
        assertTrue(String.valueOf(t.script("out.error")).contains("tomorrow"));
    }

    @Test
    public void schedulesALocalNotificationThatTheReceiverShows() throws Exception {
        t.script("var note = plug(new LocalNotificationPlus());"
                + "note.data = {id: '7', title: 'Reminder', description: 'Pay today', time: '2030-01-01 08:00',"
                + "  className: '" + TinyActivity.class.getName() + "'};"
                + "note.add();");
        assertEquals("7", t.script("out.ok"));
        AlarmManager alarms = (AlarmManager) t.activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse("2030-01-01 08:00").getTime(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // the alarm goes off: its broadcast reaches the receiver, which posts the notification
        PendingIntent operation = alarm.operation;
        // Sending the alarm's PendingIntent delivers its broadcast; idle then runs the receiver on
        // the main looper.
        operation.send();
        TinyTestSupport.idle();
        NotificationManager notifications = (NotificationManager) t.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Reminder", shadowOf(shown).getContentTitle().toString());
        assertEquals("Pay today", shadowOf(shown).getContentText().toString());
        assertEquals("default", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TinyActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("0", opens.getStringExtra("id"));

        // a time that is not in the yyyy-MM-dd HH:mm form is refused
        t.script("out = {}; note.data = {title: 'x', time: 'tomorrow'}; note.add();");
        assertNull(t.script("out.ok === undefined ? null : out.ok"));
        assertTrue(String.valueOf(t.script("out.error")).contains("tomorrow"));
    }
}
