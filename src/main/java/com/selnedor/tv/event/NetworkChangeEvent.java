/*
 * Empty marker event; subscribers match on its type alone.
 */
package com.selnedor.tv.event;

public class NetworkChangeEvent {
}
