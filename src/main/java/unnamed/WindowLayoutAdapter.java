/*
 * Receives window layout updates, turns each one into a folding layout using the context, and
 * pushes it to every registered listener. One lock guards both the latest layout and the listener
 * set, so updates, adds and removes never interleave.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutAdapter implements LayoutListener, Consumer, ListenerRegistry {
    public FoldingLayout layoutInfo;
    public final Context context;
    public final ReentrantLock lock;
    public final LinkedHashSet listeners;

    public WindowLayoutAdapter(Context context) {
        this.context = context;
        this.lock = new ReentrantLock();
        this.listeners = new LinkedHashSet();
    }

    public final void onLayoutChanged(WindowLayoutInfo value) {
        this.lock.lock();
        try {
            // The layout is stored before listeners are called, so a listener added later receives
            // this same value.
            this.layoutInfo = WindowLayoutFactory.createLayout(this.context, value);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((LayoutListener) it.next()).accept(this.layoutInfo);
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void accept(Object obj) {
        onLayoutChanged((WindowLayoutInfo) obj);
    }

    public final void addListener(LayoutCallback listener) {
        this.lock.lock();
        try {
            FoldingLayout foldingLayout = this.layoutInfo;
            // A new listener gets the latest layout at once, if one exists; under the lock, no
            // update can slip between this replay and the add.
            if (foldingLayout != null) {
                listener.accept(foldingLayout);
            }
            // Adding a listener that is already registered keeps a single set entry, but it still
            // receives the replay again.
            this.listeners.add(listener);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void remove(LayoutCallback listener) {
        this.lock.lock();
        try {
            // Removing a listener that is not registered leaves the set unchanged.
            this.listeners.remove(listener);
        } finally {
            this.lock.unlock();
        }
    }
}
