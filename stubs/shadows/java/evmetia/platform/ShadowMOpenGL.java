package evmetia.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for MOpenGL's arcplatform natives (not available here): there is no EGL, so an
 * environment is four placeholder objects (display, surface, context, config) that only the
 * SleekUI stand-in receives.
 */
@Implements(value = MOpenGL.class, isInAndroidSdk = false)
public class ShadowMOpenGL {

	private static final AtomicInteger NEXT = new AtomicInteger();
	private static final Map<Integer, Object[]> ENVIRONMENTS = new ConcurrentHashMap<Integer, Object[]>();

	@Implementation
	protected int _init(Object holder, int[] configSpec) {
		int handle = NEXT.incrementAndGet();
		ENVIRONMENTS.put(handle, new Object[] { new Object(), holder, new Object(), new Object() });
		return handle;
	}

	@Implementation
	protected void _suspend(int handle) {
	}

	@Implementation
	protected boolean _resume(int handle, Object holder) {
		Object[] env = ENVIRONMENTS.get(handle);
		if (env == null)
			return false;
		env[1] = holder;
		return true;
	}

	@Implementation
	protected Object _getObject(int handle, int which) {
		Object[] env = ENVIRONMENTS.get(handle);
		return env == null ? null : env[which];
	}

	@Implementation
	protected void _uninit(int handle) {
		ENVIRONMENTS.remove(handle);
	}
}
