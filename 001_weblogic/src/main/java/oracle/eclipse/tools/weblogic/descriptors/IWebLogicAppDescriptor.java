package oracle.eclipse.tools.weblogic.descriptors;

/**
 * An enterprise application's weblogic-application.xml.
 */
public interface IWebLogicAppDescriptor {
	IFastSwapSettings getFastSwapSettings();

	void dispose();
}
