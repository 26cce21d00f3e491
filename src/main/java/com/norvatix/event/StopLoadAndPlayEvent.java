/*
 * Empty class; an instance conveys meaning through its type alone.
 */
package com.norvatix.event;

public class StopLoadAndPlayEvent {
}
