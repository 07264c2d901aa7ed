/*
 * Runs a real DirectoryWatcher with a one-second interval over a temporary folder and records each
 * callback as kind:name in Events. The test polls for results because checks happen on the
 * watcher's Timer thread. Events synchronizes add and copy so the timer thread's writes and the
 * test thread's reads don't race.
 */
package s.f.erp.utils.fs.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryWatcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Anota cada evento como "tipo:nombre". */
    static class Events implements IFileListener {
        final List<String> events = new ArrayList<String>();

        synchronized void add(String kind, Object file) {
            events.add(kind + ":" + ((File) file).getName());
        }

        synchronized List<String> copy() {
            return new ArrayList<String>(events);
        }

        public void onStart(Object obj) {
            add("start", obj);
        }

        public void onStop(Object obj) {
            add("stop", obj);
        }

        public void onAdd(Object obj) {
            add("add", obj);
        }

        public void onChange(Object obj) {
            add("change", obj);
        }

        public void onDelete(Object obj) {
            add("delete", obj);
        }
    }

    /**
     * Polls up to 50 times every 100 ms, about five seconds, then fails with the events seen so
     * far as the message.
     */
    private static void waitFor(Events events, String event) throws InterruptedException {
        for (int i = 0; i < 50 && !events.copy().contains(event); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.copy().toString(), events.copy().contains(event));
    }

    @Test
    public void reportsExistingNewChangedAndDeletedFiles() throws Exception {
        File dir = folder.getRoot();
        File old = folder.newFile("viejo.xml");
        Events events = new Events();
        DirectoryWatcher watcher = new DirectoryWatcher(dir.getPath(), Integer.valueOf(1));
        watcher.addListener(events);
        watcher.start();
        // The second start is a no-op, so only one onStart is recorded.
        watcher.start();
        assertEquals("[start:viejo.xml]", events.copy().toString());

        File nuevo = folder.newFile("nuevo.xml");
        waitFor(events, "add:nuevo.xml");
        // Moving the time back a minute gives a value that differs from the recorded one, even
        // where the file system keeps whole seconds.
        old.setLastModified(old.lastModified() - 60000);
        waitFor(events, "change:viejo.xml");
        nuevo.delete();
        waitFor(events, "delete:nuevo.xml");
        // Reported only once, because the snapshot is updated after each check and later checks
        // don't repeat the addition.
        assertEquals(1, java.util.Collections.frequency(events.copy(), "add:nuevo.xml"));

        watcher.stop();
        assertTrue(events.copy().contains("stop:" + dir.getName()));
        int seen = events.copy().size();
        folder.newFile("despues.xml");
        // Longer than the one-second interval, so a running watcher would have reported
        // despues.xml.
        Thread.sleep(1500);
        assertEquals(seen, events.copy().size());
    }

    @Test
    public void removedListenersHearNothing() throws Exception {
        Events events = new Events();
        DirectoryWatcher watcher = new DirectoryWatcher(folder.getRoot().getPath(), Integer.valueOf(1));
        watcher.addListener(events);
        watcher.removeAllListeners();
        folder.newFile("a.xml");
        watcher.start();
        // Covers start's onStart pass and one check, with no listener left to hear either.
        Thread.sleep(1300);
        watcher.stop();
        assertTrue(events.copy().isEmpty());
    }
}
