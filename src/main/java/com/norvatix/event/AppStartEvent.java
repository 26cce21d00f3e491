/*
 * Empty marker type; receivers act only on its class, since it holds no data.
 */
package com.norvatix.event;

public class AppStartEvent {

}
