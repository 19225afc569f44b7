/*
 * Declares one public constant, _all, equal to 0.
 */
package com.selnebex.adminposempresarial;

public class BR {
  public static final int _all = 0;
}
