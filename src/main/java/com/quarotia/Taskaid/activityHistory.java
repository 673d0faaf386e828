/*
 * Abstract holder for a single static Activity reference, shared process-wide and null until
 * assigned.
 */
package com.quarotia.Taskaid;

import android.app.Activity;

abstract class activityHistory {
	
	public static Activity lastActivity;
}
