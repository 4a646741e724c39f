/*
 * Connection shortcut data built from origin and destination ConnectionPoint fields inherited from
 * BaseConnectionShortCutData. It produces display labels, replacing a null point name with the
 * string resource id_2657 looked up through BaseApp.
 */
package de.ixrolor.logic.objects.shortcut;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseConnectionShortCutData;
import de.ixrolor.uilib.R;

public class IxroLorConnectionShortCutData extends BaseConnectionShortCutData
{

	public IxroLorConnectionShortCutData(ConnectionPoint origin, ConnectionPoint destination)
	{
		super(origin, destination);

	}

	@Override
	public String createName()
	{
		// Builds the label through the two name methods, so the null-name fallback applies to both
		// lines.
		return "Von: " + createStartName() + "\nNach: " + createEndName();
	}

	@Override
	public String createStartName()
	{
		// Only null triggers the fallback; an empty name is returned as it is.
		String tmpStartName = origin.getName();
		if (tmpStartName == null)
			tmpStartName = BaseApp.getInstance().getString(R.string.id_2657);
		return tmpStartName;
	}

	@Override
	public String createEndName()
	{
		String tmpEndName = destination.getName();
		if (tmpEndName == null)
			tmpEndName = BaseApp.getInstance().getString(R.string.id_2657);
		return tmpEndName;
	}

}
