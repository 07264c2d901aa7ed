/*
 * Polls one directory on a Timer thread, diffing each listing against the previous scan's map of
 * file to last-modified time and calling onAdd, onChange or onDelete on every listener. start()
 * seeds that map and calls onStart for each existing file, so the first check, one interval later,
 * reports only differences from that snapshot. start, stop and check lock the watcher; the
 * listener list has its own lock, and each notification loop walks a copy of it.
 */
package s.f.erp.utils.fs.watcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Vigila un directorio cada cierto número de segundos. Al iniciar entrega a onStart cada archivo
 * que ya existe; después entrega a onAdd los archivos nuevos, a onChange los que cambiaron su
 * fecha de modificación y a onDelete los que desaparecieron.
 */
public class DirectoryWatcher implements IResourceWatcher {

    private final File directory;
    private final long interval;
    private final List<IResourceListener> listeners = new ArrayList<IResourceListener>();
    /** Fecha de modificación de cada archivo visto en la última revisión. */
    private final Map<File, Long> files = new HashMap<File, Long>();
    private Timer timer = null;
    private Logger logger = Logger.getLogger(DirectoryWatcher.class);

    public DirectoryWatcher(String dir, Integer intervalSeconds) {
        this.directory = new File(dir);
        // The 1000L operand makes the product a long, so 3,000,000 seconds gives 3,000,000,000 ms
        // instead of an overflowed int; a null argument throws NullPointerException from
        // intValue().
        this.interval = 1000L * intervalSeconds.intValue();
    }

    /**
     * Iniciar un watcher que ya está corriendo no hace nada.
     */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        // Cleared so that a start after a stop reports the files present now through onStart,
        // rather than diffing against the old snapshot.
        files.clear();
        File[] current = list();
        for (int i = 0; i < current.length; i++) {
            files.put(current[i], Long.valueOf(current[i].lastModified()));
            for (IResourceListener listener : copyOfListeners()) {
                listener.onStart(current[i]);
            }
        }
        // Timer(String) runs a non-daemon thread, so a started watcher keeps the JVM alive until
        // stop().
        timer = new Timer("DirectoryWatcher-" + directory.getName());
        timer.schedule(new TimerTask() {
            public void run() {
                check();
            }
        }, interval, interval);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            for (IResourceListener listener : copyOfListeners()) {
                listener.onStop(directory);
            }
        }
    }

    public void addListener(IResourceListener fileListener) {
        synchronized (listeners) {
            listeners.add(fileListener);
        }
    }

    public void removeListener(IResourceListener fileListener) {
        synchronized (listeners) {
            listeners.remove(fileListener);
        }
    }

    public void removeAllListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private List<IResourceListener> copyOfListeners() {
        synchronized (listeners) {
            return new ArrayList<IResourceListener>(listeners);
        }
    }

    /**
     * listFiles returns null for a missing or unreadable directory; the empty array then makes the
     * next check report every known file as deleted.
     */
    private File[] list() {
        File[] current = directory.listFiles();
        return current != null ? current : new File[0];
    }

    /**
     * Compara el contenido actual del directorio con la revisión anterior y avisa a los listeners.
     */
    synchronized void check() {
        // A run that was blocked on the lock while stop() held it sees the null timer here and
        // returns without notifying anyone.
        if (timer == null) {
            return;
        }
        try {
            File[] current = list();
            Map<File, Long> seen = new HashMap<File, Long>();
            for (int i = 0; i < current.length; i++) {
                File f = current[i];
                Long modified = Long.valueOf(f.lastModified());
                seen.put(f, modified);
                Long before = files.get(f);
                for (IResourceListener listener : copyOfListeners()) {
                    if (before == null) {
                        listener.onAdd(f);
                    } else if (!before.equals(modified)) {
                        listener.onChange(f);
                    }
                }
            }
            for (Iterator<File> it = files.keySet().iterator(); it.hasNext();) {
                File f = it.next();
                if (!seen.containsKey(f)) {
                    for (IResourceListener listener : copyOfListeners()) {
                        listener.onDelete(f);
                    }
                }
            }
            // The snapshot is replaced only after every notification; if a listener throws, these
            // lines are skipped, and the next run reports the same additions, changes and
            // deletions again.
            files.clear();
            files.putAll(seen);
        } catch (RuntimeException e) {
            logger.error("Error al revisar el directorio " + directory, e);
        }
    }
}
