/*
 * Keeps two most-recent-first lists, one for stickers and one for frames, in a single process-wide
 * instance. Adding an item moves it to the front and drops any earlier entry with the same bitmap
 * URL, so each URL appears once per list. Every public method synchronizes on the instance, and
 * the getters return copies, so callers can iterate while other threads add.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.aldaren.photocollage.catfacepro.model.StickerItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The stickers and, apart from them, the frames picked while the app runs, newest first, for the
 * "Recent" tabs. Kept in memory only; safe to use from any thread.
 */
public class RecentStickers {

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static RecentStickers instance;

    private final ArrayList<StickerItem> stickers = new ArrayList<>();
    private final ArrayList<StickerItem> frames = new ArrayList<>();

    public static synchronized RecentStickers getInstance(Context context) {
        if (instance == null) {
            instance = new RecentStickers();
        }
        return instance;
    }

    public synchronized void add(StickerItem sticker) {
        addFirst(stickers, sticker);
    }

    public synchronized void addFrame(StickerItem frame) {
        addFirst(frames, frame);
    }

    public synchronized boolean hasStickers() {
        return !stickers.isEmpty();
    }

    public synchronized boolean hasFrames() {
        return !frames.isEmpty();
    }

    /** A copy of the recent stickers. */
    public synchronized ArrayList<StickerItem> getAll() {
        return new ArrayList<>(stickers);
    }

    /** A copy of the recent frames. */
    public synchronized ArrayList<StickerItem> getFrames() {
        return new ArrayList<>(frames);
    }

    /** Puts item first and drops an older entry with the same bitmap URL. */
    private static void addFirst(ArrayList<StickerItem> list, StickerItem item) {
        // The whole list is scanned rather than stopping at the first match, so every duplicate
        // goes; TextUtils.equals treats two null URLs as equal.
        for (Iterator<StickerItem> it = list.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getBitmapUrl(), item.getBitmapUrl())) {
                it.remove();
            }
        }
        // Example: with [A, B, C], adding a new B gives [B, A, C].
        list.add(0, item);
    }
}
