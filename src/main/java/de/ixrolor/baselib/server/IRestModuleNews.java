package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Requests for the news categories of a sub-region and the news at one URL.
 */
public interface IRestModuleNews {

    ServerRequest categories(int subRegionId);
    ServerRequest getNews(String url);

}
