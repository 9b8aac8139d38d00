package nlk.basic;

import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.MultipleAppInstanceHandler;

/**
 * Refuses a second instance of the application: it tells the user that the program is already
 * running and says no.
 */
public class MultipleAppInstanceHandlerImpl implements MultipleAppInstanceHandler
{
	public boolean checkIfMultipleInstancesShouldBeAllowed()
	{
		I18N i18N = new I18N("nlk.basic.encodings.Resources");
		CoreOptionPane.showMessage(i18N.getString("alreadyRunningTitle"),
			i18N.getString("alreadyRunningText"), CoreOptionPane.WARNING);
		return false;
	}
}
