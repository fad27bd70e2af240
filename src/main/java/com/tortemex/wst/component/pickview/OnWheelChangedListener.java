package com.tortemex.wst.component.pickview;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
	/**
	 * Receives the changed wheel together with its previous and its new value.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
