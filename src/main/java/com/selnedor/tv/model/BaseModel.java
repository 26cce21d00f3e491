/*
 * Makes every model that extends it Serializable.
 */
package com.selnedor.tv.model;

import java.io.Serializable;

public class BaseModel implements Serializable{
	private static final long serialVersionUID = 6957750622476450385L;
}
