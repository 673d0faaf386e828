/*
 * Application subclass with an empty body, so it keeps Application's default behaviour unchanged.
 */
package com.quarotia.Taskaid;

import android.app.Application;

public class Taskaid extends Application 
{

}
