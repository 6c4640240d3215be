package evmetia.sleekui;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for MContext's arcplatform natives (not available here): a context is a handle of the
 * Java scene, and each step delivers AMUI_MSG_INIT to the widgets created since the last one.
 * Nothing is drawn.
 */
@Implements(value = MContext.class, isInAndroidSdk = false)
public class ShadowMContext {

	@RealObject
	private MContext realContext;

	private int create() {
		try {
			Field f = MContext.class.getDeclaredField("mHandle");
			f.setAccessible(true);
			f.setInt(realContext, ShadowMUIObject.NEXT_HANDLE.incrementAndGet());
			return 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected int _createInternal(int width, int height, int hWnd, int display) {
		return create();
	}

	@Implementation
	protected int _createExternal(int width, int height, Object display, Object surface, Object context, Object config) {
		return create();
	}

	@Implementation
	protected boolean changeScreen(int width, int height) {
		return realContext.getHandle() != 0;
	}

	@Implementation
	protected int _doStep() {
		int handle = realContext.getHandle();
		for (ShadowMUIObject.Node n : ShadowMUIObject.NODES.values().toArray(new ShadowMUIObject.Node[0])) {
			if (n.context == handle && n.parent == 0 && !n.element)
				ShadowMWidget.deliverInit(n);
		}
		return 0;
	}

	@Implementation
	protected void _destroy() {
		int handle = realContext.getHandle();
		ShadowMUIObject.NODES.values().removeIf(n -> n.context == handle);
	}
}
