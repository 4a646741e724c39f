package de.ixrolor.baselib.logic.objects.search;

/**
 * Optionale Detail Informationen.
 */
public class AbstractSearchDetail {
}
