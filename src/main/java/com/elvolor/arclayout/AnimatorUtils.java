/*
 * Builds float property holders for the arc menu's scale and translation animations, each running
 * from a start value to an end value.
 */
package com.elvolor.arclayout;

import android.animation.PropertyValuesHolder;

/**
 * Property holders for the show and hide animations of the arc menu items.
 */
public class AnimatorUtils {

	/**
	 * The property is found by name on the animated target, which needs a matching setter.
	 */
	public static PropertyValuesHolder scaleX(float from, float to) {
		return PropertyValuesHolder.ofFloat("scaleX", from, to);
	}

	public static PropertyValuesHolder scaleY(float from, float to) {
		return PropertyValuesHolder.ofFloat("scaleY", from, to);
	}

	public static PropertyValuesHolder translationX(float from, float to) {
		return PropertyValuesHolder.ofFloat("translationX", from, to);
	}

	public static PropertyValuesHolder translationY(float from, float to) {
		return PropertyValuesHolder.ofFloat("translationY", from, to);
	}
}
