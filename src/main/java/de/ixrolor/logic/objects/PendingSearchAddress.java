/*
 * Adds no members to SearchAddress; only the distinct type sets it apart.
 */
package de.ixrolor.logic.objects;

import de.ixrolor.baselib.logic.objects.search.SearchAddress;

public class PendingSearchAddress extends SearchAddress
{
}
