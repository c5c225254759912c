/*
 * Resource ID of the id type named msdk_tag_id_for_load_image_job.
 */
package com.ixtefen.sdk.android;

public final class R$id {
  public static int msdk_tag_id_for_load_image_job = 2131231022;
}
