/*
 * Declares an empty model type with no fields or behaviour.
 */
package com.tallatix.model;

public class LocalAdModel {
}
