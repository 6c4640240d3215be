package evmetia.sleekui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for MElement's arcplatform natives (not available here): the textures bound to an
 * element of the Java scene of ShadowMUIObject, by usage.
 */
@Implements(value = MElement.class, isInAndroidSdk = false)
public class ShadowMElement extends ShadowMUIObject {

	@Implementation
	protected static int _getElement(int widgetHandle, int resId) {
		Node n = node(widgetHandle);
		if (n != null) {
			for (Node e : n.elements) {
				if (e.resId == resId)
					return e.handle;
			}
		}
		return 0;
	}

	@Implementation
	protected int _bindTextureByUsage(int usage, Object texture) {
		Node n = self();
		if (n == null || usage < 0 || usage >= n.textures.length)
			return 2;
		n.textures[usage] = ((MTexture) texture).getTextureID();
		return 0;
	}

	@Implementation
	protected int[] _getBindingTextures() {
		Node n = self();
		return n == null ? new int[MElement.AMUI_MAX_BINDING_TEXTURES] : n.textures.clone();
	}

	@Implementation
	protected int _unbindTexture() {
		Node n = self();
		if (n == null)
			return 2;
		java.util.Arrays.fill(n.textures, 0);
		return 0;
	}
}
