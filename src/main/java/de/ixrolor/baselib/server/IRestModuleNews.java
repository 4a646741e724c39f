package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Requests for the news categories of a region and the news of one group.
 */
public interface IRestModuleNews {

    ServerRequest categories(int regionId);
    ServerRequest getNews(String newsGroupId);

}
