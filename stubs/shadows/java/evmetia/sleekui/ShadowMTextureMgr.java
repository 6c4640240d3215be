package evmetia.sleekui;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import evmetia.utils.ShadowMBitmap;

/**
 * Stand-in for MTextureMgr's arcplatform natives (not available here): a texture is an id given
 * to a loaded native bitmap (ShadowMBitmap); no GL texture is made.
 */
@Implements(value = MTextureMgr.class, isInAndroidSdk = false)
public class ShadowMTextureMgr {

	private static final Set<Integer> TEXTURES = ConcurrentHashMap.newKeySet();

	@Implementation
	protected int nativeLoad(int contexthandle, int bitmapHandle, boolean isCompress) {
		if (contexthandle == 0 || !ShadowMBitmap.exists(bitmapHandle))
			return 0;
		int id = ShadowMUIObject.NEXT_HANDLE.incrementAndGet();
		TEXTURES.add(id);
		return id;
	}

	@Implementation
	protected int nativeUnload(int contexthandle, int texId) {
		return TEXTURES.remove(texId) ? 0 : 2;
	}

	@Implementation
	protected int nativeUpdate(int contexthandle, int texId, int bitmapHandle, int x, int y) {
		return TEXTURES.contains(texId) && ShadowMBitmap.exists(bitmapHandle) ? 0 : 2;
	}
}
