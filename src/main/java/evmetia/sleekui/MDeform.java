package evmetia.sleekui;

import evmetia.sleekui.utils.MMatrix;

/**
 * The DEFORM feature works by setting a transform matrix for a widget.
 * It can bring dynamic effects such as scaling, rotating and moving to a face.
 *	In order to create one, you must call getDeform() method to aquire a reference to
 * an instance of DEFORM object.
 */
public class MDeform {
	/**
	 * Always nonzero, because instances are only built by getDeform after it checks the handle.
	 */
	int mHandle;
	
	private MDeform() {
	}
	
	/**
	 * Get deform object, returns null when the native deform handle cannot be obtained.
	 * @param deformParent must be a derived object of widget.
	 * @return	MDeform
	 */
	public static MDeform getDeform(MWidget deformParent) {
		
		// deformParent must not be null, since getHandle is called on it directly.
		int handle = _getDeform(deformParent.getHandle());
		if(handle == 0) {
			return null;
		}
		else {
			MDeform deform = new MDeform();
			deform.mHandle = handle;
			return deform;
		}
	}

	/**
	 * The method sets the transform matrix to deform the widget.
	 * @param pMatrix [in] transform matrix.
	 * @return	boolean
	 */
	public boolean setMatrix(MMatrix pMatrix) {
		// pMatrix must not be null. Only its scale, rotate and translate fields are passed, and a
		// native result of 0 means success.
		int res = _setMatrix(mHandle, 
				pMatrix.fScaleX, pMatrix.fScaleY, pMatrix.fScaleZ,
				pMatrix.fRotateX, pMatrix.fRotateY, pMatrix.fRotateZ,
				pMatrix.fTranslateX, pMatrix.fTranslateY, pMatrix.fTranslateZ);
		return res == 0;
	}
	
	static private native int _getDeform(int widgetHandle);
	static private native int _setMatrix(int handle, 
			float scaleX, float scaleY, float scaleZ,
			float rotateX, float rotateY, float rotateZ,
			float translateX, float translateY, float translateZ);	
}
