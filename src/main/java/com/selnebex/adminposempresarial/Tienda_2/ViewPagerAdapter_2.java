/*
 * Declares an empty class with no members in this package.
 */
package com.selnebex.adminposempresarial.Tienda_2;

public class ViewPagerAdapter_2 {
}
