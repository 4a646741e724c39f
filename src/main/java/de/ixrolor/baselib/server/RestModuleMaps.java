/*
 * Requests a subregion's map data, or a tileset from a URI the caller already holds, through the
 * inherited sendRequest.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

public class RestModuleMaps extends RestModule implements IRestModuleMaps
{
    private static final String MAPS = "subregions/%d";

    public RestModuleMaps(ServerModules.ServerModule module)
    {
        super(module);
    }

    public ServerRequest getMaps(int subRegion)
    {
        // %d takes subRegion: 7 gives '<base>subregions/7'.
        return sendRequest(String.format(module.getResourceURI() + MAPS, subRegion));
    }

    @Override
    public ServerRequest getTilesets(String tilesetsUri)
    {
        return sendRequest(tilesetsUri);
    }
}
