package mobi.quarador.music.standard.sticker;

/**
 * A page of the sticker screen's pager.
 */
public interface StickerItem {
}
