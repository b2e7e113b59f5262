/*
 * Builds a permission name by appending a fixed suffix to the app's package name, so the name
 * differs for each package.
 */
package com.github.kr328.clash.common.constants;

import com.github.kr328.clash.common.util.GlobalKt;

public abstract class Permissions {

  /** Permission required by internal self-broadcast receivers. */
  public static final String RECEIVE_SELF_BROADCASTS =
      GlobalKt.packageName + ".permission.RECEIVE_BROADCASTS";
}
