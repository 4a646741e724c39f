/*
 * Login screen variant whose host must implement LM_MyProfileLoginListener. It hides the
 * continue-without-login button and passes clicks on it and on lm_button to the host.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.ui.registration.MyProfileLoginFragment;

public class LMMyProfileLoginFragment extends MyProfileLoginFragment {
  /**
   * The base class's loginListener cast to the narrower interface in onAttach.
   */
  protected LM_MyProfileLoginListener myProfileLoginListener;

  @Override
  public void onAttach(Activity activity) {
    // The cast reads loginListener after super.onAttach, and a host of the wrong type fails with a
    // ClassCastException.
    super.onAttach(activity);

    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the LoginListener so we can send events to the host
      myProfileLoginListener = (LM_MyProfileLoginListener) loginListener;
    } catch (ClassCastException e) {
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(loginListener + " must implement LoginListener");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    View tmp = getView().findViewById(R.id.continue_without_login);
    // The button is hidden but still gets a click handler, so making it visible again only needs
    // the visibility changed.
    tmp.setVisibility(View.GONE);

    tmp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        myProfileLoginListener.onNoLoginClicked(LMMyProfileLoginFragment.this);
      }
    });

    getView().findViewById(R.id.lm_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        myProfileLoginListener.onLmButtonClicked(LMMyProfileLoginFragment.this);
      }
    });
  }

  /**
   * Two host callbacks, each passed this fragment so the host can tell which fragment reported the
   * click.
   */
  public interface LM_MyProfileLoginListener extends IxroLorBaseFragment.IxroLorBaseListener {

    void onNoLoginClicked(LMMyProfileLoginFragment fragment);

    void onLmButtonClicked(LMMyProfileLoginFragment fragment);
  }
}
