package com.quanolio.dialer.ui.activity;

import f8.a_2;

import g8.j_2;

/**
 * Bound reference to {@link LoginActivity#areFieldsFilled()}.
 */
final class AreFieldsFilledRef
    extends j_2
    implements a_2 {
  AreFieldsFilledRef(final Object o) {
    super(0, o, LoginActivity.class, "areFieldsFilled", "areFieldsFilled()Z", 0);
  }

  /**
   * Calls areFieldsFilled on the bound activity each time, so the result follows the current field
   * contents.
   */
  @Override
  public final Boolean b() {
    return ((LoginActivity) this.b).areFieldsFilled();
  }
}
