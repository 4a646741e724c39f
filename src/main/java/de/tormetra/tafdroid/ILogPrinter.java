/*
 * Receives log output as a level letter, tag and text, optionally with an error as a string or a
 * Throwable.
 */
package de.tormetra.tafdroid;

public interface ILogPrinter {

    public void log(String level, String tag, String text);

    public void log(String level, String tag, String text, String throwable);

    public void log(String level, String tag, String text, Throwable throwable);
}
