package nlk.util.storableEvents;

import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Records a drawing made over a c-map, as its image.
 */
public class EntityDrawingAction extends Action
{
   /**
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param image the drawing.
    */
   public EntityDrawingAction(String actionId, String clientUserName, ImageIcon image)
   {
      super(actionId, clientUserName, new Vector(), TRANSIENT_VARIABLE_COUNT);
      _image = image;
   }

   public ImageIcon getImage()
   {
      return _image;
   }

   public void updateHashtable()
   {
      super.updateHashtable();
      if (_image != null)
      {
         put(IMAGE_KEY, _image);
      }
   }

   public void updateTransients() throws EssentialFieldMissingXcp,
         IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      _image = (ImageIcon) get(IMAGE_KEY);
   }

   private transient ImageIcon _image;
   private static final String IMAGE_KEY = "image";
   private static final int TRANSIENT_VARIABLE_COUNT = 1;
   private static final long serialVersionUID = 1L;
}
