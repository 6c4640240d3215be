package evmetia.sleekui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for MWidget's arcplatform natives (not available here): widgets of the Java scene of
 * ShadowMUIObject. The engine's step (ShadowMContext) delivers AMUI_MSG_INIT to the widgets that
 * registered as companions.
 */
@Implements(value = MWidget.class, isInAndroidSdk = false)
public class ShadowMWidget extends ShadowMUIObject {

	@RealObject
	private MWidget realWidget;

	@Implementation
	protected int nativeCreate(int context, int parent, int data1, int data2, int data3, int data4, int[] res_id_path) {
		if (context == 0)
			return 13;
		Node n = createWidget(context, parent, res_id_path[res_id_path.length - 1],
				new int[] { data1, data2, data3, data4 });
		Node p = node(parent);
		if (p != null)
			p.children.add(n);
		realWidget.mHandle = n.handle;
		return 0;
	}

	@Implementation
	protected static int _getParent(int handle) {
		Node n = node(handle);
		return n == null ? 0 : n.parent;
	}

	@Implementation
	protected void _setJavaCompanion(int handle) {
		Node n = node(handle);
		if (n != null)
			n.companion = realWidget;
	}

	@Implementation
	protected int[] _getAllSubWidget(int handle) {
		Node n = node(handle);
		int size = n == null ? 0 : n.children.size();
		int[] ret = new int[size * 2];
		for (int i = 0; i < size; i++) {
			ret[i] = n.children.get(i).handle;
			ret[size + i] = n.children.get(i).resId;
		}
		return ret;
	}

	@Implementation
	protected String _getClassName(int handle) {
		Node n = node(handle);
		return n == null ? null : n.className;
	}

	@Implementation
	protected int[] _getGUID(int handle) {
		Node n = node(handle);
		return n == null ? new int[4] : n.guid.clone();
	}

	@Implementation
	protected int nativeGetElementCount() {
		Node n = self();
		return n == null ? 0 : n.elements.size();
	}

	@Implementation
	protected int nativeGetElementByIndex(int handle, int index) {
		Node n = node(handle);
		return n == null || index < 0 || index >= n.elements.size() ? 0 : n.elements.get(index).handle;
	}

	@Implementation
	protected int nativeGetElement(int handle, int res_id) {
		return ShadowMElement._getElement(handle, res_id);
	}

	/** Delivers AMUI_MSG_INIT once to each companion below n, children before parents. */
	static void deliverInit(Node n) {
		for (Node c : n.children.toArray(new Node[0]))
			deliverInit(c);
		if (n.companion != null && !n.inited) {
			n.inited = true;
			n.companion.messageProcess(MWidget.AMUI_MSG_INIT, null, null);
		}
	}
}
