package de.ixrolor.leipzigmobil.ui.fragment;

import de.ixrolor.ui.fragments.ServiceFragment;

import java.util.ArrayList;

public class LMContactFragment extends ServiceFragment {

  @Override
  protected void getNewsCatFromServer() {
    // The list is created only if missing; the static categories are added to whatever it already
    // holds.
    if (mNewsCats == null) {
      mNewsCats = new ArrayList<>();
    }

    // the categories are static, nothing is loaded from the server
    addStaticNewsCategories();

    showNewsCat();
  }
}
