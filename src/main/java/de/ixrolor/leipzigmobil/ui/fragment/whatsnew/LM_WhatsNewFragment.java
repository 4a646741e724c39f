/*
 * Passes the finished signal it receives as page listener on to its inherited mListener.
 */
package de.ixrolor.leipzigmobil.ui.fragment.whatsnew;

import de.ixrolor.ui.fragments.WhatsNewFragment;

public class LM_WhatsNewFragment extends WhatsNewFragment implements LM_WhatsNewPage6.WhatsNewPage6Listener{
	
	

	@Override
	public void whatsNewFinished() {
		mListener.whatsNewFinished();
	}

}
