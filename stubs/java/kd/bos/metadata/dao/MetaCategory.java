/*
 * Stand-in for the kd.bos platform: kinds of metadata.
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
