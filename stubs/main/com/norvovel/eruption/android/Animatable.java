/*
 * Stand-in for the native 3D engine, whose library and part of whose Java side are not available.
 */
package com.norvovel.eruption.android;

public abstract class Animatable extends Object3D {
}
