package evmetia.sleekui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for MDeform's arcplatform natives (not available here): a widget of the Java scene
 * gets a deform handle; the matrix is accepted and not drawn.
 */
@Implements(value = MDeform.class, isInAndroidSdk = false)
public class ShadowMDeform {

	@Implementation
	protected static int _getDeform(int widgetHandle) {
		return ShadowMUIObject.node(widgetHandle) == null ? 0 : ShadowMUIObject.NEXT_HANDLE.incrementAndGet();
	}

	@Implementation
	protected static int _setMatrix(int handle, float scaleX, float scaleY, float scaleZ, float rotateX,
			float rotateY, float rotateZ, float translateX, float translateY, float translateZ) {
		return handle == 0 ? 2 : 0;
	}
}
