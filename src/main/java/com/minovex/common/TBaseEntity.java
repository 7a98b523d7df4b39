/*
 * Empty Serializable base class whose fixed serialVersionUID keeps its serialized class version
 * stable.
 */
package com.minovex.common;

import java.io.Serializable;

public class TBaseEntity implements Serializable{

	private static final long serialVersionUID = -7995717179024306707L;
	
}
