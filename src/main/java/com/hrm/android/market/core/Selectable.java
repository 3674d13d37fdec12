/*
 * Callback for a component that receives a selection result packed in an Android Bundle.
 */
package com.hrm.android.market.core;

import android.os.Bundle;

public interface Selectable {
	public void onSelect(Bundle result);
}
