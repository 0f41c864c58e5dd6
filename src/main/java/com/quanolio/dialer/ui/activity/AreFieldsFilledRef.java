/*
 * Wraps a LoginActivity as a no-argument Function0 whose invoke returns that activity's
 * areFieldsFilled() result.
 */
package com.quanolio.dialer.ui.activity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Bound reference to {@link LoginActivity#areFieldsFilled()}.
 */
final class AreFieldsFilledRef
    extends FunctionReferenceImpl
    implements Function0 {
  AreFieldsFilledRef(final Object receiver) {
    // Arity 0 and the signature ending in Z describe a method with no parameters that returns a
    // boolean.
    super(0, receiver, LoginActivity.class, "areFieldsFilled", "areFieldsFilled()Z", 0);
  }

  @Override
  public final Boolean invoke() {
    return ((LoginActivity) this.receiver).areFieldsFilled();
  }
}
