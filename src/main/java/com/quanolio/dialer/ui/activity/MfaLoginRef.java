/*
 * Wraps a LoginActivity as a two-argument function that calls its mfaLogin with a login token and
 * an MFA token, so MfaJsInterface can hold it as a Function2.
 */
package com.quanolio.dialer.ui.activity;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.Unit;

/**
 * Bound reference to {@link LoginActivity#mfaLogin(String, String)}.
 */
final class MfaLoginRef
    extends FunctionReferenceImpl
    implements Function2 {
  MfaLoginRef(final Object receiver) {
    super(2, receiver, LoginActivity.class, "mfaLogin", "mfaLogin(Ljava/lang/String;Ljava/lang/String;)V", 0);
  }

  public final void invoke(final String loginToken, final String mfaToken) {
    ((LoginActivity) this.receiver).mfaLogin(loginToken, mfaToken);
  }

  @Override
  public Object invoke(Object first, Object second) {
    this.invoke((String) first, (String) second);
    return Unit.INSTANCE;
  }
}
