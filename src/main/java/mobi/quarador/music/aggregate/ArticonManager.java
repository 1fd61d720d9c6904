/*
 * Process-wide registry of the sticker packs the server allows. The response callback fills it
 * through setAllowedPacks, which then runs the listener, and the sticker screen asks isAllowed for
 * each pack folder. Until the first successful answer, the list stays null and every pack passes.
 * An empty list from the server allows none.
 */
package mobi.quarador.music.aggregate;

import java.io.File;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The sticker packs the server lets this user use (its /EMS/ialist answer), each as folder/NN
 * under the stickers folder.
 */
public final class ArticonManager {
    /**
     * Created lazily by getInstance under the class lock, then kept for the life of the process.
     */
    private static ArticonManager instance;

    /** The app's name in the store, sent with the pack list request. */
    public final String storePackageName = SysApplication.getAppContext().getPackageName();
    /** Run when the allowed packs change; the sticker screen sets it while it is open. */
    public Runnable listener;
    /** Null until the server has answered: then every pack is allowed. */
    private List<String> allowedPacks;

    private ArticonManager() {
    }

    public static synchronized ArticonManager getInstance() {
        if (instance == null) {
            instance = new ArticonManager();
        }
        return instance;
    }

    public void setAllowedPacks(List<String> packs) {
        // The list is kept as given and is not copied. The listener runs synchronously on the
        // caller's thread, which the callback makes the main thread.
        allowedPacks = packs;
        if (listener != null) {
            listener.run();
        }
    }

    /** Whether the pack folder (a path ending in folder/NN) may be used. */
    public boolean isAllowed(String packPath) {
        // Only the last two path segments are compared: "/sdcard/stickers/pack/03" becomes
        // "pack/03", which must equal an entry of the list exactly.
        File pack = new File(packPath);
        return allowedPacks == null || allowedPacks.contains(pack.getParentFile().getName() + "/" + pack.getName());
    }
}
