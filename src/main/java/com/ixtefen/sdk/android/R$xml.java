/*
 * Resource ID for the shared_file_paths XML resource, read by its field name.
 */
package com.ixtefen.sdk.android;

public final class R$xml {
  public static int shared_file_paths = 2131886087;
}
