package mobi.quarador.music.config;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;

public final class AdConfigLoadHandler implements AdConfigLoadListener {
    final AdConfigManager manager;
    final AdConfigLoadListener listener;

    public AdConfigLoadHandler(AdConfigManager manager, AdConfigLoadListener listener)
    {
        this.manager = manager;
        this.listener = listener;
    }

    /**
     * body is ignored. A refresh is started only when the network is available; otherwise nothing
     * happens. listener is not called here.
     */
    @Override
    public final void onAdConfigLoaded(String body)
    {
        AdConfigReloadListener reloadListener = new AdConfigReloadListener(this);
        if (SysApplication.getInstance().isNetworkAvailable())
        {
            manager.fetchAdConfig(ApiUrls.getAdConfigUrl(), new AdConfigMergeCallback(manager, reloadListener));
        }
    }
}
