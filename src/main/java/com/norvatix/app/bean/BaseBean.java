/*
 * Common Serializable root type that other bean types in this package extend.
 */
package com.norvatix.app.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BaseBean implements Serializable {

}
