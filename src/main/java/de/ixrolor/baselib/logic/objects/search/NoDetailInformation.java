/*
 * Search detail subtype that adds no fields or behaviour of its own.
 */
package de.ixrolor.baselib.logic.objects.search;

public class NoDetailInformation extends AbstractSearchDetail {
}
