package fr.lornelio.musicinstrumentalmp3;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of the app's bound services: hands the service itself to its client.
 */
final class ServiceBinder extends Binder {
	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
