/*
 * Widens the shared BuildSettings contract with a Facebook app id and a developer-info flag.
 */
package de.ixrolor.logic.objects;

import de.ixrolor.baselib.logic.BuildSettings;

public interface IxroLorBuildSettings extends BuildSettings
{
    String getFacebookAppId();

    boolean getDeveloperInfosAvailable();
}
