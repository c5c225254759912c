package com.ixtefen.sdk.android.registration.form.model

import com.ixtefen.sdk.android.registration.form.api.BaseGameRequirement

/**
 * Outcome of the registration form. Both paths that produce it here set wasFormDisplayed to true.
 */
public class RegistrationFormResult(
  public val gameRequirement: BaseGameRequirement,

  /**
   * Indicates whether the user has skipped the registration process.
   */
  public val hasUserSkipped: Boolean,

  /**
   * Indicates whether the user has been identified.
   */
  public val hasUserIdentified: Boolean,

  /**
   * Indicates whether the registration form was displayed.
   */
  public val wasFormDisplayed: Boolean
)
