/*
 * Robolectric shadow for Activity whose getParent falls back to the real activity's own parent
 * field when the inherited shadow lookup finds none.
 */
package com.tortemex.wst;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** An embedded screen's getParent() answers the ActivityGroup that LocalActivityManager gave it. */
@Implements(Activity.class)
public class ShadowEmbeddingActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	public Activity getParent() {
		Activity parent = super.getParent();
		// mParent is read by reflection from the real activity, and null still comes back when
		// neither source holds a parent.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
