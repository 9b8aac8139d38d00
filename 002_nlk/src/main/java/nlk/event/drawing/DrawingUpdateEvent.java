package nlk.event.drawing;

import core.base.Module;
import core.event.ModuleEvt;
import javax.swing.ImageIcon;
import nlk.util.CMapComponent;

/**
  This event is posted to ask for: drawing update.
 */
public class DrawingUpdateEvent extends ModuleEvt {

	public DrawingUpdateEvent() {
		super(null);
	}

	public DrawingUpdateEvent(Module module) {
		super(module);
	}

	public DrawingUpdateEvent(Module module, ImageIcon image, CMapComponent cmapComp) {
		super(module);
		_image = image;
		_cmapComp = cmapComp;
	}


	/** The map component concerned. */
	public CMapComponent _cmapComp;
	public ImageIcon _image;
}
