package evmetia.sleekui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import evmetia.sleekui.utils.MFloatRect;

/**
 * Stand-in for the SleekUI scene natives of the arcplatform library (not available here): the
 * scene of widgets and elements behind MUIObject handles, kept in plain Java. No rendering is
 * done. The album resource (AlbumWidgetRes.ALBUM) gives the widget tree that AlbumWidget and the
 * page widgets look up; every other resource id makes a widget without children.
 */
@Implements(value = MUIObject.class, isInAndroidSdk = false)
public class ShadowMUIObject {

	/** A widget or element of the scene. */
	static final class Node {
		final int handle;
		final int context;
		final int parent;
		final int resId;
		final int[] guid;
		final boolean element;
		String className = "evmetia.sleekui.MWidget";
		final List<Node> children = new ArrayList<Node>();
		final List<Node> elements = new ArrayList<Node>();
		volatile boolean visible = true;
		final int[] textures = new int[MElement.AMUI_MAX_BINDING_TEXTURES];
		MWidget companion;
		boolean inited;

		Node(int context, int parent, int resId, int[] guid, boolean element) {
			this.handle = NEXT_HANDLE.incrementAndGet();
			this.context = context;
			this.parent = parent;
			this.resId = resId;
			this.guid = guid;
			this.element = element;
			NODES.put(handle, this);
		}
	}

	static final Map<Integer, Node> NODES = new ConcurrentHashMap<Integer, Node>();
	static final AtomicInteger NEXT_HANDLE = new AtomicInteger(0x100);

	/** the album resource: widget res id -> child widget res ids, in scene order */
	private static final Map<Integer, int[]> SUB_WIDGETS = Map.of(
			4, new int[] { 65, 7, 11, 17, 37, 47, 49, 51 }, 7, new int[] { 61 }, 11, new int[] { 63 },
			17, new int[] { 19 });
	/** widget res id -> res id of its one element (its shape) */
	private static final Map<Integer, Integer> ELEMENTS = Map.of(65, 66, 7, 8, 11, 12, 17, 18, 37, 38,
			47, 48, 49, 50, 51, 52, 61, 62, 63, 64);
	private static final Map<Integer, String> CLASSES = Map.of(
			7, "com.arcsoft.sleekui.page.FrontCoverWidget",
			11, "com.arcsoft.sleekui.page.BackCoverWidget",
			17, "com.arcsoft.sleekui.page.PageTemplate");
	/** the screen rect of the left-page objects; the album and background fill 960x600 */
	private static final List<Integer> LEFT = List.of(47, 48, 49, 50);

	@RealObject
	private MUIObject realObject;

	static Node node(int handle) {
		return handle == 0 ? null : NODES.get(handle);
	}

	Node self() {
		return node(realObject.mHandle);
	}

	/** Makes a widget of the scene, with the children and elements its resource gives. */
	static Node createWidget(int context, int parent, int resId, int[] guid) {
		Node n = new Node(context, parent, resId, guid, false);
		Integer elementId = ELEMENTS.get(resId);
		if (elementId != null)
			n.elements.add(new Node(context, n.handle, elementId, guid, true));
		int[] subs = SUB_WIDGETS.get(resId);
		if (subs != null) {
			for (int id : subs) {
				Node child = createWidget(context, n.handle, id, guid);
				child.className = CLASSES.getOrDefault(id, child.className);
				n.children.add(child);
			}
		}
		return n;
	}

	static void remove(Node n) {
		NODES.remove(n.handle);
		for (Node e : n.elements)
			NODES.remove(e.handle);
		for (Node c : n.children)
			remove(c);
	}

	@Implementation
	protected void setVisible(boolean bVisible) {
		Node n = self();
		if (n != null)
			n.visible = bVisible;
	}

	@Implementation
	protected boolean isVisible() {
		Node n = self();
		return n != null && n.visible;
	}

	@Implementation
	protected int getResID() {
		Node n = self();
		return n == null ? 0 : n.resId;
	}

	@Implementation
	protected Object _3DGetCircumRect() {
		Node n = self();
		if (n == null)
			return null;
		if (n.resId == 4 || n.resId == 65 || n.resId == 66)
			return new MFloatRect(0, 0, 960, 600);
		return LEFT.contains(n.resId) ? new MFloatRect(80, 60, 480, 540) : new MFloatRect(480, 60, 880, 540);
	}

	@Implementation
	protected void _destroy() {
		Node n = self();
		if (n != null)
			remove(n);
	}
}
