/*
 * Wraps one showToast call on the service with a fixed argument so it can run later.
 */
package de.mirorix.tools;

class EmergencyCallRunnable implements Runnable {
	final EmergencyCallService service;
	final String argument;
	
	EmergencyCallRunnable(EmergencyCallService service, String argument) {
		this.service = service;
		this.argument = argument;
	}
	
	@Override
	public void run() {
		service.showToast(argument);
	}
}
