/*
 * Passes each batch of driver locations straight to the client context's base events on the
 * calling thread, and shuts down its single-thread executor on request.
 */
package com.veldatec.location;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VehicleLocationRelayer {
	
	private final ClientContext clientContext;
	private int nThreads = 1;
    ExecutorService executor = Executors.newFixedThreadPool(nThreads);
    
    public VehicleLocationRelayer(ClientContext clientContext){
    	this.clientContext =clientContext;
    }
    
    public void dispatchPacket(ArrayList<DriverLocation> locHistory) {
    	clientContext.getBaseEvents().relayLocationHistory(locHistory);
	}
    
    public void shutDownExecutor(){
    	executor.shutdown();
    }
}
