/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnebex.adminposempresarial;

public class DataBindingTriggerClass {

}
