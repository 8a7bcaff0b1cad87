/*
 * Abstract receiver that is handed a batch of collected driver locations.
 */
package com.veldatec.location;

import java.util.ArrayList;

public abstract class BaseEvents {
		public abstract void relayLocationHistory(ArrayList<DriverLocation> locHistory);
	}
