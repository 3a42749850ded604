package oracle.eclipse.tools.weblogic.descriptors;

import org.eclipse.sapphire.Value;

/**
 * The fast-swap settings of an application descriptor.
 */
public interface IFastSwapSettings {
	Value<Boolean> isEnabled();
}
