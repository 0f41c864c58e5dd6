package com.quanolio.dialer.ui.activity;

import f8.p_2;

import g8.j_2;

import w7.t_2;

/**
 * Bound reference to {@link LoginActivity#mfaLogin(String, String)}.
 */
final class MfaLoginRef
    extends j_2
    implements p_2 {
  MfaLoginRef(final Object o) {
    // Arity 2 matches mfaLogin's two String parameters; the bound receiver must be a
    // LoginActivity.
    super(2, o, LoginActivity.class, "mfaLogin", "mfaLogin(Ljava/lang/String;Ljava/lang/String;)V", 0);
  }

  public final void invoke(final String p0, final String p1) {
    ((LoginActivity) this.b).mfaLogin(p0, p1);
  }

  @Override
  public Object c(Object first, Object second) {
    // Both arguments are cast to String, so other types throw ClassCastException.
    this.invoke((String) first, (String) second);
    return t_2.a;
  }
}
