/*
 * Stand-in for the kd.bos platform: moments at which form rules run.
 */
package kd.bos.entity.datamodel;

public enum RaiseEventType {
    Initialized
}
