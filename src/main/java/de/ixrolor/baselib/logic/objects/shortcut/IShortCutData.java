package de.ixrolor.baselib.logic.objects.shortcut;

/**
 * Contract for anything that can be stored and shown as a menu shortcut.
 */
public interface IShortCutData {

    /**
     * Erstellt einen unique key value
     */
    public String createKey();

    /**
     * Erstellt den Titel für das Menü Shortcut
     */
    public String createName();

    /**
     * Erstellt das Objekt des Shortcuts
     */
    public Object createObject();

}
