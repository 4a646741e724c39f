/*
 * Fetches a subregion's news categories, or news from a caller-supplied URL, through the inherited
 * sendRequest.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

public class RestModuleNews extends RestModule implements IRestModuleNews
{
    private static final String CATEGORIES = "subregions/%d/categories";

    public RestModuleNews(ServerModules.ServerModule module)
    {
        super(module);
    }

    public ServerRequest categories(int subRegion)
    {
        // The base URI is part of the format string, so a '%' in it would be read as a format
        // specifier.
        return sendRequest(String.format(module.getResourceURI() + CATEGORIES, subRegion));
    }

    @Override
    public ServerRequest getNews(String url)
    {
        return sendRequest(url);
    }
}
