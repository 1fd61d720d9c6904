package mobi.quarador.music.config;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;

public final class ConfigLoadHandler implements ConfigLoadListener {
    final ConfigManager manager;
    final ConfigLoadListener listener;

    public ConfigLoadHandler(ConfigManager manager, ConfigLoadListener listener)
    {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onError()
    {
        // Errors are passed through unchanged.
        if (listener != null)
        {
            listener.onError();
        }
    }

    /**
     * body is ignored. Without network nothing happens and no listener is called. reloadListener
     * wraps this handler, so refresh results come back through it.
     */
    @Override
    public final void onLoaded(String body)
    {
        ConfigReloadListener reloadListener = new ConfigReloadListener(this);
        if (SysApplication.getInstance().isNetworkAvailable())
        {
            String url = ApiUrls.getConfigUrl();
            manager.fetchConfig(url, new ConfigRefreshCallback(manager, url, reloadListener));
        }
    }
}
