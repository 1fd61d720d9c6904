/*
 * Sixteen event kinds, with none as the default, used as the type field of EventMessage and
 * EventRecord; separate from the EventType nested in EventQueue.
 */
package mobi.quarador.music.standard.event;

public enum EventType {
    none,
    refresh,
    notifyDataSetChanged,
    notifyItemChanged,
    scrollToTop,
    createPostSuccess,
    popupBoostWindow,
    boostSuccess,
    nativeAdMute,
    onAdsLoaded,
    scrollVideo,
    forcePlayVideo,
    playlistDrawerOpen,
    showMusicSyncDot,
    askWriteExternalStorage,
    resetHeaderBadge,
}
